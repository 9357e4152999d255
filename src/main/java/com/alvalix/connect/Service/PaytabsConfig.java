package com.alvalix.connect.Service;

// Merchant settings handed to PayTabs/StripePayment. Placeholders: no real account.
public class PaytabsConfig {
    public static String email = "merchant@example.com";
    public static String Secret_key = "";
}
