/*
 * Opens with the activity_plain layout inherited from PlainScreenActivity and adds nothing of its
 * own.
 */
package com.alvalix.connect.activities;

public class JobDetailNotificationActivity extends PlainScreenActivity {
}
