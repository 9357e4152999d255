/*
 * Displays the image at the URL in extra "Image", loaded by Picasso into the img_full view.
 */
package com.alvalix.connect.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.alvalix.connect.R;
import com.squareup.picasso.Picasso;

/**
 * Shows one image (extra "Image", a URL) on the whole screen.
 */
public class FullImageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_image);
        Picasso.with(this).load(getIntent().getStringExtra("Image")).into((ImageView) findViewById(R.id.img_full));
    }
}
