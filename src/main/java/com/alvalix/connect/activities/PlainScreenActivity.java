package com.alvalix.connect.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.alvalix.connect.R;

/**
 * A screen the app opens whose content the code does not show: it opens plain, titled by its label.
 */
public class PlainScreenActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plain);
    }
}
