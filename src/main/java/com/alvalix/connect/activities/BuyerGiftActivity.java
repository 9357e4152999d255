package com.alvalix.connect.activities;

public class BuyerGiftActivity extends PlainScreenActivity {
}
