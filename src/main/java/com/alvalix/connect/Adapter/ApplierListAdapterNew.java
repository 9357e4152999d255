/*
 * Shows a list of job applicants in a RecyclerView, with one row per ApplierItem giving name,
 * photo, application text, a tappable contact number, status, rating and proposed price. The
 * adapter owns its list: addAll, add, remove and clear change it and then send the matching notify
 * call so the RecyclerView redraws. Binding uses the item's status code to choose the status label
 * and which action buttons appear. Taps on the photo, any button or the row itself all go to the
 * single OnItemClickListener passed to the constructor, along with the item and its position.
 */
package com.alvalix.connect.Adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alvalix.connect.ApplierItem;
import com.alvalix.connect.R;
import com.alvalix.connect.Service.SaveSharedPrefrence;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ApplierListAdapterNew extends RecyclerView.Adapter<ApplierListAdapterNew.ViewHolder> {

    /**
     * Receives every tap from every row; the ViewHolder checks it for null, so passing null turns
     * off click handling.
     */
    private OnItemClickListener mOnItemClickListener;
    private Context c;
    /**
     * Starts empty in the constructor and is filled only through addAll or add; getItemCount and
     * binding read it directly.
     */
    private List<ApplierItem> mDataSet;
    public static final int PAYPAL_REQUEST_CODE = 124,PAYTAB_REQUEST_CODE=125;

    public interface OnItemClickListener {
        /**
         * Gets the clicked view itself, so the caller tells the photo, the buttons and the row
         * apart by the view's id.
         */
        void onItemClick(View view, ApplierItem obj, int position);
    }



    public ApplierListAdapterNew(Context c, OnItemClickListener onItemClickListener) {
        this.c = c;
        mDataSet = new ArrayList<>();
        this.mOnItemClickListener = onItemClickListener;

    }


    public void addAll(List<ApplierItem> model) {
        mDataSet.addAll(model);
        // Refreshes the whole list instead of only the appended range, so every visible row is
        // bound again.
        notifyDataSetChanged();
    }


    /**
     * pos must be between 0 and the current size, inclusive; for example, pos 0 on a list of three
     * puts the item first and shifts the others to 1 to 3.
     */
    public void add(ApplierItem item, int pos) {
        mDataSet.add(pos, item);
        notifyItemInserted(pos);
    }

    public void remove(ApplierItem item) {
        // Finds the item with equals(); an item not in the list gives -1, and List.remove(-1) then
        // throws IndexOutOfBoundsException.
        int position = mDataSet.indexOf(item);
        mDataSet.remove(position);
        notifyItemRemoved(position);
    }

    public void clear() {
        mDataSet.clear();
        notifyDataSetChanged();
    }

    public ApplierItem getItemAt(int pos) {
        return mDataSet.get(pos);
    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final ApplierItem applierItem = mDataSet.get(position);
        SaveSharedPrefrence saveSharedPrefrence=new SaveSharedPrefrence();


        // Sets every field again on each bind, because holders are reused for other items as the
        // list scrolls.
        holder.txtView.setText(applierItem.getuFirstName() + " " + applierItem.getuLastName());
        holder.tvDesc.setText(applierItem.getJsrApplyText());
        Picasso.with(c).load(applierItem.getuImg()).into(holder.imgView);
        // Html.fromHtml makes the localized contact label bold and leaves the country code and
        // number joined with no separator, so "44" and "2071234567" display as 442071234567.
        holder.tvContact.setText(Html.fromHtml("<b>" + c.getString(R.string.contact) + "</b> " + applierItem.getCountryCode() + applierItem.getContactnumber()));
        holder.tvContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    // dial only the number, not the label shown in front of it
                    intent.setData(Uri.parse("tel:" + applierItem.getCountryCode() + applierItem.getContactnumber()));
                    // The context may not be an Activity, and starting an activity from a
                    // non-Activity context needs this flag.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    c.startActivity(intent);
                } catch (Exception e) {
                    // A failed dial is only logged, so the tap does nothing visible.
                    Log.e("ssssss", "dialer exception: " + e);
                }
            }
        });

        String strStatus = applierItem.getJsrStatus();

        // Reset on every bind because a recycled holder may still be unclickable or hidden from a
        // status "3", "5" or "6" row.
        holder.btnAward.setClickable(true);
        holder.btnAward.setVisibility(View.VISIBLE);
        holder.btnDetails.setVisibility(View.VISIBLE);

        // Status codes map as follows: "1" is pending with award and reject shown, "2" and "4" are
        // awarded with a finish action, "3" is completed with a label that cannot be clicked, "5"
        // is rejected and "6" is closed, the last two with neither award nor reject.
        if (strStatus.equals("1")) {
            holder.tvStatus.setText(c.getString(R.string.stapanding));
            holder.btnAward.setText(c.getString(R.string.staaward));
            holder.btnReject.setVisibility(View.VISIBLE);
            holder.btnAward.setVisibility(View.VISIBLE);
        } else if (strStatus.equals("3")) {
            holder.tvStatus.setText(c.getString(R.string.stacompleted));
            holder.btnAward.setText(c.getString(R.string.stacomp));
            // The award button stays visible here as a completed label, while reject and details
            // are hidden.
            holder.btnReject.setVisibility(View.GONE);
            holder.btnDetails.setVisibility(View.GONE);
            holder.btnAward.setClickable(false);
        } else if (strStatus.equals("4") || strStatus.equals("2")) {
            holder.tvStatus.setText(c.getString(R.string.staawarded));
            holder.btnAward.setText(c.getString(R.string.stafinishnow));
            holder.btnReject.setVisibility(View.GONE);
            holder.btnAward.setVisibility(View.VISIBLE);
        } else if (strStatus.equals("5")) {
            holder.tvStatus.setText(c.getString(R.string.starejected));
            holder.btnAward.setVisibility(View.GONE);
            holder.btnReject.setVisibility(View.GONE);
        }else if(strStatus.equals("6")){
            holder.tvStatus.setText(c.getString(R.string.closed));
            holder.btnAward.setVisibility(View.GONE);
            holder.btnReject.setVisibility(View.GONE);
        }
        // The rating string must parse as a float, for example "4.5"; otherwise parseFloat throws
        // NumberFormatException during binding.
        holder.rat.setRating(Float.parseFloat(applierItem.getJsrRating()));
        // Adds a literal dollar sign in front of the raw price string, whatever the price's
        // currency.
        holder.tv_proposed_price.setText(c.getString(R.string.proposedtitle) + " $" + applierItem.getJsrApplyPrice());
        String finalPrice = applierItem.getJsrApplyPrice();
        String strdays = applierItem.getJsrApplyText();

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false for attachToRoot lets the RecyclerView attach the row itself while the
        // parent's layout params still apply.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_applyrc, parent, false);

        return new ViewHolder(itemView);
    }

    /**
     * Inner, not static, so it can read the adapter's context, list and listener.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView txtView, tvStatus, tvDesc, tv_proposed_price, tvContact;
        public ImageView imgView;
        Button btnDetails, btnAward, btnReject, btnChat;
        RatingBar rat;

        public ViewHolder(View itemView) {
            super(itemView);
            txtView = itemView.findViewById(R.id.tvSName);
            tvDesc = itemView.findViewById(R.id.tvDesc);
            tvStatus = itemView.findViewById(R.id.tvStatus);
            tv_proposed_price = itemView.findViewById(R.id.tv_proposed_price);
            rat = itemView.findViewById(R.id.rat);
            imgView = itemView.findViewById(R.id.iv1);
            btnAward = itemView.findViewById(R.id.btnReview);
            btnReject = itemView.findViewById(R.id.btnReject);
            btnDetails = itemView.findViewById(R.id.btnDetails);
            btnChat = itemView.findViewById(R.id.btnChat);
            tvContact = itemView.findViewById(R.id.tvContact);

            // Both typefaces are loaded from assets once per holder, not once per bind.
            Typeface custom_fontRegular = Typeface.createFromAsset(c.getAssets(), "fonts/tt0142m.ttf");
            tvDesc.setTypeface(custom_fontRegular);
            btnAward.setTypeface(custom_fontRegular);
            tvStatus.setTypeface(custom_fontRegular);
            btnReject.setTypeface(custom_fontRegular);

            Typeface custom_fontregular = Typeface.createFromAsset(c.getAssets(), "fonts/tt0144m.ttf");
            txtView.setTypeface(custom_fontregular);

            // The same handler serves the photo, all four buttons and the row; a tap on a child
            // view is handled by that child, not by the row.
            imgView.setOnClickListener(this);
            btnAward.setOnClickListener(this);
            btnReject.setOnClickListener(this);
            btnDetails.setOnClickListener(this);
            btnChat.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mOnItemClickListener != null) {
                // the holder's current position: add/remove do not rebind the other rows
                int position = getAdapterPosition();
                // Every case, including default, makes the same call, so telling the views apart
                // is left entirely to the listener through v.getId().
                switch (v.getId()) {

                    case R.id.iv1:
                        mOnItemClickListener.onItemClick(v, mDataSet.get(position), position);
                        break;

                    case R.id.btnReview:
                        mOnItemClickListener.onItemClick(v, mDataSet.get(position), position);
                        break;

                    case R.id.btnDetails:
                        mOnItemClickListener.onItemClick(v, mDataSet.get(position), position);
                        break;

                    case R.id.btnReject:
                        mOnItemClickListener.onItemClick(v, mDataSet.get(position), position);
                        break;

                    case R.id.btnChat:
                        mOnItemClickListener.onItemClick(v, mDataSet.get(position), position);
                        break;

                    default:
                        mOnItemClickListener.onItemClick(v, mDataSet.get(position), position);
                        break;
                }
            }
        }
    }
}
