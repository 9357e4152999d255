/*
 * Lists the gifts the current user has won. onCreate reuses the wish-list layout, sets the header
 * and turns the add button into an info button that opens a popup. It then sets up a vertical list
 * whose direction link opens map directions, and starts GetMyWonGifts if the device is online. The
 * task shows an inline progress bar and posts the user id. On status "0" it builds one WonListItem
 * per data entry and gives them to the adapter; any other status shows the empty text.
 */
package com.alvalix.connect.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alvalix.connect.Adapter.WonListAdapter;
import com.alvalix.connect.NetworkUtils;
import com.alvalix.connect.R;
import com.alvalix.connect.Service.Config;
import com.alvalix.connect.Service.SaveSharedPrefrence;
import com.alvalix.connect.Service.ServiceHandler;
import com.alvalix.connect.Urlcollection;
import com.alvalix.connect.WonListItem;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WonGiftActivity extends AppCompatActivity {
    private WonListAdapter mAdapter;
    TextView tvTitle, txtEmpty;
    private ImageView mImgBack, imgAdd;

    public void setStatusBarColor(Context context) {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(ContextCompat.getColor(context, R.color.red));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The header text is set in code here, and the add button, hidden by default, is shown and
        // repurposed.
        setContentView(R.layout.activity_my_wish_list);
        mImgBack = findViewById(R.id.ivBack);
        tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText("Won Gifts");
        tvTitle.setVisibility(View.VISIBLE);
        mImgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setStatusBarColor(this);
        imgAdd = findViewById(R.id.add);
        imgAdd.setVisibility(View.VISIBLE);
        imgAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInformationPopup();

            }
        });
        // The add button's icon is swapped for a white info icon, so tapping it opens help rather
        // than adding anything.
        imgAdd.setImageDrawable(Config.getIconDrawable(this, R.drawable.ic_info_outline_black_24dp, R.color.white));

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        txtEmpty = findViewById(R.id.txtEmpty);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        mAdapter = new WonListAdapter(this, new WonListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, WonListItem obj, int pos) {
                // Only taps on the direction view react; taps elsewhere on an item do nothing
                // here.
                if (v.getId() == R.id.txtDirection) {
                    // Builds a directions link with the item's latitude and longitude as the daddr
                    // destination; for example, lat 12.9 and log 77.5 give daddr=12.9,77.5.
                    // ACTION_VIEW lets the system pick a maps app or a browser.
                    String uri = "http://maps.google.com/maps?daddr=" + obj.getLat() + "," + obj.getLog();
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(uri));
                    startActivity(intent);
                }
            }
        });
        recyclerView.setAdapter(mAdapter);
        if (NetworkUtils.isNetworkAvailable(this)) {
            new GetMyWonGifts(WonGiftActivity.this).execute();
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.internetconnection), Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * Shows a non-cancelable information dialog that only its OK button closes.
     */
    private void showInformationPopup() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.information);
        builder.setMessage(R.string.contact_seller_to_scan_qr_code);
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Looks the bar up by id on every call; it is an inline view, not a dialog.
     */
    private void showProgressBar() {
        findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
    }

    private void hideProgressBar() {
        findViewById(R.id.progress_bar).setVisibility(View.GONE);
    }


    /**
     * Loads won gifts: it shows the progress bar, posts getWinnierGifts with u_id from a worker
     * thread, then builds list items on the UI thread.
     */
    class GetMyWonGifts extends AsyncTask<Void, Void, String> {
        String msg;
        String result;
        String status;
        Context context;
        boolean st = false;

        GetMyWonGifts(Context mCtx) {
            context = mCtx;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressBar();
        }

        @Override
        protected String doInBackground(Void... arg0) {
            String url = Urlcollection.url;
            String jsonstr;

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("action", "getWinnierGifts"));
            // The user id is read from saved preferences at request time, on the worker thread.
            nameValuePairs.add(new BasicNameValuePair("u_id", SaveSharedPrefrence.getUserID(WonGiftActivity.this)));

            ServiceHandler sh = new ServiceHandler();

            jsonstr = sh.makeServiceCall(url, 2, nameValuePairs);
            Log.d("nameValuePairs: ", "> " + nameValuePairs);
            Log.d("Response: ", "> " + jsonstr);

            // The raw text is returned whatever the logging parse does; no response gives null,
            // and onPostExecute then changes nothing but the bar.
            if (jsonstr != null) {
                try {
                    JSONObject jObj = new JSONObject(jsonstr);

                    status = jObj.getString("status");
                    msg = jObj.getString("message");
                    Log.e("msg", msg);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return jsonstr;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The bar is hidden first, so it goes away on every outcome, including a null response
            // or bad JSON.
            hideProgressBar();
            if (result != null) {
                try {
                    JSONObject jobj = new JSONObject(result);

                    String status = jobj.getString("status");
                    if (status.equalsIgnoreCase("0")) {
                        // A success without a data key adds nothing, but it still hides the empty
                        // text below.
                        if (jobj.has("data")) {
                            JSONArray arrjobj = jobj.getJSONArray("data");
                            ArrayList<WonListItem> arr = new ArrayList<>();
                            for (int i = 0; i < arrjobj.length(); i++) {
                                JSONObject obj = arrjobj.getJSONObject(i);
                                // Every key must be present; a missing one throws and ends the
                                // loop before addAll, so no item from this response reaches the
                                // list. The name joins first and last name with a space, and the
                                // phone joins country code and number directly: "+1" and "5550100"
                                // give "+15550100".
                                WonListItem item = new WonListItem(obj.getString("id"),
                                        obj.getString("user_id"),
                                        obj.getString("gift_id"),
                                        obj.getString("join_status"),
                                        obj.getString("gift_recieved_by_user"),
                                        obj.getString("qrcode"),
                                        obj.getString("contest_id"),
                                        obj.getString("c_name"),
                                        obj.getString("c_description"),
                                        obj.getString("g_titile"),
                                        obj.getString("g_description"),
                                        obj.getString("g_image"),
                                        obj.getString("u_first_name") + " " + obj.getString("u_last_name"),
                                        obj.getString("u_country_code") + obj.getString("u_phone"), obj.getString("u_latitute"), obj.getString("u_longitute"));
                                arr.add(item);
                            }
                            mAdapter.addAll(arr);
                            mAdapter.notifyDataSetChanged();
                        }
                        // Hidden for any "0" status, even when data was absent or an empty array.
                        txtEmpty.setVisibility(View.GONE);
                    } else {
                        // Any other status shows the empty text; the server message is not
                        // displayed.
                        txtEmpty.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
