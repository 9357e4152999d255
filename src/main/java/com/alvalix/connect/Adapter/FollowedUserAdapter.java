/*
 * Shows a RecyclerView list of followed users, each given as a map of string fields, with name,
 * email and profile picture; the follow button is always hidden. On each bind, the row position is
 * stored as a tag on the row, the picture and the layout. Click handlers read that tag when tapped
 * to find the user's map. Tapping a real picture opens it full screen, and tapping the row opens
 * the user's detail screen with the id, name, picture and a buyer or seller marker.
 */
package com.alvalix.connect.Adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvalix.connect.R;
import com.alvalix.connect.Service.Config;
import com.alvalix.connect.Service.SaveSharedPrefrence;
import com.alvalix.connect.activities.FullImageActivity;
import com.alvalix.connect.activities.ServiceItemDetailActivity;
import com.facebook.FacebookSdk;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class FollowedUserAdapter extends RecyclerView.Adapter<FollowedUserAdapter.MyViewHolder> {


    /**
     * Activity used both to load pictures and to start the next screens.
     */
    Activity c;
    HashMap<String, String> resultMap;
    SaveSharedPrefrence saveSharedPrefrence;


    private ArrayList<HashMap<String, String>> list;

    /**
     * The list is held by reference, not copied, so callers must notify the adapter after changing
     * it.
     */
    public FollowedUserAdapter(Activity c, ArrayList<HashMap<String, String>> list) {
        this.c = c;
        saveSharedPrefrence = new SaveSharedPrefrence();
        this.list = list;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_followed_following_user, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // resultMap is a shared field that holds only the map of the row bound last, so the click
        // handlers look their map up again through the tag.
        resultMap = list.get(position);

        holder.itemView.setTag(position);
        holder.img_user.setTag(position);
        holder.layout.setTag(position);

        holder.btn_follow.setVisibility(View.GONE);
        holder.txt_user_name.setText(resultMap.get("u_first_name") + " " + resultMap.get("u_last_name"));
        holder.txt_email.setText(resultMap.get("u_email"));
        // A missing, empty or "no_img.png" picture gets the placeholder. Its listener is removed
        // and the view is made not clickable, so a recycled row does not keep the previous user's
        // full-image tap.
        if (resultMap.get("u_img") != null && !resultMap.get("u_img").equalsIgnoreCase("")) {
            if (!resultMap.get("u_img").contains("no_img.png")) {
                Picasso.with(c)
                        .load(resultMap.get("u_img"))
                        .into(holder.img_user);

                holder.img_user.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tag set at bind time gives the position, and the map is then read
                        // from the list as it stands at tap time.
                        int p = (int) v.getTag();
                        HashMap<String, String> map = list.get(p);
                        Intent cropIntent = new Intent(c, FullImageActivity.class);
                        cropIntent.putExtra("Image", map.get("u_img"));
                        cropIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        c.startActivity(cropIntent);
                    }
                });
            } else {
                holder.img_user.setImageDrawable(Config.getIconDrawable(FacebookSdk.getApplicationContext(), R.mipmap.damyuser, Config.COLOR_NO_TINT));
                holder.img_user.setOnClickListener(null);
                holder.img_user.setClickable(false);
            }
        } else {
            holder.img_user.setImageDrawable(Config.getIconDrawable(FacebookSdk.getApplicationContext(), R.mipmap.damyuser, Config.COLOR_NO_TINT));
            holder.img_user.setOnClickListener(null);
            holder.img_user.setClickable(false);
        }

        // A new listener is attached on every bind; it also reads the position from the layout's
        // tag.
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (int) v.getTag();
                HashMap<String, String> map = list.get(position);
                Intent in = new Intent(c, ServiceItemDetailActivity.class);
                // u_type "2" marks the user as Buyer and "1" as Seller; any other value sends no
                // From extra.
                if (map.get("u_type").equals("2")){
                    in.putExtra("From","Buyer");
                }
                else if (map.get("u_type").equals("1")){
                    in.putExtra("From","Seller");
                }
                // Every screen opened from here carries FollowUp "Followed". sp_id is the user's
                // u_id, and sp_name joins first and last name with one space.
                in.putExtra("FollowUp","Followed");
                in.putExtra("sp_id",map.get("u_id"));
                in.putExtra("sp_name",map.get("u_first_name")+" "+map.get("u_last_name"));
                in.putExtra("Image",map.get("u_img"));
                in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                c.startActivity(in);
            }
        });

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Holds the views of one row; btn_follow is looked up here but hidden on every bind.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView img_user;
        TextView txt_user_name, txt_email;
        Button btn_follow;
        LinearLayout layout;

        public MyViewHolder(View view) {
            super(view);
            img_user = (ImageView) view.findViewById(R.id.img_user);
            txt_user_name = (TextView) view.findViewById(R.id.txt_user_name);
            txt_email = (TextView) view.findViewById(R.id.txt_email);
            btn_follow = (Button) view.findViewById(R.id.btn_follow);
            layout = (LinearLayout) view.findViewById(R.id.layout);
        }
    }
}
