/*
 * Shows a list of image URLs as RecyclerView rows, loading each image with Picasso, and reports
 * row taps through OnItemClickListener with the URL and its position. The list starts empty and
 * changes only through addAll, add, remove and clear. Each of these notifies the adapter so the
 * affected rows are redrawn.
 */
package com.alvalix.connect.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alvalix.connect.R;
import com.facebook.FacebookSdk;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class AdvertiseAdapter extends RecyclerView.Adapter<AdvertiseAdapter.ViewHolder> {

    private Context mContext;
    /**
     * Holds one image URL per row; a null or empty entry shows a blank image instead of loading.
     */
    private List<String> mDataSet;
    private OnItemClickListener mOnItemClickListener;



    public AdvertiseAdapter(Context context, AdvertiseAdapter.OnItemClickListener listener) {
        this.mContext = context;
        this.mDataSet = new ArrayList<>();
        mOnItemClickListener = listener;
    }

    public void addAll(List<String> list) {
        this.mDataSet.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * positon must lie in 0..size, and inserting at size appends. Only the new row is announced,
     * so the other rows keep their bound state.
     */
    public void add(String item, int positon) {
        mDataSet.add(positon, item);
        notifyItemInserted(positon);
    }

    /**
     * Removes the first equal string. The item must be present: indexOf returns -1 otherwise, and
     * List.remove(-1) throws IndexOutOfBoundsException.
     */
    public void remove(String item) {
        int position = mDataSet.indexOf(item);
        mDataSet.remove(position);
        notifyItemRemoved(position);

    }

    public void clear() {
        mDataSet.clear();
        notifyDataSetChanged();
    }

    public String getItemAt(int position) {
        return mDataSet.get(position);
    }

    @Override
    public AdvertiseAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_advertise, parent, false);

        return new AdvertiseAdapter.ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final AdvertiseAdapter.ViewHolder holder, int position) {
        final String item = mDataSet.get(position);
        if (!TextUtils.isEmpty(item)) {
            Picasso.with(FacebookSdk.getApplicationContext()).load(item).into(holder.mImgAd,new Callback() {
                @Override
                public void onSuccess() {
                    holder.mImgAd.invalidate();
                }

                @Override
                public void onError() {

                }
            });
        } else {
            // Cancelling matters because a recycled holder may still have a load in flight for an
            // earlier URL, and that image would otherwise land in this row after the drawable is
            // cleared.
            Picasso.with(FacebookSdk.getApplicationContext()).cancelRequest(holder.mImgAd);
            holder.mImgAd.setImageDrawable(null);
        }
    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView mImgAd;

        public ViewHolder(View itemView) {
            super(itemView);
            mImgAd = (ImageView) itemView.findViewById(R.id.imgAdvertise);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mOnItemClickListener == null)
                return;
            // The holder's current position: add and remove do not rebind the other rows.
            int position = getAdapterPosition();
            // Every view id falls to the default branch, so any click on the row reports the URL
            // at the holder's position.
            switch (v.getId()) {
                default:
                    mOnItemClickListener.onItemClick(v, mDataSet.get(position), position);
                    break;
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, String data, int position);
    }
}
