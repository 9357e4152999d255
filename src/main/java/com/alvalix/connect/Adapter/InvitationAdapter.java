/*
 * Shows invitation entries in a RecyclerView, each a map whose "username" and "phone_number"
 * values fill two TextViews of an adapter_invitation row. The adapter keeps the caller's list
 * itself, so rows reflect that list's contents whenever they are counted or bound.
 */
package com.alvalix.connect.Adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvalix.connect.R;
import com.alvalix.connect.Service.SaveSharedPrefrence;

import java.util.ArrayList;
import java.util.HashMap;

public class InvitationAdapter extends RecyclerView.Adapter<InvitationAdapter.MyViewHolder> {

    private ArrayList<HashMap<String, String>> list;
    Activity c;
    HashMap<String, String> resultMap;
    SaveSharedPrefrence saveSharedPrefrence;

    /**
     * Looks up both TextViews once per inflated row so binding only sets text.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView txt_user_name, txt_phone_number;

        public MyViewHolder(View view) {
            super(view);
            this.txt_user_name = (TextView) view.findViewById(R.id.txt_user_name);
            this.txt_phone_number = (TextView) view.findViewById(R.id.txt_phone_number);

        }
    }

    public InvitationAdapter(Activity c, ArrayList<HashMap<String, String>> list) {
        this.c = c;
        saveSharedPrefrence = new SaveSharedPrefrence();
        // Stored by reference, not copied; the list must be non-null, since getItemCount calls
        // size on it.
        this.list = list;
    }

    @Override
    public InvitationAdapter.MyViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_invitation, parent, false);

        return new InvitationAdapter.MyViewHolder(itemView);
    }


    @Override
    public void onBindViewHolder(final InvitationAdapter.MyViewHolder holder, int pos) {

        // The field is overwritten on every bind, so afterwards it holds the map of whichever row
        // was bound last, not of any particular holder.
        resultMap = list.get(pos);
        holder.txt_user_name.setText(resultMap.get("username"));
        holder.txt_phone_number.setText(resultMap.get("phone_number"));
    }


    @Override
    public int getItemCount() {

        // The row count is the list's current size, read on each call.
        return list.size();
    }

}
