package com.alvalix.connect.activities;

public class ContestDetailUserActivity extends PlainScreenActivity {
}
