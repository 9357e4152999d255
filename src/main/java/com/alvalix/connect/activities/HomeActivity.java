/*
 * Home screen: it sets up the navigation drawer on the toolbar, starts LocationUpdaterService when
 * a user ID is stored, and loads the categories. getAllCategory fetches them with a GET request,
 * keeps the raw array in categories and saves it to shared preferences. It then lists one title
 * per category in the language the database reports. Tapping a category opens SellerBuyerActivity
 * with its c_id, the stored coordinates and the user's type. Returning from request 203 reloads
 * the categories.
 */
package com.alvalix.connect.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.alvalix.connect.MyApplication;
import com.alvalix.connect.R;
import com.alvalix.connect.Service.LocationUpdaterService;
import com.alvalix.connect.Service.SaveSharedPrefrence;
import com.alvalix.connect.Urlcollection;
import com.alvalix.connect.dbhelper.DBHelper;
import com.alvalix.connect.fragement.NewDrawerFragment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home: the drawer (NewDrawerFragment) and the store's categories.
 */
public class HomeActivity extends AppCompatActivity {

    DrawerLayout mDrawerLayout;
    Toolbar mToolbar;
    ListView list_category;
    /**
     * Stays an empty array until the first good reply replaces it. List positions map straight to
     * its indexes, because the titles are built from it in order.
     */
    JSONArray categories = new JSONArray();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        NewDrawerFragment drawerFragment = (NewDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
        drawerFragment.setUp(R.id.fragment_navigation_drawer, mDrawerLayout, mToolbar);
        // The location service starts only when a user ID is saved.
        if (!TextUtils.isEmpty(SaveSharedPrefrence.getUserID(this))) {
            startService(new Intent(this, LocationUpdaterService.class));
        }
        list_category = (ListView) findViewById(R.id.list_category);
        list_category.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(HomeActivity.this, SellerBuyerActivity.class);
                // position indexes categories directly, in the same order the titles were added.
                intent.putExtra("CategoryId", categories.optJSONObject(position).optString("c_id"));
                intent.putExtra("Latitude", SaveSharedPrefrence.getUserLatitute(HomeActivity.this));
                intent.putExtra("Longitude", SaveSharedPrefrence.getUserLongitute(HomeActivity.this));
                // the user's own type: SellerBuyerActivity lists sellers for a buyer ("1"), buyers for a seller
                intent.putExtra("UserType", new SaveSharedPrefrence().getUserType(HomeActivity.this));
                startActivity(intent);
            }
        });
        getAllCategory();
    }

    private void getAllCategory() {
        String url = Urlcollection.url + "action=getAllCategory&lang=" + new SaveSharedPrefrence().getlang(this);
        MyApplication.getInstance().addToRequestQueue(new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jObj = new JSONObject(response);
                    // Any other status leaves the previous categories and list untouched.
                    if (jObj.getString("status").equals("0")) {
                        categories = jObj.getJSONArray("data");
                        // The whole array is stored as its JSON text.
                        SaveSharedPrefrence.saveCategoryList(HomeActivity.this, categories.toString());
                        DBHelper db = DBHelper.getInstance(HomeActivity.this);
                        // Titles use c_title when the database language is "english", and
                        // c_ar_title for any other value.
                        String key = "english".equals(db.getLang()) ? "c_title" : "c_ar_title";
                        ArrayList<String> titles = new ArrayList<String>();
                        for (int i = 0; i < categories.length(); i++) {
                            titles.add(categories.getJSONObject(i).getString(key));
                        }
                        // A new adapter is set on each load, so a reload replaces the rows rather
                        // than adding to them.
                        list_category.setAdapter(new ArrayAdapter<String>(HomeActivity.this, android.R.layout.simple_list_item_1, titles));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The drawer opens SellerAdsActivity for request 203: reload the home content on return
        if (requestCode == 203) {
            getAllCategory();
        }
    }
}
