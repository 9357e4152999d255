package com.alvalix.connect.activities;

public class BuyerCouponActivity extends PlainScreenActivity {
}
