/*
 * Lists the contests created by the signed-in user and lets them pay for one through a choice of
 * payment screens. When the view is built, a background task posts the user id and language to the
 * shared service URL, turns the JSON reply into contest and gift items, sorts them newest first
 * and hands them to the adapter. Tapping a row's pay button records that contest's id and opens a
 * dialog that starts a payment activity. onActivityResult stores the payment type and transaction
 * id in preferences, and UpdateContestPayment reads them back to report the payment. On success it
 * posts a new-contest notification and finishes the host activity.
 */
package com.alvalix.connect.fragement;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alvalix.connect.Adapter.ContestListAdapterNew;
import com.alvalix.connect.NetworkUtils;
import com.alvalix.connect.R;
import com.alvalix.connect.Service.PaytabsConfig;
import com.alvalix.connect.Service.SaveSharedPrefrence;
import com.alvalix.connect.Service.ServiceHandler;
import com.alvalix.connect.Service.TimeUtils;
import com.alvalix.connect.Urlcollection;
import com.alvalix.connect.activities.ContestSellerDetailActivity;
import com.alvalix.connect.activities.StripePayment;
import com.alvalix.connect.bean.ContestListItem;
import com.alvalix.connect.bean.GiftListItem;
import com.alvalix.connect.bean.LoginBean;
import com.alvalix.connect.dbhelper.DBHelper;
import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import paytabs.project.PayTabActivity;

public class MyCreatedContestFragment extends Fragment {
    RecyclerView recyclerContest;
    TextView txtNoRecord;
    ContestListAdapterNew contestListAdapter;
    private Context mContext;
    /**
     * Replaced with a fresh list on every successful fetch, so rows from an earlier fetch never
     * carry over.
     */
    ArrayList<ContestListItem> list = new ArrayList<>();

    /**
     * contestId is set only when a row's pay button is tapped, and UpdateContestPayment reads it
     * later in the background. A payment result that arrives before any tap would therefore report
     * an empty contest id.
     */
    private String contestId = "", transaction_id = "";
    private View mRootView;
    LoginBean userdata;
    ArrayList<GiftListItem> giftListItemArrayList;
    SaveSharedPrefrence saveSharedPrefrence;
    String lang;
    HashMap<String, String> map;
    /**
     * Each payment flow gets its own request code so onActivityResult can route its result: 123
     * PayPal, 124 Stripe, 125 PayTabs (used as a literal), and 200 for a plain list refresh.
     */
    public static final int PAYPAL_REQUEST_CODE = 123;

    public final int STRIPE_REQUEST_CODE = 124;

    //Paypal Configuration Object
    public static PayPalConfiguration config = new PayPalConfiguration()
            .clientId("YOUR_PAYPAL_CLIENT_ID")
            .environment(PayPalConfiguration.ENVIRONMENT_PRODUCTION);

    public MyCreatedContestFragment() {

        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // The local user record is read once here. Its user_id is later sent as u_id by
        // GetAllCreatedContest, so the fetch must not start before this read.
        mRootView = inflater.inflate(R.layout.fragment_my_created_contest, container, false);
        saveSharedPrefrence = new SaveSharedPrefrence();
        DBHelper instance = DBHelper.getInstance(mContext);
        instance.open();
        userdata = instance.getUser();
        instance.close();

        lang = saveSharedPrefrence.getlang(mContext);
        txtNoRecord = (TextView) mRootView.findViewById(R.id.txt_no_record);
        recyclerContest = (RecyclerView) mRootView.findViewById(R.id.recycler_contest);
        // Clicks are routed by view id. The pay button starts the payment dialog for that contest,
        // and any other clicked view opens the contest's detail screen.
        contestListAdapter = new ContestListAdapterNew(mContext, new ContestListAdapterNew.OnItemClickListener() {
            @Override
            public void onItemClick(View view, ContestListItem item, int position) {

                switch (view.getId()) {
                    case R.id.btn_pay:
                        contestId = item.getId();
                        CustomDialog();
                        break;
                    default:
                        // Times passed here are the local-time strings built during parsing, not
                        // the server's UTC values.
                        Intent intent = new Intent(mContext, ContestSellerDetailActivity.class);
                        intent.putExtra("c_name", item.getName());
                        intent.putExtra("contest_id", item.getId());
                        intent.putExtra("c_description", item.getDesc());
                        intent.putExtra("c_gift_distribution_time", item.getGift_distribution_time());
                        intent.putExtra("c_from_time", item.getFrom_time());
                        intent.putExtra("c_to_time", item.getTo_time());
                        intent.putExtra("c_type", item.getContest_type());
                        intent.putExtra("image", item.getImg_contest());
                        intent.putExtra("array_gifts", item.getGiftListItemArrayList());
                        startActivity(intent);
                        break;
                }
            }
        });
        recyclerContest.setAdapter(contestListAdapter);
        // Fetching only when a network is available. Otherwise the list stays empty and a toast is
        // shown instead of the no-record text.
        if (NetworkUtils.isNetworkAvailable(mContext)) {
            new GetAllCreatedContest(mContext).execute();

        } else {
            Toast.makeText(mContext, getString(R.string.check_internet_connection), Toast.LENGTH_LONG).show();
        }
        return mRootView;
    }

