/*
 * Displays one help topic, received as a serialized HelpItem under the "item" extra, as a title
 * and a body text under a fixed help heading, and closes when the action bar's up arrow is tapped.
 */
package com.alvalix.connect.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.TextView;

import com.alvalix.connect.R;
import com.alvalix.connect.bean.HelpItem;

/**
 * Shows the help topic given as the "item" extra (HowListAdapter).
 */
public class StaticPageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_static_page);
        setTitle(R.string.help_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // There is no null check, so the starter must put a HelpItem under "item" or the getTitle
        // call below throws.
        HelpItem item = (HelpItem) getIntent().getSerializableExtra("item");
        ((TextView) findViewById(R.id.txt_title)).setText(item.getTitle());
        ((TextView) findViewById(R.id.txt_description)).setText(item.getDescription());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home id is the up arrow enabled in onCreate, and finish simply returns to whichever
        // screen started this one.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
