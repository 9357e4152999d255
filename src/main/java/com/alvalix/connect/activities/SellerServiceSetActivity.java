/*
 * Declares a screen that adds no code of its own to PlainScreenActivity.
 */
package com.alvalix.connect.activities;

public class SellerServiceSetActivity extends PlainScreenActivity {
}
