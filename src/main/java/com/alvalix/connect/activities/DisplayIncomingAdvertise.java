/*
 * Turns an advert notification into the advert detail screen. A background thread fetches the
 * advert by the uar_id in extra "type_id" through ServiceHandler and copies the first returned
 * row's fields into a string map. It then posts back to the main thread. There, a built map goes
 * into Utils.gCurAdvInfo before AdvertiseDetailActivity starts; otherwise a toast shows the
 * message. The activity finishes in both cases.
 */
package com.alvalix.connect.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.alvalix.connect.R;
import com.alvalix.connect.Service.ServiceHandler;
import com.alvalix.connect.Urlcollection;
import com.alvalix.connect.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * Opened from an advert notification with extra "type_id" (the advert's uar_id): loads that advert
 * into Utils.gCurAdvInfo and opens AdvertiseDetailActivity.
 */
public class DisplayIncomingAdvertise extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plain);
        final String advId = getIntent().getStringExtra("type_id");
        // The service call blocks, so it runs off the main thread.
        new Thread() {
            @Override
            public void run() {
                String jsonStr = new ServiceHandler().makeServiceCall(Urlcollection.url + "action=getOneAdvertise&uar_id=" + advId, 1, null);
                HashMap<String, String> userMap = null;
                // This text stays only if the reply cannot be parsed as JSON; once it parses, the
                // reply's "message" field replaces it.
                String msg = getString(R.string.server_not_reachable);
                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    msg = jsonObject.optString("message");
                    // Only status "0" yields rows. Any other status leaves the map null, and the
                    // reply's message is shown instead.
                    JSONArray jsonArray = jsonObject.getString("status").equals("0") ? jsonObject.getJSONArray("data") : null;
                    if (jsonArray != null && jsonArray.length() > 0) {
                        JSONObject result = jsonArray.getJSONObject(0);
                        userMap = new HashMap<>();
                        // These fields are copied under their own names, each as a string.
                        for (String key : new String[]{"uar_id", "uar_image", "uar_u_id", "uar_pkg_id", "uar_latitude", "uar_longitude",
                                "uar_c_id", "uar_title", "uar_desc", "uar_radius", "uar_status", "pay_amount", "contact_no", "u_img",
                                "u_first_name", "u_last_name", "u_description", "u_address"}) {
                            userMap.put(key, result.getString(key));
                        }
                        // The reply's categoty_name field is stored under the key category_name.
                        userMap.put("category_name", result.getString("categoty_name"));
                        // These three fields are read as integers and stored as their decimal
                        // text.
                        userMap.put("fixed_price", String.valueOf(result.getInt("fixed_price")));
                        userMap.put("best_offer", String.valueOf(result.getInt("best_offer")));
                        userMap.put("swapable", String.valueOf(result.getInt("swapable")));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final HashMap<String, String> advInfo = userMap;
                final String message = msg;
                // Starting the activity and showing the toast both happen on the main thread,
                // reached through its looper.
                new Handler(getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (advInfo != null) {
                            Utils.gCurAdvInfo = advInfo;
                            startActivity(new Intent(DisplayIncomingAdvertise.this, AdvertiseDetailActivity.class));
                        } else {
                            Toast.makeText(DisplayIncomingAdvertise.this, message, Toast.LENGTH_LONG).show();
                        }
                        // Reached in both branches, so leaving the detail screen does not come
                        // back here.
                        finish();
                    }
                });
            }
        }.start();
    }
}
