/*
 * Lists the coupons bought by the signed-in user. onCreateView inflates the layout, loads the user
 * from the local database and the language from preferences, adds a divider to the list, and then
 * calls prepareData if a network is available. prepareData posts a request with lang and buyer_id
 * in its URL and turns each coupon into a string map. While doing so it marks the coupon expired
 * or opened by comparing its validity with the current time and reformats the validity for
 * display. The maps are then sorted newest-first on created_on and shown through a newly created
 * adapter. setUserVisibleHint rebuilds the view by re-attaching the fragment, or fetches directly
 * when there is no fragment manager.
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
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.alvalix.connect.Adapter.PurchaseCoupanAdapter;
import com.alvalix.connect.MyApplication;
import com.alvalix.connect.NetworkUtils;
import com.alvalix.connect.R;
import com.alvalix.connect.Service.SaveSharedPrefrence;
import com.alvalix.connect.Service.TimeUtils;
import com.alvalix.connect.Urlcollection;
import com.alvalix.connect.bean.LoginBean;
import com.alvalix.connect.dbhelper.DBHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PurchasedCouponFragment extends Fragment {


    Context mContext;
    RecyclerView recyclerPurchaseCoupon;
    TextView txtNoRecord;
    ArrayList<HashMap<String, String>> list;
    PurchaseCoupanAdapter adapter;
    LoginBean userdata;

    /**
     * showProgressBar and hideProgressBar look up the bar through this view, so it must be set
     * before prepareData runs.
     */
    private View mRootView;
    /**
     * This value is read once per onCreateView and added as the lang parameter of the coupon
     * request.
     */
    private String lang;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is set in onCreate and later cast to Activity when the adapter is built.
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mRootView = inflater.inflate(R.layout.fragment_purchase_coupon, container, false);
        txtNoRecord = (TextView) mRootView.findViewById(R.id.txt_no_record);
        recyclerPurchaseCoupon = (RecyclerView) mRootView.findViewById(R.id.recycler_purchase_coupon);

        DBHelper helper = DBHelper.getInstance(mContext);
        helper.open();
        userdata = helper.getUser();
        // The user row is read once per onCreateView. prepareData needs userdata.user_id, so this
        // must come before the fetch below.
        helper.close();

        lang = new SaveSharedPrefrence().getlang(mContext);
        // The cast requires the layout to give the RecyclerView a LinearLayoutManager. With none
        // set, or with another type, this line throws.
        DividerItemDecoration mDividerItemDecoration = new DividerItemDecoration(recyclerPurchaseCoupon.getContext(), ((LinearLayoutManager) recyclerPurchaseCoupon.getLayoutManager()).getOrientation());
        recyclerPurchaseCoupon.addItemDecoration(mDividerItemDecoration);
        if (NetworkUtils.isNetworkAvailable(mContext)) {
            prepareData();
        } else {
            Toast.makeText(getContext(), getContext().getResources().getString(R.string.internetconnection), Toast.LENGTH_LONG).show();
        }
        return mRootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // With no fragment manager there is nothing to re-attach through, so data is fetched
            // directly. That path relies on mRootView, userdata and lang from an earlier
            // onCreateView.
            if (getFragmentManager() != null) {
                getFragmentManager().beginTransaction().detach(this).attach(this).commit();
            } else {
                if (NetworkUtils.isNetworkAvailable(mContext)) {
                    prepareData();
                } else {
                    Toast.makeText(getContext(), getContext().getResources().getString(R.string.internetconnection), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Show progress bar view
     */
    private void showProgressBar() {
        // The view is looked up on every call rather than stored in a field.
        mRootView.findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
    }

    /**
     * hide progress bar view
     */
    private void hideProgressBar() {
        mRootView.findViewById(R.id.progress_bar).setVisibility(View.GONE);
    }

    /**
     * prepare data for view
     */
    private void prepareData() {
        showProgressBar();
        // Both parameters travel in the URL even though the request is a POST.
        String url = Urlcollection.urlBuyerCoupon + "&lang=" + lang + "&buyer_id=" + userdata.user_id;
        Log.e("url", url);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            hideProgressBar();
                            JSONObject object = new JSONObject(response);
                            String status = object.getString("status");
                            if (status.equals("0")) {

                                // Each response builds a fresh list, which is handed to a new
                                // adapter further down.
                                list = new ArrayList<>();
                                // When data is JSON null or an empty string, parsing is skipped.
                                // An empty list is then sorted and set as the adapter, and the
                                // no-record text is not shown.
                                if (!(object.isNull("data") || object.getString("data").isEmpty())) {
                                    final JSONArray jsonArray = object.getJSONArray("data");

                                    // An empty array shows the no-record text and returns before
                                    // any adapter is set, so the one already on screen stays.
                                    if(jsonArray.length() == 0){
                                        txtNoRecord.setVisibility(View.VISIBLE);
                                        return;
                                    }

                                    for (int i = 0; i < jsonArray.length(); i++) {

                                        final JSONObject jobj = jsonArray.getJSONObject(i);
                                        HashMap<String, String> map = new HashMap<>();
                                        try {
                                            String pc_id = jobj.getString("pc_id");
                                            String pc_status = jobj.getString("pc_status");
                                            String c_id = jobj.getString("c_id");
                                            String c_title = jobj.getString("c_title");
                                            String c_description = jobj.getString("c_description");
                                            String c_image = jobj.getString("c_image");
                                            String c_category = jobj.getString("c_category");
                                            String c_amount = jobj.getString("c_amount");
                                            String c_seller_id = jobj.getString("c_seller_id");
                                            String c_validity = jobj.getString("c_validity");
                                            String c_status = jobj.getString("c_status");
                                            String c_limit = jobj.getString("c_limit");
                                            String created_on = jobj.getString("created_on");
                                            String category = jobj.getString("category");
                                            String cCountyCode = jobj.getString("u_country_code");
                                            String cPhone = jobj.getString("u_phone");

                                            // The raw validity is parsed to milliseconds and
                                            // compared with the current time. A value earlier than
                                            // now gives "expired", and an equal or later one gives
                                            // "opened".
                                            String strStatus = TimeUtils.getDateTimeLong("yyyy-MM-dd HH:mm:ss", jobj.getString("c_validity")) < Calendar.getInstance().getTimeInMillis() ? "expired" : "opened";

                                            map.put("pc_id", pc_id);
                                            map.put("pc_status", pc_status);
                                            map.put("c_id", c_id);
                                            map.put("c_title", c_title);
                                            map.put("c_description", c_description);
                                            map.put("c_image", c_image);
                                            map.put("c_category", c_category);
                                            map.put("c_amount", c_amount);
                                            map.put("c_seller_id", c_seller_id);
                                            // The stored validity is reformatted from "yyyy-MM-dd
                                            // HH:mm:ss" to "MMM dd, yyyy" for display. The expiry
                                            // check above uses the unformatted value.
                                            map.put("c_validity", TimeUtils.formatDateTime("yyyy-MM-dd HH:mm:ss", c_validity, "MMM dd, yyyy"));
                                            map.put("c_status", c_status);
                                            map.put("c_limit", c_limit);
                                            map.put("created_on", created_on);
                                            map.put("category", category);
                                            map.put("expired", strStatus);
                                            map.put("u_phone", cPhone);
                                            map.put("u_country_code", cCountyCode);

                                            // getInt throws when the key is missing or not
                                            // numeric, which sends the coupon to the catch below.
                                            // A value of 1 is stored as "1".
                                            map.put("fixed_price", String.valueOf(jobj.getInt("fixed_price")));
                                            map.put("best_offer", String.valueOf(jobj.getInt("best_offer")));
                                            map.put("swapable", String.valueOf(jobj.getInt("swapable")));

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            // A coupon with a missing or non-numeric field is
                                            // skipped; the others are still listed.
                                            continue;
                                        }
                                        list.add(map);
                                    }
                                }
                                // The sort happens before the adapter is built, so the adapter
                                // receives the list already ordered.
                                Collections.sort(list, StringDscComparator);
                                // A new adapter replaces any earlier one on every successful
                                // response.
                                adapter = new PurchaseCoupanAdapter((Activity) mContext, list);
                                recyclerPurchaseCoupon.setAdapter(adapter);
                            } else {
                                txtNoRecord.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or HTTP error hides the bar and shows a toast. The list on screen
                // stays unchanged.
                hideProgressBar();
                    Toast.makeText(mContext, getString(R.string.server_not_reachable), Toast.LENGTH_LONG).show();
            }
        });
        MyApplication.getInstance().addToRequestQueue(stringRequest);
    }


    /**
     * This orders maps by created_on as case-insensitive strings, with the larger first. For
     * example, with "a" and "b", compare returns "b".compareToIgnoreCase("a") > 0, so "b" sorts
     * ahead. Every map from prepareData has created_on set, because getString throws rather than
     * return null.
     */
    public static Comparator<HashMap<String, String>> StringDscComparator = new Comparator<HashMap<String, String>>() {

        @Override
        public int compare(HashMap<String, String> map1, HashMap<String, String> map2) {
            String date1 = map1.get("created_on");
            String date2 = map2.get("created_on");
            //descending order
            return date2.compareToIgnoreCase(date1);

        }

    };
}
