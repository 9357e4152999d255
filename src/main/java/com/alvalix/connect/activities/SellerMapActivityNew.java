/*
 * Shows users near a position on a Google map, one marker per user titled with first and last
 * name. onCreate reads category, position and user type from the extras. When both coordinates are
 * present it centers the camera on them at zoom 12, then hands the map fragment to
 * GoogleMapsHelper with this activity as listener. The userSearchByLocation request is made only
 * in onMapReady, so markers have a map to be added to, and a network error shows a toast.
 */
package com.alvalix.connect.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.Toast;

import com.alvalix.connect.GoogleMapsHelper;
import com.alvalix.connect.MyApplication;
import com.alvalix.connect.R;
import com.alvalix.connect.Service.SaveSharedPrefrence;
import com.alvalix.connect.Urlcollection;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows on a map the users that SellerBuyerActivity lists for the same category, position and
 * user type: one marker per user, titled with the user's name.
 */
public class SellerMapActivityNew extends AppCompatActivity implements GoogleMapsHelper.OnGlobalLayoutAndMapReadyListener {

    /**
     * Empty strings by default, so the camera check and the URL below still work when the activity
     * starts without extras.
     */
    private String categoryId = "", latitude = "", longitude = "", uType = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seller_map);
        if (getIntent().getExtras() != null) {
            categoryId = getIntent().getExtras().getString("CategoryId", "");
            latitude = getIntent().getExtras().getString("Latitude", "");
            longitude = getIntent().getExtras().getString("Longitude", "");
            uType = getIntent().getExtras().getString("UserType", "");
        }
        // start is built only when both coordinates are non-empty, e.g. latitude "24.7" with an
        // empty longitude leaves start null.
        CameraPosition start = TextUtils.isEmpty(latitude) || TextUtils.isEmpty(longitude) ? null
                : new CameraPosition.Builder().target(new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude))).zoom(12).build();
        MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        // The helper is not stored here; its call to onMapReady is what continues the flow.
        new GoogleMapsHelper(mapFragment, start, this, null);
    }

    @Override
    public void onMapReady(final GoogleMap googleMap) {
        // Empty values are still sent as empty parameters, e.g. category_id=&u_type= when no
        // extras were given.
        String url = Urlcollection.url + "action=userSearchByLocation&category_id=" + categoryId + "&u_type=" + uType
                + "&u_latitute=" + latitude + "&u_longitute=" + longitude + "&u_id=" + SaveSharedPrefrence.getUserID(this);
        MyApplication.getInstance().addToRequestQueue(new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray users = new JSONObject(response).optJSONArray("data");
                    // A reply without a data array adds no markers.
                    for (int i = 0; users != null && i < users.length(); i++) {
                        JSONObject user = users.getJSONObject(i);
                        // An item missing a coordinate or a name throws and stops the remaining
                        // markers, but markers already added stay on the map.
                        googleMap.addMarker(new MarkerOptions()
                                .position(new LatLng(user.getDouble("u_latitute"), user.getDouble("u_longitute")))
                                .title(user.getString("u_first_name") + " " + user.getString("u_last_name")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only request errors reach here; replies that fail to parse are just logged
                // above.
                Toast.makeText(SellerMapActivityNew.this, getString(R.string.server_not_reachable), Toast.LENGTH_LONG).show();
            }
        }));
    }
}
