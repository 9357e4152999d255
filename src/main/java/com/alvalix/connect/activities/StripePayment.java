package com.alvalix.connect.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alvalix.connect.R;

import billing.BillingStandIn;

/**
 * Card payment: shows the amount (extra pt_amount) and charges it when the user taps pay.
 * Returns RESULT_OK with the charge id in extra "id", or RESULT_CANCELED when the charge is refused.
 */
public class StripePayment extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stripe_payment);
        final String amount = getIntent().getStringExtra("pt_amount");
        final String email = getIntent().getStringExtra("pt_merchant_email");
        ((TextView) findViewById(R.id.txtAmount)).setText(getString(R.string.amount) + ": " + amount);
        Button btnPay = (Button) findViewById(R.id.btnPay);
        btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String id = BillingStandIn.charge(amount, email);
                if (id == null) {
                    Toast.makeText(StripePayment.this, getString(R.string.payment_not_approved), Toast.LENGTH_LONG).show();
                    setResult(RESULT_CANCELED);
                } else {
                    setResult(RESULT_OK, new Intent().putExtra("id", id));
                }
                finish();
            }
        });
    }
}
