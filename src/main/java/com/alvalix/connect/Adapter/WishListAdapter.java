/*
 * Backs a RecyclerView of wish-list items, showing each item's title, start and end times, amount,
 * contact number, offer types and first image, along with a pay button. The list is changed
 * through addAll, add, remove and clear, and each of these notifies the RecyclerView of the
 * change. onBindViewHolder tags the row and the pay button with the adapter position. The
 * ViewHolder's click handler reads that tag to fetch the item and forwards it to the listener
 * given to the constructor. Images are loaded through Picasso with the Facebook SDK's application
 * context, and a placeholder icon is shown when there is no image or the load fails.
 */
package com.alvalix.connect.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvalix.connect.R;
import com.alvalix.connect.Service.Config;
import com.alvalix.connect.Service.SaveSharedPrefrence;
import com.alvalix.connect.Service.TimeUtils;
import com.alvalix.connect.WishListImagesItem;
import com.alvalix.connect.WishListItem;
import com.facebook.FacebookSdk;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class WishListAdapter extends RecyclerView.Adapter<WishListAdapter.ViewHolder> {

    /**
     * Backing list. It starts empty and is changed only through the methods below, so the
     * notifications always match its contents.
     */
    private List<WishListItem> mDataSet;
    private Context mContext;
    private OnItemClickListener mOnItemClickListener;

    public WishListAdapter(Context context, final OnItemClickListener onItemClickListener) {
        mContext = context;
        mDataSet = new ArrayList<WishListItem>();
        this.mOnItemClickListener = onItemClickListener;
    }

    public void addAll(List<WishListItem> productItemList) {
        mDataSet.addAll(productItemList);
        notifyDataSetChanged();
    }

    /**
     * The index must lie between 0 and the current size; the insert notification uses the same
     * index.
     */
    public void add(WishListItem productItem, int index) {
        mDataSet.add(index, productItem);
        notifyItemInserted(index);
    }

    /**
     * indexOf depends on the item's equality check, so the first equal entry is the one removed.
     */
    public void remove(WishListItem productItem) {
        int position = mDataSet.indexOf(productItem);
        mDataSet.remove(position);
        notifyItemRemoved(position);
    }

    public void clear() {
        mDataSet.clear();
        notifyDataSetChanged();
    }

    public WishListItem getItemAt(int index) {
        return mDataSet.get(index);
    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }


    // Create new views (invoked by the layout manager)
    @Override
    public WishListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_wish_list, parent, false);

        return new WishListAdapter.ViewHolder(view);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(WishListAdapter.ViewHolder holder, int position) {
        final WishListItem product = mDataSet.get(position);
        SaveSharedPrefrence saveSharedPrefrence = new SaveSharedPrefrence();

        // onClick reads this tag to find the item, so both click targets are tagged again on every
        // bind.
        holder.itemView.setTag(R.id.tag_view_position, position);
        holder.mBtnPay.setTag(R.id.tag_view_position, position);

        holder.mTxtName.setText(product.getTitle());
        // utcTOLocal is given the stored pattern "yyyy-MM-dd HH:mm:ss" and the display pattern
        // "MMM dd, yyyy h:mma". Html.fromHtml renders the label in bold ahead of the value.
        holder.mTxtStartDate.setText(Html.fromHtml("<b>" + holder.mTxtName.getContext().getString(R.string.starttime) + ": </b>" + TimeUtils.utcTOLocal("yyyy-MM-dd HH:mm:ss", product.getStart_time(), "MMM dd, yyyy h:mma")));
        holder.mTxtEndDate.setText(Html.fromHtml("<b>" + holder.mTxtName.getContext().getString(R.string.endtime) + ":  </b>" + TimeUtils.utcTOLocal("yyyy-MM-dd HH:mm:ss", product.getEnd_time(), "MMM dd, yyyy h:mma")));
        holder.mTxtAmount.setText(Html.fromHtml("<b>" + holder.mTxtName.getContext().getString(R.string.amount) + ":  </b>" + product.getAmount()));

            // The pay button is shown only when the stored user type is "1" and the item's status
            // is "0"; every other combination hides it. Each branch sets visibility explicitly
            // because recycled rows keep their earlier state.
            if(saveSharedPrefrence.getUserType(mContext).equalsIgnoreCase("1")){
                if (product.getStatus().equalsIgnoreCase("0")){
                    holder.mBtnPay.setVisibility(View.VISIBLE);
                } else {
                    holder.mBtnPay.setVisibility(View.GONE);
                }
            } else {
                holder.mBtnPay.setVisibility(View.GONE);
            }

        holder.mTxtContactNumber.setText(Html.fromHtml("<b>" + mContext.getString(R.string.contact) + ": </b>" +  product.getContact_number()));

        // Builds a comma-separated list of the offer types whose flag equals 1, always in the
        // order fixed price, best offer, swap. For example, fixed_price=0, best_offer=1 and
        // swapable=1 give "<best offer>, <swap>", and no flags give an empty text. The length
        // check adds the separator only when a label already precedes it.
        String sblOfferType = "";
        if (product.fixed_price==1) {
            sblOfferType = sblOfferType + mContext.getString(R.string.fixed_price);
        }

        if (product.best_offer==1) {
            sblOfferType = sblOfferType + (sblOfferType.length()==0?"":", ") + mContext.getString(R.string.best_offer);
        }

        if (product.swapable==1) {
            sblOfferType = sblOfferType + (sblOfferType.length()==0?"":", ") + mContext.getString(R.string.swap);
        }
        holder.mTxtOfferMethod.setText(sblOfferType);

        // Only the first image of the item is shown.
        final ArrayList<WishListImagesItem> arrWish = product.getImgArr();

        // With an empty image list no load is started: a recycled row drops the previous row's
        // load and image and shows the placeholder.
        if (arrWish.size()>0) {
               // onSuccess only invalidates the view; onError puts the placeholder icon in place
               // of the failed image.
               Picasso.with(FacebookSdk.getApplicationContext()).load(arrWish.get(0).getImage()).into(holder.mImgWish, new Callback() {
                @Override
                public void onSuccess() {
                    holder.mImgWish.invalidate();
                }

                @Override
                public void onError() {
                    holder.mImgWish.setImageDrawable(Config.getIconDrawable(FacebookSdk.getApplicationContext(), R.mipmap.damyuser,Config.COLOR_NO_TINT));
                }
            });
        } else {
            Picasso.with(FacebookSdk.getApplicationContext()).cancelRequest(holder.mImgWish);
            holder.mImgWish.setImageDrawable(Config.getIconDrawable(FacebookSdk.getApplicationContext(), R.mipmap.damyuser,Config.COLOR_NO_TINT));
        }
    }

    // Provide a reference to the type of views that you are using
    // (custom ViewHolder)
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView mTxtName, mTxtStartDate, mTxtEndDate, mTxtAmount, mTxtContactNumber, mTxtOfferMethod;
        Button mBtnPay;
        ImageView mImgWish;
        public ViewHolder(View itemView) {
            super(itemView);
            mTxtName = (TextView) itemView.findViewById(R.id.txt_name);
            mTxtStartDate = (TextView) itemView.findViewById(R.id.txt_start_date);
            mTxtEndDate = (TextView) itemView.findViewById(R.id.txt_end_date);
            mTxtAmount = (TextView) itemView.findViewById(R.id.txt_amount);
            mBtnPay = (Button) itemView.findViewById(R.id.btnPay);
            mImgWish = (ImageView) itemView.findViewById(R.id.img_wish);
            mTxtContactNumber = (TextView) itemView.findViewById(R.id.txt_contact_number);
            mTxtOfferMethod = (TextView) itemView.findViewById(R.id.txt_offer_method);
            // The pay button and the row share this handler; the listener tells them apart by the
            // view it receives.
            mBtnPay.setOnClickListener(this);
            itemView.setOnClickListener(this);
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
            // Both branches pass the same arguments, so a pay tap and a row tap differ only in the
            // view handed to the listener.
            if (v.getId() == R.id.btnPay) {
                mOnItemClickListener.onItemClick(v, mDataSet.get((int) v.getTag(R.id.tag_view_position)), pos);
            } else {
                mOnItemClickListener.onItemClick(v, mDataSet.get((int) v.getTag(R.id.tag_view_position)), pos);
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, WishListItem productItem, int pos);
    }
}
