/*
 * Backs a RecyclerView list of time-interval rows, each showing the item's date-time text and an
 * image whose visibility follows the item's sent flag. Callers change the list through addAll,
 * add, remove and clear, and each of these sends the matching change notification so the layout
 * manager rebinds. onBindViewHolder stores each row's adapter position as a tag on the row and on
 * its image. The ViewHolder's click handler reads that tag back to look up the item and passes it,
 * with the clicked view and the position, to the listener given at construction.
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
import com.alvalix.connect.Service.SaveSharedPrefrence;
import com.alvalix.connect.TimeIntervalItem;

import java.util.ArrayList;
import java.util.List;

public class TimeSlotAdapter extends RecyclerView.Adapter<TimeSlotAdapter.ViewHolder> {

    /**
     * Backing list. It starts empty, and the methods below keep it in step with the notifications
     * sent to the RecyclerView.
     */
    private List<TimeIntervalItem> mDataSet;
    private Context mContext;
    private OnItemClickListener mOnItemClickListener;

    public TimeSlotAdapter(Context context, final OnItemClickListener onItemClickListener) {
        mContext = context;
        mDataSet = new ArrayList<TimeIntervalItem>();
        this.mOnItemClickListener = onItemClickListener;
    }

    public void addAll(List<TimeIntervalItem> productItemList) {
        mDataSet.addAll(productItemList);
        notifyDataSetChanged();
    }

    /**
     * The index must lie between 0 and the current size; the notification uses the same index, so
     * the rows after it shift down by one.
     */
    public void add(TimeIntervalItem productItem, int index) {
        mDataSet.add(index, productItem);
        notifyItemInserted(index);
    }

    /**
     * Finds the item with indexOf, so the first entry equal to the argument is removed and its
     * index is reported as removed.
     */
    public void remove(TimeIntervalItem productItem) {
        int position = mDataSet.indexOf(productItem);
        mDataSet.remove(position);
        notifyItemRemoved(position);
    }

    public void clear() {
        mDataSet.clear();
        notifyDataSetChanged();
    }

    public TimeIntervalItem getItemAt(int index) {
        return mDataSet.get(index);
    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }


    // Create new views (invoked by the layout manager)
    @Override
    public TimeSlotAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_timeslot_list, parent, false);

        return new TimeSlotAdapter.ViewHolder(view);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(TimeSlotAdapter.ViewHolder holder, int position) {
        final TimeIntervalItem product = mDataSet.get(position);
        SaveSharedPrefrence saveSharedPrefrence = new SaveSharedPrefrence();

        // onClick uses this tag to find the item. Both the row and the image are click targets, so
        // both get it on every bind.
        holder.itemView.setTag(R.id.tag_view_position, position);
        holder.mImgSent.setTag(R.id.tag_view_position, position);

        holder.mTxtTimeSlot.setText(product.getDateTime());

        // Only the flag "0" hides the image; any other value shows it. Both branches set
        // visibility because a recycled row keeps the previous row's state.
        if (product.getIsSent().equalsIgnoreCase("0")) {
            holder.mImgSent.setVisibility(View.GONE);
        } else {
            holder.mImgSent.setVisibility(View.VISIBLE);
        }
    }

    // Provide a reference to the type of views that you are using
    // (custom ViewHolder)
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView mTxtTimeSlot;
        ImageView mImgSent;
        public ViewHolder(View itemView) {
            super(itemView);
            mTxtTimeSlot = (TextView) itemView.findViewById(R.id.txt_time_slot);
            mImgSent = (ImageView) itemView.findViewById(R.id.imgSent);
            // The row and the image share one handler, so the listener can tell them apart only by
            // the view argument.
            itemView.setOnClickListener(this);
            mImgSent.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // With no listener, clicks are ignored.
            if (mOnItemClickListener == null) {
                return;
            }
            int pos = -1;

            if (v.getTag(R.id.tag_view_position) != null) {
                pos = (Integer) v.getTag(R.id.tag_view_position);
            }
            mOnItemClickListener.onItemClick(v, mDataSet.get(pos), pos);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, TimeIntervalItem productItem, int pos);
    }
}
