/*
 * Fills a plain list view with country names taken from the "country" key of each map in the list
 * it is given. Each call to getView inflates a row, sets its text and applies a font loaded from
 * the app's assets.
 */
package com.alvalix.connect.Adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alvalix.connect.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Adapter for the country list
 */
public class CountryListAdapter extends BaseAdapter {

    Context c;
    ArrayList<HashMap<String, String>> cityList;
    HashMap<String, String> resultp;
    LayoutInflater inflater;

    public CountryListAdapter(Context context, ArrayList<HashMap<String, String>> cityList) {

        this.c = context;
        this.cityList = cityList;
    }

    @Override
    public int getCount() {

        return cityList.size();
    }

    /**
     * Always returns null, so callers must read the selected row from the list they passed in,
     * using the position.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    /**
     * Every row reports id 0, so ids cannot tell rows apart.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        // The inflater is fetched from the context on every call and stored in the field.
        inflater = (LayoutInflater) c
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View itemView = inflater.inflate(R.layout.layout_country, parent,
                false);

        // The new empty map is replaced at once by the list's own map for this position.
        resultp = new HashMap<String, String>();
        resultp = cityList.get(position);

        TextView tvCountry = (TextView) itemView.findViewById(R.id.tv);
        tvCountry.setText(resultp.get("country"));
        // The font is created from the asset file again for every row. Display depends on that
        // file being present under fonts/ in the assets.
        tvCountry.setTypeface(Typeface.createFromAsset(c.getAssets(),"fonts/16023_futuran_0.ttf"));


        return itemView;
    }


}
