/*
 * Shows the user's broadcasts in a list fetched from the server, opens SendBroadcastActivity to
 * create a broadcast or edit one, and takes payment for a broadcast. GetMyBroadcastList posts the
 * stored user id and fills the adapter. It also refreshes the price field that is handed to
 * SendBroadcastActivity. Tapping a pay button stores broadcastId and amountToPay, opens a payment
 * dialog and then StripePayment. A successful payment result saves the payment type and
 * transaction id in shared preferences, which UpdateBroadcastPayment then reads to report the
 * payment, while RESULT_OK returns from the create and edit screens trigger a fresh list fetch.
 */
package com.alvalix.connect.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alvalix.connect.Adapter.BroadcastAdapter;
import com.alvalix.connect.BroadcastListItem;
import com.alvalix.connect.NetworkUtils;
import com.alvalix.connect.R;
import com.alvalix.connect.Service.PaytabsConfig;
import com.alvalix.connect.Service.SaveSharedPrefrence;
import com.alvalix.connect.Service.ServiceHandler;
import com.alvalix.connect.Service.TimeUtils;
import com.alvalix.connect.TimeIntervalItem;
import com.alvalix.connect.Urlcollection;
import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BroadcastListActivity extends AppCompatActivity {
    private ImageView imgAdd;
    private RecyclerView recycler_view;
    private ImageView ivBack;
    private TextView tvTitle;
    private TextView txtEmpty;
    BroadcastAdapter mAdaper;
    private SaveSharedPrefrence saveSharedPrefrence;
    /**
     * Id of the broadcast whose pay button was tapped last. It is empty until a tap and is sent as
     * the id of the payment update.
     */
    private String broadcastId="";
    private String transaction_id = "";
    /**
     * Amount text of the tapped broadcast. The dialog shows it, StripePayment receives it, and
     * InitPaypal parses it as a BigDecimal, so it must be decimal text there.
     */
    private String amountToPay="0";
    /**
     * Request codes matched in onActivityResult. The create and edit screens use the literal codes
     * 101 and 100 instead of constants.
     */
    public static final int PAYPAL_REQUEST_CODE = 123;
    public static final int STRIPE_REQUEST_CODE = 124;
    /**
     * Sent to SendBroadcastActivity as the "Price" extra. It starts at 2 and is overwritten on the
     * background thread whenever the list response carries an integer price that the parser
     * reaches.
     */
    public int price = 2;
    /**
     * PayPal SDK settings for the production environment, handed to PayPalService by InitPaypal.
     */
    public static PayPalConfiguration config = new PayPalConfiguration().clientId("YOUR_PAYPAL_CLIENT_ID").environment(PayPalConfiguration.ENVIRONMENT_PRODUCTION);

    /**
     * Makes the status bar opaque and lets the window draw bar backgrounds, then colors it red.
     * Window.setStatusBarColor exists only from API 21, hence the version check.
     */
    public void setStatusBarColor(Context context) {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            window.setStatusBarColor(ContextCompat.getColor(context, R.color.red));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_broadcast_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        this.saveSharedPrefrence = new SaveSharedPrefrence();
        this.tvTitle = (TextView) findViewById(R.id.tvTitle);
        this.txtEmpty = (TextView) findViewById(R.id.txtEmpty);
        this.tvTitle.setText(R.string.my_broadcast);
        setStatusBarColor(this);
        this.tvTitle.setVisibility(View.VISIBLE);
        this.ivBack = (ImageView) findViewById(R.id.ivBack);
        this.ivBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        this.imgAdd = (ImageView) findViewById(R.id.add);
        this.imgAdd.setVisibility(View.VISIBLE);
        recycler_view = (RecyclerView) findViewById(R.id.recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recycler_view.setLayoutManager(linearLayoutManager);
        // Opens an empty SendBroadcastActivity under code 101 with the current price. A RESULT_OK
        // return reloads the list.
        imgAdd.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent1 = new Intent(BroadcastListActivity.this, SendBroadcastActivity.class);
                intent1.putExtra("Price", price);
                startActivityForResult(intent1, 101);
            }
        });

        // The adapter passes the tapped view. The pay button starts payment for that item, and any
        // other view opens the item for editing under code 100.
        this.mAdaper = new BroadcastAdapter(this, new BroadcastAdapter.OnItemClickListener() {
            public void onItemClick(View view, BroadcastListItem item, int position) {
                if (view.getId() == R.id.btnPay) {
                    // These fields must be set before the dialog opens, because the dialog,
                    // Stripe() and UpdateBroadcastPayment read them later rather than receiving
                    // the item.
                    broadcastId = item.getBroadcastId();
                    amountToPay=item.getAmount();
                    CustomDialog();// Open Dialog
                }
                else {
                    Intent intent = new Intent(BroadcastListActivity.this, SendBroadcastActivity.class);
                    intent.putExtra("extra_item", item);
                    intent.putExtra("Price", price);
                    startActivityForResult(intent, 100);
                }
            }
        });
        recycler_view.setAdapter(this.mAdaper);
        DividerItemDecoration divider = new DividerItemDecoration(getApplicationContext(), DividerItemDecoration.VERTICAL);
        recycler_view.addItemDecoration(divider);
        // Fetches only when a network is available. Otherwise the list stays empty and a toast is
        // shown.
        if (NetworkUtils.isNetworkAvailable(this)) {
            new GetMyBroadcastList(this).execute();
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.internetconnection), Toast.LENGTH_LONG).show();
        }
    }

    private void showProgressBar() {
        findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
    }

    private void hideProgressBar() {
        findViewById(R.id.progress_bar).setVisibility(View.GONE);
    }
    /**
     * Reports a finished payment to the server. The payment type and transaction id come from
     * shared preferences, not fields, so callers must save both there before execute. Status "0"
     * is treated as success: the message is toasted and the activity closes, while any other
     * status only toasts.
     */
    class UpdateBroadcastPayment extends AsyncTask<Void, Void, String> {
        String result;
        String status, msg;
        boolean st = false;
        Context context;

        UpdateBroadcastPayment(Context context) {
            this.context = context;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            showProgressBar();
        }

        protected String doInBackground(Void... params) {
            ServiceHandler serviceHandler = new ServiceHandler();
            String url = Urlcollection.url;
            List<NameValuePair> nameValuePairs = new ArrayList();
            nameValuePairs.add(new BasicNameValuePair("action", "updateBaroadCastPayment"));
            nameValuePairs.add(new BasicNameValuePair("id", broadcastId));
            nameValuePairs.add(new BasicNameValuePair("payment_mode", saveSharedPrefrence.getPaymentType(BroadcastListActivity.this)));
            nameValuePairs.add(new BasicNameValuePair("transaction_id", saveSharedPrefrence.getTransactionId(BroadcastListActivity.this)));
            String jsonStr = serviceHandler.makeServiceCall(url, 2, nameValuePairs);
            Log.d("nameValuePairs: ", "> " + nameValuePairs);
            Log.d("Response: ", "> " + jsonStr);
            // A null response returns null, so onPostExecute does nothing. A response that is not
            // JSON, or lacks status or message, is still returned and parsed again there.
            if (jsonStr != null) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    this.status = jsonObject.getString("status");
                    this.msg = jsonObject.getString("message");
                    Log.e("msg", this.msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return jsonStr;
            }

            return null;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            hideProgressBar();
            if (result != null) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A missing or null message gives an empty toast instead of an exception.
                    if (jsonObject.getString("status").equalsIgnoreCase("0")) {
                        Toast.makeText(BroadcastListActivity.this, !jsonObject.isNull("message") ? jsonObject.getString("message") : "", Toast.LENGTH_LONG).show();
                        // On success the screen closes instead of refreshing its list.
                        finish();
                    } else {
                        Toast.makeText(BroadcastListActivity.this, !jsonObject.isNull("message") ? jsonObject.getString("message") : "", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
    }
    /**
     * Fetches the user's broadcasts and rebuilds the adapter. The background step parses only
     * status, message and price; the items themselves are built on the UI thread in onPostExecute.
     */
    class GetMyBroadcastList extends AsyncTask<Void, Void, String> {
        String result;
        String status, msg;
        boolean st = false;
        Context context;

        GetMyBroadcastList(Context context) {
            this.context = context;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            showProgressBar();
        }

        protected String doInBackground(Void... params) {
            ServiceHandler serviceHandler = new ServiceHandler();
            String url = Urlcollection.url;
            List<NameValuePair> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new BasicNameValuePair("action", "getBroadcastList"));
            // Reads the user id through the Context given to the constructor, which each caller
            // sets to this activity.
            nameValuePairs.add(new BasicNameValuePair("u_id", SaveSharedPrefrence.getUserID(context)));
            String jsonStr = serviceHandler.makeServiceCall(url, 2, nameValuePairs);
            Log.d("nameValuePairs: ", "> " + nameValuePairs);
            Log.d("Response: ", "> " + jsonStr);
            if (jsonStr != null) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    // Status and message are read before price, so a response without a message
                    // skips the price update and price keeps its earlier value. The response text
                    // is still returned.
                    this.status = jsonObject.getString("status");
                    this.msg = jsonObject.getString("message");
                    price = jsonObject.getInt("price");
                    Log.e("msg", this.msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return jsonStr;
            }

            return null;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            hideProgressBar();
            if (result != null) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Status "0" is the success branch. Any other status shows the empty text and
                    // toasts the server message.
                    if (jsonObject.getString("status").equalsIgnoreCase("0")) {
                        if (jsonObject.has("data")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            // An empty data array shows the empty text. When data is absent, this
                            // block leaves the views as they were.
                            if (jsonArray.length() > 0) {
                                ArrayList<BroadcastListItem> list = new ArrayList<>();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    // A fresh interval list per broadcast, so one item's intervals
                                    // never carry into the next.
                                    ArrayList<TimeIntervalItem> listTime = new ArrayList<>();
                                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                    // Each interval time is first reformatted from "yyyy-MM-dd
                                    // HH:mm:ss" to "MMM dd yyyy h:mma". It is then converted from
                                    // UTC to local time in that same format.
                                    if (jsonObject1.getJSONArray("time_intervals").length() > 0) {
                                        for (int j = 0; j < jsonObject1.getJSONArray("time_intervals").length(); j++) {
                                            JSONObject jsonObject2 = jsonObject1.getJSONArray("time_intervals").getJSONObject(j);
                                            String utctime = TimeUtils.formatDateTime("yyyy-MM-dd HH:mm:ss", jsonObject2.getString("date_time"), "MMM dd yyyy h:mma");
                                            listTime.add(new TimeIntervalItem(jsonObject2.getString("id"), jsonObject2.getString("broadcast_id"), TimeUtils.utcTOLocal("MMM dd yyyy h:mma", utctime, "MMM dd yyyy h:mma"), jsonObject2.getString("is_send")));
                                        }
                                    }
                                    // Start and end go straight from the server format to local
                                    // time. The boolean is true for any is_send value other than
                                    // "0" (case ignored), so "1" gives true and "0" gives false.
                                    // The raw is_send text is also kept.
                                    BroadcastListItem item = new BroadcastListItem(jsonObject1.getString("id"),
                                            TimeUtils.utcTOLocal("yyyy-MM-dd HH:mm:ss",jsonObject1.getString("start_time"), "MMM dd yyyy h:mma"),
                                            TimeUtils.utcTOLocal("yyyy-MM-dd HH:mm:ss",jsonObject1.getString("end_time"), "MMM dd yyyy h:mma"),
                                            jsonObject1.getString("no_of_times"),
                                            jsonObject1.getString("description"),
                                            !jsonObject1.getString("is_send").equalsIgnoreCase("0"),
                                            jsonObject1.getString("payment_status"),
                                            jsonObject1.getString("amount"),
                                            jsonObject1.getString("is_send"),
                                            listTime);
                                    list.add(item);
                                }
                                // Clearing first makes a reload replace the items rather than
                                // append to them.
                                mAdaper.clear();
                                mAdaper.addAll(list);
                                mAdaper.notifyDataSetChanged();
                                txtEmpty.setVisibility(View.GONE);
                                recycler_view.setVisibility(View.VISIBLE);
                            } else {
                                txtEmpty.setVisibility(View.VISIBLE);
                                recycler_view.setVisibility(View.GONE);
                            }
                        }
                        // This check runs last, so a "Record Not Found" message forces the empty
                        // view even after the list above was filled.
                        if (jsonObject.has("message")) {
                            if (jsonObject.getString("message").equalsIgnoreCase("Record Not Found")) {
                                txtEmpty.setVisibility(View.VISIBLE);
                                recycler_view.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        txtEmpty.setVisibility(View.VISIBLE);
                        recycler_view.setVisibility(View.GONE);
                        Toast.makeText(BroadcastListActivity.this, !jsonObject.isNull("message") ? jsonObject.getString("message") : "", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
    }
    /**
     * Shows a full-height dialog with the amount to pay. The button with id paypal calls Stripe()
     * and closes the dialog, and cancel only closes it.
     */
    private void CustomDialog() {
        final Dialog dialog = new Dialog(BroadcastListActivity.this, R.style.FullHeightDialog);
        dialog.setContentView(R.layout.payment_selection_dialog_gift);
        dialog.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
        TextView textView = (TextView) dialog.findViewById(R.id.title_payable_amount);
        // The amount sits between two string resources joined by concatenation: prefix, amount, a
        // space, then the suffix.
        String text = String.format(Locale.getDefault(), getString(R.string.pay_amount_new) + amountToPay + " " + getString(R.string.to_create_a_wish));
        textView.setText(text);
        final Button paypal = (Button) dialog.findViewById(R.id.paypal);
        final Button cancel = (Button) dialog.findViewById(R.id.cancel);
        dialog.show();
        paypal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Stripe();
                dialog.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }
    /**
     * Opens StripePayment for amountToPay under STRIPE_REQUEST_CODE, passing the merchant email
     * from PaytabsConfig. onActivityResult reads the returned "id" extra as the transaction id.
     */
    private void Stripe(){
        Intent intent = new Intent(BroadcastListActivity.this, StripePayment.class);
        intent.putExtra("pt_amount", amountToPay);
        intent.putExtra("pt_merchant_email", PaytabsConfig.email);
        startActivityForResult(intent,STRIPE_REQUEST_CODE);
    }
    /**
     * Starts PayPalService with the shared config, then launches PayPal's PaymentActivity for a
     * USD sale of amountToPay. The confirmation comes back under PAYPAL_REQUEST_CODE. new
     * BigDecimal throws NumberFormatException when amountToPay is not decimal text.
     */
    public void InitPaypal() {
        Intent intent = new Intent(this, PayPalService.class);
        intent.putExtra("com.paypal.android.sdk.paypalConfiguration", config);
        startService(intent);
        PayPalPayment payment = new PayPalPayment(new BigDecimal(amountToPay), "USD", "Onetimepayment", PayPalPayment.PAYMENT_INTENT_SALE);
        Intent intent2 = new Intent(this, PaymentActivity.class);
        intent2.putExtra("com.paypal.android.sdk.payment", payment);
        startActivityForResult(intent2, PAYPAL_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PAYPAL_REQUEST_CODE) {
            // -1 is the value of Activity.RESULT_OK and 0 that of Activity.RESULT_CANCELED. Other
            // result codes are ignored.
            if (resultCode == -1) {
                PaymentConfirmation confirm = (PaymentConfirmation) data.getParcelableExtra("com.paypal.android.sdk.paymentConfirmation");
                if (confirm != null) {
                    try {
                        // The transaction id and state come from the "response" object of the
                        // confirmation JSON. Any failure here is only logged, so no payment update
                        // is sent.
                        JSONObject jsonDetails = confirm.toJSONObject().getJSONObject("response");
                        transaction_id = jsonDetails.getString("id");
                        String payment_client = jsonDetails.getString("state");
                        Log.e("paymentExample", "\n\nresponse : " + jsonDetails);
                        Log.e("paymentExample", "\ntransaction_id : " + transaction_id);
                        Log.e("paymentExample", "\nstate : " + payment_client);
                        // Both values are stored before UpdateBroadcastPayment runs, because that
                        // task reads them from preferences rather than from transaction_id.
                        this.saveSharedPrefrence.savePaymentType(getApplicationContext(), "paypal");
                        this.saveSharedPrefrence.saveTransactionId(getApplicationContext(), transaction_id);
                        new UpdateBroadcastPayment(this).execute(new Void[0]);
                    } catch (Exception e) {
                        Log.e("paymentExample", "an extremely unlikely failure occurred: ", e);
                    }
                }
            } else if (resultCode == 0) {
                Log.e("paymentExample", "The user canceled.");
                Toast.makeText(this, getResources().getString(R.string.usercancelerror), Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            if (NetworkUtils.isNetworkAvailable(this)) {
                new GetMyBroadcastList(this).execute();
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.internetconnection), Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            if (NetworkUtils.isNetworkAvailable(this)) {
                new GetMyBroadcastList(this).execute();
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.internetconnection), Toast.LENGTH_LONG).show();
            }
        }
        else if (requestCode == STRIPE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // Stripe's result carries the transaction id in the "id" extra. It is saved with
            // payment type "stripe" before the update task reads both back.
            transaction_id = data.getStringExtra("id");
            saveSharedPrefrence.savePaymentType(BroadcastListActivity.this, "stripe");
            saveSharedPrefrence.saveTransactionId(BroadcastListActivity.this, transaction_id);
            new UpdateBroadcastPayment(BroadcastListActivity.this).execute(new Void[0]);
        }
    }
}
