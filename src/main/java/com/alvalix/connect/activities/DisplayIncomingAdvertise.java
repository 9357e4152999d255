package com.alvalix.connect.activities;

public class DisplayIncomingAdvertise extends PlainScreenActivity {
}