    private void showProgressBar() {
        mRootView.findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
    }

    private void hideProgressBar() {
        mRootView.findViewById(R.id.progress_bar).setVisibility(View.GONE);
    }

    /**
     * Sorts by comparing created_date strings in reverse, case-insensitively. With s1 = "A" and s2
     * = "B", "B".compareToIgnoreCase("A") is positive, so s2 sorts first. The order is lexical, so
     * it follows time only if every date string has the same fixed-width layout. A null
     * created_date throws.
     */
    public static Comparator<ContestListItem> StringDscComparator = new Comparator<ContestListItem>() {

        public int compare(ContestListItem s1, ContestListItem s2) {
            String date1 = s1.getCreated_date();
            String date2 = s2.getCreated_date();

            //descending order
            return date2.compareToIgnoreCase(date1);
        }
    };

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Detaching and re-attaching the fragment rebuilds its view, which runs onCreateView
            // again and therefore refetches the list each time the page becomes visible.
            getFragmentManager().beginTransaction().detach(this).attach(this).commit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Shows the payment choice dialog. Each payment button starts an activity for a result and
     * then dismisses the dialog, and cancel only dismisses it.
     */
    private void CustomDialog() { // custom dialog

        final Dialog dialog = new Dialog(mContext, R.style.FullHeightDialog);
        dialog.setContentView(R.layout.payment_selection_dialog_gift);
        dialog.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);


        TextView title = (TextView) dialog.findViewById(R.id.title_payable_amount);
        // The price is read from preferences and concatenated into the text before String.format
        // runs, so the full string acts as the format pattern.
        title.setText(String.format(Locale.getDefault(), getString(R.string.pay_amount_new) + SaveSharedPrefrence.getContestPrice(mContext) + " " + getString(R.string.to_create_a_contest)));
        Button paypal = (Button) dialog.findViewById(R.id.paypal);
        Button stripe = (Button) dialog.findViewById(R.id.stripe);
        Button cancel = (Button) dialog.findViewById(R.id.cancel);

        dialog.show();


