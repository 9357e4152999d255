/*
 * Backs a RecyclerView of won items, showing the contest name, the gift's title, description and
 * image, the seller's name and phone, and either a received-status label or a QR code. The list is
 * changed through addAll, add, remove and clear, and each sends the matching notification.
 * onBindViewHolder tags the row and the direction text with the position, and the ViewHolder's
 * click handler reads that tag back to pass the item to the listener given at construction. The
 * seller phone and the QR image get their own listeners on each bind, which start a dialer or
 * QRCodeActivity through the adapter's context. generateQRCode renders the item's QR text into a
 * bitmap synchronously while the row is being bound.
 */
package com.alvalix.connect.Adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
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
import com.alvalix.connect.WonListItem;
import com.alvalix.connect.activities.QRCodeActivity;
import com.facebook.FacebookSdk;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class WonListAdapter extends RecyclerView.Adapter<WonListAdapter.ViewHolder> {

    /**
     * Backing list. It starts empty and is changed only through the methods below, which keep the
     * notifications in step with its contents.
     */
    private List<WonListItem> mDataSet;
    private Context mContext;
    private OnItemClickListener mOnItemClickListener;

    public WonListAdapter(Context context, final OnItemClickListener onItemClickListener) {
        mContext = context;
        mDataSet = new ArrayList<WonListItem>();
        this.mOnItemClickListener = onItemClickListener;
    }

    public void addAll(List<WonListItem> productItemList) {
        mDataSet.addAll(productItemList);
        notifyDataSetChanged();
    }

    /**
     * The index must lie between 0 and the current size; the insert notification uses the same
     * index.
     */
    public void add(WonListItem productItem, int index) {
        mDataSet.add(index, productItem);
        notifyItemInserted(index);
    }

    /**
     * indexOf depends on the item's equality check, so the first equal entry is removed.
     */
    public void remove(WonListItem productItem) {
        int position = mDataSet.indexOf(productItem);
        mDataSet.remove(position);
        notifyItemRemoved(position);
    }

    public void clear() {
        mDataSet.clear();
        notifyDataSetChanged();
    }

    public WonListItem getItemAt(int index) {
        return mDataSet.get(index);
    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }


    // Create new views (invoked by the layout manager)
    @Override
    public WonListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_won_list, parent, false);

        return new WonListAdapter.ViewHolder(view);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(WonListAdapter.ViewHolder holder, int position) {
        final WonListItem product = mDataSet.get(position);
        SaveSharedPrefrence saveSharedPrefrence = new SaveSharedPrefrence();

        // onClick reads this tag to find the item; the row and the direction text are the two
        // targets that use the shared handler.
        holder.itemView.setTag(R.id.tag_view_position, position);
        holder.txtDirection.setTag(R.id.tag_view_position, position);

        holder.mTxtContestName.setText(product.getC_name());
        holder.txt_gift_title.setText(product.getG_titile());
        holder.txt_gift_desc.setText(product.getG_description());
        holder.txt_seller_name.setText(product.getSellerName());
        holder.txt_seller_phone.setText(product.getSellerContactNumber());
        // A new listener is set on every bind, so the dialer always gets the number of the item
        // bound right now. FLAG_ACTIVITY_NEW_TASK lets startActivity work even when mContext is
        // not an Activity. Any exception, such as having no dialer app, is logged and otherwise
        // ignored.
        holder.txt_seller_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    Intent callIntent = new Intent(Intent.ACTION_DIAL);
                    callIntent.setData(Uri.parse("tel:"+ product.getSellerContactNumber()));
                    callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(callIntent);
                } catch (Exception e) {
                    Log.e("ssssss", "dialer exception: " +e);
                }
            }
        });

        // A received flag of "1" shows the status label and hides the QR code. Any other value
        // hides the label, draws the QR code from the item's qrcode text, and makes a tap open
        // QRCodeActivity with that text under the extra "qrcode". Both views are set in each
        // branch because recycled rows keep their earlier state.
        if (product.getGift_recieved_by_user().equalsIgnoreCase("1")) {
            holder.txt_gift_status.setVisibility(View.VISIBLE);
            holder.img_qr_code.setVisibility(View.GONE);
        } else {
            holder.txt_gift_status.setVisibility(View.GONE);
            holder.img_qr_code.setVisibility(View.VISIBLE);
            generateQRCode(holder.img_qr_code, product.getQrcode());
            holder.img_qr_code.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, QRCodeActivity.class);
                    intent.putExtra("qrcode", product.getQrcode());
                    mContext.startActivity(intent);
                }
            });
        }

        // Loads the gift image into the row. On failure the placeholder icon is shown instead; on
        // success the view is only invalidated.
        Picasso.with(FacebookSdk.getApplicationContext()).load(product.getG_image()).into(holder.mImgGift, new com.squareup.picasso.Callback() {
            @Override
            public void onSuccess() {
                holder.mImgGift.invalidate();
            }

            @Override
            public void onError() {
                holder.mImgGift.setImageDrawable(Config.getIconDrawable(FacebookSdk.getApplicationContext(), R.mipmap.damyuser, Config.COLOR_NO_TINT));
            }
        });
    }

    // Provide a reference to the type of views that you are using
    // (custom ViewHolder)
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView mTxtContestName, txt_gift_desc, txt_gift_title, txt_gift_status, txt_seller_name, txtDirection, txt_seller_phone;
        ImageView mImgGift, img_qr_code;
        public ViewHolder(View itemView) {
            super(itemView);
            mTxtContestName = (TextView) itemView.findViewById(R.id.txt_name);
            txt_gift_title = (TextView) itemView.findViewById(R.id.txt_gift_title);
            txt_gift_desc = (TextView) itemView.findViewById(R.id.txt_gift_desc);
            txt_gift_status = (TextView) itemView.findViewById(R.id.txt_gift_status);
            txt_seller_name = (TextView) itemView.findViewById(R.id.txt_seller_name);
            txt_seller_phone = (TextView) itemView.findViewById(R.id.txt_seller_phone);
            txtDirection = (TextView) itemView.findViewById(R.id.txtDirection);
            mImgGift = (ImageView) itemView.findViewById(R.id.img_gift);
            img_qr_code = (ImageView) itemView.findViewById(R.id.img_qr_code);
            // The direction text and the row share this handler; the listener tells them apart by
            // the view it receives.
            txtDirection.setOnClickListener(this);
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
            // Both branches pass the same arguments, so the two targets differ only in the view
            // handed to the listener.
            if (v.getId() == R.id.txtDirection) {
                mOnItemClickListener.onItemClick(v, mDataSet.get((int) v.getTag(R.id.tag_view_position)), pos);
            } else {
                mOnItemClickListener.onItemClick(v, mDataSet.get((int) v.getTag(R.id.tag_view_position)), pos);
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, WonListItem productItem, int pos);
    }

    /**
     * Encodes the text as a QR code using UTF-8 at a requested size of 160 by 160 pixels, then
     * copies the matrix into an RGB_565 bitmap, black for set cells and white otherwise. On a
     * WriterException the stack trace is printed and the image view keeps whatever it showed
     * before.
     */
    private void generateQRCode(ImageView imageView, String sharebleText) {
        Map<EncodeHintType, Object> hintMap = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
        hintMap.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // narrow white border around the code
        hintMap.put(EncodeHintType.MARGIN, 1);

        QRCodeWriter qrCodeWriter = new QRCodeWriter();

        try {
            BitMatrix bitMatrix = qrCodeWriter.encode(sharebleText, BarcodeFormat.QR_CODE, 160, 160, hintMap);
            // The bitmap is sized from the matrix rather than from the requested 160 because the
            // writer can return a larger matrix when the code does not fit.
            int height = bitMatrix.getHeight();
            int width = bitMatrix.getWidth();
            Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            // Sets one pixel per cell, so a 160 by 160 matrix takes 25,600 setPixel calls on each
            // bind.
            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    bmp.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }

            imageView.setImageBitmap(bmp);
            // The view is made visible again here, even though onBindViewHolder has already done
            // so before this call.
            imageView.setVisibility(View.VISIBLE);
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }
}
