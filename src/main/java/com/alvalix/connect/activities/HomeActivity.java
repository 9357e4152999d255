package com.alvalix.connect.activities;

public class HomeActivity extends PlainScreenActivity {
}
