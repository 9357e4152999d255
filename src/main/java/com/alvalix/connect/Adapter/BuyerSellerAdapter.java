/*
 * Lists buyer or seller items in a RecyclerView: addAll appends them and clear empties the list.
 * Each bind builds one click listener shared by the row and the follow button. That listener
 * reports the holder's adapter position at tap time. The button's label comes from the item's
 * follow state.
 */
package com.alvalix.connect.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvalix.connect.BuyerSellerItem;
import com.alvalix.connect.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Nearby sellers or buyers. A tap on the follow button reaches the listener with the button as the
 * view, a tap elsewhere on the row with the row.
 */
public class BuyerSellerAdapter extends RecyclerView.Adapter<BuyerSellerAdapter.ViewHolder> {

    private Context mContext;
    private List<BuyerSellerItem> mDataSet = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View itemView, BuyerSellerItem item, int pos);
    }

    public BuyerSellerAdapter(Context context, OnItemClickListener onItemClickListener) {
        mContext = context;
        mOnItemClickListener = onItemClickListener;
    }

    public void addAll(ArrayList<BuyerSellerItem> objects) {
        mDataSet.addAll(objects);
        notifyDataSetChanged();
    }

    public void clear() {
        mDataSet.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each holder gets a fresh view inflated from adapter_buyer_seller, without attaching it
        // to the parent.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_buyer_seller, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final BuyerSellerItem item = mDataSet.get(position);
        holder.txtName.setText(item.getuFName() + " " + item.getuLName());
        // With no distance the line is just the city name. Otherwise a city and "3.2" read as
        // "City - 3.2 km".
        holder.txtAddress.setText(TextUtils.isEmpty(item.getuDistance()) ? item.getuCityName()
                : item.getuCityName() + " - " + item.getuDistance() + " km");
        // An image load is started only for a non-empty URL, and the placeholder shows while it
        // arrives.
        if (!TextUtils.isEmpty(item.getuImage())) {
            Picasso.with(mContext).load(item.getuImage()).placeholder(R.mipmap.damyuser).into(holder.imgUser);
        }
        // When isFollow is true the button reads as unfollow, so the tap undoes the follow.
        holder.btnFollow.setText(mContext.getString(item.isFollow() ? R.string.unfollow : R.string.follow));
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition is read when the tap happens, so it still matches after rows
                // above are added or removed. It can be NO_POSITION while the row is being
                // removed.
                mOnItemClickListener.onItemClick(v, item, holder.getAdapterPosition());
            }
        };
        holder.btnFollow.setOnClickListener(click);
        holder.itemView.setOnClickListener(click);
    }

    /**
     * The holder is static and keeps no adapter reference; all click wiring happens in
     * onBindViewHolder.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imgUser;
        TextView txtName, txtAddress;
        Button btnFollow;

        ViewHolder(View view) {
            super(view);
            imgUser = (ImageView) view.findViewById(R.id.img_user);
            txtName = (TextView) view.findViewById(R.id.txt_user_name);
            txtAddress = (TextView) view.findViewById(R.id.txt_address);
            btnFollow = (Button) view.findViewById(R.id.btnfollow);
        }
    }
}
