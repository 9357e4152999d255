/*
 * Shows a two-tab contest screen and handles gift pickups scanned from a QR code. The first tab
 * shows all contests and the second shows contests this user created. A scan result with status
 * "0" opens a dialog that stores the scanned user_id and contest_Id in fields. Its send button
 * then starts MarkGiftAsReceived, which posts those same fields to the server, so the dialog must
 * fill them before the task runs. The activity also holds helpers that launch PayPal, Stripe or
 * PayTabs checkout screens, each charging the contest price read from shared preferences.
 */
package com.alvalix.connect.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alvalix.connect.R;
import com.alvalix.connect.Service.Config;
import com.alvalix.connect.Service.PaytabsConfig;
import com.alvalix.connect.Service.SaveSharedPrefrence;
import com.alvalix.connect.Service.ServiceHandler;
import com.alvalix.connect.Urlcollection;
import com.alvalix.connect.bean.LoginBean;
import com.alvalix.connect.dbhelper.DBHelper;
import com.alvalix.connect.fragement.ContestFragment;
import com.alvalix.connect.fragement.MyCreatedContestFragment;
import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.squareup.picasso.Picasso;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import paytabs.project.PayTabActivity;

/**
 * State shared between onCreate, the result handler, the gift dialog and the background task lives
 * in these fields.
 */
public class ContestListActivity extends AppCompatActivity {
    Toolbar toolbar;
    ViewPager viewPager;
    TabLayout tabLayout;
    LoginBean userdata;
    /**
     * user_id and contest_Id are written only by sendGiftDialog and read later by
     * MarkGiftAsReceived.doInBackground on a worker thread.
     */
    String email, contest_Id, user_id;
    ImageView ivBack, imgAdd, imgScan;
    SaveSharedPrefrence saveSharedPrefrence;
    /**
     * One static configuration shared by every instance; InitPaypal hands it to PayPalService
     * through the service intent.
     */
    public static PayPalConfiguration config = new PayPalConfiguration()
            .clientId("YOUR_PAYPAL_CLIENT_ID").environment("live");
    //PAYPAL REQUEST CODE
    public static final int PAYPAL_REQUEST_CODE = 123; //PAYPAL REQUEST CODE
    /**
     * Each payment screen is launched with its own request code so its result can be told apart
     * from the others; the Stripe code is an instance field while the other two are static.
     */
    public static final int PAYTAB_REQUEST_CODE = 125; //PAYTABS REQUEST CODE
    public final int STRIPE_REQUEST_CODE = 124; //STRIPE REQUEST CODE

    /**
     * The translucent flag is cleared and the system-bar-background flag added before the colour
     * is set, because the status bar colour only shows when the window draws the bar background
     * itself. setStatusBarColor exists only from API 21 (Lollipop), so older devices get the flags
     * but keep their default colour.
     */
    public void setStatusBarColor(Context context) {
        Window window = getWindow();
        // clear FLAG_TRANSLUCENT_STATUS flag:
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(ContextCompat.getColor(context, R.color.red));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contest);

        setStatusBarColor(this);
        //FETCH USER DATA
        DBHelper myDB = DBHelper.getInstance(this);
        // The database is opened only long enough to read the stored user row, and then closed
        // again.
        myDB.open();
        userdata = myDB.getUser();
        myDB.close();


        //SHARED PREFERENCES INITIALIZED
        saveSharedPrefrence = new SaveSharedPrefrence();
        toolbar = findViewById(R.id.toolbar);
        ivBack = findViewById(R.id.ivBack);

        viewPager = findViewById(R.id.viewpager_contest);


        tabLayout = findViewById(R.id.tabs_contest);

