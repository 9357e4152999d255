package com.alvalix.connect.activities;

public class FullImageActivity extends PlainScreenActivity {
}