        paypal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Stripe();
                dialog.dismiss();
            }
        });
        stripe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Paytab();
                dialog.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });
    }

    /**
     * Launches the Stripe screen with the stored contest price. Its result comes back under
     * STRIPE_REQUEST_CODE with the transaction id in the "id" extra.
     */
    private void Stripe() {
        Intent stripePay = new Intent(mContext, StripePayment.class);
        stripePay.putExtra("pt_amount", SaveSharedPrefrence.getContestPrice(mContext));
        stripePay.putExtra("pt_merchant_email", PaytabsConfig.email);
        startActivityForResult(stripePay, STRIPE_REQUEST_CODE);
    }

    /**
     * Launches the PayTabs screen with merchant settings, the contest price in USD and the user's
     * stored contact and billing details.
     */
    private void Paytab() {

        Intent in = new Intent(mContext, PayTabActivity.class);
        in.putExtra("pt_merchant_email", PaytabsConfig.email);
        in.putExtra("pt_secret_key", PaytabsConfig.Secret_key);
        in.putExtra("pt_transaction_title", SaveSharedPrefrence.getUserFName(mContext));
        in.putExtra("pt_amount", SaveSharedPrefrence.getContestPrice(mContext));
        in.putExtra("pt_currency_code", "USD");
        // The PayTabs screen writes its outcome to this preferences file, and the request-125
        // branch of onActivityResult reads it back from the same name.
        in.putExtra("pt_shared_prefs_name", "myapp_shared");
        in.putExtra("pt_customer_email", SaveSharedPrefrence.getUserEmail(mContext));
        in.putExtra("pt_customer_phone_number", SaveSharedPrefrence.getUserPhone(mContext));
        // The user id serves as the order id, so payments by the same user share an order id.
        in.putExtra("pt_order_id", SaveSharedPrefrence.getUserID(mContext));
        in.putExtra("pt_product_name", "gift");
        in.putExtra("pt_timeout_in_seconds", "300");
        in.putExtra("pt_address_billing", SaveSharedPrefrence.getKeyAddressBilling(mContext));
        in.putExtra("pt_city_billing", SaveSharedPrefrence.getKeyCityBilling(mContext));
        in.putExtra("pt_state_billing", SaveSharedPrefrence.getKeyStateBilling(mContext));
        in.putExtra("pt_country_billing", SaveSharedPrefrence.getKeyCountryIsoBilling(mContext));
        in.putExtra("pt_postal_code_billing", SaveSharedPrefrence.getKeyPostalCodeBilling(mContext));
        // Shipping fields reuse the billing values.
        in.putExtra("pt_address_shipping", SaveSharedPrefrence.getKeyAddressBilling(mContext));
        in.putExtra("pt_city_shipping", SaveSharedPrefrence.getKeyCityBilling(mContext));
        in.putExtra("pt_state_shipping", SaveSharedPrefrence.getKeyStateBilling(mContext));
        in.putExtra("pt_country_shipping", SaveSharedPrefrence.getKeyCountryIsoBilling(mContext));
        in.putExtra("pt_postal_code_shipping", SaveSharedPrefrence.getKeyPostalCodeBilling(mContext));

        // 125 is the request code that onActivityResult checks for PayTabs results.
        startActivityForResult(in, 125);
    }

    // Starts a one-time PayPal payment for the contest price
    public void InitPaypal() {

        Intent intent = new Intent(mContext, PayPalService.class);

        intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, config);

        mContext.startService(intent);

        // The amount comes from the stored contest price and is charged as a one-time sale in USD.
        PayPalPayment onetimePayment = new PayPalPayment(new BigDecimal(SaveSharedPrefrence.getContestPrice(mContext)), "USD", "Onetimepayment", PayPalPayment.PAYMENT_INTENT_SALE);

        Intent paypalIntent = new Intent(mContext, PaymentActivity.class);

        paypalIntent.putExtra(PaymentActivity.EXTRA_PAYMENT, onetimePayment);

        startActivityForResult(paypalIntent, PAYPAL_REQUEST_CODE);
    }

    // onActivityResult method receives the result of payment once it is done or cancelled
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Results are routed by request code. Each successful payment branch saves a payment type
        // and a transaction id to preferences before starting UpdateContestPayment, which reads
        // both back.
        if (requestCode == PAYPAL_REQUEST_CODE) {

            if (resultCode == Activity.RESULT_OK) {

                // The confirmation JSON is expected to hold a "response" object with "id" and
                // "state". A missing key throws, which the catch below only logs, so no update is
                // sent.
                PaymentConfirmation paymentconfirmation = data.getParcelableExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION);

                if (paymentconfirmation != null) {

                    try {

                        JSONObject jsonObj = paymentconfirmation.toJSONObject();

                        JSONObject jsonObject = jsonObj.getJSONObject("response");

                        transaction_id = jsonObject.getString("id");

                        String state = jsonObject.getString("state");

                        Log.e("paymentExample", "\n\nresponse : " + jsonObject);
                        Log.e("paymentExample", "\ntransaction_id : " + transaction_id);
                        Log.e("paymentExample", "\nstate : " + state);

                        // The order matters: the type and id must be stored before the task starts
                        // because its doInBackground reads them from preferences.
                        saveSharedPrefrence.savePaymentType(mContext, "paypal");
                        saveSharedPrefrence.saveTransactionId(mContext, transaction_id);
                        new UpdateContestPayment(mContext).execute();

                    } catch (Exception e) {

                        Log.e("paymentExample", "an extremely unlikely failure occurred: ", e);

                    }

                }

            } else if (resultCode == Activity.RESULT_CANCELED) {

                Log.e("paymentExample", "The user canceled.");

                Toast.makeText(mContext, getResources().getString(R.string.usercancelerror), Toast.LENGTH_LONG).show();
            }

        } else if (requestCode == 125) {
            // PayTabs reports through shared preferences rather than the result intent, so
            // resultCode is not checked here.
            SharedPreferences prefs = mContext.getSharedPreferences("myapp_shared", Context.MODE_PRIVATE);

            String responseCode = prefs.getString("pt_response_code", "");

            // Only a response code of "100" counts as success. Any other value, including an empty
            // one from a missing key, skips the update.
            if (responseCode.equalsIgnoreCase("100")) {
                transaction_id = prefs.getString("pt_transaction_id", "");
                saveSharedPrefrence.savePaymentType(mContext, "Paytabs");
                saveSharedPrefrence.saveTransactionId(mContext, transaction_id);
                new UpdateContestPayment(mContext).execute();
            }
        } else if (requestCode == 200) {
            // Request code 200 only refreshes the list. No payment is recorded.
            if (NetworkUtils.isNetworkAvailable(mContext)) {
                new GetAllCreatedContest(mContext).execute();
            } else {
                Toast.makeText(mContext, getString(R.string.check_internet_connection), Toast.LENGTH_LONG).show();

            }
        } else if (requestCode == STRIPE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // Stripe returns its transaction id as the "id" extra of the result intent.
                transaction_id = data.getStringExtra("id");
                saveSharedPrefrence.savePaymentType(mContext, "stripe");
                saveSharedPrefrence.saveTransactionId(mContext, transaction_id);
                new UpdateContestPayment(mContext).execute();
            }
        }
    }

    /**
     * Loads the user's contests off the main thread. It posts action getAllContest with lang and
     * u_id, and builds the list on the main thread in onPostExecute.
     */
    class GetAllCreatedContest extends AsyncTask<Void, Void, String> {

        Context context;

        boolean isStarted = false;
        String result;

        GetAllCreatedContest(Context context) {
            super();
            this.context = context;
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            showProgressBar();
        }

        @Override
        protected String doInBackground(Void... voids) {
            String url = Urlcollection.url;

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("action", "getAllContest"));
            nameValuePairs.add(new BasicNameValuePair("lang", lang));
            nameValuePairs.add(new BasicNameValuePair("u_id", userdata.user_id));
            ServiceHandler sh = new ServiceHandler();
            // A null reply leaves the progress bar hidden and changes nothing else on screen.
            String jsonStr = sh.makeServiceCall(url, 2, nameValuePairs);

            if (jsonStr != null) {

                return jsonStr;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String value) {
            super.onPostExecute(value);
            hideProgressBar();
            if (value != null) {
                try {
                    JSONObject jobj = new JSONObject(value);
                    // Only a status of "0" leads to parsing. Any other status shows the server's
                    // message, or an empty toast when there is no message.
                    if (jobj.getString("status").equalsIgnoreCase("0")) {
                        list = new ArrayList<>();
                        JSONArray jsonArray = null;

                        // A null or empty-string "data" leaves jsonArray null and shows the
                        // no-record text. An empty JSON array instead hides that text and shows an
                        // empty list.
                        if (!jobj.isNull("data") && !jobj.getString("data").isEmpty()) {
                            jsonArray = jobj.getJSONArray("data");
                            for (int i = 0; i < jsonArray.length(); i++) {

                                JSONObject contestObject = jsonArray.getJSONObject(i);
                                giftListItemArrayList = new ArrayList<>();
                                // The gift list is made new for each contest, so every contest
                                // item owns its own gifts. A null or empty "gifts" gives an empty
                                // list.
                                if (!contestObject.isNull("gifts") && !contestObject.getString("gifts").isEmpty()) {
                                    JSONArray jsonArrayGift = contestObject.getJSONArray("gifts");
                                    // Holds the previous gift's raw time so that consecutive gifts
                                    // with the same time can be grouped under one header.
                                    String oldDate = "";
                                    for (int index = 0; index < jsonArrayGift.length(); index++) {
                                        JSONObject giftObject = jsonArrayGift.getJSONObject(index);
                                        // The gift's time is converted from UTC to a local display
                                        // form. Any missing key throws and ends parsing of the
                                        // whole reply in the catch.
                                        GiftListItem giftListItem = new GiftListItem(giftObject.getString("id"), contestObject.getString("c_type"), giftObject.getString("g_titile"), giftObject.getString("g_description"), giftObject.getString("g_image"), giftObject.getString("created_date"), giftObject.getString("g_created_id"), giftObject.getString("contest_id"), giftObject.getString("gift_id"), giftObject.getString("gift_position"), "", giftObject.getString("created_on"), giftObject.getString("count"), "", "", "", "", TimeUtils.utcTOLocal("yyyy-MM-dd HH:mm:ss", giftObject.getString("time"), "MMM dd, yyyy h:mma"), giftObject.getString("is_gift_assigned_to_user"));
                                        // Only the first gift of each distribution time carries the header title
                                        if (!oldDate.equalsIgnoreCase(giftObject.getString("time"))) {
                                            // Example: for raw times T1, T1, T2 the titles become
                                            // local T1, "", local T2. Only adjacent duplicates are
                                            // merged, so a later repeat of T1 gets its own header
                                            // again.
                                            giftListItem.setMainTitle(TimeUtils.utcTOLocal("yyyy-MM-dd HH:mm:ss", giftObject.getString("time"), "MMM dd, yyyy h:mma"));
                                        } else {
                                            giftListItem.setMainTitle("");
                                        }
                                        oldDate = giftObject.getString("time");
                                        giftListItemArrayList.add(giftListItem);
                                    }
                                }
                                // Distribution, start and end times are converted from UTC to
                                // local time in the same pattern, while created_date is kept as
                                // sent, so the sort compares raw server strings.
                                list.add(new ContestListItem(contestObject.getString("id"), contestObject.getString("c_name"), contestObject.getString("c_description"), contestObject.getString("c_type"), contestObject.getString("c_payment"), contestObject.getString("c_transaction_id"), contestObject.getString("c_payment_type"), contestObject.getString("c_created_by_id"), contestObject.getString("c_no_prizes"), contestObject.getString("latitude"), contestObject.getString("longitude"), contestObject.getString("radius"), TimeUtils.utcTOLocal("yyyy-MM-dd HH:mm:ss", contestObject.getString("c_gift_distribution_time"), "yyyy-MM-dd HH:mm:ss"), contestObject.getString("created_date"), TimeUtils.utcTOLocal("yyyy-MM-dd HH:mm:ss", contestObject.getString("c_from_time"), "yyyy-MM-dd HH:mm:ss"), TimeUtils.utcTOLocal("yyyy-MM-dd HH:mm:ss", contestObject.getString("c_to_time"), "yyyy-MM-dd HH:mm:ss"), contestObject.getString("c_image"), contestObject.getString("c_payment_status"), giftListItemArrayList));
                            }
                        }
                        // jsonArray stays null only when "data" was absent or empty.
                        if (jsonArray == null) {
                            txtNoRecord.setVisibility(View.VISIBLE);
                        } else {
                            txtNoRecord.setVisibility(View.GONE);
                            // The adapter is cleared and refilled from the sorted list and then
                            // set again on the view, so it always shows exactly this fetch.
                            Collections.sort(list, StringDscComparator); //Descending order
                            recyclerContest.removeAllViews();
                            contestListAdapter.clear();
                            contestListAdapter.addAll(list);
                            recyclerContest.setAdapter(contestListAdapter);
                            contestListAdapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(mContext, jobj.isNull("message") ? "" : jobj.getString("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {

                    // A parse failure is only printed, so the screen keeps whatever it showed
                    // before the fetch.
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Reports a completed payment for contestId. It sends the payment type and transaction id that
     * onActivityResult saved to preferences.
     */
    class UpdateContestPayment extends AsyncTask<Void, Void, String> {

        Context context;

        boolean isStarted = false;
        String result, msg, status;

        UpdateContestPayment(Context context) {
            super();
            this.context = context;
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            showProgressBar();
        }

        @Override
        protected String doInBackground(Void... voids) {
            String url = Urlcollection.url;

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("action", "updateContestPayment"));
            // contestId is read when the task runs on its background thread, not when the task is
            // created.
            nameValuePairs.add(new BasicNameValuePair("c_id", contestId));
            nameValuePairs.add(new BasicNameValuePair("c_payment_type", saveSharedPrefrence.getPaymentType(mContext)));
            nameValuePairs.add(new BasicNameValuePair("c_transaction_id", saveSharedPrefrence.getTransactionId(mContext)));
            ServiceHandler sh = new ServiceHandler();
            String jsonStr = sh.makeServiceCall(url, 2, nameValuePairs);
            Log.d("nameValuePairs: ", "> " + nameValuePairs);
            Log.d("Response: ", "> " + jsonStr);


            // status and msg are read here only to be logged. onPostExecute parses the reply again
            // to decide what to do.
            if (jsonStr != null) {
                try {

                    JSONObject mainObj = new JSONObject(jsonStr);
                    status = mainObj.getString("status");

                    msg = mainObj.getString("message");
                    Log.e("msg", msg);


                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return jsonStr;
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            hideProgressBar();

            if (s != null) {
                try {
                    JSONObject jobj = new JSONObject(s);
                    // A status of "0" means the payment was accepted. The notification request is
                    // started before the host activity is finished.
                    if (jobj.getString("status").equalsIgnoreCase("0")) {

                        // The notification is sent only when a network is available. Otherwise a
                        // toast is shown, and the activity still finishes.
                        if (NetworkUtils.isNetworkAvailable(mContext)) {
                            new sendNewContestNotification(mContext, contestId).execute();

                        } else {
                            Toast.makeText(mContext, getString(R.string.internetconnection), Toast.LENGTH_LONG).show();
                        }

                        ((Activity) mContext).finish();
                        Toast.makeText(mContext, jobj.isNull("message") ? "" : jobj.getString("message"), Toast.LENGTH_LONG).show();
                        ((Activity) mContext).finish();
                    } else {
                        Toast.makeText(mContext, jobj.isNull("message") ? "" : jobj.getString("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {

                    e.printStackTrace();
                }
            }


        }

    }

    /**
     * Asks the service to send the new-contest notification for the given contest id in the
     * current language.
     */
    class sendNewContestNotification extends AsyncTask<String, Void, String> {

        Context context;
        String contest_Id;

        sendNewContestNotification(Context context, String contest_Id) {
            super();
            this.context = context;
            this.contest_Id = contest_Id;
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... voids) {
            String url = Urlcollection.url;

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("action", "sendNewContestNotification"));
            nameValuePairs.add(new BasicNameValuePair("lang", lang));
            nameValuePairs.add(new BasicNameValuePair("contest_id", contest_Id));
            ServiceHandler sh = new ServiceHandler();
            return sh.makeServiceCall(url, 2, nameValuePairs);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if (s != null) {
                try {
                    JSONObject jobj = new JSONObject(s);
                    // The reply is parsed, but its status does not change what happens next. A
                    // malformed reply is only printed.
                    jobj.getString("status").equalsIgnoreCase("0");
                } catch (JSONException e) {

                    e.printStackTrace();
                }
            }


        }

    }
}