        // Tabs are added by hand in the same order as the adapter positions (0 = contests, 1 = my
        // created contests), because onTabSelected passes the tab position straight to the pager.
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.contest)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.my_created_contest)));

        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        setupViewPager(viewPager);


        // This listener moves the tab indicator when the user swipes pages. Together with
        // onTabSelected below, it keeps tabs and pages in sync in both directions.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });


        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar just installed by setSupportActionBar on the
        // line above, so it is not null here.
        getSupportActionBar().setDisplayShowHomeEnabled(true);


        imgAdd = findViewById(R.id.add);
        imgAdd.setVisibility(View.VISIBLE);
        imgScan = findViewById(R.id.scan);
        imgScan.setVisibility(View.VISIBLE);
        imgScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ScanGift extra is sent to the scanner. Its result comes back under request
                // code 201 with a "data" extra holding JSON text, which onActivityResult parses.
                Intent in = new Intent(ContestListActivity.this, QRCodeScannerActivity.class);
                in.putExtra("ScanGift", true);
                startActivityForResult(in, 201);
            }
        });
        imgAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The contest editor is started under request code 200. A RESULT_OK return makes
                // onActivityResult jump back to the first tab.
                Intent in = new Intent(ContestListActivity.this, ContestAddDetailActivityNew.class);
                in.putExtra("TId", "123");
                in.putExtra("From", "Create_Contest");
                startActivityForResult(in, 200);
            }
        });

    }

    /**
     * A fresh adapter is created on every call, so the pager rebuilds both fragments. It runs from
     * onCreate and again when a result arrives with request code 100.
     */
    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager(), 2);

        viewPager.setAdapter(adapter);

    }

    /**
     * The pager always has exactly two pages; FragmentStatePagerAdapter asks getItem for a page
     * only when it needs a fragment for it.
     */
    public class ViewPagerAdapter extends FragmentStatePagerAdapter {
        int mNumOfTabs;

        public ViewPagerAdapter(FragmentManager fm, int NumOfTabs) {
            super(fm);
            this.mNumOfTabs = NumOfTabs;
        }

        @Override
        public Fragment getItem(int position) {

            // Positions match the tab order set up in onCreate.
            switch (position) {
                case 0:
                    return new ContestFragment();
                case 1:
                    return new MyCreatedContestFragment();
            }
            // Positions other than 0 and 1 are never requested, because getCount reports two
            // pages.
            return null;
        }

        /**
         * Returns a fixed count of two, matching the two tabs added in onCreate.
         */
        public int getCount() {
            return 2;
        }
    }

    @Override
    public void onDestroy() {
        // Stops the PayPal service that InitPaypal may have started; calling stopService on a
        // service that is not running does nothing.
        stopService(new Intent(this, PayPalService.class));
        super.onDestroy();
    }


    /**
     * Builds the payment choice dialog with the contest price formatted into the pay_amount
     * string. Each button dismisses the dialog after running its action, and the cancel button
     * only dismisses it.
     */
    private void CustomDialog() {
        final Dialog dialog = new Dialog(ContestListActivity.this, R.style.FullHeightDialog);
        dialog.setContentView(R.layout.payment_selection_dialog_gift);
        // The decor background is made transparent so only the layout's own background shows
        // around the full-height dialog style.
        dialog.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
        TextView txt_dialog = dialog.findViewById(R.id.title_payable_amount);
        txt_dialog.setText(String.format(Locale.getDefault(),
                getString(R.string.pay_amount, SaveSharedPrefrence.getContestPrice(this))));
        Button btn_paypal = dialog.findViewById(R.id.paypal);
        Button btn_stripe = dialog.findViewById(R.id.stripe);
        Button btn_cancel = dialog.findViewById(R.id.cancel);

        dialog.show();

        btn_paypal.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {
                Stripe();
                dialog.dismiss();

            }
        });

        btn_stripe.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {
                Paytab();
                dialog.dismiss();

            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {
                dialog.dismiss();
            }

        });

    }

    /**
     * Only the price and the merchant email are passed. The price is passed as returned by the
     * preference getter, unlike Paytab, which turns it into a String first.
     */
    private void Stripe() {
        Intent intent = new Intent(ContestListActivity.this, StripePayment.class);
        intent.putExtra("pt_amount", SaveSharedPrefrence.getContestPrice(this));
        intent.putExtra("pt_merchant_email", PaytabsConfig.email);
        startActivityForResult(intent, STRIPE_REQUEST_CODE);
    }

    /**
     * All PayTabs values are passed as intent extras. The price is converted to a String, the
     * currency is fixed to USD, the timeout is 300 seconds, and the stored user ID serves as the
     * order id.
     */
    private void Paytab() {
        Intent intent = new Intent(ContestListActivity.this, PayTabActivity.class);
        intent.putExtra("pt_merchant_email", PaytabsConfig.email);
        intent.putExtra("pt_secret_key", PaytabsConfig.Secret_key);
        intent.putExtra("pt_transaction_title", SaveSharedPrefrence.getUserFName(this));
        intent.putExtra("pt_amount", String.valueOf(SaveSharedPrefrence.getContestPrice(this)));
        intent.putExtra("pt_currency_code", "USD");
        intent.putExtra("pt_shared_prefs_name", "myapp_shared");
        intent.putExtra("pt_customer_email", SaveSharedPrefrence.getUserEmail(this));
        intent.putExtra("pt_customer_phone_number", SaveSharedPrefrence.getUserPhone(this));
        intent.putExtra("pt_order_id", SaveSharedPrefrence.getUserID(this));
        intent.putExtra("pt_product_name", "gift");
        intent.putExtra("pt_timeout_in_seconds", "300");

        //Billing Address
        intent.putExtra("pt_address_billing", SaveSharedPrefrence.getKeyAddressBilling(this));
        intent.putExtra("pt_city_billing", SaveSharedPrefrence.getKeyCityBilling(this));
        intent.putExtra("pt_state_billing", SaveSharedPrefrence.getKeyStateBilling(this));
        intent.putExtra("pt_country_billing", SaveSharedPrefrence.getKeyCountryIsoBilling(this));
        intent.putExtra("pt_postal_code_billing", SaveSharedPrefrence.getKeyPostalCodeBilling(this));

//Shipping Address
        intent.putExtra("pt_address_shipping", SaveSharedPrefrence.getKeyAddressBilling(this));
        intent.putExtra("pt_city_shipping", SaveSharedPrefrence.getKeyCityBilling(this));
        intent.putExtra("pt_state_shipping", SaveSharedPrefrence.getKeyStateBilling(this));
        intent.putExtra("pt_country_shipping", SaveSharedPrefrence.getKeyCountryIsoBilling(this));
        intent.putExtra("pt_postal_code_shipping", SaveSharedPrefrence.getKeyPostalCodeBilling(this));

        startActivityForResult(intent, PAYTAB_REQUEST_CODE);
    }

    //Paypal Method to start Paypal
    public void InitPaypal() {
        // The service is started with the shared configuration before PaymentActivity is launched.
        // The payment is a single USD sale for the stored contest price, wrapped in a BigDecimal.
        Intent intent = new Intent(this, PayPalService.class);
        intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, config);
        startService(intent);
        PayPalPayment payment = new PayPalPayment(new BigDecimal(SaveSharedPrefrence.getContestPrice(this)), "USD", "Onetimepayment", PayPalPayment.PAYMENT_INTENT_SALE);
        Intent paymentIntent = new Intent(this, PaymentActivity.class);
        paymentIntent.putExtra(PaymentActivity.EXTRA_PAYMENT, payment);
        startActivityForResult(paymentIntent, PAYPAL_REQUEST_CODE);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled; a cancelled or failed result for any request code is
        // ignored.
        if (requestCode == 200 && resultCode == RESULT_OK) {
            tabLayout.getTabAt(0).select();
        } else if (requestCode == 201 && resultCode == RESULT_OK) {
            if (data != null) {
                // The scanner's JSON text uses status "0" for success. For any other status the
                // server message is shown, or an empty toast when "message" is absent or null.
                String text = data.getStringExtra("data");
                try {
                    JSONObject jobj = new JSONObject(text);
                    if (jobj.getString("status").equals("0")) {
                        sendGiftDialog(jobj);
                    } else {
                        String msg = "";
                        if (!jobj.isNull("message")) {
                            msg = jobj.getString("message");
                        }
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // Malformed scan JSON is only logged; no dialog or toast appears.
                    e.printStackTrace();
                }
            }
        } else if (requestCode == 100 && resultCode == RESULT_OK) {
            // Rebuilds the pager so both tab fragments reload their lists.
            setupViewPager(viewPager);
        }

    }

    /**
     * Fills the send-gift dialog from the scan response's "data" object. If parsing fails part
     * way, the fields keep whatever values they held before and the dialog still opens.
     */
    public void sendGiftDialog(JSONObject jobj) {
        Dialog dialog = new Dialog(ContestListActivity.this);
        dialog.setContentView(R.layout.dialog_send_gift);
        TextView textContestName = dialog.findViewById(R.id.textContestName);
        TextView textGiftName = dialog.findViewById(R.id.textGiftName);
        ImageView imgGift = dialog.findViewById(R.id.imgGift);
        if (jobj != null) {
            try {
                JSONObject joData = jobj.getJSONObject("data");
                if (joData != null) {

                    // These two fields must be set here before the send button is pressed, since
                    // MarkGiftAsReceived reads them rather than taking arguments.
                    user_id = joData.getString("user_id");
                    contest_Id = joData.getString("contest_id");
                    textContestName.setText(joData.getString("c_name"));
                    textGiftName.setText(joData.getString("g_titile"));
                    // Picasso loads the gift image in the background; if loading fails, a tinted
                    // drawable built from the gift mipmap is shown instead.
                    Picasso.with(getApplicationContext()).load(joData.getString("g_image")).into(imgGift, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                            imgGift.invalidate();
                        }

                        @Override
                        public void onError() {
                            imgGift.setImageDrawable(Config.getIconDrawable(getApplicationContext(),
                                    R.mipmap.gift, -2));
                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Sending requires a connected mobile or Wi-Fi network. Without one a toast is shown, and
        // the dialog closes in both cases.
        dialog.findViewById(R.id.txt_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                // a type the device lacks (e.g. mobile on a Wi-Fi-only tablet) has no NetworkInfo
                NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if ((mobileInfo != null && mobileInfo.getState() == NetworkInfo.State.CONNECTED) ||
                        (wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.CONNECTED)) {
                    new MarkGiftAsReceived(ContestListActivity.this).execute();
                } else {
                    Toast.makeText(ContestListActivity.this, getString(R.string.internetconnection), Toast.LENGTH_LONG).show();
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Runs the mark-received request off the main thread. A modal progress dialog is shown while
     * it runs, and the server's status is reported as a toast.
     */
    class MarkGiftAsReceived extends AsyncTask<Void, Void, String> {
        Context context;
        ProgressDialog pDialog;

        MarkGiftAsReceived(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(ContestListActivity.this);
            pDialog.setMessage(getResources().getString(R.string.pdialog));
            // The progress dialog cannot be cancelled, so the user cannot act on the screen until
            // onPostExecute dismisses it.
            pDialog.setCancelable(false);
            pDialog.show();
        }

        /**
         * Marks the scanned contest gift as received
         */
        @Override
        protected String doInBackground(Void... args) {

            String url = Urlcollection.url;

            List<NameValuePair> params = new ArrayList<NameValuePair>();

            params.add(new BasicNameValuePair("action", "markGiftAsRecieved"));
            params.add(new BasicNameValuePair("lang", Urlcollection.lang));
            // user_id and contest_Id are read from the outer activity when this runs, so they hold
            // whatever the last sendGiftDialog call stored.
            params.add(new BasicNameValuePair("user_id", user_id));
            params.add(new BasicNameValuePair("contest_id", contest_Id));


            ServiceHandler sh = new ServiceHandler();

            // Return full string
            return sh.makeServiceCall(url, 2, params);
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // The progress dialog is dismissed before the result is checked. A null result
            // therefore just ends silently, with no message shown.
            pDialog.dismiss();
            if (result != null) {

                try {
                    JSONObject jobj = new JSONObject(result);

                    // Status "0", compared without regard to case, means the handover was
                    // recorded. Any other status shows the server message, or an empty toast when
                    // it is absent.
                    if (jobj.getString("status").equalsIgnoreCase("0")) {
                        Toast.makeText(ContestListActivity.this, getString(R.string.gift_handover_to_buyer), Toast.LENGTH_LONG).show();
                    } else {
                        String msg = "";
                        if (!jobj.isNull("message")) {
                            msg = jobj.getString("message");
                        }
                        Toast.makeText(ContestListActivity.this, msg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // An unparseable response is only logged, so the user sees no feedback after
                    // the progress dialog closes.
                    e.printStackTrace();
                }
            }
        }

    }
}
