/*
 * Fetches the signed-in user's notifications from the server in the user's language and shows them
 * in a RecyclerView. onCreate starts GetNotificationList, which posts the request off the main
 * thread. onPostExecute hides the progress bar, copies the six KEYS fields of each item into a map
 * and hands the list to NotificationListAdapter. A null response, a status other than "0", or JSON
 * that fails on the first item leaves the list empty and shows the empty text.
 */
package com.alvalix.connect.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alvalix.connect.Adapter.NotificationListAdapter;
import com.alvalix.connect.R;
import com.alvalix.connect.Service.SaveSharedPrefrence;
import com.alvalix.connect.Service.ServiceHandler;
import com.alvalix.connect.Urlcollection;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The signed-in user's notifications; NotificationListAdapter marks a tapped one read and opens
 * the screen of its type.
 */
public class NotificationActivity extends AppCompatActivity {

    /**
     * Every key must be present in each item, because getString throws on a missing key, which
     * stops the parse.
     */
    static final String[] KEYS = {"cn_id", "cn_title", "cn_description", "cn_read_status", "cn_noti_type", "cn_noti_type_id"};

    RecyclerView recyclerView;
    ProgressBar progressBar;
    TextView txtEmpty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        setTitle(R.string.notifications_title);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        txtEmpty = (TextView) findViewById(R.id.txtEmpty);
        // The adapter is set only when the task ends, so the list stays blank behind the progress
        // bar until then.
        new GetNotificationList().execute();
    }

    class GetNotificationList extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... voids) {
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("action", "getNotificationList"));
            nameValuePairs.add(new BasicNameValuePair("u_id", SaveSharedPrefrence.getUserID(NotificationActivity.this)));
            nameValuePairs.add(new BasicNameValuePair("lang", new SaveSharedPrefrence().getlang(NotificationActivity.this)));
            // The user id and language come from saved preferences, and a null return is handled
            // in onPostExecute as no data.
            return new ServiceHandler().makeServiceCall(Urlcollection.url, 2, nameValuePairs);
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            // The progress bar is hidden on every outcome, before any parsing.
            progressBar.setVisibility(View.GONE);
            ArrayList<HashMap<String, String>> list = new ArrayList<>();
            if (response != null) {
                try {
                    JSONObject jobj = new JSONObject(response);
                    // Status "0" marks success, and any other status leaves the list empty.
                    if (jobj.getString("status").equals("0")) {
                        JSONArray data = jobj.getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            HashMap<String, String> map = new HashMap<>();
                            for (String key : KEYS) {
                                // A JSONException here abandons the remaining items but keeps
                                // those already added, e.g. an error on the third item keeps the
                                // first two.
                                map.put(key, data.getJSONObject(i).getString(key));
                            }
                            list.add(map);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            txtEmpty.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
            // A new adapter is set each time with the final list, even when it is empty.
            recyclerView.setAdapter(new NotificationListAdapter(NotificationActivity.this, list));
        }
    }
}
