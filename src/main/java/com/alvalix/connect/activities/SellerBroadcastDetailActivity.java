package com.alvalix.connect.activities;

public class SellerBroadcastDetailActivity extends PlainScreenActivity {
}
