/*
 * Shows a list of purchased gifts in a RecyclerView, each row filled from a string map with keys
 * such as pd_name, pd_price, s_text and images. The adapter keeps the caller's list by reference,
 * so getItemCount and each bind read whatever that list holds at the time. Creating a view holder
 * reloads the stored user from the local database into the shared userdata field. A row tap later
 * reads that field to pass the user's id and email, together with the row's gift fields, to the
 * gift detail screen.
 */
package com.alvalix.connect.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvalix.connect.R;
import com.alvalix.connect.Service.SaveSharedPrefrence;
import com.alvalix.connect.activities.GiftDetailActivity;
import com.alvalix.connect.bean.LoginBean;
import com.alvalix.connect.dbhelper.DBHelper;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class MyGiftsAdapterNew extends RecyclerView.Adapter<MyGiftsAdapterNew.MyViewHolder> {

    /**
     * Used to open the database in each new view holder, to load images and to start the detail
     * screen, so the constructor sets it before any holder is created.
     */
    Context context;
    /**
     * Overwritten by every new view holder; the click handler reads it at tap time, so a tap
     * carries whichever user was loaded last.
     */
    LoginBean userdata;
    HashMap<String, String> map;
    SaveSharedPrefrence saveSharedPrefrence;

    Activity c;
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txtTitle, txtDescription, tv_num, tv_price, tv_dis_price;

        public ImageView image1;
        RelativeLayout mLayoutMain;

        public MyViewHolder(View view) {
            super(view);
            image1 = (ImageView) view.findViewById(R.id.image1);
            txtTitle= (TextView) view.findViewById(R.id.txtTitle);
            txtDescription= (TextView) view.findViewById(R.id.txtDescription);
            tv_num= (TextView) view.findViewById(R.id.tv_pd_num);
            tv_price= (TextView) view.findViewById(R.id.tv_pd_price);
            tv_dis_price= (TextView) view.findViewById(R.id.tv_discount_price);
            // The discount price view is hidden once when the row is created, and bind never makes
            // it visible again.
            tv_dis_price.setVisibility(View.GONE);
            mLayoutMain= (RelativeLayout) view.findViewById(R.id.layoutMain);

            // The database is opened and closed around a single user read, so every new holder
            // does one database round trip.
            DBHelper db = DBHelper.getInstance(context);
            db.open();

            userdata = db.getUser();

            Log.e("userid", "" + userdata.user_id);

            db.close();
        }
    }

    private ArrayList<HashMap<String, String>> list;

    public MyGiftsAdapterNew(ArrayList<HashMap<String, String>> list, Context context) {
        this.list = list;
        this.context=context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.single_gift_item_new, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder,  final int position) {
        map=new HashMap<String, String>();
        map=list.get(position);
        HashMap<String, String> m = list.get(position);

        Picasso.with(context).load(m.get("images")).into(holder.image1);
        holder.txtTitle.setText(m.get("pd_name"));
        holder.txtDescription.setText(m.get("s_text"));

        // The product name fills both the title and the number field.
        String pd_name=m.get("pd_name");
        holder.tv_num.setText(pd_name);

        String pd_price=m.get("pd_price");
        // The price string is prefixed with a dollar sign as is, so 12.50 shows as $12.50 and a
        // missing key shows $null.
        holder.tv_price.setText("$"+pd_price);

        holder.mLayoutMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Looks the row up again by the position captured when this row was bound.
                HashMap<String, String> m=list.get(position);
                Intent intent=new Intent(context, GiftDetailActivity.class);
                intent.putExtra("pd_name",m.get("pd_name"));
                intent.putExtra("pd_price",m.get("pd_price"));
                intent.putExtra("images",m.get("images"));
                intent.putExtra("st_time",m.get("st_time"));
                intent.putExtra("ed_time",m.get("ed_time"));
                intent.putExtra("giftcode",m.get("giftcode"));
                intent.putExtra("userid",userdata.user_id);
                intent.putExtra("s_text",m.get("s_text"));
                // The product id is read from the key pd_id but sent under the extra name pdid.
                intent.putExtra("pdid",m.get("pd_id"));
                intent.putExtra("emailaddress",userdata.email);
                // Tells the detail screen that this gift was opened from the purchased list.
                intent.putExtra("From","Purchased");
                context.startActivity(intent);
            }
        });


    }


    @Override
    public int getItemCount() {
        return list.size();
    }





}
