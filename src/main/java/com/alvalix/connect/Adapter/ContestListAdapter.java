/*
 * Shows contest rows from a caller-owned list of ContestListItem, each with a title, description,
 * end date, image and a pay button that appears only while the payment status is "0". During
 * binding, each row's position is stored in view tags. Click handlers read those tags back to find
 * the row in the same list. Pay-button clicks go through the holder to the OnItemClickListener
 * given at construction. Row clicks open ContestSellerDetailActivity and image clicks open
 * FullImageActivity, both started from the stored Activity.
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
import android.widget.TextView;

import com.alvalix.connect.R;
import com.alvalix.connect.Service.SaveSharedPrefrence;
import com.alvalix.connect.Service.TimeUtils;
import com.alvalix.connect.activities.ContestSellerDetailActivity;
import com.alvalix.connect.activities.FullImageActivity;
import com.alvalix.connect.bean.ContestListItem;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ContestListAdapter extends RecyclerView.Adapter<ContestListAdapter.MyViewHolder> {


    public interface OnItemClickListener {
        public void onItemClick(View view, ContestListItem viewModel, int pos);
    }

    SaveSharedPrefrence saveSharedPrefrence;
    /**
     * Kept by reference, not copied, so rows reflect the caller's changes only after the caller
     * notifies this adapter.
     */
    private ArrayList<ContestListItem> list;
    Activity c;
    private OnItemClickListener mOnItemClickListener;


    /**
     * Acts as the click listener for both the row view and the pay button, though binding later
     * gives the row view a listener of its own.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView txt_contest_title, txt_contest_desc;
        public ImageView img_contest;
        TextView mTxtValidUpTo;
        Button btn_pay;

        public MyViewHolder(View view) {
            super(view);

            txt_contest_title = (TextView) view.findViewById(R.id.txt_contest_title);
            txt_contest_desc = (TextView) view.findViewById(R.id.txt_contest_desc);
            img_contest = (ImageView) view.findViewById(R.id.img_contest);
            mTxtValidUpTo = (TextView) view.findViewById(R.id.txt_valid_up_to);
            btn_pay = (Button) view.findViewById(R.id.btn_pay);


            // For the row view this is replaced by the listener set in onBindViewHolder, so after
            // binding only the pay button still reaches onClick below.
            view.setOnClickListener(this);
            btn_pay.setOnClickListener(this);

        }


        @Override
        public void onClick(View v) {
            // With no listener supplied, holder clicks are ignored.
            if (mOnItemClickListener == null) {
                return;
            }
            // Stays -1 when the clicked view has no keyed tag; binding gives that tag to the pay
            // button only.
            int pos = -1;
            if (v.getTag(R.id.tag_view_position) != null)
                pos = (int) v.getTag(R.id.tag_view_position);
            // Both branches pass the clicked view, the row found at the tagged position, and that
            // position.
            switch (v.getId()) {
                case R.id.btnPay:
                    mOnItemClickListener.onItemClick(v, list.get((int) v.getTag(R.id.tag_view_position)), pos);
                    break;
                default:
                    mOnItemClickListener.onItemClick(v, list.get((int) v.getTag(R.id.tag_view_position)), pos);
                    break;
            }


        }


    }


    /**
     * The listener may be null; clicks routed through the holder then do nothing.
     */
    public ContestListAdapter(Activity c, ArrayList<ContestListItem> list, OnItemClickListener mOnItemClickListener) {
        this.c = c;
        saveSharedPrefrence = new SaveSharedPrefrence();
        this.list = list;
        this.mOnItemClickListener = mOnItemClickListener;
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_contest_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final ContestListItem item = list.get(position);

        // Plain tags are read by the row and image click handlers; they are rewritten on every
        // bind because a recycled holder still carries its previous row's tags.
        holder.itemView.setTag(position);
        holder.btn_pay.setTag(position);
        // the holder's click handler reads the position from this keyed tag
        holder.btn_pay.setTag(R.id.tag_view_position, position);
        holder.img_contest.setTag(position);

        holder.txt_contest_title.setText(item.getName());
        holder.txt_contest_desc.setText(item.getDesc());

        // The localized prefix is followed by the end time, parsed as yyyy-MM-dd HH:mm:ss and
        // reformatted as month abbreviation, day and year.
        holder.mTxtValidUpTo.setText(holder.mTxtValidUpTo.getContext().getString(R.string.valid_upto) + TimeUtils.formatDateTime("yyyy-MM-dd HH:mm:ss", item.getTo_time(), "MMM dd, yyyy"));

        // For example, status "0" shows the pay button, while "1" or any other value sets it GONE.
        if (item.getPaymentStatus().equalsIgnoreCase("0")) {
            holder.btn_pay.setVisibility(View.VISIBLE);
        } else {
            holder.btn_pay.setVisibility(View.GONE);
        }


        Picasso.with(c).load((item.getImg_contest())).into(holder.img_contest);
        // An image URL containing no_img.png gets no full-screen click handler.
        if (!item.getImg_contest().contains("no_img.png")) {
            holder.img_contest.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The position comes from the plain tag set at bind, so the row looked up is
                    // the one last bound to this holder.
                    int position = (int) v.getTag();
                    ContestListItem item = list.get(position);
                    Intent i = new Intent(c, FullImageActivity.class);
                    i.putExtra("Image", item.getImg_contest());
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    c.startActivity(i);

                }
            });
        }




        // Replaces the holder's own row listener and opens the seller detail screen, with the
        // row's fields copied into extras.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (int) v.getTag();
                ContestListItem item = list.get(position);
                Intent i = new Intent(c, ContestSellerDetailActivity.class);
                i.putExtra("c_name", item.getName());
                i.putExtra("contest_id", item.getId());
                i.putExtra("c_description", item.getDesc());
                i.putExtra("c_gift_distribution_time", item.getGift_distribution_time());
                i.putExtra("c_from_time", item.getFrom_time());
                i.putExtra("c_to_time", item.getTo_time());
                i.putExtra("c_type", item.getContest_type());
                i.putExtra("image", item.getImg_contest());
                // An ArrayList matches putExtra's Serializable overload, so GiftListItem must be
                // serializable for this extra to be written.
                i.putExtra("array_gifts", item.getGiftListItemArrayList());
                c.startActivity(i);

            }
        });

    }

    @Override
    public int getItemCount() {
        // Counts the shared list at call time, so the count matches the visible rows only if the
        // caller notifies after every change.
        return list.size();
    }
}
