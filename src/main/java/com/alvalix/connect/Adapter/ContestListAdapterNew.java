/*
 * Shows contest rows from a list the adapter owns. The list starts empty and changes only through
 * addAll, add, remove and clear, each of which sends the matching RecyclerView notification.
 * Binding fills title, description, end date and image, and shows the pay button while the payment
 * status is "0". Row and pay-button clicks both go through the holder, which looks up the item by
 * its current adapter position and passes it to the OnItemClickListener given at construction.
 * Image clicks open FullImageActivity from the stored Context.
 */
package com.alvalix.connect.Adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvalix.connect.R;
import com.alvalix.connect.Service.TimeUtils;
import com.alvalix.connect.activities.FullImageActivity;
import com.alvalix.connect.bean.ContestListItem;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ContestListAdapterNew extends RecyclerView.Adapter<ContestListAdapterNew.ViewHolder> {

    public interface OnItemClickListener {
        public void onItemClick(View view, ContestListItem viewModel, int pos);
    }

    /**
     * Created empty in the constructor and never handed out; items arrive only through addAll or
     * add.
     */
    private List<ContestListItem> mDataSet;
    private Context mContext;
    private OnItemClickListener mOnItemClickListener;

    public ContestListAdapterNew(Context context, OnItemClickListener mOnItemClickListener) {
        mContext = context;
        mDataSet = new ArrayList<>();
        this.mOnItemClickListener = mOnItemClickListener;
    }

    /**
     * Appends after the existing items and refreshes every row.
     */
    public void addAll(List<ContestListItem> items) {
        mDataSet.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * position must be between 0 and the current size; outside that range ArrayList throws before
     * any notification is sent.
     */
    public void add(ContestListItem item, int position) {
        mDataSet.add(position, item);
        notifyItemInserted(position);
    }

    /**
     * indexOf matches by equals, so with duplicates the first match is removed. An item that is
     * not present gives -1, and remove(-1) throws an IndexOutOfBoundsException.
     */
    public void remove(ContestListItem item) {
        int pos = mDataSet.indexOf(item);
        mDataSet.remove(pos);
        notifyItemRemoved(pos);
    }

    public void clear() {
        mDataSet.clear();
        notifyDataSetChanged();
    }

    /**
     * Throws for a position outside 0 to size minus 1.
     */
    public ContestListItem getItemAt(int position) {
        return mDataSet.get(position);
    }


    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        final ContestListItem item = mDataSet.get(position);


        holder.img_contest.setTag(position);

        holder.txt_contest_title.setText(item.getName());
        holder.txt_contest_desc.setText(item.getDesc());

        holder.mTxtValidUpTo.setText(holder.mTxtValidUpTo.getContext().getString(R.string.valid_upto) + TimeUtils.formatDateTime("yyyy-MM-dd HH:mm:ss", item.getTo_time(), "MMM dd, yyyy"));

        // Status "0", compared case-insensitively, shows the pay button; any other value hides it.
        if (item.getPaymentStatus().equalsIgnoreCase("0")) {
            holder.btn_pay.setVisibility(View.VISIBLE);
        } else {
            holder.btn_pay.setVisibility(View.GONE);
        }


        Picasso.with(mContext).load((item.getImg_contest())).into(holder.img_contest);
        // The else branch clears both the listener and clickability, so a recycled holder that
        // last showed a real image stops opening it.
        if (!item.getImg_contest().contains("no_img.png")) {
            holder.img_contest.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    int position = (int) v.getTag();


                    Intent i = new Intent(mContext, FullImageActivity.class);
                    // Uses the item captured at bind time, so the image opened is the one this
                    // holder showed when it was bound.
                    i.putExtra("Image", item.getImg_contest());
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(i);

                }
            });
        } else {
            holder.img_contest.setOnClickListener(null);
            holder.img_contest.setClickable(false);
        }


    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_contest_item, parent, false);
        return new ViewHolder(itemView);
    }

    /**
     * An inner class, so it reads the adapter's listener and list directly.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView txt_contest_title, txt_contest_desc;
        public ImageView img_contest;
        TextView mTxtValidUpTo;
        Button btn_pay;

        public ViewHolder(View view) {
            super(view);

            txt_contest_title = (TextView) view.findViewById(R.id.txt_contest_title);
            txt_contest_desc = (TextView) view.findViewById(R.id.txt_contest_desc);
            img_contest = (ImageView) view.findViewById(R.id.img_contest);
            mTxtValidUpTo = (TextView) view.findViewById(R.id.txt_valid_up_to);
            btn_pay = (Button) view.findViewById(R.id.btn_pay);


            // Both views share onClick below; binding never replaces these two listeners.
            btn_pay.setOnClickListener(this);
            view.setOnClickListener(this);

        }


        @Override
        public void onClick(View v) {
            if (mOnItemClickListener == null) {
                return;
            }
            // the holder's current position: add/remove do not rebind the other rows
            int pos = getAdapterPosition();
            // Both branches pass the same arguments, so pay and row clicks differ only in the view
            // passed as v.
            switch (v.getId()) {
                case R.id.btn_pay:
                    mOnItemClickListener.onItemClick(v, mDataSet.get(pos), pos);
                    break;
                default:
                    mOnItemClickListener.onItemClick(v, mDataSet.get(pos), pos);
                    break;
            }


        }


    }

}
