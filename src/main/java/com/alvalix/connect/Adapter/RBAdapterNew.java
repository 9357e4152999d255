/*
 * Lists service categories as checkboxes and stores the seller's chosen category id in the static
 * SellerSetServicesActivity.s_category_id. Each CatListGS keeps its own checked flag. The
 * checked-change listener updates that flag and onBindViewHolder restores it, so a row's state
 * survives view recycling. Tapping the box or its label sets the id and triggers rebinding. A
 * label tap also checks the box, which runs the checked-change listener. The display language is
 * read once from DBHelper when the adapter is built.
 */
package com.alvalix.connect.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.alvalix.connect.CatListGS;
import com.alvalix.connect.MyApplication;
import com.alvalix.connect.R;
import com.alvalix.connect.activities.SellerSetServicesActivity;
import com.alvalix.connect.dbhelper.DBHelper;

import java.util.ArrayList;

public class RBAdapterNew extends RecyclerView.Adapter<RBAdapterNew.ViewHolder>{
    ArrayList<CatListGS> list;
    Context context;
    private int lastCheckedPosition = -1;
    DBHelper dbHelper;
    String lang;
    /**
     * Listeners are attached once per holder and use getAdapterPosition to find the row the holder
     * currently shows.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        CheckBox myRb;
        TextView myTv;
        public ViewHolder(View itemView) {
            super(itemView);
            myRb = (CheckBox) itemView.findViewById(R.id.myRb);
            this.myTv = (TextView)itemView.findViewById(R.id.myTv);

            // A tap on the box sets the id only if the tap leaves it checked, because the
            // checked-change listener handles unchecking. Rows from this one onward are then
            // rebound from their models.
            myRb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    lastCheckedPosition = getAdapterPosition();
                    String catId = list.get(getAdapterPosition()).getC_id();
                    Log.e("xxxxxx",catId);
                    if (myRb.isChecked()) {
                        SellerSetServicesActivity.s_category_id = catId;
                    }
                    notifyItemRangeChanged(getAdapterPosition(),list.size());

                }
            });

            // This fires for user taps and also when binding calls setChecked on a recycled view
            // whose state differs. Checking stores this row's id in s_category_id, so the last row
            // checked wins; unchecking clears it only if it holds this row's id.
            myRb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b) {
                        lastCheckedPosition = getAdapterPosition();
                        CatListGS cat = list.get(getAdapterPosition());
                        String catId = cat.getC_id();
                        cat.setCheckedBox(true);
                        Log.e("xxxxxx", catId);
                        SellerSetServicesActivity.s_category_id = catId;
                    } else {
                        lastCheckedPosition = getAdapterPosition();
                        CatListGS cat = list.get(getAdapterPosition());
                        String catId = cat.getC_id();
                        cat.setCheckedBox(false);
                        Log.e("xxxxxx",catId);
                        if (catId.equals(SellerSetServicesActivity.s_category_id)) {
                            SellerSetServicesActivity.s_category_id = null;
                        }
                    }
                }
            });

            // A label tap always selects the row. It sets the id, rebinds every row, then checks
            // the box, which also marks the model as checked through the checked-change listener.
            myTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    lastCheckedPosition = getAdapterPosition();
                    String catId = list.get(getAdapterPosition()).getC_id();
                    Log.e("xxxxxx",catId);
                    SellerSetServicesActivity.s_category_id = catId;
                    notifyItemRangeChanged(0,list.size());
                    myRb.setChecked(true);
                }
            });

        }
    }

    /**
     * Opens the database only to read the language setting and closes it again, so a later
     * language change is not seen by this adapter instance.
     */
    public RBAdapterNew(ArrayList<CatListGS> list, Context context) {
        this.list = list;
        this.context = context;
        dbHelper = DBHelper.getInstance(context);
        dbHelper.open();
        lang = dbHelper.getLang();
        dbHelper.close();
    }

    @Override
    public RBAdapterNew.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View contactView = View.inflate(parent.getContext(),R.layout.custom_radio_new, null);
        // Return a new holder instance
        return new RBAdapterNew.ViewHolder(contactView);
    }

    @Override
    public void onBindViewHolder(RBAdapterNew.ViewHolder viewHolder, int position) {

        // Get the data model based on position
        final CatListGS cat = list.get(position);
        //check if lang is other than english
        String c_title = cat.getC_title();
        String c_ar_title = cat.getC_ar_title();
        MyApplication.getDefaultLanguage();
        // Only the exact value english shows c_title; any other value shows c_ar_title.
        if(lang.equals("english")){
            viewHolder.myRb.setText(c_title);
        }else{
            viewHolder.myRb.setText(c_ar_title);
        }

        // Both states are set explicitly so a recycled view never keeps the previous row's check
        // mark.
        if(cat.getetCheckedBox()){
            viewHolder.myRb.setChecked(true);
        }else{
            viewHolder.myRb.setChecked(false);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
