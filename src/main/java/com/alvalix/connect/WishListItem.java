/*
 * Data holder filled in a single constructor call. It holds seventeen strings kept exactly as
 * received, three public int flags for the offer types, and a list of images.
 */
package com.alvalix.connect;

import java.util.ArrayList;

/**
 * One wish of the wish list, as getUserWishList and wishListForSeller send it.
 */
public class WishListItem {

    private String id;
    private String userId;
    private String title;
    private String startTime;
    private String endTime;
    private String latitude;
    private String longitude;
    private String amount;
    private String radius;
    private String extraDays;
    private String transactionId;
    private String paymentMode;
    private String paymentDate;
    private String status;
    private String created;
    private String payAmount;
    private String contactNumber;
    /**
     * Public although they are set in the constructor, so a caller can change them directly. The
     * getters return these same fields.
     */
    public int fixed_price;
    public int best_offer;
    public int swapable;
    /**
     * Stored by reference: later changes to the list passed in show up here, and getImgArr returns
     * that same list.
     */
    private ArrayList<WishListImagesItem> imgArr;

    /**
     * Seventeen String parameters follow one another, so swapping two arguments still compiles and
     * silently mislabels data. Match this order exactly at each call.
     */
    public WishListItem(String id, String userId, String title, String startTime, String endTime, String latitude,
                        String longitude, String amount, String radius, String extraDays, String transactionId,
                        String paymentMode, String paymentDate, String status, String created, String payAmount,
                        String contactNumber, int fixedPrice, int bestOffer, int swapable,
                        ArrayList<WishListImagesItem> imgArr) {
        this.id = id;
        this.userId = userId;
        this.title = title;
        this.startTime = startTime;
        this.endTime = endTime;
        this.latitude = latitude;
        this.longitude = longitude;
        this.amount = amount;
        this.radius = radius;
        this.extraDays = extraDays;
        this.transactionId = transactionId;
        this.paymentMode = paymentMode;
        this.paymentDate = paymentDate;
        this.status = status;
        this.created = created;
        this.payAmount = payAmount;
        this.contactNumber = contactNumber;
        // The camelCase parameters go into the snake_case public fields.
        this.fixed_price = fixedPrice;
        this.best_offer = bestOffer;
        this.swapable = swapable;
        this.imgArr = imgArr;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getStart_time() {
        return startTime;
    }

    public String getEnd_time() {
        return endTime;
    }

    public String getAmount() {
        return amount;
    }

    public String getStatus() {
        return status;
    }

    public String getPay_amount() {
        return payAmount;
    }

    public String getContact_number() {
        return contactNumber;
    }

    public int getFixedPrice() {
        return fixed_price;
    }

    public int getBestOffer() {
        return best_offer;
    }

    public int getSwapable() {
        return swapable;
    }

    public ArrayList<WishListImagesItem> getImgArr() {
        return imgArr;
    }
}
