/*
 * Holds a coupon's display fields as strings. The three offer flags are ints, and the redeemed and
 * purchased user lists are kept by reference.
 */
package com.alvalix.connect;

import java.util.ArrayList;

/**
 * A seller's coupon as getSellerCoupons lists it, with the users who bought and redeemed it.
 */
public class CouponListItem {
    private String id, title, amount, status, pay_amount, description, image, discount, purchaseCount, validity;
    public String redeemCount, category;
    /**
     * These are public fields, read and written without accessors, like redeemCount and category
     * above.
     */
    public int fixed_price, best_offer, swapable;
    private ArrayList<RedeemedUserItem> itemRedeemed, itemPurchased;

    /**
     * c_payment_status is kept as the value getStatus returns, and c_pay_amount as the value
     * getPay_amount returns.
     */
    public CouponListItem(String c_id, String c_seller_id, String c_title, String c_start_time, String c_end_time,
                          String c_latitude, String c_longitude, String c_amount, String c_radius, String c_extra_days,
                          String c_transaction_id, String c_payment_mode, String c_payment_date, String c_payment_status,
                          String created_on, String c_pay_amount, String c_description, String c_image, String c_discount,
                          String purchase_count, String redeem_count, String category, String c_validity,
                          int fixed_price, int best_offer, int swapable,
                          ArrayList<RedeemedUserItem> redeemed, ArrayList<RedeemedUserItem> purchased) {
        this.id = c_id;
        this.title = c_title;
        this.amount = c_amount;
        this.status = c_payment_status;
        this.pay_amount = c_pay_amount;
        this.description = c_description;
        this.image = c_image;
        this.discount = c_discount;
        this.purchaseCount = purchase_count;
        this.redeemCount = redeem_count;
        this.category = category;
        this.validity = c_validity;
        this.fixed_price = fixed_price;
        this.best_offer = best_offer;
        this.swapable = swapable;
        // Both lists are kept by reference, so later changes the caller makes to them are seen
        // through the getters.
        this.itemRedeemed = redeemed;
        this.itemPurchased = purchased;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getAmount() {
        return amount;
    }

    // "0" while the seller has not paid the coupon's fee
    public String getStatus() {
        return status;
    }

    public String getPay_amount() {
        return pay_amount;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }

    public String getDiscount() {
        return discount;
    }

    /**
     * The purchase count comes back as the string that was given, not parsed into a number.
     */
    public String getPurchaseCount() {
        return purchaseCount;
    }

    public String getValidity() {
        return validity;
    }

    /**
     * Returns the stored list itself, so a caller that modifies it changes this coupon's list.
     */
    public ArrayList<RedeemedUserItem> getItemRedeemed() {
        return itemRedeemed;
    }

    public ArrayList<RedeemedUserItem> getItemPurchased() {
        return itemPurchased;
    }
}
