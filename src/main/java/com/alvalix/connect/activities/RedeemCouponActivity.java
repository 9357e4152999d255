/*
 * Lets a seller redeem a coupon code against the server; the code can be typed or filled in by the
 * scan button. The redeem button requires a non-blank code. RedeemCoupon then posts action
 * "redeemCoupon" with the code and the seller's id, and shows a progress bar while it runs. The
 * server's message is toasted, and only status "0" sets result code 401 and closes the screen, so
 * a rejected code leaves the form open for another try.
 */
package com.alvalix.connect.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.alvalix.connect.R;
import com.alvalix.connect.Service.SaveSharedPrefrence;
import com.alvalix.connect.Service.ServiceHandler;
import com.alvalix.connect.Urlcollection;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import camera.CameraStandIn;

/**
 * The seller redeems a buyer's coupon by its code, typed or scanned from the buyer's QR code.
 * A redeemed coupon answers result code 401 (what GiftDetailActivity waits for).
 */
public class RedeemCouponActivity extends AppCompatActivity {
    EditText edtCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redeem_coupon);
        edtCode = findViewById(R.id.edt_code);
        findViewById(R.id.btn_scan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null scan result means no code was found, and the field keeps its current
                // text.
                String code = CameraStandIn.scan();
                if (code == null) {
                    Toast.makeText(RedeemCouponActivity.this, getString(R.string.no_qr_code_found), Toast.LENGTH_LONG).show();
                } else {
                    edtCode.setText(code);
                }
            }
        });
        findViewById(R.id.btn_redeem).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Input made only of whitespace counts as empty, and the trimmed code is what gets
                // sent.
                if (edtCode.getText().toString().trim().isEmpty()) {
                    edtCode.setError(getString(R.string.enter_coupon_code));
                } else {
                    new RedeemCoupon(edtCode.getText().toString().trim()).execute();
                }
            }
        });
    }

    class RedeemCoupon extends AsyncTask<Void, Void, String> {
        String code;

        /**
         * Takes the code at click time, so later edits to the field do not change a running
         * request.
         */
        RedeemCoupon(String code) {
            this.code = code;
        }

        @Override
        protected void onPreExecute() {
            // Shown before the request, and hidden again in onPostExecute on every outcome.
            findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Void... params) {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("action", "redeemCoupon"));
            nameValuePairs.add(new BasicNameValuePair("code", code));
            nameValuePairs.add(new BasicNameValuePair("seller_id", SaveSharedPrefrence.getUserID(RedeemCouponActivity.this)));
            return new ServiceHandler().makeServiceCall(Urlcollection.url, 2, nameValuePairs);
        }

        @Override
        protected void onPostExecute(String result) {
            findViewById(R.id.progress_bar).setVisibility(View.GONE);
            if (result == null) {
                // A null result is reported as an unreachable server, and the screen stays open.
                Toast.makeText(RedeemCouponActivity.this, getString(R.string.server_not_reachable), Toast.LENGTH_LONG).show();
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(result);
                // optString gives empty toast text when the reply has no message field.
                Toast.makeText(RedeemCouponActivity.this, jsonObject.optString("message"), Toast.LENGTH_LONG).show();
                if (jsonObject.getString("status").equals("0")) {
                    // The caller checks for result code 401, not RESULT_OK.
                    setResult(401);
                    finish();
                }
            } catch (JSONException e) {
                // Malformed JSON, or a reply without a status, is only logged, and the screen
                // stays open.
                e.printStackTrace();
            }
        }
    }
}
