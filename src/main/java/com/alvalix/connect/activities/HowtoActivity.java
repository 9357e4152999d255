/*
 * Help screen: it fetches help topics with a GET request and shows them in a RecyclerView through
 * HowListAdapter. A progress bar shows while the request is in flight, and both the success and
 * the error listener hide it. txtEmpty appears whenever no topic could be shown. That covers a
 * failed request, a status other than "0" and an empty data array. The up arrow closes the screen.
 */
package com.alvalix.connect.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alvalix.connect.Adapter.HowListAdapter;
import com.alvalix.connect.MyApplication;
import com.alvalix.connect.R;
import com.alvalix.connect.Service.SaveSharedPrefrence;
import com.alvalix.connect.Urlcollection;
import com.alvalix.connect.bean.HelpItem;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Help (drawer): the help topics from getHelp; a topic opens StaticPageActivity.
 */
public class HowtoActivity extends AppCompatActivity {

    private HowListAdapter mAdapter;
    private TextView txtEmpty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_howto);
        setTitle(R.string.help_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        txtEmpty = (TextView) findViewById(R.id.txtEmpty);
        mAdapter = new HowListAdapter();
        ((RecyclerView) findViewById(R.id.recycler_view)).setAdapter(mAdapter);
        getHelp();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow just closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void getHelp() {
        // Both listeners below hide the progress bar again.
        findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
        String url = Urlcollection.url + "action=getHelp&lang=" + new SaveSharedPrefrence().getlang(this);
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                findViewById(R.id.progress_bar).setVisibility(View.GONE);
                ArrayList<HelpItem> list = new ArrayList<>();
                try {
                    JSONObject jobj = new JSONObject(response);
                    // Any status other than "0" leaves the list empty, which then shows txtEmpty.
                    if (jobj.getString("status").equals("0")) {
                        JSONArray data = jobj.getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            // Each topic takes the row's title and description. If a row lacks
                            // either, the parse throws, and the topics read before that row are
                            // still shown.
                            list.add(new HelpItem(data.getJSONObject(i).getString("title"), data.getJSONObject(i).getString("description")));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // getHelp runs only from onCreate, so the adapter is filled once per screen.
                mAdapter.addAll(list);
                mAdapter.notifyDataSetChanged();
                txtEmpty.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                findViewById(R.id.progress_bar).setVisibility(View.GONE);
                txtEmpty.setVisibility(View.VISIBLE);
                Toast.makeText(HowtoActivity.this, getString(R.string.server_not_reachable), Toast.LENGTH_LONG).show();
            }
        });
        MyApplication.getInstance().addToRequestQueue(request);
    }
}
