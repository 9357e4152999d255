/*
 * Collects a new coupon from the seller and posts it to the server. onCreate reads the stored
 * user, wires the submit button and starts GetCategories, which fills the category spinner from
 * two parallel lists of ids and names. Submitting requires a title and a number of validity days.
 * AddCoupon then builds every form field on the main thread in onPreExecute and sends them in
 * doInBackground. On status "0" it returns RESULT_OK and finishes.
 */
package com.alvalix.connect.activities.Seller;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.alvalix.connect.Adapter.SpinnerAdapter;
import com.alvalix.connect.R;
import com.alvalix.connect.Service.SaveSharedPrefrence;
import com.alvalix.connect.Service.ServiceHandler;
import com.alvalix.connect.Urlcollection;
import com.alvalix.connect.bean.LoginBean;
import com.alvalix.connect.dbhelper.DBHelper;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The seller's new-coupon form (started by MyCreatedCouponActivity for result 501). The coupon is
 * added unpaid; the seller pays its fee from the coupon list.
 */
public class SellerAddCoupon extends AppCompatActivity {
    EditText edtTitle, edtDescription, edtAmount, edtDiscount, edtLimit, edtValidityDays;
    CheckBox cbFixedPrice, cbBestOffer, cbSwapable;
    Spinner spCategory;
    /**
     * Parallel lists: index i of categoryIds is the id of the name at index i of categoryNames,
     * and the spinner position selects from both.
     */
    ArrayList<String> categoryIds = new ArrayList<>(), categoryNames = new ArrayList<>();
    /**
     * Read once in onCreate; its user_id is sent as c_seller_id.
     */
    LoginBean userdata;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seller_add_coupon);
        DBHelper db = DBHelper.getInstance(this);
        db.open();
        userdata = db.getUser();
        // The database is closed right after the single read, and only the copy in userdata is
        // used afterwards.
        db.close();
        edtTitle = findViewById(R.id.edt_title);
        edtDescription = findViewById(R.id.edt_description);
        edtAmount = findViewById(R.id.edt_amount);
        edtDiscount = findViewById(R.id.edt_discount);
        edtLimit = findViewById(R.id.edt_limit);
        edtValidityDays = findViewById(R.id.edt_validity_days);
        cbFixedPrice = findViewById(R.id.cb_fixed_price);
        cbBestOffer = findViewById(R.id.cb_best_offer);
        cbSwapable = findViewById(R.id.cb_swapable);
        spCategory = findViewById(R.id.sp_category);
        findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only title and validity days are checked, so a blank amount, discount, limit or
                // description is sent as an empty string.
                if (edtTitle.getText().toString().trim().isEmpty()) {
                    edtTitle.setError(getString(R.string.enter_coupon_title));
                } else if (edtValidityDays.getText().toString().trim().isEmpty()) {
                    edtValidityDays.setError(getString(R.string.enter_validity_days));
                } else {
                    new AddCoupon().execute();
                }
            }
        });
        // Categories load in the background; a submit before they arrive finds no spinner
        // selection and sends an empty category.
        new GetCategories().execute();
    }

    /**
     * Formats a millisecond time as yyyy-MM-dd HH:mm:ss with English digits, in UTC when utc is
     * true and in the device zone otherwise; e.g. 0 with utc true gives 1970-01-01 00:00:00. A new
     * formatter is built on each call.
     */
    private static String date(long time, boolean utc) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        if (utc) {
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
        return sdf.format(new Date(time));
    }

    class GetCategories extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("action", "getAllCategory"));
            return new ServiceHandler().makeServiceCall(Urlcollection.url, 2, nameValuePairs);
        }

        @Override
        protected void onPostExecute(String result) {
            // With no response the spinner stays empty, but the form can still be submitted.
            if (result == null) {
                return;
            }
            try {
                // A language preference of "arabic", in any letter case, selects c_ar_title, and
                // any other value selects c_title.
                boolean arabic = new SaveSharedPrefrence().getlang(SellerAddCoupon.this).equalsIgnoreCase("arabic");
                // A missing field throws before setAdapter is reached, so the spinner gets no
                // adapter even if some categories were collected.
                JSONArray data = new JSONObject(result).getJSONArray("data");
                for (int i = 0; i < data.length(); i++) {
                    categoryIds.add(data.getJSONObject(i).getString("c_id"));
                    categoryNames.add(data.getJSONObject(i).getString(arabic ? "c_ar_title" : "c_title"));
                }
                spCategory.setAdapter(new SpinnerAdapter(SellerAddCoupon.this, R.layout.view_spinner_item, categoryNames));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    class AddCoupon extends AsyncTask<Void, Void, String> {
        /**
         * Filled in onPreExecute on the main thread, where the views may be read, then only read
         * by doInBackground.
         */
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

        @Override
        protected void onPreExecute() {
            findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
            long now = System.currentTimeMillis();
            // Validity days become milliseconds in long arithmetic, e.g. 3 days gives now + 3 ×
            // 86,400,000 = now + 259,200,000.
            long end = now + Long.parseLong(edtValidityDays.getText().toString().trim()) * 24 * 60 * 60 * 1000;
            int category = spCategory.getSelectedItemPosition();
            nameValuePairs.add(new BasicNameValuePair("action", "addCoupon"));
            nameValuePairs.add(new BasicNameValuePair("c_seller_id", userdata.user_id));
            nameValuePairs.add(new BasicNameValuePair("c_title", edtTitle.getText().toString().trim()));
            nameValuePairs.add(new BasicNameValuePair("c_description", edtDescription.getText().toString().trim()));
            // Position -1 means nothing is selected and sends an empty category.
            nameValuePairs.add(new BasicNameValuePair("c_category", category < 0 ? "" : categoryIds.get(category)));
            nameValuePairs.add(new BasicNameValuePair("c_amount", edtAmount.getText().toString().trim()));
            nameValuePairs.add(new BasicNameValuePair("c_discount", edtDiscount.getText().toString().trim()));
            nameValuePairs.add(new BasicNameValuePair("c_limit", edtLimit.getText().toString().trim()));
            // c_validity holds the end time in the device zone, while c_start_time and c_end_time
            // hold now and the end in UTC; e.g. in UTC+3 an end of 12:00 UTC is sent as 15:00 in
            // c_validity.
            nameValuePairs.add(new BasicNameValuePair("c_validity", date(end, false)));
            nameValuePairs.add(new BasicNameValuePair("c_start_time", date(now, true)));
            nameValuePairs.add(new BasicNameValuePair("c_end_time", date(end, true)));
            nameValuePairs.add(new BasicNameValuePair("c_latitude", SaveSharedPrefrence.getUserLatitute(SellerAddCoupon.this)));
            nameValuePairs.add(new BasicNameValuePair("c_longitude", SaveSharedPrefrence.getUserLongitute(SellerAddCoupon.this)));
            // A new coupon starts with zero extra days.
            nameValuePairs.add(new BasicNameValuePair("c_extra_days", "0"));
            // Each checkbox is sent as "1" when checked and "0" otherwise.
            nameValuePairs.add(new BasicNameValuePair("fixed_price", cbFixedPrice.isChecked() ? "1" : "0"));
            nameValuePairs.add(new BasicNameValuePair("best_offer", cbBestOffer.isChecked() ? "1" : "0"));
            nameValuePairs.add(new BasicNameValuePair("swapable", cbSwapable.isChecked() ? "1" : "0"));
        }

        @Override
        protected String doInBackground(Void... params) {
            // Runs off the main thread and uses only the pairs prepared in onPreExecute.
            return new ServiceHandler().makeServiceCall(Urlcollection.url, 2, nameValuePairs);
        }

        @Override
        protected void onPostExecute(String result) {
            findViewById(R.id.progress_bar).setVisibility(View.GONE);
            // A null result is reported as an unreachable server, and the form stays open with its
            // input.
            if (result == null) {
                Toast.makeText(SellerAddCoupon.this, getString(R.string.server_not_reachable), Toast.LENGTH_LONG).show();
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(result);
                Toast.makeText(SellerAddCoupon.this, jsonObject.optString("message"), Toast.LENGTH_LONG).show();
                if (jsonObject.getString("status").equals("0")) {
                    // RESULT_OK tells the caller a coupon was added, while any other status only
                    // toasts the server's message.
                    setResult(RESULT_OK);
                    finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
