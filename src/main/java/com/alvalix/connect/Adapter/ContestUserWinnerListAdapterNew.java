/*
 * Shows contest winners as RecyclerView rows that display only each map's selected number. All
 * other keys in the map are ignored.
 */
package com.alvalix.connect.Adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvalix.connect.R;
import com.alvalix.connect.Service.SaveSharedPrefrence;

import java.util.ArrayList;
import java.util.HashMap;

public class ContestUserWinnerListAdapterNew extends RecyclerView.Adapter<ContestUserWinnerListAdapterNew.MyViewHolder> {

    Activity c;
    SaveSharedPrefrence saveSharedPrefrence;
    HashMap<String, String> resultMap;
    private ArrayList<HashMap<String, String>> list;


    public ContestUserWinnerListAdapterNew(Activity c, ArrayList<HashMap<String, String>> list) {
        this.c = c;
        saveSharedPrefrence = new SaveSharedPrefrence();
        this.list = list;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_winner_user_new, parent, false);

        return new MyViewHolder(view);
    }


    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        resultMap = list.get(position);

        // The row's position is stored in its tag, but this adapter sets no click handlers that
        // read it.
        holder.itemView.setTag(position);

        // A missing key or an empty value hides the number. Both branches set the visibility
        // because holders are recycled.
        if (resultMap.containsKey("selected_number") && !TextUtils.isEmpty(resultMap.get("selected_number"))) {
            holder.txt_selected_number.setVisibility(View.VISIBLE);
            holder.txt_selected_number.setText(resultMap.get("selected_number"));
        } else {
            holder.txt_selected_number.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView txt_selected_number;

        public MyViewHolder(View itemView) {
            super(itemView);

            txt_selected_number = (TextView) itemView.findViewById(R.id.txt_selected_number);

        }
    }

}
