/*
 * Shows a user's purchased coupons in a RecyclerView, one row per map of string fields. Binding
 * gives each row one of three looks: redeemed rows show a redeemed badge, expired rows show an
 * expired label, and the rest show a card with a QR code built from the seller id, the current
 * user id and the purchase id. Tapping a row that is not expired and not redeemed opens
 * CouponDetailActivity with the same code and the coupon's fields. Tapping the contact text opens
 * the dialer.
 */
package com.alvalix.connect.Adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvalix.connect.R;
import com.alvalix.connect.Service.Config;
import com.alvalix.connect.Service.SaveSharedPrefrence;
import com.alvalix.connect.activities.CouponDetailActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

public class PurchaseCoupanAdapter extends RecyclerView.Adapter<PurchaseCoupanAdapter.MyViewHolder> {
    /**
     * Supplied by the caller and read by position only; the adapter never changes it, so callers
     * must send RecyclerView notifications after editing it.
     */
    private  ArrayList<HashMap<String, String>>list;
    Activity c;
    SaveSharedPrefrence saveSharedPrefrence;
    public PurchaseCoupanAdapter(Activity c, ArrayList<HashMap<String, String>> list) {
    this.c=c;
        saveSharedPrefrence = new SaveSharedPrefrence();
    this.list=list;
    }
    /**
     * Looks up the row's views once per inflated layout, so binding only sets text, visibility,
     * images and listeners.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView txt_title, txt_category, txt_validity,txt_buy_coupon, txt_coupon_status, txt_coupon_expired,txtOfferMethod, txt_contact;
        ImageView img;
        CardView cardView;
        public MyViewHolder(View view) {
            super(view);
            txt_title =  view.findViewById(R.id.txt_title);
            txt_category =  view.findViewById(R.id.txt_category);
            txt_validity =  view.findViewById(R.id.txt_validity);
            txt_buy_coupon =  view.findViewById(R.id.txt_buy_coupon);
            txt_coupon_status =  view.findViewById(R.id.txt_coupon_status);
            txt_coupon_expired =  view.findViewById(R.id.txt_coupon_expired);
            txt_contact =  view.findViewById(R.id.txt_contact);
            img =  view.findViewById(R.id.image1);
            cardView =  view.findViewById(R.id.card_view);
            txtOfferMethod =view.findViewById(R.id.txtOfferMethod);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_purchase_coupons, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder,final int position) {
        HashMap<String, String> h = list.get(position);
        // The row click handler reads this tag rather than capturing position, so a recycled
        // holder's listener looks up whichever row it currently shows.
        holder.itemView.setTag(position);
        holder.txt_title.setText(h.get("c_title"));
        holder.txt_category.setText(h.get("category"));

        // Redeemed status is checked before expiry, so a row that is both shows only the redeemed
        // badge. Both pc_status and expired are read without null checks, so every map must hold
        // them. Each branch sets the visibility of all three state views because holders are
        // recycled and a view left visible by an earlier row would otherwise remain.
        if (h.get("pc_status").equals("1")) {
            holder.cardView.setVisibility(View.GONE);
            holder.txt_coupon_status.setVisibility(View.VISIBLE);
            holder.txt_coupon_expired.setVisibility(View.GONE);
            holder.txt_coupon_status.setText(c.getString(R.string.redeemed));
            holder.txt_coupon_status.setBackground(Config.getIconDrawable(holder.txt_coupon_status.getContext(),R.drawable.red_button,R.color.red));
        } else if (h.get("expired").equalsIgnoreCase("expired")) {
            holder.cardView.setVisibility(View.GONE);
            holder.cardView.setVisibility(View.GONE);
            holder.txt_coupon_status.setVisibility(View.GONE);
            holder.txt_coupon_expired.setVisibility(View.VISIBLE);
            holder.txt_coupon_expired.setText(c.getString(R.string.coupon_expired));
        } else {
            // For an active coupon the code joins the three ids with underscores: seller 12, user
            // 7 and purchase 99 give 12_7_99. The detail screen later receives the same string.
            holder.cardView.setVisibility(View.VISIBLE);
            holder.txt_coupon_status.setVisibility(View.GONE);
            String code = h.get("c_seller_id") + "_" + SaveSharedPrefrence.getUserID(c)+"_"+ h.get("pc_id");
            generateQRCode(holder.img,code);
            holder.txt_coupon_expired.setVisibility(View.GONE);
        }
        holder.txt_validity.setText(h.get("c_validity"));
        holder.txt_contact.setText(h.get("u_country_code") + h.get("u_phone"));
        holder.txt_contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // ACTION_DIAL only fills in the number in the dialer, so the user still places
                    // the call. A failure to start the dialer is logged instead of crashing the
                    // list.
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    // The dialed number is taken from the displayed text, so it is whatever the
                    // setText above produced.
                    intent.setData(Uri.parse("tel:" + holder.txt_contact.getText().toString()));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    c.startActivity(intent);
                } catch (Exception e){
                    Log.e("ssssss", "dialer exception: " + e);
                }

            }
        });

        // Redeemed rows that are not expired still get this listener, but it does nothing for them
        // because it requires pc_status 0.
        if(!h.get("expired").equalsIgnoreCase("expired")){
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int pos = (int) view.getTag();
                    HashMap<String, String> h = list.get(pos);
                    if (h.get("pc_status").equals("0")) {
                        if (list != null && list.size() != 0) {
                            String code = h.get("c_seller_id") + "_" + SaveSharedPrefrence.getUserID(c) + "_" + h.get("pc_id");
                            Intent intent = new Intent(c, CouponDetailActivity.class);
                            intent.putExtra("From", "PurchasedCoupon");
                            intent.putExtra("Coupon_Code", code);
                            intent.putExtra("Coupon_Id", h.get("pc_id"));
                            intent.putExtra("Title", h.get("c_title"));
                            intent.putExtra("Category", h.get("category"));
                            intent.putExtra("Validity", h.get("c_validity"));
                            intent.putExtra("Amount", h.get("c_amount"));
                            intent.putExtra("Description", h.get("c_description"));
                            intent.putExtra("Image", h.get("c_image"));
                            c.startActivity(intent);

                        }
                    }

                }
            });
        } else {
            // Clearing is needed because a recycled holder may still carry the listener set for an
            // earlier, non-expired row.
            holder.itemView.setOnClickListener(null);
        }

        // Builds the allowed offer methods in the fixed order fixed price, best offer, swap,
        // adding the separator only after an earlier entry. Flags 1, 0, 1 give the fixed-price
        // label, a comma and the swap label. If no flag is 1, the result is an empty string, which
        // clears the previous row's text.
        String offer = "";
        if (h.get("fixed_price") != null && h.get("fixed_price").equals("1") ) {
            offer += c.getString(R.string.fixed_price) ;
        }
        if (h.get("best_offer") != null && h.get("best_offer").equals("1") ) {
            offer += (offer.length()==0 ? "" : ", ") + c.getString(R.string.best_offer);
        }
        if (h.get("swapable") != null && h.get("swapable").equals("1") ) {
            offer += (offer.length()==0 ? "" : ", ") + c.getString(R.string.swap);
        }
        holder.txtOfferMethod.setText(offer);

    }

    @Override
    public int getItemCount() {
        return list.size();
    }
    /**
     * Renders the code as a 160 by 160 QR bitmap with a one-module margin, setting one pixel per
     * matrix cell: black where the cell is set, white otherwise. If encoding throws, the trace is
     * printed and the image view is not updated.
     */
    private void generateQRCode( ImageView imageView,String code) {
        Map<EncodeHintType, Object> hintMap = new EnumMap<>(EncodeHintType.class);
        hintMap.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hintMap.put(EncodeHintType.MARGIN, 1);

        QRCodeWriter qrCodeWriter = new QRCodeWriter();

        try {
            BitMatrix bitMatrix = qrCodeWriter.encode(code, BarcodeFormat.QR_CODE, 160, 160, hintMap);
            int height = bitMatrix.getHeight();
            int width = bitMatrix.getWidth();
            Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    bmp.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
            imageView.setImageBitmap(bmp);

        } catch (WriterException e) {
            e.printStackTrace();
        }
    }
}
