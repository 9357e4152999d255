/*
 * A pager over a list of image URLs. Each page is an ImageView created on demand and filled by
 * Picasso. The pager opens at the page in extra "position", or 0 when that extra is absent. The
 * back arrow closes the screen.
 */
package com.alvalix.connect.activities;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvalix.connect.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Pages through the images it is given (extra "images"), starting at extra "position", under the
 * header text of extra "title".
 */
public class ImageSlideActivtiy extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_slide);
        ((TextView) findViewById(R.id.tvTitle)).setText(getIntent().getStringExtra("title"));
        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        final ArrayList<String> images = getIntent().getStringArrayListExtra("images");
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Pages are built in code, one new ImageView each. FIT_CENTER shows the whole
                // image without cropping.
                ImageView image = new ImageView(ImageSlideActivtiy.this);
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                Picasso.with(ImageSlideActivtiy.this).load(images.get(position)).into(image);
                container.addView(image);
                // The view itself is the page's key, which is why isViewFromObject compares by
                // identity.
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Pages the pager discards are removed from the container, so discarded views do
                // not pile up.
                container.removeView((View) object);
            }
        });
        // This is called after setAdapter, so the pager already has pages to move to.
        pager.setCurrentItem(getIntent().getIntExtra("position", 0));
    }
}
