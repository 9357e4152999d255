/*
 * Loads one broadcast by the id in the Config.EXTRA_ITEM extra and shows its description and its
 * start and end times. The id is appended to a GET URL sent through the app's Volley queue. On
 * status "0" with a non-empty data array, the first item fills the three text views, and each time
 * is converted by TimeUtils.utcTOLocal from yyyy-MM-dd HH:mm:ss to the MMM dd yyyy h:mma form.
 * Network errors and any other reply leave the views as laid out.
 */
package com.alvalix.connect.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.alvalix.connect.MyApplication;
import com.alvalix.connect.R;
import com.alvalix.connect.Service.Config;
import com.alvalix.connect.Service.TimeUtils;
import com.alvalix.connect.Urlcollection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A broadcast a notification points at (extra "extra_item" = its id): its description and its
 * start and end time in local time.
 */
public class SellerBroadcastDetailActivity extends AppCompatActivity {

    TextView txt_description, txt_start_date, txt_end_date;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seller_broadcast_detail);
        txt_description = (TextView) findViewById(R.id.txt_description);
        txt_start_date = (TextView) findViewById(R.id.txt_start_date);
        txt_end_date = (TextView) findViewById(R.id.txt_end_date);
        // The extra is joined to the URL by string concatenation, so a missing extra is appended
        // as the text "null".
        String url = Urlcollection.url + "action=getBroadcastList&broadcast_id=" + getIntent().getStringExtra(Config.EXTRA_ITEM);
        MyApplication.getInstance().addToRequestQueue(new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jObj = new JSONObject(response);
                    JSONArray data = jObj.optJSONArray("data");
                    // Only the first item is used; an empty or missing array, or a status other
                    // than "0", leaves the views unchanged.
                    if (jObj.getString("status").equals("0") && data != null && data.length() > 0) {
                        JSONObject item = data.getJSONObject(0);
                        txt_description.setText(item.getString("description"));
                        // Html.fromHtml bolds the label, which is followed by the time converted
                        // from UTC to the device zone.
                        txt_start_date.setText(Html.fromHtml("<b>" + getString(R.string.starttime) + ": </b>"
                                + TimeUtils.utcTOLocal("yyyy-MM-dd HH:mm:ss", item.getString("start_time"), "MMM dd yyyy h:mma")));
                        txt_end_date.setText(Html.fromHtml("<b>" + getString(R.string.endtime) + ": </b>"
                                + TimeUtils.utcTOLocal("yyyy-MM-dd HH:mm:ss", item.getString("end_time"), "MMM dd yyyy h:mma")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // Errors are ignored, so the views keep their laid-out content.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }));
    }
}
