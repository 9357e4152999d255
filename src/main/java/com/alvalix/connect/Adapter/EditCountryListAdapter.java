/*
 * Supplies an adapter-backed list with one text row per map in the list it was given. Each row
 * shows the map's "country" value in a fixed dark grey, using a font loaded from the app's assets.
 */
package com.alvalix.connect.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alvalix.connect.R;

import java.util.ArrayList;
import java.util.HashMap;

public class EditCountryListAdapter extends BaseAdapter {

	ArrayList<HashMap<String, String>> cityList; //your data model
    HashMap<String, String> resultp;
    Context c;
    LayoutInflater inflater;
	/**
	 * The list is kept by reference, so getCount always reflects the list's current size.
	 */
	public EditCountryListAdapter(Context context,
	                ArrayList<HashMap<String, String>> cityList)
	{
		this.c=context;
		this.cityList= cityList;
	}

	@Override
	public int getCount(){ 
		return cityList.size();
	}

	/**
	 * No item or id is exposed here, so callers have to read the chosen entry from the list they
	 * passed in, by position.
	 */
	@Override
	public Object getItem(int position){ 
		return null;
	}

	@Override
	public long getItemId(int position){
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		// A new row is inflated on every call without using convertView, and the font file is
		// loaded again for each row.
		inflater = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	        View itemView = inflater.inflate(R.layout.custom_splga, parent, false);

	        resultp = new HashMap<String, String>();
			 resultp = cityList.get(position);

	        TextView tvCountry = (TextView) itemView.findViewById(R.id.tv);
			tvCountry.setTextColor(Color.parseColor("#333333"));
			tvCountry.setTypeface(Typeface.createFromAsset(c.getAssets(), "fonts/16023_futuran_0.ttf"));
			tvCountry.setText(resultp.get("country"));

	        return itemView;

	}
}
