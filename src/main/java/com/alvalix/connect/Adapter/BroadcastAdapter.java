/*
 * Shows broadcast items in a RecyclerView: addAll appends them and clear empties the list, and
 * each call redraws the whole list. Binding stores the row position as a tag on both the row and
 * the pay button. The holder's single click handler reads that tag back to find the item, and the
 * listener tells the two taps apart by the view it receives. Each text line is a bold label from a
 * string resource followed by the item's value.
 */
package com.alvalix.connect.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.alvalix.connect.BroadcastListItem;
import com.alvalix.connect.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One row per broadcast: description, start and end, number of sends and amount. An unpaid
 * broadcast shows a pay button; the row and the button both reach the listener with the view tapped.
 */
public class BroadcastAdapter extends RecyclerView.Adapter<BroadcastAdapter.ViewHolder> {

    private List<BroadcastListItem> mDataSet;
    private Context mContext;
    private OnItemClickListener mOnItemClickListener;

    /**
     * The list starts empty, so rows appear only after addAll.
     */
    public BroadcastAdapter(Context context, final OnItemClickListener onItemClickListener) {
        mContext = context;
        mDataSet = new ArrayList<BroadcastListItem>();
        this.mOnItemClickListener = onItemClickListener;
    }

    public void addAll(List<BroadcastListItem> list) {
        mDataSet.addAll(list);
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
    public BroadcastAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_broadcast_list, parent, false);
        return new BroadcastAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BroadcastAdapter.ViewHolder holder, int position) {
        BroadcastListItem item = mDataSet.get(position);
        // The position tag must be set on every bind, or a recycled holder would report the item
        // it showed before.
        holder.itemView.setTag(R.id.tag_view_position, position);
        holder.mBtnPay.setTag(R.id.tag_view_position, position);

        holder.mTxtDescription.setText(item.getDescription());
        // Each line renders as the R.string label in bold, a colon, then the raw value. For
        // example, the amount label followed by 50 shows the bold label, a colon, then "50".
        holder.mTxtStartDate.setText(Html.fromHtml("<b>" + mContext.getString(R.string.starttime) + ": </b>" + item.getStartDate()));
        holder.mTxtEndDate.setText(Html.fromHtml("<b>" + mContext.getString(R.string.endtime) + ": </b>" + item.getEndDate()));
        holder.mTxtNoOfTimes.setText(Html.fromHtml("<b>" + mContext.getString(R.string.no_of_times) + ": </b>" + item.getNoOfTime()));
        holder.mTxtAmount.setText(Html.fromHtml("<b>" + mContext.getString(R.string.amount) + ": </b>" + item.getAmount()));
        // A payment status of "0" means unpaid and shows the pay button; any other value hides it.
        // GONE also frees the button's space, and a recycled row is reset on every bind.
        holder.mBtnPay.setVisibility(item.getPaymentStatus().equalsIgnoreCase("0") ? View.VISIBLE : View.GONE);
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView mTxtDescription, mTxtStartDate, mTxtEndDate, mTxtNoOfTimes, mTxtAmount;
        Button mBtnPay;

        public ViewHolder(View itemView) {
            super(itemView);
            mTxtDescription = (TextView) itemView.findViewById(R.id.txt_description);
            mTxtStartDate = (TextView) itemView.findViewById(R.id.txt_start_date);
            mTxtEndDate = (TextView) itemView.findViewById(R.id.txt_end_date);
            mTxtNoOfTimes = (TextView) itemView.findViewById(R.id.txt_no_of_times);
            mTxtAmount = (TextView) itemView.findViewById(R.id.txt_amount);
            mBtnPay = (Button) itemView.findViewById(R.id.btnPay);
            mBtnPay.setOnClickListener(this);
            // The row and the button share this one handler. The tapped view is passed on, so the
            // listener can branch on its id.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Reads the position stored at bind time rather than the holder's adapter position.
            int pos = (Integer) v.getTag(R.id.tag_view_position);
            mOnItemClickListener.onItemClick(v, mDataSet.get(pos), pos);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, BroadcastListItem item, int position);
    }
}
