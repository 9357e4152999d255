/*
 * Shows coupon rows from string maps that the caller owns; the adapter reads that list directly.
 * Binding fills the title, category, price, discount and validity, plus an offer line built from
 * three "1" flags. A tap starts CouponDetailActivity with the coupon's fields as intent extras.
 * Those extras include a code joined from the seller id, the signed-in user id and the coupon id.
 */
package com.alvalix.connect.Adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvalix.connect.R;
import com.alvalix.connect.Service.SaveSharedPrefrence;
import com.alvalix.connect.activities.CouponDetailActivity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Coupons a buyer can get (rows of AllCouponFragment); a row opens the coupon's detail, where it
 * is bought.
 */
public class MyCoupanAdapter extends RecyclerView.Adapter<MyCoupanAdapter.MyViewHolder> {
    private ArrayList<HashMap<String, String>> list;
    /**
     * This activity is the context for strings, Picasso and starting the detail screen.
     */
    Activity c;

    public MyCoupanAdapter(Activity c, ArrayList<HashMap<String, String>> list) {
        this.c = c;
        this.list = list;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView txt_title, txt_category, txt_price, txt_discount, txt_validity, txtOfferMethod, txt_coupon_expired;
        ImageView img;

        public MyViewHolder(View view) {
            super(view);
            txt_title = view.findViewById(R.id.txt_title);
            txt_category = view.findViewById(R.id.txt_category);
            txt_price = view.findViewById(R.id.txt_price);
            txt_discount = view.findViewById(R.id.txt_discount);
            txt_validity = view.findViewById(R.id.txt_validity);
            txtOfferMethod = view.findViewById(R.id.txtOfferMethod);
            txt_coupon_expired = view.findViewById(R.id.txt_coupon_expired);
            img = view.findViewById(R.id.image1);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_all_coupons, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        final HashMap<String, String> h = list.get(position);
        Picasso.with(c).load(h.get("c_image")).into(holder.img);
        holder.txt_title.setText(h.get("c_title"));
        holder.txt_category.setText(h.get("category"));
        holder.txt_price.setText(c.getString(R.string.coupon_price) + ": $ " + h.get("c_amount"));
        holder.txt_discount.setText(c.getString(R.string.coupon_discount) + ": $ " + h.get("c_discount"));
        holder.txt_validity.setText(c.getString(R.string.valid_upto) + " " + h.get("c_validity"));
        // Each map must carry an "expired" key, because its value is compared directly. Only the
        // exact string "expired" shows the label.
        holder.txt_coupon_expired.setVisibility(h.get("expired").equals("expired") ? View.VISIBLE : View.GONE);
        // The offer line joins the enabled methods with commas in a fixed order: fixed price, best
        // offer, swap. With best_offer and swapable set to "1" and fixed_price to "0", it reads as
        // the best-offer text, a comma, then the swap text.
        String offer = "";
        // Comparing from the literal means a missing flag counts as off instead of throwing.
        if ("1".equals(h.get("fixed_price"))) {
            offer += c.getString(R.string.fixed_price);
        }
        if ("1".equals(h.get("best_offer"))) {
            offer += (offer.length() == 0 ? "" : ", ") + c.getString(R.string.best_offer);
        }
        if ("1".equals(h.get("swapable"))) {
            offer += (offer.length() == 0 ? "" : ", ") + c.getString(R.string.swap);
        }
        holder.txtOfferMethod.setText(offer);

        // A new listener is set on each bind and captures this row's map, so a recycled row opens
        // the coupon it now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // the code the buyer's QR will carry once bought: seller, buyer, coupon
                String code = h.get("c_seller_id") + "_" + SaveSharedPrefrence.getUserID(c) + "_" + h.get("c_id");
                // With seller id 12, user 7 and coupon 40, the code is "12_7_40", and it travels
                // as Coupon_Code.
                Intent intent = new Intent(c, CouponDetailActivity.class);
                // Extras carry the raw map values, so any missing key arrives as null.
                intent.putExtra("From", "FragmentAllCoupon");
                intent.putExtra("Coupon_Id", h.get("c_id"));
                intent.putExtra("Coupon_Code", code);
                intent.putExtra("Amount", h.get("c_amount"));
                intent.putExtra("Discount", h.get("c_discount"));
                intent.putExtra("Validity", h.get("c_validity"));
                intent.putExtra("expired", h.get("expired"));
                intent.putExtra("c_latitude", h.get("c_latitude"));
                intent.putExtra("c_longitude", h.get("c_longitude"));
                intent.putExtra("Category", h.get("category"));
                intent.putExtra("Title", h.get("c_title"));
                intent.putExtra("Description", h.get("c_description"));
                intent.putExtra("Image", h.get("c_image"));
                c.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
