/*
 * Shows the buyer's contest list by placing a ContestFragment over the content area, under the
 * contest title.
 */
package com.alvalix.connect.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.alvalix.connect.R;
import com.alvalix.connect.fragement.ContestFragment;

/**
 * The buyer's contests: hosts ContestFragment (contests near the user).
 */
public class ContestListBuyerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.contest);
        // This runs only on a fresh start. After recreation the fragment manager restores the
        // existing fragment, so adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ContestFragment()).commit();
        }
    }
}
