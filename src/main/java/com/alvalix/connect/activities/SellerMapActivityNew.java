package com.alvalix.connect.activities;

public class SellerMapActivityNew extends PlainScreenActivity {
}
