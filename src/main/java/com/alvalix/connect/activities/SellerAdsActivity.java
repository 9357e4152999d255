/*
 * Adds nothing to PlainScreenActivity, so it opens with that plain layout.
 */
package com.alvalix.connect.activities;

public class SellerAdsActivity extends PlainScreenActivity {
}
