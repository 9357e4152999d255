/*
 * Shows a buyer's coupon list, fetched from the server for the stored user, language and location.
 * onCreateView reads the user row, the saved coordinates and the language, then calls prepareData
 * when a network is available. prepareData queues a Volley POST whose listener turns each JSON
 * coupon into a string map and marks it opened or expired against the current time. It then sorts
 * the maps with StringDscComparator and hands them to MyCoupanAdapter. Whenever the fragment
 * becomes visible it is detached and re-attached, which runs onCreateView and so the whole fetch
 * again.
 */
package com.alvalix.connect.fragement;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.alvalix.connect.Adapter.MyCoupanAdapter;
import com.alvalix.connect.MyApplication;
import com.alvalix.connect.NetworkUtils;
import com.alvalix.connect.R;
import com.alvalix.connect.Service.SaveSharedPrefrence;
import com.alvalix.connect.Service.TimeUtils;
import com.alvalix.connect.Service.TrackGPS;
import com.alvalix.connect.Urlcollection;
import com.alvalix.connect.bean.LoginBean;
import com.alvalix.connect.dbhelper.DBHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each time the view is built, the list, the adapter and the user data are rebuilt from scratch.
 */
public class AllCouponFragment extends Fragment {

    private View mRootView;
    MyCoupanAdapter adapterCoupon;
    RecyclerView recyclerAllCoupon;
    ArrayList<HashMap<String, String>> coupon_list;
    /**
     * A local map of the same name inside prepareData's loop hides this field.
     */
    HashMap<String, String> map;
    Context mContext;
    private TrackGPS gps;
    private String lang;
    String u_latitute = "", u_longitute = "";
    TextView txtNoRecord;
    LoginBean userdata;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mContext is the hosting activity; prepareData later casts it back to Activity for the
        // adapter.
        mContext = getActivity();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mRootView = inflater.inflate(R.layout.fragment_all_coupon, container, false);

        txtNoRecord = mRootView.findViewById(R.id.txt_no_record);
        recyclerAllCoupon = mRootView.findViewById(R.id.recycler_all_coupon);

        // The database is opened only long enough to read the user, whose user_id goes into the
        // request URL.
        DBHelper db = DBHelper.getInstance (mContext);
        db.open();
        userdata = db.getUser();
        db.close();

        gps = new TrackGPS(mContext);
          // The coordinates come from shared preferences, not from the TrackGPS instance, and
          // default to empty strings in the fields.
          u_latitute = SaveSharedPrefrence.getUserLatitute(mContext);
         u_longitute = SaveSharedPrefrence.getUserLongitute(mContext);
        SaveSharedPrefrence prefrence = new SaveSharedPrefrence();
        lang = prefrence.getlang(mContext);


