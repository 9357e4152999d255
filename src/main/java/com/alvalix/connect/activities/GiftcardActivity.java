/*
 * Adds nothing: every behaviour is inherited from PlainScreenActivity.
 */
package com.alvalix.connect.activities;

public class GiftcardActivity extends PlainScreenActivity {
}
