/*
 * Lists the coupons the signed-in seller has created and lets the seller pay for a coupon through
 * one of several payment screens. onCreate wires the views, and Init loads the stored user,
 * attaches click handlers and starts the CreatedCoupon task, which fetches the seller's coupons
 * and fills the recycler adapter. Tapping a coupon's pay button stores its amount and id and opens
 * a payment dialog. The dialog launches a payment activity, and onActivityResult saves the payment
 * type and transaction id to preferences. UpdateCouponPayment then reads them back, reports the
 * payment to the server and, on success, reloads the list. Request codes 501 and 203 also reload
 * the list when the add or detail screens return.
 */
package com.alvalix.connect.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.alvalix.connect.Adapter.CouponListAdapter;
import com.alvalix.connect.CouponListItem;
import com.alvalix.connect.MyApplication;
import com.alvalix.connect.NetworkUtils;
import com.alvalix.connect.R;
import com.alvalix.connect.RedeemedUserItem;
import com.alvalix.connect.Service.PaytabsConfig;
import com.alvalix.connect.Service.SaveSharedPrefrence;
import com.alvalix.connect.Service.ServiceHandler;
import com.alvalix.connect.Service.TimeUtils;
import com.alvalix.connect.Urlcollection;
import com.alvalix.connect.activities.Seller.SellerAddCoupon;
import com.alvalix.connect.bean.LoginBean;
import com.alvalix.connect.dbhelper.DBHelper;
import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import paytabs.project.PayTabActivity;

/**
 * Activity state is shared across the UI thread, the Volley callbacks and the two AsyncTask inner
 * classes, which read and write these fields directly.
 */
public class MyCreatedCouponActivity extends AppCompatActivity {
    public static PayPalConfiguration config = new PayPalConfiguration()
            .clientId("YOUR_PAYPAL_CLIENT_ID")
            .environment(PayPalConfiguration.ENVIRONMENT_PRODUCTION);
    /**
     * Request codes that onActivityResult uses to route results. 123 is PayPal, 124 is Stripe, 125
     * is PayTabs, 501 is the add-coupon screen and 203 is the coupon detail screen.
     */
    public static final int PAYPAL_REQUEST_CODE = 123;
    public static final int STRIPE_REQUEST_CODE = 124;
    Button btn_send, btn_buy;
    GridViewWithHeaderAndFooter gridView;
    RecyclerView mrecyclerView;
    CouponListAdapter mAdapter;
    View view;
    TextView tvPdTitle;
    TextView txtNoRecord;
    /**
     * Gift rows as string maps keyed by names such as "pd_id" and "giftcode". sendGift reads rows
     * from it by sel_pos, prepareData refills it, and CreatedCoupon resets it to an empty list.
     */
    ArrayList<HashMap<String, String>> list;
    /**
     * Holds the last "status" string read from a Volley response; "0" is the value every handler
     * here treats as success.
     */
    String status = "1";
    ImageView add, ivBack;
    String seller_id = "";
    /**
     * Index of the last tapped item in either the grid or the recycler, and -1 until something is
     * tapped. The send button's handler checks it before sendGift uses it as an index into list.
     */
    int sel_pos = -1;
    String userEmail = "";
    LoginBean userdata;
    String myEmail = "";
    /**
     * Only saveSharedPrefrence is ever assigned, in onCreate; prefrence stays null in this class.
     */
    SaveSharedPrefrence prefrence;
    SaveSharedPrefrence saveSharedPrefrence;
    /**
     * Amount and coupon id of the coupon whose pay button was tapped. They are set before the
     * payment dialog opens and read again once the payment result returns, so they must not be
     * changed in between.
     */
    private String amoountToPay = "";
    private String couponId = "";
    /**
     * Transaction id returned by whichever payment screen finished. It is also saved to
     * preferences, and UpdateCouponPayment reads it from there.
     */
    private String transaction_id = "";

