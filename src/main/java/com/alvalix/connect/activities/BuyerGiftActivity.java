/*
 * Shows the buyer's gift-card layout; the only wiring here is the back icon, which closes the
 * screen.
 */
package com.alvalix.connect.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.alvalix.connect.R;

/**
 * The buyer's gift cards (PurchaseGiftFragment, placed by the layout).
 */
public class BuyerGiftActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buyer_gift);
        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
