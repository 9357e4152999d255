package com.alvalix.connect.activities;

public class SellerSetServicesActivity extends PlainScreenActivity {
    // The category the seller last ticked in RBAdapterNew.
    public static String s_category_id;
}
