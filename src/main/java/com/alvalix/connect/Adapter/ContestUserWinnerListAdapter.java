/*
 * Shows contest winners as RecyclerView rows, each built from a string map. A row shows whether
 * the gift was received, an optional selected number, the name, an optional phone number and an
 * avatar. Avatars follow the same three cases as the contest user list. A real image URL is loaded
 * with Picasso and opens full screen when tapped. A null, empty or "no_img.png" URL gets a
 * placeholder icon, with its pending load cancelled and its click handler removed. resultMap is a
 * scratch field that each bind overwrites.
 */
package com.alvalix.connect.Adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvalix.connect.R;
import com.alvalix.connect.Service.Config;
import com.alvalix.connect.Service.SaveSharedPrefrence;
import com.alvalix.connect.activities.FullImageActivity;
import com.facebook.FacebookSdk;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class ContestUserWinnerListAdapter extends RecyclerView.Adapter<ContestUserWinnerListAdapter.MyViewHolder> {

    Activity c;
    SaveSharedPrefrence saveSharedPrefrence;
    HashMap<String, String> resultMap;
    private ArrayList<HashMap<String, String>> list;


    public ContestUserWinnerListAdapter(Activity c, ArrayList<HashMap<String, String>> list) {
        this.c = c;
        saveSharedPrefrence = new SaveSharedPrefrence();
        this.list = list;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_winner_user, parent, false);

        return new MyViewHolder(view);
    }


    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        resultMap = list.get(position);

        // The position is stored in the tags so the avatar handler can find the map again when it
        // is tapped.
        holder.itemView.setTag(position);
        holder.img_contest.setTag(position);

        // Only "1" (ignoring case) counts as received. Any other value shows the not-received
        // text. The line is made visible in both branches, so it is always shown.
        if (resultMap.get("gift_recieved_by_user").equalsIgnoreCase("1")) {
            holder.txt_valid_up_to.setVisibility(View.VISIBLE);
            holder.txt_valid_up_to.setText("Gift Recevied");
        } else {
            holder.txt_valid_up_to.setVisibility(View.VISIBLE);
            holder.txt_valid_up_to.setText("Gift Not Recevied");
        }

        // The row is shown only when the key is present and its value is not empty. Otherwise the
        // view is hidden so a recycled holder does not show an older number.
        if (resultMap.containsKey("selected_number") && !TextUtils.isEmpty(resultMap.get("selected_number"))) {
            holder.txt_selected_number.setVisibility(View.VISIBLE);
            holder.txt_selected_number.setText(resultMap.get("selected_number"));
        } else {
            holder.txt_selected_number.setVisibility(View.GONE);
        }


        // The name has no invite count suffix here, unlike the contest user list.
        holder.txt_contest_title.setText(resultMap.get("u_first_name") + " " + resultMap.get("u_last_name"));

        // The phone number goes into the description view and is hidden when it is missing or
        // empty.
        if (!TextUtils.isEmpty(resultMap.get("u_phone")) && resultMap.get("u_phone") != null) {
            holder.txt_contest_desc.setVisibility(View.VISIBLE);
            holder.txt_contest_desc.setText(resultMap.get("u_phone"));
        } else {
            holder.txt_contest_desc.setVisibility(View.GONE);
        }

        // A null or empty URL, or one containing "no_img.png", gets the placeholder. Any other URL
        // is loaded and can be tapped.
        if (resultMap.get("u_img") != null && !resultMap.get("u_img").equalsIgnoreCase("")) {

            if (!resultMap.get("u_img").contains("no_img.png")) {
                Picasso.with(c).load(resultMap.get("u_img")).into(holder.img_contest);

                holder.img_contest.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = (int) v.getTag();
                        HashMap<String, String> resultMap = list.get(position);

                        Intent intent = new Intent(c, FullImageActivity.class);
                        intent.putExtra("Image", resultMap.get("u_img"));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        c.startActivity(intent);
                    }
                });

            } else {
                // Cancelling the pending request stops an earlier row's image from arriving later
                // and replacing the placeholder on this recycled view.
                Picasso.with(c).cancelRequest(holder.img_contest);
                holder.img_contest.setOnClickListener(null);
                holder.img_contest.setImageDrawable(Config.getIconDrawable(FacebookSdk.getApplicationContext(), R.mipmap.damyuser, Config.COLOR_NO_TINT));
            }
        } else {
            Picasso.with(c).cancelRequest(holder.img_contest);
            holder.img_contest.setOnClickListener(null);
            holder.img_contest.setImageDrawable(Config.getIconDrawable(FacebookSdk.getApplicationContext(), R.mipmap.damyuser, Config.COLOR_NO_TINT));
        }


    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Keeps the row's views, which are looked up once when the holder is created.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {


        TextView txt_contest_title;
        TextView txt_contest_desc, txt_valid_up_to, txt_selected_number;
        ImageView img_contest;

        public MyViewHolder(View itemView) {
            super(itemView);

            txt_contest_title = (TextView) itemView.findViewById(R.id.txt_contest_title);
            txt_contest_desc = (TextView) itemView.findViewById(R.id.txt_contest_desc);
            img_contest = (ImageView) itemView.findViewById(R.id.img_contest);
            txt_valid_up_to = (TextView) itemView.findViewById(R.id.txt_valid_up_to);
            txt_selected_number = (TextView) itemView.findViewById(R.id.txt_selected_number);

        }
    }

}
