/*
 * A screen that adds nothing to PlainScreenActivity.
 */
package com.alvalix.connect.activities;

public class BookNowActivity extends PlainScreenActivity {
}