    /**
     * Views must be found before Init runs, because Init attaches listeners to btn_send and
     * btn_buy and later handlers write to tvPdTitle and txtNoRecord.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_purchase_gift);
        add = findViewById(R.id.add);
        ivBack = findViewById(R.id.ivBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        add.setVisibility(View.VISIBLE);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 501 makes onActivityResult refetch the seller's coupons when the
                // add-coupon screen returns, whatever its result code.
                Intent in = new Intent(MyCreatedCouponActivity.this, SellerAddCoupon.class);
                startActivityForResult(in, 501);
            }
        });
        btn_buy = findViewById(R.id.btn_getgift);
        mrecyclerView = this.findViewById(R.id.recycler);
        btn_send = findViewById(R.id.btn_sendgift);
        tvPdTitle = findViewById(R.id.tv_product);
        txtNoRecord = findViewById(R.id.tvno);
        saveSharedPrefrence = new SaveSharedPrefrence();
        Init();
        // The buy button keeps its click listener from Init but is hidden here, after Init has
        // run.
        btn_buy.setVisibility(View.GONE);

    }

    /**
     * Both progress helpers look up the view on each call and only toggle its visibility. Each
     * request pairs a show with a hide in its response or error path.
     */
    private void showProgressBar() {
        findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
    }

