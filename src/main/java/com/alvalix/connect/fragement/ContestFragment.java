/*
 * Loads contests near the user's stored location from a server and shows them in a RecyclerView,
 * newest first. onCreateView reads the logged-in user from the local database and the language and
 * coordinates from shared preferences, then sets up the radius spinner and calls prepareData with
 * "50" when a network is available. prepareData sends a Volley POST, turns each contest in the
 * JSON reply into a string map, drops contests created by the current user, sorts the rest by
 * created_date descending and installs a fresh adapter. The list is fetched again when the page
 * becomes visible and when an activity result with request code 100 and RESULT_OK arrives.
 */
package com.alvalix.connect.fragement;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.alvalix.connect.Adapter.ContestListUserAdapter;
import com.alvalix.connect.Adapter.SpinnerAdapter;
import com.alvalix.connect.MyApplication;
import com.alvalix.connect.NetworkUtils;
import com.alvalix.connect.R;
import com.alvalix.connect.Service.Config;
import com.alvalix.connect.Service.SaveSharedPrefrence;
import com.alvalix.connect.Service.TimeUtils;
import com.alvalix.connect.Service.TrackGPS;
import com.alvalix.connect.Urlcollection;
import com.alvalix.connect.bean.LoginBean;
import com.alvalix.connect.dbhelper.DBHelper;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContestFragment extends Fragment {
    View mRootView;
    /**
     * Set in onCreate to the hosting activity, so it is filled before onCreateView uses it;
     * prepareData later casts it to Activity for the adapter.
     */
    Context mContext;
    RecyclerView recycler_contest;
    Spinner spinnerRadius;
    RelativeLayout mLayoutRadiusImage;
    SpinnerAdapter adapterRadius;
    ContestListUserAdapter adapterContest;
    /**
     * Read once per onCreateView and appended as they are to the request URL, with no encoding.
     */
    String lang, u_latitute, u_longitute;
    /**
     * Its user_id is compared with each contest's c_created_by_id to hide the user's own contests.
     */
    LoginBean userdata;
    TrackGPS gps;
    /**
     * Replaced by a new list on each reply whose status is "0", so results from earlier requests
     * never pile up.
     */
    ArrayList<HashMap<String, String>> list;
    TextView txtNoRecord;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreateView depends on this context for the database, preferences and resources.
        mContext = getActivity();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_contest, container,
                false);
        userdata = new LoginBean();
        // The database is opened only for the single getUser read and closed straight after, so no
        // handle outlives this method.
        DBHelper dbHelper = DBHelper.getInstance(mContext);
        dbHelper.open();
        userdata = dbHelper.getUser();
        dbHelper.close();
        lang = new SaveSharedPrefrence().getlang(mContext);
        gps = new TrackGPS(mContext);
        // Coordinates come from saved preferences, not from the TrackGPS instance created just
        // above.
        u_latitute = SaveSharedPrefrence.getUserLatitute(mContext);
        u_longitute = SaveSharedPrefrence.getUserLongitute(mContext);
        spinnerRadius = mRootView.findViewById(R.id.spRadius);
        txtNoRecord = mRootView.findViewById(R.id.txt_no_record);
        recycler_contest = mRootView.findViewById(R.id.recycler_contest);
        mLayoutRadiusImage = mRootView.findViewById(R.id.layoutImgRadius);
        // Radius labels come from R.array.radius_arrays. No selection listener is set here, and
        // within this class prepareData is only ever called with "50".
        adapterRadius = new SpinnerAdapter(mContext, R.layout.view_spinner_item, Arrays.asList(getResources().getStringArray(R.array.radius_arrays)));
        spinnerRadius.setAdapter(adapterRadius);
        // Without a network no request is made, so the progress bar never shows and the list keeps
        // whatever adapter it had.
        if (NetworkUtils.isNetworkAvailable(mContext)) {
            prepareData("50");
        } else {
            Toast.makeText(mContext, getString(R.string.internetconnection), Toast.LENGTH_LONG).show();
        }
        mLayoutRadiusImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the dropdown from the radius image only when getSelectedItem returns null;
                // otherwise the tap does nothing.
                if (spinnerRadius.getSelectedItem() == null) { // user selected nothing...
                    spinnerRadius.performClick();
                }
            }
        });
        return mRootView;
    }

    private void showProgressBar() {
        // Looks the bar up through mRootView each time, so both helpers work only after
        // onCreateView has inflated the layout.
        mRootView.findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
    }

    private void hideProgressBar() {
        mRootView.findViewById(R.id.progress_bar).setVisibility(View.GONE);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Detaching and reattaching destroys and rebuilds the view, so onCreateView runs again and
        // reloads the user, location and contest list.
        if (isVisibleToUser) {
            // re-attach to reload the list whenever the page becomes visible
            getFragmentManager().beginTransaction().detach(this).attach(this).commit();
        }
    }

    public void prepareData(String radius) {
        showProgressBar();
        // The language, coordinates, radius and user id all go in the query string, and the POST
        // sends no body. The user id is read fresh from preferences on each call.
        String urll = Urlcollection.urlContestWithRadius+"&lang=" + lang + "&u_latitute="+u_latitute+"&u_longitute="+u_longitute + "&radius=" + radius +
                "&u_id=" + SaveSharedPrefrence.getUserID(mContext);
        Log.e("url", urll);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, urll,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            hideProgressBar();
                            // The bar is hidden before parsing, so it is also gone when a
                            // JSONException is caught below.
                            JSONObject obj = new JSONObject(response);
                            // Only status "0" is treated as success. Any other status shows the
                            // server's message, or an empty toast when message is null.
                            if (obj.getString("status").equals("0")) {
                                list = new ArrayList<>();
                                JSONArray array = null;
                                // When data is JSON null or an empty string, array stays null, and
                                // the no-record text is shown below.
                                if (!obj.isNull("data")) {
                                    if (!obj.getString("data").isEmpty()) {
                                        array = obj.getJSONArray("data");
                                        // The same reply is parsed a second time with Gson so that
                                        // each contest's gifts can be kept as a Gson JsonArray.
                                        // Index i refers to the same element in both arrays.
                                        JsonArray jArray = Config.getParseJsonObjectFromString(response).get("data").getAsJsonArray();
                                        for (int i = 0; i < array.length(); i++) {
                                            JsonObject jsonObject = jArray.get(i).getAsJsonObject();
                                            JSONObject object = array.getJSONObject(i);
                                            HashMap<String, String> map = new HashMap<>();
                                            // getString throws JSONException when a field is
                                            // missing, which stops the whole loop. Maps added
                                            // before the failure are never shown, because the
                                            // adapter is set only after the loop.
                                            String id = object.getString("id");
                                            String c_name= object.getString("c_name");
                                            String c_description= object.getString("c_description");
                                            String max_no_of_contester = object.getString("max_no_of_contester");
                                            String users_selected_numbers = object.getString("users_selected_numbers");
                                            String selected_number = object.getString("selected_number");
                                            String c_type = object.getString("c_type");
                                            String c_payment = object.getString("c_payment");
                                            String c_transaction_id = object.getString("c_transaction_id");
                                            String c_payment_type = object.getString("c_payment_type");
                                            String image = object.getString("c_image");
                                            String c_created_by_id = object.getString("c_created_by_id");
                                            String c_no_prizes = object.getString("c_no_prizes");
                                            String latitude = object.getString("latitude");
                                            String longitude = object.getString("longitude");
                                            String radius = object.getString("radius");
                                            String c_gift_distribution_time = object.getString("c_gift_distribution_time");
                                            String created_date = object.getString("created_date");
                                            // Both contest times are converted from UTC to local
                                            // time using the same pattern for input and output, so
                                            // the stored strings keep that format.
                                            String c_from_time = TimeUtils.utcTOLocal("yyyy-MM-dd HH:mm:ss", object.getString("c_from_time"), "yyyy-MM-dd HH:mm:ss");
                                            String c_to_time = TimeUtils.utcTOLocal("yyyy-MM-dd HH:mm:ss", object.getString("c_to_time"), "yyyy-MM-dd HH:mm:ss");
                                            String u_country_code = object.getString("u_country_code");
                                            String u_phone = object.getString("u_phone");
                                            // Gifts are stored as JSON text through
                                            // String.valueOf, because the map holds only strings.
                                            JsonArray gifts = jsonObject.get("gifts").getAsJsonArray();
                                            String join_status = object.getString("join_status");
                                            String join_status_new = object.getString("join_status_new");
                                            String user_id = object.getString("user_id");
                                            String gift_received_by_user = object.getString("gift_recieved_by_user");
                                            String is_winner = object.getString("is_winner");

                                            map.put("id", id);
                                            map.put("c_name", c_name);
                                            map.put("c_description", c_description);
                                            map.put("max_no_of_contester", max_no_of_contester);
                                            map.put("users_selected_numbers", users_selected_numbers);
                                            map.put("selected_number", selected_number);
                                            map.put("c_type", c_type);
                                            map.put("c_payment", c_payment);
                                            map.put("c_transaction_id", c_transaction_id);
                                            map.put("c_payment_type", c_payment_type);
                                            map.put("c_created_by_id", c_created_by_id);
                                            map.put("c_no_prizes", c_no_prizes);
                                            map.put("latitude", latitude);
                                            map.put("longitude", longitude);
                                            map.put("image", image);
                                            map.put("radius", radius);
                                            map.put("c_gift_distribution_time", c_gift_distribution_time);
                                            map.put("created_date", created_date);
                                            map.put("c_from_time", c_from_time);
                                            map.put("c_to_time", c_to_time);
                                            map.put("u_country_code", u_country_code);
                                            map.put("u_phone", u_phone);
                                            map.put("gifts", String.valueOf(gifts));
                                            map.put("join_status", join_status);
                                            map.put("user_id", user_id);
                                            // The map key keeps the server's spelling
                                            // "gift_recieved_by_user", so anything reading the map
                                            // must use that spelling.
                                            map.put("gift_recieved_by_user", gift_received_by_user);
                                            map.put("is_winner", is_winner);
                                            map.put("join_status_new", join_status_new);
                                            // Keeps a contest only if it has a creator id that
                                            // differs from the logged-in user's id, compared
                                            // ignoring case. With user_id "12", a contest created
                                            // by "12" is dropped, one by "7" is kept, and one with
                                            // an empty creator is dropped.
                                            if (!TextUtils.isEmpty(c_created_by_id) && !c_created_by_id.equalsIgnoreCase(userdata.user_id))
                                                list.add(map);
                                        }
                                    }
                                }
                                // If every contest was filtered out, the list is empty and the
                                // no-record text shows even though data arrived.
                                if (array != null && list.size() != 0) {
                                    txtNoRecord.setVisibility(View.GONE);
                                    // Sorting happens before the adapter is built, so the adapter
                                    // receives the list already in newest-first order.
                                    Collections.sort(list, StringDscComparator);
                                    // A new adapter is created on each successful load instead of
                                    // updating the old one.
                                    adapterContest = new ContestListUserAdapter((Activity) mContext, list);
                                    recycler_contest.setAdapter(adapterContest);
                                } else {
                                    txtNoRecord.setVisibility(View.VISIBLE);
                                }
                            } else {
                                Toast.makeText(mContext, !obj.isNull("message") ? obj.getString("message") : "", Toast.LENGTH_LONG).show();
                            }

                        } catch (JSONException e) {
                            // Parse failures are only printed. No toast is shown, and the previous
                            // list stays on screen.
                            e.printStackTrace();
                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or server errors hide the bar and show a generic toast, leaving the
                // current list in place.
                hideProgressBar();
                Toast.makeText(mContext,getString(R.string.server_not_reachable),Toast.LENGTH_LONG).show();
            }
        });
        // The request goes to the application-wide queue, and its callbacks update this fragment's
        // views when the reply arrives.
        MyApplication.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Sorts in descending order by comparing o2's created_date with o1's, ignoring case. For the
     * values "b" and "a", the map holding "b" comes first. This gives chronological order only
     * when all created_date strings share one fixed-width format.
     */
    public static Comparator<HashMap<String, String>> StringDscComparator = new Comparator<HashMap<String, String>>() {
        public int compare(HashMap<String, String> o1, HashMap<String, String> o2) {
            String date2 = o2.get("created_date");
            String date1 = o1.get("created_date");
            return date2.compareToIgnoreCase(date1);
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 100 with RESULT_OK triggers a reload, again with the fixed radius "50"
        // and the same network check as onCreateView.
        if(requestCode==100 && resultCode==Activity.RESULT_OK){
            if (NetworkUtils.isNetworkAvailable(mContext)) {
                prepareData("50");
            } else {
                Toast.makeText(mContext, getString(R.string.internetconnection), Toast.LENGTH_LONG).show();
            }
        }
    }
}
