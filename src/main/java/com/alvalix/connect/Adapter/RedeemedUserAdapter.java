/*
 * Shows users in a RecyclerView, filled by addAll, and binds each row from the item's public
 * fields. Binding stores the row position as a tag, and the holder's click handler reads it back
 * to hand the listener the matching item.
 */
package com.alvalix.connect.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvalix.connect.R;
import com.alvalix.connect.RedeemedUserItem;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Users who bought or redeemed a coupon: picture, name, e-mail and phone.
 */
public class RedeemedUserAdapter extends RecyclerView.Adapter<RedeemedUserAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, RedeemedUserItem item, int position);
    }

    private Context context;
    /**
     * The list starts empty. Nothing here removes items, so repeated addAll calls keep appending.
     */
    private List<RedeemedUserItem> mDataSet = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;

    public RedeemedUserAdapter(Context context, OnItemClickListener onItemClickListener) {
        this.context = context;
        this.mOnItemClickListener = onItemClickListener;
    }

    public void addAll(List<RedeemedUserItem> items) {
        mDataSet.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_redeemed_user, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        RedeemedUserItem item = mDataSet.get(position);
        // The tag is set on every bind, so a recycled row reports its current position rather than
        // the one it was created for.
        holder.itemView.setTag(R.id.tag_view_position, position);
        holder.txtName.setText(item.u_first_name + " " + item.u_last_name);
        holder.txtEmail.setText(item.u_email);
        // The country code and number are joined with no separator: "+20" and "1234" give
        // "+201234".
        holder.txtPhone.setText(item.u_country_code + item.u_phone);
        // A null or empty image path is skipped, so Picasso is asked only for a real URL.
        if (item.u_img != null && item.u_img.length() > 0) {
            Picasso.with(context).load(item.u_img).into(holder.imgUser);
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView imgUser;
        TextView txtName, txtEmail, txtPhone;

        ViewHolder(View itemView) {
            super(itemView);
            imgUser = itemView.findViewById(R.id.img_user);
            txtName = itemView.findViewById(R.id.txt_name);
            txtEmail = itemView.findViewById(R.id.txt_email);
            txtPhone = itemView.findViewById(R.id.txt_phone);
            // Only the row is clickable, so the view passed to the listener is the row itself.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Unboxing the tag relies on the row having been bound before it can be tapped.
            int position = (int) v.getTag(R.id.tag_view_position);
            mOnItemClickListener.onItemClick(v, mDataSet.get(position), position);
        }
    }
}
