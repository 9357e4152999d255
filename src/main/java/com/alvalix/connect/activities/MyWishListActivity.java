/*
 * Lists wish items fetched from a server and lets the user pay for one of them. onCreate picks one
 * of two list requests by the stored user type and runs it as an AsyncTask that fills the
 * RecyclerView adapter. Tapping an item's pay button stores that item's id and amount in fields,
 * and a dialog then starts one of the payment activities. onActivityResult takes the transaction
 * id from whichever flow came back, saves it and the payment type to shared preferences, and
 * UpdateWishPayment posts them with the stored wish id. All three tasks show the progress bar
 * while they run and hide it when they finish.
 */
package com.alvalix.connect.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alvalix.connect.Adapter.WishListAdapter;
import com.alvalix.connect.R;
import com.alvalix.connect.Service.PaytabsConfig;
import com.alvalix.connect.Service.SaveSharedPrefrence;
import com.alvalix.connect.Service.ServiceHandler;
import com.alvalix.connect.Urlcollection;
import com.alvalix.connect.WishListImagesItem;
import com.alvalix.connect.WishListItem;
import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import paytabs.project.PayTabActivity;

/**
 * Shared field state links the steps: wishListId and amountToPay are set on a pay click, read by
 * the payment launchers and by UpdateWishPayment, and are not saved in the instance state.
 */
public class MyWishListActivity extends AppCompatActivity {

    TextView tvTitle;
    TextView txtEmpty;
    private ImageView mImgBack;
    //Paypal Related work
    public static final int PAYPAL_REQUEST_CODE = 123;
    /**
     * Request codes let onActivityResult tell the flows apart; the PayTab flow uses the literal
     * 125 in both places instead of a constant.
     */
    public static final int STRIPE_REQUEST_CODE = 124;
    // Paypal Configuration Object
    public static PayPalConfiguration config = new PayPalConfiguration().clientId("YOUR_PAYPAL_CLIENT_ID").environment(PayPalConfiguration.ENVIRONMENT_PRODUCTION);


    /**
     * Filled by whichever list task runs in onCreate.
     */
    private WishListAdapter mAdapter;
    private SaveSharedPrefrence saveSharedPrefrence;

    /**
     * Starts as "0" and is replaced by the tapped item's pay_amount before any payment screen
     * opens.
     */
    private String amountToPay = "0";
    /**
     * Set together with amountToPay on a pay click and sent as wish_list_id once a payment
     * succeeds.
     */
    private String wishListId = "";
    /**
     * Holds the id from the last successful payment result, which is also written to shared
     * preferences before the update request runs.
     */
    private String transaction_id = "";

    /**
     * Read once from preferences in onCreate and sent only by the seller list request.
     */
    private String u_longitute = "";
    private String u_latitute = "";

