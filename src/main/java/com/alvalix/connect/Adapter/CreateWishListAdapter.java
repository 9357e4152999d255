/*
 * Feeds a RecyclerView with wish-list image slots held in an in-memory list. The list is changed
 * by add, remove, addAll and clear, each followed by its change notice. An item marked as a file
 * is shown by decoding the image at its path into the row and hiding the add panel; any other item
 * shows the add panel instead. Taps on a row go to the listener given to the constructor, with the
 * item and its current position, while long presses are consumed.
 */
package com.alvalix.connect.Adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvalix.connect.ImageLoader;
import com.alvalix.connect.R;
import com.alvalix.connect.WishListAddImageItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CreateWishListAdapter extends RecyclerView.Adapter<CreateWishListAdapter.ViewHolder> {

    private static final String tag = "";

    String startDate;

      private static final String FORMAT_TIME_START_STOP = "Starts from %1$s to %2$s";

    public interface OnWishListItemClickListener {
        void onItemClick(View view, WishListAddImageItem item, int position);
    }

    private final Context mContext;
    private final List<WishListAddImageItem> mDataSet;
    private final OnWishListItemClickListener mOnWishListItemClickListener;

    /**
     * The listener may be null, in which case taps do nothing. The list starts empty.
     */
    public CreateWishListAdapter(Context context, OnWishListItemClickListener onWishListItemClickListener) {
        mContext = context;
        mDataSet = new ArrayList<>();
        new ImageLoader(mContext);
        mOnWishListItemClickListener = onWishListItemClickListener;
    }

    public void addAll(List<WishListAddImageItem> items) {
        mDataSet.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * position must lie between 0 and the current size inclusive, or List.add throws.
     */
    public void add(WishListAddImageItem item, int position) {
        mDataSet.add(position, item);
        notifyItemInserted(position);
    }

    /**
     * The first item equal to the given one is removed. It must be present, because an index of -1
     * makes remove throw.
     */
    public void remove(WishListAddImageItem item) {
        int position = mDataSet.indexOf(item);
        mDataSet.remove(position);
        notifyItemRemoved(position);
    }

    public void clear() {
        mDataSet.clear();
        notifyDataSetChanged();
    }

    public WishListAddImageItem getItemAt(int position) {
        return mDataSet.get(position);
    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    @Override
    public CreateWishListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_add_wish_list_images, parent, false);
        return new CreateWishListAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        WishListAddImageItem item = mDataSet.get(position);
        // For a file item, getImage holds a local path. BitmapFactory.decodeFile reads the whole
        // file at full size on the calling thread and returns null when it cannot decode it, which
        // leaves the image view empty.
        if(item.isFile()){
            File imgFile = new  File(item.getImage());
            Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
            holder.imgCategory.setImageBitmap(myBitmap);
            holder.layoutAdd.setVisibility(View.GONE);
        } else {
            holder.layoutAdd.setVisibility(View.VISIBLE);
        }
    }



    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        private TextView  name, date;
        private CardView cardDashboard;
        private RelativeLayout layoutEvent,layoutAdd;
        private ImageView imgCategory;

        /**
         * The whole row is both the click target and the long-click target; only the add panel and
         * the main image are looked up.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            layoutAdd = (RelativeLayout) itemView.findViewById(R.id.mainAdd);
            imgCategory= (ImageView) itemView.findViewById(R.id.imageMain);

        }

        @Override
        public void onClick(View v) {
            if (mOnWishListItemClickListener == null) return;
            // the holder's current position: add/remove do not rebind the other rows
            mOnWishListItemClickListener.onItemClick(v, mDataSet.get(getAdapterPosition()), getAdapterPosition());
        }


        /**
         * Returning true marks the long press as handled, so it does not also turn into a tap and
         * the item listener is not called.
         */
        @Override
        public boolean onLongClick(View v) {
            return true;
        }
    }
}