        // The cast assumes the layout already gives the RecyclerView a LinearLayoutManager; the
        // divider follows its orientation.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerAllCoupon.getContext(),
                ((LinearLayoutManager) recyclerAllCoupon.getLayoutManager()).getOrientation());
        recyclerAllCoupon.addItemDecoration(dividerItemDecoration);

        // When offline no request is sent, so the progress bar never appears and the list stays
        // empty.
        if (NetworkUtils.isNetworkAvailable(mContext)) {
            prepareData();
        } else {
            Toast.makeText(getContext(), getContext().getResources().getString(R.string.internetconnection), Toast.LENGTH_LONG).show();

        }
        return mRootView;
    }

    // Re-creates the view each time the fragment becomes visible so the list is reloaded
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Detaching and re-attaching in one transaction destroys and rebuilds the view
            // hierarchy instead of only refreshing data.
            getFragmentManager()
                    .beginTransaction()
                    .detach(this)
                    .attach(this)
                    .commit();
        }
    }

    private void showProgressBar() {
        mRootView.findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
    }

    private void hideProgressBar() {
        mRootView.findViewById(R.id.progress_bar).setVisibility(View.GONE);
    }

    public void prepareData() {
        // Query values are joined into the URL as plain strings, so empty coordinates send
        // "lat=&long=".
        String Url = Urlcollection.urlBuyerAllCoupon + "&lang=" + lang + "&buyer_id=" + userdata.user_id + "&lat=" + u_latitute + "&long=" + u_longitute;

        Log.e("url", Url);
        showProgressBar();

        // Volley delivers both callbacks on the main thread, which is why they can touch views
        // directly.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // The spinner is hidden before parsing so it goes away even if the JSON turns
                    // out malformed.
                    hideProgressBar();
                    JSONObject res = new JSONObject(response);
                    // Only status "0" leads to parsing; any other status just shows the no-record
                    // text.
                    if (res.getString("status").equals("0")) {
                        coupon_list = new ArrayList<HashMap<String, String>>();
                        JSONArray jsonArray_coupon = null;
                        // A null or empty "data" leaves jsonArray_coupon null, which selects the
                        // no-record branch below. An empty JSON array is still non-null, so the
                        // text is hidden and an adapter is set over an empty list.
                        if (!res.isNull("data") && !res.getString("data").isEmpty()) {

                            jsonArray_coupon = res.getJSONArray("data");
                            for (int i = 0; i < jsonArray_coupon.length(); i++) {
                                JSONObject jObjCoupon = jsonArray_coupon.getJSONObject(i);
                                HashMap<String, String> map = new HashMap<String, String>();

                                // getString throws JSONException for any missing key, and the
                                // outer catch then drops the whole response, not just this coupon.
                                String c_id = jObjCoupon.getString("c_id");
                                String c_title = jObjCoupon.getString("c_title");
                                String c_description = jObjCoupon.getString("c_description");
                                String c_image = jObjCoupon.getString("c_image");
                                String c_category = jObjCoupon.getString("c_category");
                                String c_amount = jObjCoupon.getString("c_amount");
                                String c_discount = jObjCoupon.getString("c_discount");
                                String c_seller_id = jObjCoupon.getString("c_seller_id");
                                String c_validity = jObjCoupon.getString("c_validity");
                                String c_status = jObjCoupon.getString("c_status");
                                String c_limit = jObjCoupon.getString("c_limit");
                                String created_on = jObjCoupon.getString("created_on");
                                String category = jObjCoupon.getString("category");
                                String u_phone = jObjCoupon.getString("u_phone");
                                String u_country_code = jObjCoupon.getString("u_country_code");
                                String c_latitude = jObjCoupon.getString("c_latitude");
                                String c_longitude = jObjCoupon.getString("c_longitude");

                                // If c_validity cannot be parsed the ParseException is only
                                // logged, and the coupon is stored with an empty "expired" value.
                                String EXPIRED = "";
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                                try {

                                    Date DateValid = sdf.parse(jObjCoupon.getString("c_validity"));
                                    Date DateCurrent = new Date();
                                    // A validity equal to the current instant is not "before", so
                                    // it counts as expired.
                                    if (DateCurrent.before(DateValid)) {
                                        EXPIRED = "opened";
                                    } else {
                                        EXPIRED = "expired";
                                    }

                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }

                                // The raw c_validity was used above for the expiry test, while the
                                // map keeps a display form. For example, "yyyy-MM-dd HH:mm:ss"
                                // text becomes "MMM dd, yyyy", a short month name, day and year.
                                map = new HashMap<String, String>();
                                map.put("c_id", c_id);
                                map.put("c_title", c_title);
                                map.put("c_description", c_description);
                                map.put("c_image", c_image);
                                map.put("c_category", c_category);
                                map.put("c_amount", c_amount);
                                map.put("c_seller_id", c_seller_id);
                                map.put("c_validity", TimeUtils.formatDateTime("yyyy-MM-dd HH:mm:ss", c_validity, "MMM dd, yyyy"));
                                map.put("c_status", c_status);
                                map.put("c_limit", c_limit);
                                map.put("created_on", created_on);
                                map.put("category", category);
                                map.put("expired", EXPIRED);
                                map.put("u_phone", u_phone);
                                map.put("u_country_code", u_country_code);
                                map.put("c_latitude", c_latitude);
                                map.put("c_longitude", c_longitude);

                                map.put("c_discount", c_discount);
                                // These three flags are read as ints and stored as their decimal
                                // strings, like every other value in the map.
                                map.put("fixed_price", String.valueOf(jObjCoupon.getInt("fixed_price")));
                                map.put("best_offer", String.valueOf(jObjCoupon.getInt("best_offer")));
                                map.put("swapable", String.valueOf(jObjCoupon.getInt("swapable")));

                                coupon_list.add(map);
                            }
                        }
                        if (jsonArray_coupon == null) {

                            txtNoRecord.setVisibility(View.VISIBLE);
                        } else {
                            txtNoRecord.setVisibility(View.GONE);
                            // Sorting happens before the adapter is created, so rows appear newest
                            // first by created_on.
                            Collections.sort(coupon_list, StringDscComparator);
                            adapterCoupon = new MyCoupanAdapter((Activity) mContext, coupon_list);
                            recyclerAllCoupon.setAdapter(adapterCoupon);


                        }
                    } else {
                        // A non-"0" status leaves any adapter from an earlier load in place and
                        // only reveals the no-record text.
                        txtNoRecord.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    txtNoRecord.setVisibility(View.VISIBLE);
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or server error only a toast appears; the no-record text keeps its
                // previous visibility.
                hideProgressBar();
                Toast.makeText(mContext, getString(R.string.server_not_reachable), Toast.LENGTH_LONG).show();

            }
        });
        // The request runs on the application-wide queue held by MyApplication.
        MyApplication.getInstance().addToRequestQueue(stringRequest);


    }

    // Orders coupons by "created_on", newest first
    public static Comparator<HashMap<String, String>> StringDscComparator = new Comparator<HashMap<String, String>>() {

        @Override
        public int compare(HashMap<String, String> s1, HashMap<String, String> s2) {

            String PDate1 = s1.get("created_on");
            String PDate2 = s2.get("created_on");

            // Comparing s2 to s1 reverses the natural order, giving a descending sort of the raw
            // strings. This is newest-first only when created_on is fixed-width and
            // most-significant-first, like "yyyy-MM-dd HH:mm:ss". Every map from prepareData
            // carries created_on, since a missing key throws before the map is added.
            return PDate2.compareToIgnoreCase(PDate1);
        }
    };


}