    private void hideProgressBar() {
        findViewById(R.id.progress_bar).setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Must run after the views are bound in onCreate. userdata is read here once and used by every
     * later request and detail intent, so a null user from the database would fail at the first
     * dereference below.
     */
    public void Init() {
        // The database is opened only long enough to read the single stored user, then closed.
        DBHelper db = DBHelper.getInstance(this);
        db.open();
        userdata = db.getUser();
        Log.e("userid", "" + userdata.user_id);
        db.close();
        seller_id = userdata.user_id;
        myEmail = userdata.email;
        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-empty seller_id takes the first branch and shows the no-coupons message.
                // Only an empty seller_id with a selected item (sel_pos >= 0) reaches sendGift.
                if (seller_id != null && seller_id.length() > 0) {
                    Toast.makeText(MyCreatedCouponActivity.this, getString(R.string.nocoupensleft), Toast.LENGTH_LONG).show();
                } else if (sel_pos < 0) {
                    Toast.makeText(MyCreatedCouponActivity.this, getString(R.string.emailrequired), Toast.LENGTH_LONG).show();
                } else {
                    sendGift();
                }
            }
        });
        btn_buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(MyCreatedCouponActivity.this, GiftcardActivity.class);
                startActivity(i);

            }
        });
        // Starts empty. The grid listener and sendGift index into it, so a tap before it is filled
        // would throw IndexOutOfBoundsException.
        list = new ArrayList<>();
        gridView = findViewById(R.id.gripProduct);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid and the recycler share sel_pos, so the last tap in either view decides
                // which row sendGift uses.
                sel_pos = position;
                HashMap<String, String> map = list.get(position);
                // The title uses the "pd_name" and "pd_price" keys written by prepareData, while
                // the detail extras below read "c_"-prefixed keys that prepareData never writes.
                // Those lookups yield null extras for rows built there.
                tvPdTitle.setText(map.get("pd_name") + "($" + map.get("pd_price") + ")");
                Intent in = new Intent(MyCreatedCouponActivity.this, GiftDetailActivity.class);
                in.putExtra("pd_name", map.get("c_title"));
                in.putExtra("pd_price", map.get("c_amount"));
                in.putExtra("images", map.get("c_image"));
                in.putExtra("userid", userdata.user_id);
                in.putExtra("emailaddress", myEmail);
                in.putExtra("purchase_count", map.get("purchase_count"));
                in.putExtra("redeem_count", map.get("redeem_count"));
                in.putExtra("category_name", map.get("category"));
                in.putExtra("validity", map.get("c_validity"));
                // Detail screens use request code 203. onActivityResult reloads the coupons only
                // when this returns RESULT_OK.
                startActivityForResult(in, 203);

            }
        });

        mrecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // The adapter reports which child view was clicked. The pay button starts the payment
        // flow, and any other view opens the detail screen for that coupon.
        mAdapter = new CouponListAdapter(this, new CouponListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, CouponListItem item, int pos) {
                switch (view.getId()) {
                    case R.id.btnPay:
                        // The amount and id are kept in fields because the payment result arrives
                        // later in onActivityResult, and UpdateCouponPayment needs couponId then.
                        amoountToPay = item.getPay_amount();
                        couponId = item.getId();
                        CustomDialog();
                        break;
                    default:
                        sel_pos = pos;
                        Intent in = new Intent(MyCreatedCouponActivity.this, GiftDetailActivity.class);
                        in.putExtra("pd_name", item.getTitle());
                        in.putExtra("pd_price", item.getAmount());
                        in.putExtra("discount_price", item.getDiscount());
                        in.putExtra("images", item.getImage());
                        in.putExtra("userid", userdata.user_id);
                        in.putExtra("emailaddress", myEmail);
                        in.putExtra("purchase_count", item.getPurchaseCount());
                        in.putExtra("redeem_count", item.redeemCount);
                        in.putExtra("category_name", item.category);
                        in.putExtra("validity", item.getValidity());
                        // Redeemed and purchased user lists travel as parcelable array lists,
                        // built from "redeem_users" and "purchase_users" in CreatedCoupon.
                        in.putParcelableArrayListExtra("redeemed_item", item.getItemRedeemed());
                        in.putParcelableArrayListExtra("purchased_item", item.getItemPurchased());
                        startActivityForResult(in, 203);
                }

            }
        });

        // The first coupon load starts only if a network is available. Otherwise a toast is shown
        // and the list stays empty until a later reload.
        if (NetworkUtils.isNetworkAvailable(this)) {
            new CreatedCoupon(MyCreatedCouponActivity.this).execute();

        } else {

            Toast.makeText(this, getString(R.string.check_internet_connection), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Precondition is that sel_pos is a valid index into list. For example, sel_pos 2 with three
     * rows sends the third row's times, code, product id and text.
     */
    private void sendGift() {
        HashMap<String, String> m = list.get(sel_pos);
        String st_time = m.get("st_time");
        String ed_time = m.get("ed_time");
        String code = m.get("giftcode");
        String pd_id = m.get("pd_id");
        String s_text = m.get("s_text");
        // Every value is concatenated into the query string as is, so a null map value appears as
        // the text "null". userEmail is the recipient, sent as u_email.
        String url = Urlcollection.url + "action=" + "sendGiftToUser" + "&lang=" + "en" + "&s_id=" + userdata.user_id + "&s_email=" + myEmail + "&u_email=" + userEmail + "&stt=" + st_time + "&edt=" + ed_time + "&gcode=" + code + "&pd_id=" + pd_id + "&s_text=" + s_text;
        Log.e("url", url);
        showProgressBar();
        StringRequest jsonObjReq = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    hideProgressBar();
                    JSONObject jsonObject = new JSONObject(response);
                    status = jsonObject.getString("status");
                    // On success the gift list is refetched with prepareData. On failure the
                    // server's message is shown after "Failed:".
                    if (status.equals("0")) {
                        Log.e("giftsend", "gift send");
                        Toast.makeText(MyCreatedCouponActivity.this, getResources().getString(R.string.couponsent), Toast.LENGTH_LONG).show();
                        // Volley delivers this listener on the main thread, so the toast and the
                        // follow-up request run on the UI thread.
                        prepareData();
                    } else {
                        Toast.makeText(MyCreatedCouponActivity.this, "Failed:" + jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgressBar();

            }
        });

        // Adding request to request queue
        MyApplication.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     * Fetches gifts with gift_type=1 for the current seller and rebuilds list from the response,
     * one map per element of "data". A non-"0" status shows the no-record label and leaves list
     * untouched. Parse errors are only printed, and the progress bar is hidden before parsing
     * starts.
     */
    private void prepareData() {

        // urlGetGifts is followed directly by "&s_id=", so it must already end with a query string
        // that has its first parameter.
        String url = Urlcollection.urlGetGifts + "&s_id=" + userdata.user_id + "&gift_type=1";
        Log.e("url", url);
        showProgressBar();
        StringRequest jsonObjReq = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    hideProgressBar();
                    JSONObject jsonObject = new JSONObject(response);
                    status = jsonObject.getString("status");
                    if (status.equals("0")) {
                        // The old list is cleared and then replaced by a new one, so any other
                        // holder of the old reference sees it emptied.
                        list.clear();
                        JSONArray jsonarr = jsonObject.getJSONArray("data");
                        list = new ArrayList<HashMap<String, String>>();
                        for (int i = 0; i < jsonarr.length(); i++) {
                            JSONObject jsonobj = jsonarr.getJSONObject(i);
                            HashMap<String, String> m = new HashMap<String, String>();
                            // Start and end times go through TimeUtils.utcTOLocal with the same
                            // pattern for input and output. A value in another format makes that
                            // call's behavior decide what is stored.
                            String stTime = TimeUtils.utcTOLocal("yyyy-MM-dd HH:mm:ss", jsonobj.getString("st_time"), "yyyy-MM-dd HH:mm:ss");
                            String pdname = jsonobj.getString("pd_name");
                            String pdPrice = jsonobj.getString("pd_price");
                            String images = jsonobj.getString("pd_image");
                            String edTime = TimeUtils.utcTOLocal("yyyy-MM-dd HH:mm:ss", jsonobj.getString("ed_time"), "yyyy-MM-dd HH:mm:ss");
                            String s_text = jsonobj.getString("s_text");
                            String code = jsonobj.getString("giftcode");
                            String number = jsonobj.getString("number");
                            String id = jsonobj.getString("id");
                            String gift_id = jsonobj.getString("pd_id");
                            String sendmsg = jsonobj.getString("s_text");

                            m.put("pd_id", gift_id);
                            m.put("pd_name", pdname);
                            m.put("pd_price", pdPrice);
                            m.put("images", images);
                            m.put("st_time", stTime);
                            m.put("ed_time", edTime);
                            m.put("giftcode", code);
                            m.put("s_text", s_text);
                            m.put("number", number);
                            m.put("id", id);
                            // "s_text" is written twice from the same JSON key, so the second put
                            // leaves the value unchanged.
                            m.put("s_text", sendmsg);
                            list.add(m);
                        }
                        // On API 21 and above the grid is scrolled so the item after the first
                        // visible one sits at the top. For example, first visible 4 selects
                        // position 5 at offset 0.
                        int possition = (gridView.getFirstVisiblePosition());
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            gridView.setSelectionFromTop(possition + 1, 0);
                            Log.e("pos", possition + "1");
                        }


                    } else {
                        // The no-record label is only ever made visible here and in CreatedCoupon;
                        // a later successful load does not hide it again.
                        txtNoRecord.setVisibility(View.VISIBLE);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgressBar();

            }
        });

        // Adding request to request queue
        MyApplication.getInstance().addToRequestQueue(jsonObjReq);
    }


    /**
     * Loads the seller's coupons by POST with action "getSellerCoupons". doInBackground builds
     * CouponListItem objects into mArr, and onPostExecute swaps them into the adapter on the UI
     * thread. A new instance is created for each load because an AsyncTask runs only once.
     */
    class CreatedCoupon extends AsyncTask<Void, Void, String> {
        Context context;
        String result;
        String status;
        String c_id, c_seller_id, c_title, c_amount, c_images, c_description, c_paymentStatus, c_category_id, c_validity, c_limit, c_dis_amount, c_created_on, c_status, c_purchase_count, c_redeem_count, c_category_name;
        String msg;
        boolean st = false;
        /**
         * A fresh buffer exists for each task instance, so repeated loads do not pile up items.
         */
        ArrayList<CouponListItem> mArr = new ArrayList<CouponListItem>();

        CreatedCoupon(Context applicationContext) {
            this.context = applicationContext;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressBar();

        }

        @Override
        protected String doInBackground(Void... params) {
            // Runs on the background thread and replaces the activity's list with an empty one.
            list = new ArrayList<HashMap<String, String>>();
            String url = Urlcollection.url;
            ServiceHandler sh = new ServiceHandler();
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("action", "getSellerCoupons"));
            nameValuePairs.add(new BasicNameValuePair("c_seller_id", userdata.user_id));
            // A null reply, for example on a network failure, skips parsing and returns null, so
            // onPostExecute does nothing beyond hiding the progress bar.
            String jsonstr = sh.makeServiceCall(url, 2, nameValuePairs);
            Log.d("nameValuePairs: ", "> " + nameValuePairs);
            Log.d("Response: ", "> " + jsonstr);

            // If any coupon lacks a required key, getString or getInt throws. The catch then stops
            // the loop, and coupons parsed before that point stay in mArr.
            if (jsonstr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonstr);
                    status = jsonObj.getString("status");
                    msg = jsonObj.getString("message");
                    Log.e("msg", msg);
                    JSONArray jsonarr = jsonObj.getJSONArray("data");
                    for (int i = 0; i < jsonarr.length(); i++) {
                        JSONObject jsonObject = jsonarr.getJSONObject(i);
                        HashMap<String, String> m = new HashMap<String, String>();
                        ArrayList<RedeemedUserItem> arrRedeemed = new ArrayList<>();
                        // A missing or empty "redeem_users" array leaves the list empty. If the
                        // key is present but not an array, getJSONArray throws and ends parsing
                        // through the outer catch.
                        if (jsonObject.has("redeem_users") && jsonObject.getJSONArray("redeem_users") != null && jsonObject.getJSONArray("redeem_users").length() > 0) {
                            for (int j = 0; j < jsonObject.getJSONArray("redeem_users").length(); j++) {
                                JSONObject jsonObjectPurchased = jsonObject.getJSONArray("redeem_users").getJSONObject(j);
                                RedeemedUserItem itemRedeemed = new RedeemedUserItem(jsonObjectPurchased.getString("u_id"),
                                        jsonObjectPurchased.getString("u_first_name"), jsonObjectPurchased.getString("u_last_name"),
                                        jsonObjectPurchased.getString("u_email"), jsonObjectPurchased.getString("u_address"),
                                        jsonObjectPurchased.getString("u_gender"), jsonObjectPurchased.getString("u_city"),
                                        jsonObjectPurchased.getString("u_phone"), jsonObjectPurchased.getString("u_country_code"),
                                        jsonObjectPurchased.getString("u_img"));
                                arrRedeemed.add(itemRedeemed);
                            }

                        }


                        ArrayList<RedeemedUserItem> arrPurchased = new ArrayList<>();
                        // Purchasers are parsed with the same ten user fields as redeemers, into a
                        // separate list.
                        if (jsonObject.has("purchase_users") && jsonObject.getJSONArray("purchase_users") != null && jsonObject.getJSONArray("purchase_users").length() > 0) {
                            for (int j = 0; j < jsonObject.getJSONArray("purchase_users").length(); j++) {
                                JSONObject jsonObjectPurchased = jsonObject.getJSONArray("purchase_users").getJSONObject(j);
                                RedeemedUserItem itemRedeemed = new RedeemedUserItem(jsonObjectPurchased.getString("u_id"),
                                        jsonObjectPurchased.getString("u_first_name"), jsonObjectPurchased.getString("u_last_name"),
                                        jsonObjectPurchased.getString("u_email"), jsonObjectPurchased.getString("u_address"),
                                        jsonObjectPurchased.getString("u_gender"), jsonObjectPurchased.getString("u_city"),
                                        jsonObjectPurchased.getString("u_phone"), jsonObjectPurchased.getString("u_country_code"),
                                        jsonObjectPurchased.getString("u_img"));
                                arrPurchased.add(itemRedeemed);
                            }

                        }
                        // The argument order must match CouponListItem's constructor. fixed_price,
                        // best_offer and swapable are read with getInt, so non-numeric values
                        // there throw.
                        mArr.add(new CouponListItem(jsonObject.getString("c_id"), jsonObject.getString("c_seller_id"), jsonObject.getString("c_title"),
                                jsonObject.getString("c_start_time"), jsonObject.getString("c_end_time"), jsonObject.getString("c_latitude"),
                                jsonObject.getString("c_longitude"), jsonObject.getString("c_amount"), jsonObject.getString("c_radius"),
                                jsonObject.getString("c_extra_days"), jsonObject.getString("c_transaction_id"), jsonObject.getString("c_payment_mode"),
                                jsonObject.getString("c_payment_date"), jsonObject.getString("c_payment_status"), jsonObject.getString("created_on"),
                                jsonObject.getString("c_pay_amount"), jsonObject.getString("c_description"), jsonObject.getString("c_image"),
                                jsonObject.getString("c_discount"), jsonObject.getString("purchase_count"), jsonObject.getString("redeem_count"),
                                jsonObject.getString("category"), jsonObject.getString("c_validity"),
                                jsonObject.getInt("fixed_price"), jsonObject.getInt("best_offer"), jsonObject.getInt("swapable"), arrRedeemed, arrPurchased
                        ));
                    }
                } catch (JSONException e) {
                    // Parse errors are only printed. The raw string is still returned, so
                    // onPostExecute parses it again on its own.
                    e.printStackTrace();
                }
                // The raw JSON string is handed to onPostExecute rather than the parsed status, so
                // success is decided there again.
                return jsonstr;
            }

            return null;

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            hideProgressBar();

            // Success is judged by the status in the raw reply, compared ignoring case against
            // "0". Other statuses only show the no-record label and keep the old adapter contents.
            if (result != null) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getString("status").equalsIgnoreCase("0")) {
                        // The adapter is cleared and refilled from mArr, and the same adapter
                        // instance is set on the recycler again before it is notified.
                        mAdapter.clear();
                        mrecyclerView.removeAllViews();
                        mAdapter.addAll(mArr);
                        mrecyclerView.setAdapter(mAdapter);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        txtNoRecord.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        }
    }


    //////////********Custom Dialog*********///////

    private void CustomDialog() {
        // Builds the payment choice dialog each time the pay button is tapped. Each button
        // dismisses it after starting its action, and cancel only dismisses.
        final Dialog dialog = new Dialog(this, R.style.FullHeightDialog);
        dialog.setContentView(R.layout.payment_selection_dialog_gift);
        // Clearing the decor view background lets the layout's own background show instead of the
        // default dialog frame.
        dialog.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
        TextView amount = dialog.findViewById(R.id.title_payable_amount);
        // The label is the pay_amount_new string followed directly by the raw amount. That
        // combined text is used as the format pattern, so a stray % in it would break
        // String.format.
        amount.setText(String.format(Locale.getDefault(), getString(R.string.pay_amount_new) + amoountToPay));
        Button btnPaypal = dialog.findViewById(R.id.paypal);
        Button btnStripe = dialog.findViewById(R.id.stripe);
        Button btnCancel = dialog.findViewById(R.id.cancel);
        dialog.show();
        // The "paypal" button opens the Stripe payment, the "stripe" button opens PayTabs
        btnPaypal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Stripe();
                dialog.dismiss();
            }
        });
        btnStripe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Paytab();
                dialog.dismiss();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

    }

    /**
     * The result comes back under STRIPE_REQUEST_CODE, and on RESULT_OK onActivityResult reads the
     * "id" extra as the transaction id.
     */
    private void Stripe() {
        Intent intent = new Intent(MyCreatedCouponActivity.this, StripePayment.class);
        // The merchant email extra comes from PaytabsConfig here as well.
        intent.putExtra("pt_amount", amoountToPay);
        intent.putExtra("pt_merchant_email", PaytabsConfig.email);
        startActivityForResult(intent, STRIPE_REQUEST_CODE);

    }

    /**
     * Starts the PayTabs activity for request code 125 with the stored amount, merchant settings
     * and customer details read from preferences.
     */
    private void Paytab() {
        Intent intent = new Intent(MyCreatedCouponActivity.this, PayTabActivity.class);
        intent.putExtra("pt_merchant_email", PaytabsConfig.email);
        intent.putExtra("pt_secret_key", PaytabsConfig.Secret_key);
        intent.putExtra("pt_transaction_title", SaveSharedPrefrence.getUserFName(MyCreatedCouponActivity.this));
        intent.putExtra("pt_amount", amoountToPay);
        intent.putExtra("pt_currency_code", "USD");
        // The PayTabs screen writes its result into the preferences file named here.
        // onActivityResult reads "pt_response_code" and "pt_transaction_id" from the same name, so
        // both strings must stay equal.
        intent.putExtra("pt_shared_prefs_name", "myapp_shared");
        intent.putExtra("pt_customer_email",
                SaveSharedPrefrence.getUserEmail(MyCreatedCouponActivity.this));
        intent.putExtra("pt_customer_phone_number",
                SaveSharedPrefrence.getUserPhone(MyCreatedCouponActivity.this));

        // The order id sent is the user id from preferences, not the coupon id.
        intent.putExtra("pt_order_id", SaveSharedPrefrence.getUserID(MyCreatedCouponActivity.this));
        intent.putExtra("pt_product_name", "gift");
        intent.putExtra("pt_timeout_in_seconds", "300");
        //Billing Address
        intent.putExtra("pt_address_billing",
                SaveSharedPrefrence.getKeyAddressBilling(MyCreatedCouponActivity.this));
        intent.putExtra("pt_city_billing",
                SaveSharedPrefrence.getKeyCityBilling(MyCreatedCouponActivity.this));
        intent.putExtra("pt_state_billing",
                SaveSharedPrefrence.getKeyStateBilling(MyCreatedCouponActivity.this));
        intent.putExtra("pt_country_billing",
                SaveSharedPrefrence.getKeyCountryIsoBilling(MyCreatedCouponActivity.this));
        intent.putExtra("pt_postal_code_billing",
                SaveSharedPrefrence.getKeyPostalCodeBilling(MyCreatedCouponActivity.this));
        //Shipping Address
        intent.putExtra("pt_address_shipping",
                SaveSharedPrefrence.getKeyAddressBilling(MyCreatedCouponActivity.this));
        // Shipping fields reuse the billing getters, so both addresses sent are identical.
        intent.putExtra("pt_city_shipping",
                SaveSharedPrefrence.getKeyCityBilling(MyCreatedCouponActivity.this));
        intent.putExtra("pt_state_shipping",
                SaveSharedPrefrence.getKeyStateBilling(MyCreatedCouponActivity.this));
        intent.putExtra("pt_country_shipping",
                SaveSharedPrefrence.getKeyCountryIsoBilling(MyCreatedCouponActivity.this));
        intent.putExtra("pt_postal_code_shipping",
                SaveSharedPrefrence.getKeyPostalCodeBilling(MyCreatedCouponActivity.this));
        // 125 is a literal here, and the onActivityResult branch compares against the same
        // literal.
        startActivityForResult(intent, 125);
    }

    /**
     * Starts PayPalService with the static config and then opens PaymentActivity for request code
     * 123. A non-numeric or empty amoountToPay makes new BigDecimal throw NumberFormatException
     * after the service has already been started.
     */
    public void InitPaypal() {
        Intent intent = new Intent(MyCreatedCouponActivity.this, PayPalService.class);
        intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, config);
        startService(intent);
        PayPalPayment payment = new PayPalPayment(new BigDecimal(amoountToPay), "USD",
                "Onetimepayment", "sale");
        Intent i = new Intent(MyCreatedCouponActivity.this, PaymentActivity.class);
        i.putExtra(PaymentActivity.EXTRA_PAYMENT, payment);
        startActivityForResult(i, PAYPAL_REQUEST_CODE);

    }

    /**
     * Routes results by request code. Each of the three payment branches stores a type and
     * transaction id in preferences and then starts UpdateCouponPayment, which reads both back.
     * The 501 and 203 branches refetch the coupon list.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On success the transaction id is taken from the confirmation's "response.id". Its
        // "state" is only logged, and a cancel shows a toast.
        if (requestCode == PAYPAL_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                PaymentConfirmation confirm = data.getParcelableExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION);
                if (confirm != null) {
                    try {
                        JSONObject jsonDetails = confirm.toJSONObject().getJSONObject("response");
                        transaction_id = jsonDetails.getString("id");
                        String state = jsonDetails.getString("state");
                        Log.e("paymentExample", "\n\nresponse : " + jsonDetails);
                        Log.e("paymentExample", "\ntransaction_id : " + transaction_id);
                        Log.e("paymentExample", "\nstate : " + state);
                        saveSharedPrefrence.savePaymentType(getApplicationContext(), "paypal");
                        saveSharedPrefrence.saveTransactionId(getApplicationContext(), transaction_id);
                        // Any exception while reading the confirmation, including JSONException,
                        // is caught and logged, and no payment update is sent.
                        new UpdateCouponPayment(this).execute();
                    } catch (Exception e) {
                        Log.e("paymentExample", "an extremely unlikely failure occurred: ", e);
                    }
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Log.e("paymentExample", "The user canceled.");
                Toast.makeText(MyCreatedCouponActivity.this, getResources().getString(R.string.usercancelerror), Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == 125) {
            // This branch ignores resultCode and trusts only what the PayTabs screen left in
            // preferences.
            SharedPreferences sharedPreferences = getSharedPreferences("myapp_shared",
                    Context.MODE_PRIVATE);
            String rsponse_code = sharedPreferences.getString("pt_response_code", "");
            // Only the response code "100" is treated as a completed payment. Any other value, or
            // "" when nothing was written, does nothing.
            if (rsponse_code.equalsIgnoreCase("100")) {
                transaction_id = sharedPreferences.getString("pt_transaction_id", "");
                saveSharedPrefrence.savePaymentType(getApplicationContext(), "Paytabs");
                saveSharedPrefrence.saveTransactionId(getApplicationContext(), transaction_id);
                new UpdateCouponPayment(this).execute();
            }
        } else if (requestCode == 501) {
            // The add-coupon screen triggers a reload on any result code, including a cancel.
            if (NetworkUtils.isNetworkAvailable(this)) {
                new CreatedCoupon(MyCreatedCouponActivity.this).execute();

            } else {

                Toast.makeText(this, getString(R.string.check_internet_connection), Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == 203) {
            // The detail screen triggers a reload only on RESULT_OK.
            if (resultCode == Activity.RESULT_OK) {
                if (NetworkUtils.isNetworkAvailable(this)) {
                    new CreatedCoupon(MyCreatedCouponActivity.this).execute();

                } else {

                    Toast.makeText(this, getString(R.string.check_internet_connection), Toast.LENGTH_LONG).show();
                }

            }
        } else if (requestCode == STRIPE_REQUEST_CODE) {
            // Only RESULT_OK is handled. data is dereferenced, so the Stripe screen must return an
            // intent carrying the "id" extra.
            if (resultCode == Activity.RESULT_OK) {
                transaction_id = data.getStringExtra("id");
                saveSharedPrefrence.savePaymentType(getApplicationContext(), "stripe");
                saveSharedPrefrence.saveTransactionId(getApplicationContext(), transaction_id);
                new UpdateCouponPayment(this).execute();


            }
        }
    }

    //////////********UPDATECouponPAYMENT*********///////

    class UpdateCouponPayment extends AsyncTask<Void, Void, String> {
        /**
         * Reports a finished payment for couponId with action "updateCouponPayment". On a "0"
         * status it shows the server message and starts a fresh CreatedCoupon load.
         */
        Context context;
        String result;
        String status;
        String msg;
        boolean st = false;

        UpdateCouponPayment(Context applicationContext) {
            this.context = applicationContext;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressBar();
        }

        @Override
        protected String doInBackground(Void... params) {
            String url = Urlcollection.url;
            ServiceHandler sh = new ServiceHandler();
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("action", "updateCouponPayment"));
            // couponId is read when the background work runs, so it reflects the last pay button
            // tapped before then.
            nameValuePairs.add(new BasicNameValuePair("c_id", couponId));
            // Payment type and transaction id are read back from preferences, so onActivityResult
            // must save them before this task starts.
            nameValuePairs.add(new BasicNameValuePair("payment_type", saveSharedPrefrence.getPaymentType(MyCreatedCouponActivity.this)));
            nameValuePairs.add(new BasicNameValuePair("transaction_id", saveSharedPrefrence.getTransactionId(MyCreatedCouponActivity.this)));
            String jsonstr = sh.makeServiceCall(url, 2, nameValuePairs);
            Log.d("nameValuePairs: ", "> " + nameValuePairs);
            Log.d("Response: ", "> " + jsonstr);

            if (jsonstr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonstr);
                    status = jsonObj.getString("status");
                    msg = jsonObj.getString("message");
                    Log.e("msg", msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The reply is returned even if parsing failed, and onPostExecute parses it again.
                return jsonstr;
            }

            return null;

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            hideProgressBar();

            if (result != null) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Both outcomes show the server message, with an empty toast when "message" is
                    // missing or null. Only a "0" status reloads the coupons.
                    if (jsonObject.getString("status").equalsIgnoreCase("0")) {
                        Toast.makeText(MyCreatedCouponActivity.this, jsonObject.isNull("message") ? "" : jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                        new CreatedCoupon(MyCreatedCouponActivity.this).execute();

                    } else {
                        Toast.makeText(MyCreatedCouponActivity.this, jsonObject.isNull("message") ? "" : jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        }
    }

}
