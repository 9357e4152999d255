/*
 * Activity that inflates the activity_base layout when created and keeps its FrameLayout with id
 * wrapper in a package-visible field, which holds a value only after onCreate has run.
 */
package com.alvalix.connect.activities.Seller;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.FrameLayout;

import com.alvalix.connect.R;

public class Base extends AppCompatActivity {
    FrameLayout wrapper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        wrapper=(FrameLayout)findViewById(R.id.wrapper);


    }


}
