/*
 * Fills a spinner with category rows held as string maps. The closed spinner and its drop-down
 * share one row method, which differs only in the platform layout it inflates. The language is
 * read once, when the adapter is made, so a later language switch needs a new adapter.
 */
package com.alvalix.connect.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alvalix.connect.Service.SaveSharedPrefrence;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Category spinner rows (maps with c_id, c_title, c_ar_title), titled in the app's language.
 */
public class BookCateListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<HashMap<String, String>> list;
    private boolean arabic;

    public BookCateListAdapter(Context context, ArrayList<HashMap<String, String>> list) {
        this.context = context;
        this.list = list;
        // Any language other than "arabic", matched without regard to case, shows c_title.
        arabic = new SaveSharedPrefrence().getlang(context).equalsIgnoreCase("arabic");
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        return row(position, view, parent, android.R.layout.simple_spinner_item);
    }

    @Override
    public View getDropDownView(int position, View view, ViewGroup parent) {
        return row(position, view, parent, android.R.layout.simple_spinner_dropdown_item);
    }

    /**
     * Reuses the recycled view when one is passed. Both platform layouts carry a text1 TextView,
     * and that is the only field set.
     */
    private View row(int position, View view, ViewGroup parent, int layout) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(layout, parent, false);
        }
        HashMap<String, String> map = list.get(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(map.get(arabic ? "c_ar_title" : "c_title"));
        return view;
    }
}
