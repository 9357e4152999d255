/*
 * Fills a BaseAdapter list with category rows built from maps, each showing a title and an image.
 * The language is read once from DBHelper when the adapter is built; getView then picks the
 * "c_title" or "c_ar_title" entry from it and has Picasso load the "c_images" URL into the row's
 * image.
 */
package com.alvalix.connect.Adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvalix.connect.MyApplication;
import com.alvalix.connect.R;
import com.alvalix.connect.dbhelper.DBHelper;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class InterestWithImageAdapter extends BaseAdapter{
    private Context c;
    ArrayList<HashMap<String, String>> cat_list;
    HashMap<String,String> map;
    String lang;
    DBHelper dbHelper;
    public  InterestWithImageAdapter(Context c, ArrayList<HashMap<String, String>> arraylist){
        this.c = c;
        cat_list = arraylist;
        this.dbHelper = DBHelper.getInstance(c);
        // Opens the shared DBHelper before getLang is called; because the language is read only
        // here, a change made later applies only to a new adapter.
        dbHelper.open();
        lang = dbHelper.getLang();
    }

    @Override
    public int getCount() {
        return cat_list.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.interest_image_adapter, parent, false);
        // The new map is at once replaced by the row's own map, so this field always holds the
        // most recently drawn row.
        map = new HashMap<>();
        map = cat_list.get(position);

        TextView txt_cat = (TextView) itemView.findViewById(R.id.tv);
        ImageView iv = (ImageView) itemView.findViewById(R.id.iv);
        // The typeface is loaded from assets anew on every getView call.
        Typeface typeface = Typeface.createFromAsset(c.getAssets(), "fonts/16023_futuran_0.ttf");
        txt_cat.setTypeface(typeface);
        MyApplication.getDefaultLanguage();
        // Only the exact string "english" selects c_title; any other value, such as "English",
        // shows c_ar_title, and a null lang throws here.
        if (lang.equals("english")) {
            txt_cat.setText(map.get("c_title"));
        } else {
            txt_cat.setText(map.get("c_ar_title"));
        }

        String img_url = map.get("c_images");
        // Picasso loads the image asynchronously and sets it on iv once it arrives.
        Picasso.with(c).load(img_url).into(iv);

        return itemView;
    }
}
