/*
 * Shows a list of HelpItem titles in a RecyclerView, one single_how_item row each. A tap on either
 * the title text or the row's main layout starts StaticPageActivity with the tapped HelpItem as
 * the "item" extra. The list starts empty, and addAll swaps in the caller's list, which
 * getItemCount and onBindViewHolder then read.
 */
package com.alvalix.connect.Adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvalix.connect.R;
import com.alvalix.connect.activities.StaticPageActivity;
import com.alvalix.connect.bean.HelpItem;

import java.util.ArrayList;

public class HowListAdapter extends RecyclerView.Adapter<HowListAdapter.MyViewHolder> {
    ArrayList<HelpItem> arrItem = new ArrayList<>();

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_how_item, parent, false);
        return new MyViewHolder(itemView);

    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Final so both anonymous listeners below capture this row's item; each rebind of a
        // recycled holder installs new listeners for its new item.
        final HelpItem item = arrItem.get(position);
        holder.tv.setText(item.getTitle());
        holder.tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(v.getContext(), StaticPageActivity.class);
                // Putting a HelpItem into an Intent requires it to be Serializable or Parcelable;
                // "item" is the key the started activity must read.
                i.putExtra("item", item);
                v.getContext().startActivity(i);
            }
        });
        // Same action as the text's listener, so a tap on the rest of the row opens the same page.
        holder.mLayoutMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(v.getContext(), StaticPageActivity.class);
                i.putExtra("item", item);
                v.getContext().startActivity(i);
            }
        });
    }

    /**
     * Keeps a reference to the caller's list rather than copying it, so later edits to that list
     * are seen at the next bind or count.
     */
    public void addAll(ArrayList<HelpItem> arrItem) {
        this.arrItem = arrItem;
    }

    @Override
    public int getItemCount() {
        return arrItem.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv;
         LinearLayout mLayoutMain;

        public MyViewHolder(View view) {
            super(view);
            tv = (TextView) view.findViewById(R.id.item_text);
            mLayoutMain = (LinearLayout) view.findViewById(R.id.layoutMain);

        }
    }
}
