package com.alvalix.connect.Adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvalix.connect.R;
import com.alvalix.connect.Service.Config;
import com.alvalix.connect.activities.WishDetailActivity;
import com.alvalix.connect.bean.AdsSliderItem;
import com.facebook.FacebookSdk;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AdsSliderAdapter extends PagerAdapter {

    Context mContext;
    LayoutInflater mLayoutInflater;
    HashMap<String, String> map;
    List<AdsSliderItem> cat_list;

    public AdsSliderAdapter(Context context, ArrayList<AdsSliderItem> categoriesList) {

        this.mContext = context;
        // The caller's list is kept by reference, so getCount and the pages follow whatever that
        // list holds.
        this.cat_list = categoriesList;

    }
    // getCount() returns the number of views to be displayed in this sliding panel
    // in this case, the number of items in our ArrayList
    @Override
    public int getCount() {
        return cat_list.size();
    }

    // isViewFromObject() verifies whether the view is associated with the object
    // in this case we are using a view by inflating an layout.xml file
    // so we can return the view itself in this case
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        mLayoutInflater = (LayoutInflater)mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);

        // inflate the "ads_slider_item.xml" file as a view using the mLayoutInflater
        final View itemView = mLayoutInflater.inflate(R.layout.ads_slider_item, container, false);

        // get the id's of views from the adapter's
        final ImageView imgAds = (ImageView)itemView.findViewById(R.id.img_ads);
        RelativeLayout layAdsTitle = (RelativeLayout) itemView.findViewById(R.id.layout_ads_title);
        TextView textSpo = (TextView) itemView.findViewById(R.id.textViewSpo);
        TextView txtTitle = (TextView)itemView.findViewById(R.id.txt_title);
        // SLIDER items show only the image, with the title bar and sponsored label hidden. Every
        // page is freshly inflated, so other types never need these views reset to visible.
        if (cat_list.get(position).getType() == AdsSliderItem.SLIDER) {
            layAdsTitle.setVisibility(View.GONE);
            textSpo.setVisibility(View.GONE);
        }
        // Any exception while loading the image or setting the title is only printed. The page is
        // still added and returned below.
        try {
            // A null or empty URL skips Picasso and shows the no_image placeholder directly.
            if (cat_list.get(position).getImg_url() != null && !TextUtils.isEmpty(cat_list.get(position).getImg_url())) {
                Picasso.with(mContext).load(cat_list.get(position).getImg_url()).into(imgAds, new Callback() {
                    @Override
                    public void onSuccess() {
                        imgAds.invalidate();
                    }

                    @Override
                    public void onError() {
                        // A failed load falls back to the same placeholder as a missing URL.
                        imgAds.setImageDrawable(Config.getIconDrawable(FacebookSdk.getApplicationContext(), R.drawable.no_image,Config.COLOR_NO_TINT));
                    }
                });
            } else {
                imgAds.setImageDrawable(Config.getIconDrawable(FacebookSdk.getApplicationContext(), R.drawable.no_image,Config.COLOR_NO_TINT));
            }
            txtTitle.setText(cat_list.get(position).getTitle());

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only non-SLIDER items respond to a click. They open WishDetailActivity with the item's
        // id, title and contact as the "advertiseId", "title" and "contact" extras.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cat_list.get(position).getType() != AdsSliderItem.SLIDER) {
                    Intent intent = new Intent(mContext,WishDetailActivity.class);
                    intent.putExtra("advertiseId",cat_list.get(position).getId());
                    intent.putExtra("title",cat_list.get(position).getTitle());
                    intent.putExtra("contact",cat_list.get(position).getContact());
                    mContext.startActivity(intent);
                }
            }
        });


        // add the view to the ViewPager
        container.addView(itemView);

        // return the view
        return itemView;
    }
    // destroyItem() removes the view from ViewPager
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the view that instantiateItem returned, so it can be cast and removed
        // directly.
        container.removeView((View) object);
    }

}
