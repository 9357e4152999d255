/*
 * Shows the signed-in user's advertisements in a list so one can be picked, and returns the picked
 * advertisement's uar_id to the caller as the "product_id" extra with RESULT_OK. onCreate reads
 * the language, package settings and free-slot count from shared preferences, reads the user id
 * from the local database, and then calls prepareData, which sends a Volley GET and fills the list
 * that the nested adapter renders. When the package allows more advertisements than the server
 * returned, one empty row is added, and the adapter draws it as a free slot. A delete dialog sends
 * its own request and reloads the list through prepareData(false).
 */
package com.alvalix.connect.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.alvalix.connect.MyApplication;
import com.alvalix.connect.NetworkUtils;
import com.alvalix.connect.R;
import com.alvalix.connect.Service.SaveSharedPrefrence;
import com.alvalix.connect.Urlcollection;
import com.alvalix.connect.bean.LoginBean;
import com.alvalix.connect.dbhelper.DBHelper;
import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SwapItemSelectActivity extends AppCompatActivity {


    SaveSharedPrefrence saveSharedPrefrence;
    String lang;
    Toolbar toolbar;
    RecyclerView rv_add_adv;
    Geocoder _coder;
    SellerAddAdvAdapter advAdapter;
    /**
     * The same list instance is handed to SellerAddAdvAdapter in onCreate, so prepareData only has
     * to change this list and notify the adapter.
     */
    ArrayList<HashMap<String, String>> list;
    ImageView ivBack;
    TextView tvTitle;
    String userid;
    LoginBean userdata;
    String packageName, packageRadius, no_of_advertise;
    String pkg_id;
    /**
     * Defaults to "1" and is replaced only by a non-empty "number_of_location" intent extra.
     */
    String number_of_location = "1";
    int number_of_repeatition = 0;
    TextView tvno;
    String from = "";
    String amountToPay = "";
    public static final int PAYPAL_REQUEST_CODE = 123;
    public static final int STRIPE_REQUEST_CODE = 124;
    public static PayPalConfiguration config = new PayPalConfiguration()
            .clientId("YOUR_PAYPAL_CLIENT_ID")
            .environment("live");
    String transaction_id = "";

    /**
     * Translucent status must be cleared and system-bar background drawing enabled for
     * setStatusBarColor to take effect, and that call exists only from API 21, hence the version
     * check.
     */
    public void setStatusBarColor(Context context) {
        Window window = getWindow();
        // clear FLAG_TRANSLUCENT_STATUS flag:
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // finally change the color
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(ContextCompat.getColor(context, R.color.red));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_swap_item_select);
        setStatusBarColor(this);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        tvTitle = (TextView) findViewById(R.id.tvTitle);

        setSupportActionBar(toolbar);

        // The back icon finishes with result code 201 and no data, which lets the caller tell it
        // apart from a real selection returned with RESULT_OK.
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(201);
                finish();
            }
        });

        saveSharedPrefrence = new SaveSharedPrefrence();
        lang = saveSharedPrefrence.getlang(getApplicationContext());

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The action bar title is set to empty text because the visible heading is tvTitle, which
        // is filled once the list loads.
        getSupportActionBar().setTitle(Html.fromHtml("<font color=\"#FFFFFF\">" + "" + "</font>"));


        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        tvno = (TextView) findViewById(R.id.tvno);
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/16023_futuran_0.ttf");
        tvTitle.setTypeface(tf);
        packageName = saveSharedPrefrence.getpackageName(SwapItemSelectActivity.this);
        // The database is opened only long enough to read the stored user; userid is taken before
        // close and is later sent as u_id in the list request.
        DBHelper helper = DBHelper.getInstance(this);
        helper.open();
        userdata = helper.getUser();
        userid = helper.getUser().user_id;
        Log.e("userid", userid + "");
        helper.close();
        // Without the extra, number_of_repeatition keeps its default of 0.
        if (getIntent().hasExtra("number_of_repeatition")) {
            number_of_repeatition = getIntent().getExtras().getInt("number_of_repeatition");
        }
        // no_of_advertise is the package's advertisement count kept as a string; prepareData
        // subtracts the number of returned ads from it to decide whether a free-slot row is shown.
        no_of_advertise = saveSharedPrefrence.getno_of_advertise(SwapItemSelectActivity.this);
        Log.e("no_of_advertise", no_of_advertise);

        packageRadius = saveSharedPrefrence.getpackageRadius(SwapItemSelectActivity.this);
        pkg_id = saveSharedPrefrence.getpkg_id(SwapItemSelectActivity.this);

        Log.e("packageName", packageName + "  dssfsdfd");

        // The Geocoder is created once with an English locale and reused by the adapter for every
        // bound row.
        _coder = new Geocoder(this, Locale.ENGLISH);
        list = new ArrayList<>();
        rv_add_adv = (RecyclerView) findViewById(R.id.rv_add_adv);
        rv_add_adv.setLayoutManager(new LinearLayoutManager(SwapItemSelectActivity.this, LinearLayoutManager.VERTICAL, false));
        advAdapter = new SellerAddAdvAdapter(list, this);
        rv_add_adv.setAdapter(advAdapter);

        // With from non-empty, data loads only when it equals "Subscribed_Plan" (case ignored);
        // with from empty, data always loads when a network is available. In both cases the
        // offline path only shows a toast.
        if (!TextUtils.isEmpty(from)) {
            if (from.equalsIgnoreCase("Subscribed_Plan")) {
                if (NetworkUtils.isNetworkAvailable(this)) {
                    prepareData(true);
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.internetconnection), Toast.LENGTH_LONG).show();
                }
            }
        } else {
            if (NetworkUtils.isNetworkAvailable(this)) {
                prepareData(true);

            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.internetconnection), Toast.LENGTH_LONG).show();
            }
        }

        // A present but null or empty extra also falls back to "1", so number_of_location is never
        // left empty.
        if (getIntent().hasExtra("number_of_location")) {
            number_of_location = getIntent().getExtras().getString("number_of_location");
            if (number_of_location == null || number_of_location.length() <= 0) {
                number_of_location = "1";
            }
        }
    }

    private void showProgressBar() {
        findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
    }

    private void hideProgressBar() {
        findViewById(R.id.progress_bar).setVisibility(View.GONE);
    }

    /**
     * isProgress is false for the reload after a delete, so no second spinner is shown; the list
     * is emptied before each request so a reload does not append duplicates.
     */
    private void prepareData(boolean isProgress) {
        String url = Urlcollection.url + "action=getAdvertise&lang=" + lang + "&u_id=" + userid + "&pkg_id=" + pkg_id;
        Log.e("url", url);
        if (isProgress) {
            showProgressBar();
        }

        if (list.size() >= 0) {
            list.clear();
        }
        Log.e("adsurl", "" + url);
        // Volley delivers this callback on the main thread, so views and the adapter can be
        // updated directly here.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    hideProgressBar();
                    JSONObject jobj = new JSONObject(response);
                    JSONArray jarray;
                    // status "0" means a data array follows; status "1" means the user has none. A
                    // missing key throws JSONException, which is printed and ends parsing, so any
                    // rows added so far stay in the list.
                    String status = jobj.getString("status");
                    String strMessage = jobj.getString("message");
                    if (status.equals("0")) {
                        jarray = jobj.getJSONArray("data");
                        for (int i = 0; i < jarray.length(); i++) {
                            JSONObject obj = jarray.getJSONObject(i);
                            String uar_id = obj.getString("uar_id");
                            String uar_image = obj.getString("uar_image");
                            String uar_u_id = obj.getString("uar_u_id");
                            String uar_pkg_id = obj.getString("uar_pkg_id");
                            String uar_latitude = obj.getString("uar_latitude");
                            String uar_longitude = obj.getString("uar_longitude");
                            String uar_c_id = obj.getString("uar_c_id");
                            String uar_title = obj.getString("uar_title");
                            String uar_status = obj.getString("uar_status");
                            String payAmount = obj.getString("pay_amount");
                            String contactNo = obj.getString("contact_no");
                            tvTitle.setText(getString(R.string.myAds));
                            String uar_desc = obj.getString("uar_desc");
                            String uar_radius = obj.getString("uar_radius");
                            HashMap<String, String> map = new HashMap<>();
                            map.put("uar_id", uar_id);
                            map.put("uar_image", uar_image);
                            map.put("uar_u_id", uar_u_id);
                            map.put("uar_pkg_id", uar_pkg_id);
                            map.put("uar_latitude", uar_latitude);
                            map.put("uar_longitude", uar_longitude);
                            map.put("uar_c_id", uar_c_id);
                            map.put("uar_title", uar_title);
                            map.put("uar_desc", uar_desc);
                            map.put("uar_radius", uar_radius);
                            map.put("uar_status", uar_status);
                            map.put("pay_amount", payAmount);
                            map.put("contact_no", contactNo);
                            // These three flags are read as ints and stored as "1"/"0" strings;
                            // the adapter compares them with "1" to build the offer-method text.
                            map.put("fixed_price", String.valueOf(obj.getInt("fixed_price")));
                            map.put("best_offer", String.valueOf(obj.getInt("best_offer")));
                            map.put("swapable", String.valueOf(obj.getInt("swapable")));
                            list.add(map);
                            Log.e("added", "title " + uar_title);
                            advAdapter.notifyDataSetChanged();
                        }
                        int array_length = jarray.length();
                        // If the preference is null or empty, the result is 0 and no free row is
                        // added. For example, with no_of_advertise "5" and 3 returned ads, 5 - 3 =
                        // 2 > 0, so one empty row is appended. Only one row is added however many
                        // slots are left.
                        int left_advertisement = null == no_of_advertise || TextUtils.isEmpty(no_of_advertise) ? 0 : Integer.valueOf(no_of_advertise) - array_length;

                        // empty row for a still free advertisement slot
                        if (left_advertisement > 0) {
                            // The empty latitude and longitude are what the adapter checks to draw
                            // this row as the free-slot layout instead of an advertisement.
                            HashMap<String, String> map = new HashMap<>();
                            map.put("uar_id", "");
                            map.put("uar_image", "");
                            map.put("uar_u_id", "");
                            map.put("uar_pkg_id", "");
                            map.put("uar_latitude", "");
                            map.put("uar_longitude", "");
                            map.put("uar_c_id", "");
                            map.put("uar_title", "");
                            map.put("uar_desc", "");
                            list.add(map);
                            Log.e("added", "title ");
                            tvTitle.setText(getString(R.string.myAds));
                            advAdapter.notifyDataSetChanged();
                        }

                        // The "no data" text is hidden once the array has been processed.
                        tvno.setVisibility(View.GONE);
                    } else if (status.equals("1")) {
                        Log.e("status", "1");

                        // A free-slot row is offered only when the package count preference is
                        // set; it is added before the no-data text is shown.
                        if (!(no_of_advertise == null || no_of_advertise.length() <= 0)) {
                            HashMap<String, String> map = new HashMap<>();
                            map.put("uar_id", "");
                            map.put("uar_image", "");
                            map.put("uar_u_id", "");
                            map.put("uar_pkg_id", "");
                            map.put("uar_latitude", "");
                            map.put("uar_longitude", "");
                            map.put("uar_c_id", "");
                            map.put("uar_title", "");
                            map.put("uar_desc", "");
                            map.put("uar_status", "");
                            list.add(map);
                            tvno.setVisibility(View.GONE);
                            tvTitle.setText(getString(R.string.myAds));
                            advAdapter.notifyDataSetChanged();
                        }
                        // The visible child views are removed, the server message is shown, and
                        // tvno is made visible, which overrides the GONE set just above.
                        rv_add_adv.removeAllViews();
                        Toast.makeText(SwapItemSelectActivity.this, strMessage, Toast.LENGTH_LONG).show();
                        tvno.setVisibility(View.VISIBLE);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or server error, the spinner is hidden and a generic toast is
                // shown; the list stays empty because it was cleared before the request.
                hideProgressBar();
                Toast.makeText(SwapItemSelectActivity.this, getString(R.string.server_not_reachable), Toast.LENGTH_LONG).show();
            }
        });

        // The request goes onto the application-wide Volley queue and runs asynchronously, so
        // prepareData returns before the list is filled.
        MyApplication.getInstance().addToRequestQueue(stringRequest);

    }

    /**
     * Shows a yes/no dialog; "yes" sends deleteAdvertise for uar_id and, on status "0", reloads
     * the list without a spinner. The server message is shown as a toast in either case.
     */
    private void showDeleteAlert(final SellerAddAdvAdapter.MyViewHolder2 holder2, final String uar_id, final String thumbnail) {
        final Dialog mDialog = new Dialog(this, R.style.FullHeightDialog);
        mDialog.setContentView(R.layout.custom_layout_logout);
        // The decor background is made transparent so that only the custom layout's own background
        // is drawn.
        mDialog.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
        Button mBtnNo = (Button) mDialog.findViewById(R.id.btnno);
        Button mBtnYes = (Button) mDialog.findViewById(R.id.btnyes);
        TextView mTxtMessage = (TextView) mDialog.findViewById(R.id.tv);
        mTxtMessage.setText(getString(R.string.confirm_delete_ads));

        mDialog.show();

        mBtnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = Urlcollection.url + "action=deleteAdvertise&lang=" + lang + "&uar_id=" + uar_id;
                Log.e("delete url", url);
                showProgressBar();
                StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        hideProgressBar();
                        try {
                            Log.e("response", response);
                            JSONObject jobj = new JSONObject(response);
                            String status = jobj.getString("status");
                            String strMessage = jobj.getString("message");
                            if (status.equals("0")) {
                                // The list is reloaded from the server instead of removing the row
                                // locally, so the free-slot row is recomputed from the new count.
                                prepareData(false);

                                Toast.makeText(SwapItemSelectActivity.this, strMessage, Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(SwapItemSelectActivity.this, strMessage, Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a failed delete, only the spinner is hidden; no message is shown.
                        hideProgressBar();
                    }
                });

                MyApplication.getInstance().addToRequestQueue(stringRequest);
                // The dialog closes right after the request is queued, so the response arrives
                // after the dialog has gone.
                mDialog.dismiss();
            }
        });

        mBtnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
    }

    /**
     * Renders each HashMap row either as an advertisement or as a free-slot placeholder. The map
     * field holds whichever row was bound last, and the click handler reads from it.
     */
    class SellerAddAdvAdapter extends RecyclerView.Adapter<SellerAddAdvAdapter.MyViewHolder2> {
        HashMap<String, String> map;

        ArrayList<HashMap<String, String>> list;


        Context context;

        public SellerAddAdvAdapter(ArrayList<HashMap<String, String>> list, Context context) {
            this.list = list;
            this.context = context;
        }

        @Override
        public MyViewHolder2 onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_seller_add_advertise, parent, false);
            return new MyViewHolder2(view);
        }

        @Override
        public void onBindViewHolder(MyViewHolder2 holder, final int position) {
            // The shared map field is overwritten on every bind, so it does not stay tied to this
            // holder's row.
            map = list.get(position);
            String lati = map.get("uar_latitude");
            String longi = map.get("uar_longitude");
            // Both coordinates empty marks the placeholder row from prepareData; only the "add"
            // layout is shown and the rest of the branch is skipped.
            if (lati.equals("") && longi.equals("")) {
                holder.tv_adv_desc.setVisibility(View.GONE);
                holder.iv_adv_delete.setVisibility(View.GONE);
                holder.iv_adv.setVisibility(View.GONE);
                holder.layout_item.setVisibility(View.GONE);
                holder.layout_ads.setVisibility(View.VISIBLE);
            } else {
                try {
                    holder.layout_item.setVisibility(View.VISIBLE);
                    holder.tv_adv_desc.setVisibility(View.VISIBLE);
                    holder.iv_adv_delete.setVisibility(View.VISIBLE);
                    holder.iv_adv.setVisibility(View.VISIBLE);
                    holder.layout_ads.setVisibility(View.GONE);
                    // Rows whose uar_status is "2" get a visible pay button; every other status
                    // hides it, so a recycled holder does not keep a stale button.
                    if (map.get("uar_status").equalsIgnoreCase("2")) {
                        holder.mBtnPay.setVisibility(View.VISIBLE);
                    } else {
                        holder.mBtnPay.setVisibility(View.GONE);
                    }
                    holder.tv_adv_title.setText(map.get("uar_title"));
                    String contactNo = map.get("contact_no");
                    // TextUtils.isEmpty treats null as empty, so rows without contact_no hide the
                    // contact line.
                    if (!TextUtils.isEmpty(contactNo)) {
                        holder.txtContactNumber.setText(getString(R.string.contact) + " : " + contactNo);
                        holder.txtContactNumber.setVisibility(View.VISIBLE);
                    } else {
                        holder.txtContactNumber.setVisibility(View.GONE);
                    }
                    holder.tv_adv_desc.setText(map.get("uar_desc"));
                    holder.tv_adv_radius.setText(getString(R.string.radius) + " : " + map.get("uar_radius"));
                    final String thumbnail = map.get("uar_image");
                    // Picasso loads the image asynchronously into the view.
                    Picasso.with(context).load(thumbnail).into(holder.iv_adv);
                    // Double.valueOf throws on text that is not a number, and getFromLocation can
                    // throw when lookup fails; either one jumps to the empty catch, which skips
                    // the rest of this block for that row.
                    List<Address> addresses = _coder.getFromLocation(
                            Double.valueOf(lati),
                            Double.valueOf(longi),
                            // get just a single address
                            1);

                    String locationName = "";

                    // Address lines from index 0 up to getMaxAddressLineIndex() - 1 are joined
                    // with ", ", and no separator follows the last one. For example, with a
                    // maximum index of 2, this gives "line0, line1".
                    for (int i = 0; i < addresses.size(); i++) {
                        Address address = addresses.get(i);
                        for (int j = 0; j < address.getMaxAddressLineIndex(); j++) {
                            Log.e("max", address.getMaxAddressLineIndex() + "");
                            if (j != address.getMaxAddressLineIndex() - 1)
                                locationName += address.getAddressLine(j) + ", ";
                            else
                                locationName += address.getAddressLine(j);
                        }
                    }
                    Log.e("locationName", locationName + "");
                } catch (Exception e) {
                }
            }

            // For every row, including real ads, the delete icon is hidden and its listener
            // cleared after the branch above, which overrides the VISIBLE set there.
            holder.iv_adv_delete.setOnClickListener(null);
            holder.iv_adv_delete.setVisibility(View.GONE);
            // Tapping any row, the free-slot row included, returns that row's uar_id as
            // "product_id" with RESULT_OK; for the placeholder this is an empty string.
            holder.mLayoutMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row is re-read by the position captured at bind time, because the map
                    // field may by now hold a row bound later.
                    SellerAddAdvAdapter.this.map = list.get(position);
                    Intent intent = new Intent();
                    intent.putExtra("product_id", map.get("uar_id"));
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            });

            // Builds a comma-separated list of the enabled offer methods in a fixed order. For
            // example, fixed_price "1", best_offer "0" and swapable "1" give fixed price text + ",
            // " + swap text. Placeholder rows have none of these keys, so they get an empty
            // string.
            String method = "";
            if (map.get("fixed_price") != null && map.get("fixed_price").equals("1")) {
                method = "" + getString(R.string.fixed_price);
            }
            if (map.get("best_offer") != null && map.get("best_offer").equals("1")) {
                method += method.length() == 0 ? "" : ", ";
                method += getString(R.string.best_offer);
            }
            if (map.get("swapable") != null && map.get("swapable").equals("1")) {
                method += method.length() == 0 ? "" : ", ";
                method += getString(R.string.swap);
            }

            holder.txtOfferMethod.setText(method);
        }

        @Override
        public int getItemCount() {
            return list.size();
        }


        /**
         * Caches the row's child views once per inflated layout; layout_ads is bound to the view
         * with id layout_adv.
         */
        public class MyViewHolder2 extends RecyclerView.ViewHolder {
            ImageView iv_adv, iv_adv_delete;
            TextView tv_adv_title, tv_adv_desc, tv_adv_radius, txtContactNumber, txtOfferMethod;
            RelativeLayout layout_item, layout_ads;
            Button mBtnPay;
            LinearLayout mLayoutMain;

            public MyViewHolder2(View view) {
                super(view);

                iv_adv = (ImageView) view.findViewById(R.id.iv_adv);
                tv_adv_title = (TextView) view.findViewById(R.id.tv_adv_title);
                tv_adv_desc = (TextView) view.findViewById(R.id.tv_adv_desc);
                tv_adv_radius = (TextView) view.findViewById(R.id.tv_adv_radius);
                iv_adv_delete = (ImageView) view.findViewById(R.id.iv_adv_delete);
                txtContactNumber = (TextView) view.findViewById(R.id.txtContactNumber);
                layout_item = (RelativeLayout) view.findViewById(R.id.layout_item);
                layout_ads = (RelativeLayout) view.findViewById(R.id.layout_adv);
                mBtnPay = (Button) view.findViewById(R.id.btnPay);
                txtOfferMethod = (TextView) view.findViewById(R.id.txtOfferMethod);
                mLayoutMain = (LinearLayout) view.findViewById(R.id.mainLayout);
            }
        }
    }

}