    /**
     * Clears the translucent flag and asks the window to draw the system bar background, so that
     * the color set afterwards is the one shown.
     */
    public void setStatusBarColor(Context context)
    {
        Window window = getWindow();

        // clear FLAG_TRANSLUCENT_STATUS flag:
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        // Window.setStatusBarColor exists only from API 21, so older devices keep the flags and
        // their default bar color.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            // finally change the color
            window.setStatusBarColor(ContextCompat.getColor(context,R.color.red));
        }
    }

    /**
     * Builds the toolbar, the list and its click handling before starting any request, so the
     * tasks always find a set adapter and views when they post results.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wish_list);

        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("Wish List");
        tvTitle.setVisibility(View.VISIBLE);

        mImgBack = (ImageView) findViewById(R.id.ivBack);
        mImgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        setStatusBarColor(this);

        // Location is read before the tasks start because GetMyListSeller reads these fields on
        // its background thread.
        u_latitute = SaveSharedPrefrence.getUserLatitute(this);
        u_longitute = SaveSharedPrefrence.getUserLongitute(this);

        // Instance used for the per-user preference calls further down, while the static getters
        // are called on the class.
        saveSharedPrefrence = new SaveSharedPrefrence();
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        txtEmpty = findViewById(R.id.txtEmpty);
        // Vertical, not reversed, so items appear top to bottom in server order.
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);

        mAdapter = new WishListAdapter(MyWishListActivity.this, new WishListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, WishListItem obj, int pos) {


                // The adapter reports every tap through this single callback; the clicked view's
                // id separates the pay button from a tap on the rest of the row.
                if (view.getId() != R.id.btnPay)
                {
                    // Passes the item's id, title, contact and its three integer flags to the
                    // detail screen as extras.
                    Intent intent = new Intent(MyWishListActivity.this,WishDetailActivity.class);
                    intent.putExtra("wishListId", obj.getId());
                    intent.putExtra("title", obj.getTitle());
                    intent.putExtra("contact", obj.getContact_number());

                    intent.putExtra("fixed_price", obj.getFixedPrice());
                    intent.putExtra("best_offer", obj.getBestOffer());
                    intent.putExtra("swapable", obj.getSwapable());


                    startActivity(intent);
                }
                else
                {
                    // Both fields must be set before CustomDialog, because the dialog text and
                    // every payment launcher read them.
                    wishListId = obj.getId();
                    amountToPay = obj.getPay_amount();
                    CustomDialog();
                }
            }
        });
        recyclerView.setAdapter(mAdapter);
        
        ConnectivityManager connectionManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // a network type the device lacks yields no NetworkInfo
        NetworkInfo mobileInfo = connectionManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiInfo = connectionManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Only a connected mobile or Wi-Fi network starts a request; otherwise a toast is the only
        // feedback and the list stays empty.
        if ((mobileInfo != null && mobileInfo.getState() == NetworkInfo.State.CONNECTED) ||
                (wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.CONNECTED)) {

            // A user type of "1" loads the user's own wishes by user id; any other value loads the
            // location-based seller list.
            if (saveSharedPrefrence.getUserType(MyWishListActivity.this).equalsIgnoreCase("1"))
            {
                new GetMyCreatedWishList(MyWishListActivity.this).execute();
            }
            else
            {
                new GetMyListSeller(MyWishListActivity.this).execute();
            }
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.internetconnection), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Both helpers look up the view on each call, so they work from the tasks' UI-thread callbacks
     * without a stored reference.
     */
    private void showProgressBar() {
        findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
    }

    private void hideProgressBar() {
        findViewById(R.id.progress_bar).setVisibility(View.GONE);
    }

    /**
     * Shows a payment choice dialog with a transparent frame; each button dismisses it after its
     * action.
     */
    private  void CustomDialog()
    {
        final Dialog dialog = new Dialog(MyWishListActivity.this,R.style.FullHeightDialog);
        dialog.setContentView(R.layout.payment_selection_dialog_gift);
        dialog.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);

        TextView textView = dialog.findViewById(R.id.title_payable_amount);
        // The amount is placed between two string resources, for example amountToPay "25" gives
        // pay_amount_new, then "25", then a space and to_create_a_wish.
        textView.setText(String.format(Locale.getDefault(), getString(R.string.pay_amount_new)+amountToPay+" "+getString(R.string.to_create_a_wish)));

        Button paypal = dialog.findViewById(R.id.paypal);
        Button stripe = dialog.findViewById(R.id.stripe);
        Button cancel = dialog.findViewById(R.id.cancel);

        // Shown before the listeners are attached; this works because no clicks are handled until
        // control returns to the main loop.
        dialog.show();

        // The button with id paypal opens the StripePayment screen through Stripe().
        paypal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Stripe();
                dialog.dismiss();
            }
        });

        // The button with id stripe opens the PayTab screen through Paytab().
        stripe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Paytab();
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
     * Starts StripePayment for a result with the amount string; success comes back under
     * STRIPE_REQUEST_CODE with the transaction id in the "id" extra.
     */
    private void Stripe() {

        Intent intent = new Intent(this, StripePayment.class);
        intent.putExtra("pt_amount", amountToPay);
        intent.putExtra("pt_merchant_email", PaytabsConfig.email);
        startActivityForResult(intent, STRIPE_REQUEST_CODE);
    }

    /**
     * Builds the PayTabActivity request from PaytabsConfig and the user's stored profile; the
     * result comes back under request code 125.
     */
    private void Paytab() {
        Intent in = new Intent(this, PayTabActivity.class);

        in.putExtra("pt_merchant_email", PaytabsConfig.email);
        in.putExtra("pt_secret_key", PaytabsConfig.Secret_key);
        in.putExtra("pt_transaction_title", SaveSharedPrefrence.getUserFName(this));


        in.putExtra("pt_amount", amountToPay);
        in.putExtra("pt_currency_code", "USD");
        // onActivityResult reads the PayTab outcome from a preferences file with this same name,
        // so the two strings must stay equal.
        in.putExtra("pt_shared_prefs_name", "myapp_shared");

        in.putExtra("pt_customer_email", SaveSharedPrefrence.getUserEmail(this));
        in.putExtra("pt_customer_phone_number", SaveSharedPrefrence.getUserPhone(this));
        // The user id serves as the order id, so every payment by one user carries the same order
        // id.
        in.putExtra("pt_order_id", SaveSharedPrefrence.getUserID(this));


        in.putExtra("pt_product_name", "gift");

        // Timeout passed as a string of seconds.
        in.putExtra("pt_timeout_in_seconds", "300");

        in.putExtra("pt_address_billing", SaveSharedPrefrence.getKeyAddressBilling(this));
        in.putExtra("pt_city_billing", SaveSharedPrefrence.getKeyCityBilling(this));
        in.putExtra("pt_state_billing", SaveSharedPrefrence.getKeyStateBilling(this));
        in.putExtra("pt_country_billing", SaveSharedPrefrence.getKeyCountryIsoBilling(this));
        in.putExtra("pt_postal_code_billing", SaveSharedPrefrence.getKeyPostalCodeBilling(this));

        // Shipping fields are filled from the same billing getters, so both addresses are
        // identical.
        in.putExtra("pt_address_shipping", SaveSharedPrefrence.getKeyAddressBilling(this));
        in.putExtra("pt_city_shipping", SaveSharedPrefrence.getKeyCityBilling(this));
        in.putExtra("pt_state_shipping", SaveSharedPrefrence.getKeyStateBilling(this));
        in.putExtra("pt_country_shipping", SaveSharedPrefrence.getKeyCountryIsoBilling(this));
        in.putExtra("pt_postal_code_shipping", SaveSharedPrefrence.getKeyPostalCodeBilling(this));
        startActivityForResult(in, 125);
    }

    /**
     * Starts PayPalService with the static config, then opens PaymentActivity for a USD sale of
     * amountToPay; its result returns under PAYPAL_REQUEST_CODE.
     */
    public void InitPaypal()
    {
        Intent intent = new Intent(this, PayPalService.class);
        intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, config);
        startService(intent);
        // new BigDecimal parses the stored string, for example "12.50" becomes a payment of 12.50;
        // a non-numeric amount such as "" throws NumberFormatException here.
        PayPalPayment thingsToBuy = new PayPalPayment(new BigDecimal(amountToPay), "USD", "Onetimepayment",
                PayPalPayment.PAYMENT_INTENT_SALE);
        // Creating Paypal Payment activity intent
        intent = new Intent(this, PaymentActivity.class);
        // Putting paypal payment to the intent
        intent.putExtra(PaymentActivity.EXTRA_PAYMENT, thingsToBuy);
        // Starting the intent activity for result

        startActivityForResult(intent, PAYPAL_REQUEST_CODE);
    }

    //getting the activity result.
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Each branch that accepts a payment saves the type and transaction id first, because
        // UpdateWishPayment reads both back from preferences rather than from fields.
        if (requestCode == PAYPAL_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // The confirmation is read only on RESULT_OK, and a null confirmation skips the
                // update silently.
                PaymentConfirmation confirm = intent.getParcelableExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION);
                if (confirm != null) {
                    try {
                        // The id and state come from the "response" object inside the confirmation
                        // JSON; a missing key is caught below, so no update is sent.
                        JSONObject jsonDetails = confirm.toJSONObject().getJSONObject("response");
                        // Getting the payment details
                        transaction_id = jsonDetails.getString("id");
                        String payment_status = jsonDetails.getString("state");
                        // Displaying payment details

                        Log.e("paymentExample", "\n\nresponse : " + jsonDetails);
                        Log.e("paymentExample", "\ntransaction_id : " + transaction_id);
                        Log.e("paymentExample", "\nstate : " + payment_status);

                        saveSharedPrefrence.savePaymentType(getApplicationContext(), "paypal");
                        saveSharedPrefrence.saveTransactionId(getApplicationContext(), transaction_id);

                        // Runs only after both values are saved, since the task's background step
                        // reads them from preferences.
                        new UpdateWishPayment(MyWishListActivity.this).execute();
                    } catch (Exception e) {
                        Log.e("paymentExample", "an extremely unlikely failure occurred: ", e);
                    }
                }
            } else if (resultCode == RESULT_CANCELED) {
                // Cancellation shows a toast and leaves the wish unpaid; any other result code
                // does nothing.
                Log.e("paymentExample", "The user canceled.");
                Toast.makeText(MyWishListActivity.this, getResources().getString(R.string.usercancelerror), Toast.LENGTH_LONG).show();
            }
        }
        else if (requestCode == 125)
        {
            SharedPreferences sharedPreferences = getSharedPreferences("myapp_shared", 0);
            // The result code is ignored here; only a stored pt_response_code of "100" counts as
            // success, and anything else, including a missing value (""), sends nothing.
            if (sharedPreferences.getString("pt_response_code","").equalsIgnoreCase("100"))
            {
                transaction_id = sharedPreferences.getString("pt_transaction_id","");
                saveSharedPrefrence.savePaymentType(getApplicationContext(), "Paytabs");
                saveSharedPrefrence.saveTransactionId(getApplicationContext(), transaction_id);
                new UpdateWishPayment(MyWishListActivity.this).execute();
            }
        }
        else if (requestCode == STRIPE_REQUEST_CODE) {
            // Only RESULT_OK is handled; the transaction id comes from the returned intent's "id"
            // extra.
            if (resultCode == RESULT_OK) {
                transaction_id = intent.getStringExtra("id");
                saveSharedPrefrence.savePaymentType(getApplicationContext(), "stripe");
                saveSharedPrefrence.saveTransactionId(getApplicationContext(), transaction_id);
                new UpdateWishPayment(MyWishListActivity.this).execute();
            }
        }

    }

    /**
     * Fetches the current user's own wishes (action getUserWishList) and turns the JSON data array
     * into WishListItem rows for the adapter.
     */
    class GetMyCreatedWishList extends AsyncTask<Void, Void, String> {


        String msg, status;
        String result = null;
        boolean st = false;
        Context context;

        GetMyCreatedWishList(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressBar();
        }

        /**
         * Runs off the UI thread and returns the raw response text, or null when the service call
         * gives none.
         */
        protected String doInBackground(Void... args) {

            String serverUrl = Urlcollection.url;

            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("action", "getUserWishList"));
            nameValuePairs.add(new BasicNameValuePair("user_id", SaveSharedPrefrence.getUserID(MyWishListActivity.this)));

            // Posts the name-value pairs to Urlcollection.url and returns the body as a string.
            String response = new ServiceHandler().makeServiceCall(serverUrl, 2, nameValuePairs);

            Log.d("nameValuePairs: ", "> " + nameValuePairs);

            Log.d("Response: ", "> " + response);

            // Parses the reply only to log its message; a missing status or message is caught, and
            // the raw text is still returned for onPostExecute.
            if (response != null) {

                try {
                    JSONObject jobjt = new JSONObject(response);
                    status = jobjt.getString("status");
                    msg = jobjt.getString("message");
                    Log.e("msg", msg);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return response;
            }
            return null;
        }

        /**
         * Reparses the response on the UI thread; a null response only hides the progress bar,
         * leaving the empty-text view as the layout set it.
         */
        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);

            hideProgressBar();
            if (response != null) {
                try {
                    JSONObject jobj = new JSONObject(response);
                    // Status "0" hides the empty text even when "data" is absent, in which case
                    // the list stays empty with no message shown; any other status shows the empty
                    // text.
                    if (jobj.getString("status").equalsIgnoreCase("0"))
                    {
                        if (jobj.has("data"))
                        {
                            JSONArray jsonArray = jobj.getJSONArray("data");
                            ArrayList<WishListItem> arrayList = new ArrayList<>();
                            // Rows are collected in a local list and added only after the loop, so
                            // one malformed entry throws JSONException and drops the whole batch.
                            for (int i =0;i<jsonArray.length();i++)
                            {
                                ArrayList<WishListImagesItem> listImagesItems = new ArrayList<>();
                                JSONObject data = jsonArray.getJSONObject(i);

                                // Each entry must have an "images" array, even an empty one, or
                                // getJSONArray throws and the batch is lost.
                                if (data.getJSONArray("images").length()>0)
                                {
                                    for (int j = 0;j<data.getJSONArray("images").length();j++)
                                    {
                                        JSONObject imagesObj = data.getJSONArray("images").getJSONObject(j);
                                        listImagesItems.add(new WishListImagesItem(imagesObj.getString("id"),imagesObj.getString("wish_id"),imagesObj.getString("image"),imagesObj.getString("user_id")));
                                    }
                                }

                                // Every field is read strictly; fixed_price, best_offer and
                                // swapable must be integers or numeric strings, or getInt throws.
                                arrayList.add(new WishListItem(data.getString("id"),
                                        data.getString("user_id"),
                                        data.getString("title"),
                                        data.getString("start_time"),
                                        data.getString("end_time"),
                                        data.getString("latitude"),
                                        data.getString("longitude"),
                                        data.getString("amount"),
                                        data.getString("radius"),
                                        data.getString("extra_days"),
                                        data.getString("transaction_id"),
                                        data.getString("payment_mode"),
                                        data.getString("payment_date"),
                                        data.getString("status"),
                                        data.getString("created"),
                                        data.getString("pay_amount"),
                                        data.getString("contact_no"),
                                        data.getInt("fixed_price"),
                                        data.getInt("best_offer"),
                                        data.getInt("swapable"),
                                        listImagesItems));
                            }

                            // Appends to the adapter's data and redraws the whole list.
                            mAdapter.addAll(arrayList);
                            mAdapter.notifyDataSetChanged();

                        }
                        txtEmpty.setVisibility(View.GONE);
                    }
                    else
                    {
                        txtEmpty.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    // Parse failures are only printed; the progress bar is already hidden and the
                    // empty-text view keeps its previous state.
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Same parsing and display as GetMyCreatedWishList, but it requests action wishListForSeller
     * with the stored location instead of a user id.
     */
    class GetMyListSeller extends AsyncTask<Void, Void, String> {


        String msg, status;
        String result = null;
        boolean st = false;
        Context context;

        GetMyListSeller(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressBar();
        }

        protected String doInBackground(Void... args) {

            String serverUrl = Urlcollection.url;

            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("action", "wishListForSeller"));
            // The coordinates are sent as read from preferences in onCreate, including empty
            // strings if none were stored.
            nameValuePairs.add(new BasicNameValuePair("latitude", u_latitute));
            nameValuePairs.add(new BasicNameValuePair("longitude", u_longitute));

            String response = new ServiceHandler().makeServiceCall(serverUrl, 2, nameValuePairs);

            Log.d("nameValuePairs: ", "> " + nameValuePairs);

            Log.d("Response: ", "> " + response);

            if (response != null) {

                try {
                    JSONObject jobjt = new JSONObject(response);
                    status = jobjt.getString("status");
                    msg = jobjt.getString("message");
                    Log.e("msg", msg);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return response;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);

            hideProgressBar();
            // Identical handling to the created-list task: status "0" fills the adapter, and any
            // other status shows the empty text.
            if (response != null) {
                try {
                    JSONObject jobj = new JSONObject(response);
                    if (jobj.getString("status").equalsIgnoreCase("0"))
                    {
                        if (jobj.has("data"))
                        {
                            JSONArray jsonArray = jobj.getJSONArray("data");
                            ArrayList<WishListItem> arrayList = new ArrayList<>();
                            for (int i =0;i<jsonArray.length();i++)
                            {
                                // A new image list for each wish, so images never carry over
                                // between rows.
                                ArrayList<WishListImagesItem> listImagesItems = new ArrayList<>();
                                JSONObject data = jsonArray.getJSONObject(i);

                                if (data.getJSONArray("images").length()>0)
                                {
                                    for (int j = 0;j<data.getJSONArray("images").length();j++)
                                    {
                                        JSONObject imagesObj = data.getJSONArray("images").getJSONObject(j);
                                        listImagesItems.add(new WishListImagesItem(imagesObj.getString("id"),imagesObj.getString("wish_id"),imagesObj.getString("image"),imagesObj.getString("user_id")));
                                    }
                                }

                                arrayList.add(new WishListItem(data.getString("id"),
                                        data.getString("user_id"),
                                        data.getString("title"),
                                        data.getString("start_time"),
                                        data.getString("end_time"),
                                        data.getString("latitude"),
                                        data.getString("longitude"),
                                        data.getString("amount"),
                                        data.getString("radius"),
                                        data.getString("extra_days"),
                                        data.getString("transaction_id"),
                                        data.getString("payment_mode"),
                                        data.getString("payment_date"),
                                        data.getString("status"),
                                        data.getString("created"),
                                        data.getString("pay_amount"),
                                        data.getString("contact_no"),
                                        data.getInt("fixed_price"),
                                        data.getInt("best_offer"),
                                        data.getInt("swapable"),
                                        listImagesItems));
                            }

                            // Appends the parsed seller rows and refreshes the list in one pass.
                            mAdapter.addAll(arrayList);
                            mAdapter.notifyDataSetChanged();

                        }
                        txtEmpty.setVisibility(View.GONE);
                    }
                    else
                    {
                        txtEmpty.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Reports a completed payment to the server and closes the screen when the server answers with
     * status "0".
     */
    class UpdateWishPayment extends AsyncTask<Void, Void, String> {


        String msg, status;
        String result = null;
        boolean st = false;
        Context context;

        UpdateWishPayment(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressBar();
        }

        /**
         * Sends the wish id from the field, plus the payment type and transaction id read back
         * from shared preferences.
         */
        protected String doInBackground(Void... args) {

            String serverUrl = Urlcollection.url;

            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("action", "updateWishPayment"));
            // wishListId holds the last pay-clicked item, so it is the one the payment was made
            // for.
            nameValuePairs.add(new BasicNameValuePair("wish_list_id", wishListId));
            nameValuePairs.add(new BasicNameValuePair("payment_type", saveSharedPrefrence.getPaymentType(MyWishListActivity.this)));
            nameValuePairs.add(new BasicNameValuePair("transaction_id", saveSharedPrefrence.getTransactionId(MyWishListActivity.this)));

            String response = new ServiceHandler().makeServiceCall(serverUrl, 2, nameValuePairs);

            Log.d("nameValuePairs: ", "> " + nameValuePairs);

            Log.d("Response: ", "> " + response);

            // As in the list tasks, this parse only logs the message; the raw response goes to
            // onPostExecute.
            if (response != null) {

                try {
                    JSONObject jobjt = new JSONObject(response);
                    status = jobjt.getString("status");
                    msg = jobjt.getString("message");
                    Log.e("msg", msg);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return response;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);

            hideProgressBar();
            if (response != null) {
                try {
                    JSONObject jobj = new JSONObject(response);
                    // Both outcomes toast the server message, using an empty string when "message"
                    // is missing or JSON null; only status "0" also finishes the activity.
                    if (jobj.getString("status").equalsIgnoreCase("0"))
                    {
                        Toast.makeText(MyWishListActivity.this, jobj.isNull("message") ? "" : jobj.getString("message"), Toast.LENGTH_LONG).show();
                        MyWishListActivity.this.finish();
                    }
                    else
                    {
                        // On any other status the screen stays open, so the user can pick a
                        // payment again from the same list.
                        Toast.makeText(MyWishListActivity.this, jobj.isNull("message") ? "" : jobj.getString("message"), Toast.LENGTH_LONG).show();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
    }

}
