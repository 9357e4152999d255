/*
 * Feeds a RecyclerView with coupon rows kept in an in-memory list. The add, remove, addAll and
 * clear methods change that list and then send the matching change notice, and onBindViewHolder
 * fills each row from the item at its position. Binding decides whether the pay button or the
 * expired label shows, using the validity time and the status, and builds a comma-separated list
 * of offer types. Taps on a row or on its pay button go to the one listener given to the
 * constructor, with the item and its current position.
 */
package com.alvalix.connect.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvalix.connect.CouponListItem;
import com.alvalix.connect.R;
import com.alvalix.connect.Service.SaveSharedPrefrence;
import com.alvalix.connect.Service.TimeUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CouponListAdapter extends RecyclerView.Adapter<CouponListAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, CouponListItem item, int position);
    }

    private Context context;
    private List<CouponListItem> mDataSet;

    private CouponListAdapter.OnItemClickListener mOnItemClickListener;

    /**
     * The listener may be null, in which case clicks are ignored. The list starts empty and is
     * filled only through the methods below.
     */
    public CouponListAdapter(Context context, CouponListAdapter.OnItemClickListener onItemClickListener) {
        this.context = context;
        this.mDataSet = new ArrayList<>();
        this.mOnItemClickListener = onItemClickListener;
    }

    public void addAll(List<CouponListItem> items) {
        mDataSet.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * position must lie between 0 and the current size inclusive; notifyItemInserted lets the view
     * animate just the new row instead of redrawing all rows.
     */
    public void add(CouponListItem item, int position) {
        mDataSet.add(position, item);
        notifyItemInserted(position);
    }

    /**
     * The item is found with equals and the first match is removed. It must be in the list,
     * because indexOf gives -1 otherwise and remove(-1) throws.
     */
    public void remove(CouponListItem item) {
        int position = mDataSet.indexOf(item);
        mDataSet.remove(position);
        notifyItemRemoved(position);
    }

    public void clear() {
        mDataSet.clear();
        notifyDataSetChanged();
    }

    public CouponListItem getItemAt(int position) {
        return mDataSet.get(position);
    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    @Override
    public CouponListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_gift_item_new, parent, false);
        return new CouponListAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final CouponListAdapter.ViewHolder holder, int position) {
        CouponListItem item = mDataSet.get(position);
        SaveSharedPrefrence saveSharedPrefrence = new SaveSharedPrefrence();
        Picasso.with(context).load(item.getImage()).into(holder.image1);
        holder.txtTitle.setText(item.getTitle());
        holder.txtDescription.setText(item.getDescription());
        final String amount = item.getAmount();
        holder.tv_price.setText("Product Price: $ " + amount);
        holder.tv_dis_price.setText("Discount: $" + item.getDiscount());
        // Every branch sets both the pay button and the expired label, because a recycled holder
        // still shows whatever the previous item left. A null or empty validity never counts as
        // expired.
        if (item.getValidity() != null && item.getValidity().length() > 0) {
            // The validity text is read with the pattern "yyyy-MM-dd HH:mm:ss" and compared in
            // milliseconds with the current device time; any time earlier than now hides the pay
            // button and shows the expired label.
            long validUntil = TimeUtils.getDateTimeLong("yyyy-MM-dd HH:mm:ss", item.getValidity());
            long now = Calendar.getInstance().getTimeInMillis();
            if (validUntil < now) {//expired
                holder.mBtnPay.setVisibility(View.GONE);
                holder.txtExpired.setVisibility(View.VISIBLE);
            } else {
                // Only status "0", compared ignoring case, shows the pay button; any other status
                // hides it.
                if (item.getStatus().equalsIgnoreCase("0"))
                    holder.mBtnPay.setVisibility(View.VISIBLE);
                else
                    holder.mBtnPay.setVisibility(View.GONE);
                holder.txtExpired.setVisibility(View.GONE);
            }
        } else {
            if (item.getStatus().equalsIgnoreCase("0"))
                holder.mBtnPay.setVisibility(View.VISIBLE);
            else
                holder.mBtnPay.setVisibility(View.GONE);
            holder.txtExpired.setVisibility(View.GONE);
        }
        // Offer names are joined with ", " in a fixed order. For example, fixed_price 1,
        // best_offer 0 and swapable 1 gives the fixed-price text, then ", ", then the swap text.
        // With no flag equal to 1, the label is set to an empty string, which clears old text on a
        // recycled row.
        String offer = "";
        if (item.fixed_price == 1) {
            offer += context.getString(R.string.fixed_price);
        }
        if (item.best_offer == 1) {
            offer += (offer.length() == 0 ? "" : ", ") + context.getString(R.string.best_offer);
        }
        if (item.swapable == 1) {
            offer += (offer.length() == 0 ? "" : ", ") + context.getString(R.string.swap);
        }
        holder.txtOfferMethod.setText(offer);


    }

    /**
     * Looks up the row's views once per inflated layout. The number label is always hidden, and
     * both the whole row and the pay button use this holder as their click handler.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        RelativeLayout mLayoutMain;
        ImageView image1;
        TextView tv_num;
        TextView txtTitle, txtDescription;
        TextView tv_price;
        TextView tv_dis_price;
        TextView txtExpired;
        TextView txtOfferMethod;
        Button mBtnPay;

        public ViewHolder(View itemView) {
            super(itemView);
            image1 = (ImageView) itemView.findViewById(R.id.image1);
            tv_num = (TextView) itemView.findViewById(R.id.tv_pd_num);
            tv_price = (TextView) itemView.findViewById(R.id.tv_pd_price);
            txtTitle = (TextView) itemView.findViewById(R.id.txtTitle);
            txtDescription = (TextView) itemView.findViewById(R.id.txtDescription);
            tv_dis_price = (TextView) itemView.findViewById(R.id.tv_discount_price);
            mBtnPay = (Button) itemView.findViewById(R.id.btnPay);
            txtExpired = (TextView) itemView.findViewById(R.id.txt_coupon_expired);
            tv_num.setVisibility(View.GONE);
            mLayoutMain = (RelativeLayout) itemView.findViewById(R.id.layoutMain);
            txtOfferMethod = (TextView) itemView.findViewById(R.id.txtOfferMethod);
            mBtnPay.setOnClickListener(this);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mOnItemClickListener == null) return;
            // the holder's current position: add/remove do not rebind the other rows
            int position = getAdapterPosition();
            // The pay button and the rest of the row pass the same arguments, so the listener
            // tells them apart by the view, whose id is btnPay for the button.
            if(v.getId()!=R.id.btnPay){
                mOnItemClickListener.onItemClick(v, mDataSet.get(position), position);
            }else {
                mOnItemClickListener.onItemClick(v, mDataSet.get(position), position);
            }
        }
    }
}
