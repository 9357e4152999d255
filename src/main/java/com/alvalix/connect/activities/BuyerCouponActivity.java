/*
 * Shows the buyer's coupons in tabs backed by a ViewPager. The "from" extra decides whether the
 * visitor is a guest, and that one flag sets both the number of tabs and the adapter's page count
 * so the two stay in step. The last two listeners link the tabs and pages in both directions.
 */
package com.alvalix.connect.activities;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.alvalix.connect.R;
import com.alvalix.connect.fragement.AllCouponFragment;
import com.alvalix.connect.fragement.PurchasedCouponFragment;

/**
 * The buyer's coupons: every coupon near the buyer, and the ones bought. A guest (extra
 * from="guest") gets the first tab only.
 */
public class BuyerCouponActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buyer_coupon);
        final boolean guest = "guest".equals(getIntent().getStringExtra("from"));
        final ViewPager viewPager = findViewById(R.id.viewpager_coupon);
        TabLayout tabLayout = findViewById(R.id.tabs_coupon);
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.all_coupons)));
        if (!guest) {
            tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.purchased_coupons)));
        }
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        viewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Page 0 is every nearby coupon and any other position is the purchased list.
                // Position 1 exists only when the count is 2, that is, for a non-guest.
                return position == 0 ? new AllCouponFragment() : new PurchasedCouponFragment();
            }

            @Override
            public int getCount() {
                // This must match the number of tabs added above, or a tab would point to a page
                // that does not exist.
                return guest ? 1 : 2;
            }
        });
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
    }
}
