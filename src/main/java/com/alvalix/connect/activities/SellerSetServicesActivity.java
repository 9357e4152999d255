package com.alvalix.connect.activities;

public class SellerSetServicesActivity extends PlainScreenActivity {
}
