/*
 * Lists active adverts in a ViewPager, narrowed by category and by a radius around the user's
 * stored location. onCreate seeds arrCategory with an "all categories" row and then starts two
 * independent Volley requests. getCategories appends the server's categories to that list, and
 * getAds fills the pager. showFilter hands the list and the current filter to AdsFilterDialog. Its
 * callback writes categoryId and radius and calls getAds again, which reads both fields each time
 * it builds its URL.
 */
package com.alvalix.connect.activities;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alvalix.connect.Adapter.AdsSliderAdapter;
import com.alvalix.connect.MyApplication;
import com.alvalix.connect.R;
import com.alvalix.connect.Service.SaveSharedPrefrence;
import com.alvalix.connect.Urlcollection;
import com.alvalix.connect.bean.AdsSliderItem;
import com.alvalix.connect.dialog.AdsFilterDialog;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Search ads (drawer): every active advert (getAdvertise without u_id), narrowed by category and by
 * radius around the user with AdsFilterDialog. "-1" means no filter.
 */
public class AllAdsActivity extends AppCompatActivity {

    private ViewPager viewPager;
    private TextView txtEmpty;
    /**
     * Shared category list: entry 0 is the seeded "all" row, and server rows are appended after
     * it. If the filter opens before getCategories answers, it is built from whatever rows have
     * arrived by then.
     */
    private ArrayList<HashMap<String, String>> arrCategory = new ArrayList<>();
    private String categoryId = "-1";
    private String radius = "-1";
    private String lang;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_ads);
        setTitle(R.string.search_ads_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        lang = new SaveSharedPrefrence().getlang(this);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        txtEmpty = (TextView) findViewById(R.id.txtEmpty);
        findViewById(R.id.btn_filter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFilter();
            }
        });

        // The seeded row uses the same three keys as the server rows, so the dialog can handle it
        // like any other category; both title keys get the same localized text.
        HashMap<String, String> all = new HashMap<>();
        all.put("c_id", "-1");
        all.put("c_title", getString(R.string.all_categories));
        all.put("c_ar_title", getString(R.string.all_categories));
        arrCategory.add(all);
        // The two requests do not depend on each other, so ads can appear before the categories
        // have loaded.
        getCategories();
        getAds();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showFilter() {
        AdsFilterDialog dialog = new AdsFilterDialog(this, new AdsFilterDialog.onCallBackRating() {
            @Override
            public void callBack(String strCatId, String strRadius) {
                categoryId = strCatId;
                // A blank or whitespace-only radius is stored as "-1" (no radius filter);
                // otherwise the trimmed text is kept, e.g. " 10 " becomes "10".
                radius = strRadius.trim().isEmpty() ? "-1" : strRadius.trim();
                getAds();
            }
        });
        Bundle args = new Bundle();
        args.putSerializable("extra_item", arrCategory);
        args.putString("CategoryId", categoryId);
        args.putString("Radius", radius);
        dialog.setArguments(args);
        dialog.show(getSupportFragmentManager(), "AdsFilterDialog");
    }

    private void getCategories() {
        StringRequest request = new StringRequest(Request.Method.GET, Urlcollection.url + "action=getAllCategory&lang=" + lang, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jobj = new JSONObject(response);
                    // Rows are appended only when status is "0". Any other status, a parse error
                    // or a network failure (no error listener is passed) leaves just the seeded
                    // row.
                    if (jobj.getString("status").equals("0")) {
                        JSONArray data = jobj.getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            HashMap<String, String> map = new HashMap<>();
                            map.put("c_id", data.getJSONObject(i).getString("c_id"));
                            map.put("c_title", data.getJSONObject(i).getString("c_title"));
                            map.put("c_ar_title", data.getJSONObject(i).getString("c_ar_title"));
                            arrCategory.add(map);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, null);
        MyApplication.getInstance().addToRequestQueue(request);
    }

    private void getAds() {
        findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
        // Latitude and longitude are read from preferences on every call, so a location saved
        // since the last search applies to the next one.
        String url = Urlcollection.url + "action=getAdvertise&lang=" + lang + "&c_id=" + categoryId + "&radius=" + radius
                + "&latitude=" + SaveSharedPrefrence.getUserLatitute(this) + "&longitude=" + SaveSharedPrefrence.getUserLongitute(this);
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The spinner is hidden before parsing, so it also goes away when the JSON cannot
                // be read.
                findViewById(R.id.progress_bar).setVisibility(View.GONE);
                // A fresh list for each response. If parsing throws partway through, the ads read
                // before the error are still shown; a non-"0" status shows none.
                ArrayList<AdsSliderItem> arrAds = new ArrayList<>();
                try {
                    JSONObject jobj = new JSONObject(response);
                    if (jobj.getString("status").equals("0")) {
                        JSONArray data = jobj.getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject ad = data.getJSONObject(i);
                            arrAds.add(new AdsSliderItem(AdsSliderItem.ADS, ad.getString("uar_id"), ad.getString("uar_title"),
                                    ad.getString("uar_image"), ad.getString("contact_no")));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A new adapter, so the pager drops the pages of the previous search.
                viewPager.setAdapter(new AdsSliderAdapter(AllAdsActivity.this, arrAds));
                // The empty message is tied to the list just built, so it appears for a failed
                // parse or a non-"0" status as well as for a real empty result.
                txtEmpty.setVisibility(arrAds.isEmpty() ? View.VISIBLE : View.GONE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error the pager keeps the previous search's pages; only the spinner
                // and a toast change.
                findViewById(R.id.progress_bar).setVisibility(View.GONE);
                Toast.makeText(AllAdsActivity.this, getString(R.string.server_not_reachable), Toast.LENGTH_LONG).show();
            }
        });
        MyApplication.getInstance().addToRequestQueue(request);
    }
}
