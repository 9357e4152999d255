/*
 * Parcelable bean for one contest: its identity, payment details, location and radius, time
 * window, image and the gifts attached to it, all held as strings except the gift list. Values go
 * in through the long constructor or the setters and come out through the getters. writeToParcel
 * and the Parcel constructor must keep the same field order, with the gift list last, because a
 * Parcel is read back strictly in the order it was written; a new field has to be added at the
 * same position in both.
 */
package com.alvalix.connect.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ContestListItem implements Parcelable {
    /**
     * Android calls this to rebuild instances from a Parcel, for example when a ContestListItem
     * travels in an Intent extra or a Bundle; newArray only allocates an array of nulls.
     */
    public static final Creator<ContestListItem> CREATOR = new Creator<ContestListItem>() {
        @Override
        public ContestListItem createFromParcel(Parcel in) {
            return new ContestListItem(in);
        }

        @Override
        public ContestListItem[] newArray(int size) {
            return new ContestListItem[size];
        }
    };
    private String id;
    private String name;
    private String desc;
    private String contest_type;
    private String payment;
    private String transaction_id;
    private String payment_type;
    private String created_by_id;
    private String no_of_prizes;
    /**
     * Coordinates and radius are kept as text exactly as received, so callers must parse them
     * before any numeric work; a null or non-numeric value passes through this class unchanged.
     */
    private String latitude;
    private String longitude;
    private String radius;
    private String gift_distribution_time;
    private String created_date;
    private String from_time;
    private String to_time;
    private String img_contest;
    private String paymentStatus;
    /**
     * Gifts of this contest, parcelled through GiftListItem.CREATOR; it may be null, and the
     * getter hands out this same list instance, so a caller's changes to it are seen here.
     */
    private ArrayList<GiftListItem> giftListItemArrayList;

    /**
     * Stores every argument as given, with no checks and no copies, including the gift list
     * reference.
     */
    public ContestListItem(String id, String name, String desc, String contest_type, String payment, String transaction_id, String payment_type, String created_by_id, String no_of_prizes, String latitude, String longitude, String radius, String gift_distribution_time, String created_date, String from_time, String to_time, String img_contest, String paymentStatus, ArrayList<GiftListItem> giftListItemArrayList) {
        this.id = id;
        this.name = name;
        this.desc = desc;
        this.contest_type = contest_type;
        this.payment = payment;
        this.transaction_id = transaction_id;
        this.payment_type = payment_type;
        this.created_by_id = created_by_id;
        this.no_of_prizes = no_of_prizes;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.gift_distribution_time = gift_distribution_time;
        this.created_date = created_date;
        this.from_time = from_time;
        this.to_time = to_time;
        this.img_contest = img_contest;
        this.paymentStatus = paymentStatus;
        this.giftListItemArrayList = giftListItemArrayList;
    }

    /**
     * Reads fields back in exactly the order writeToParcel writes them: the eighteen strings
     * first, then the typed gift list.
     */
    protected ContestListItem(Parcel in) {
        id = in.readString();
        name = in.readString();
        desc = in.readString();
        contest_type = in.readString();
        payment = in.readString();
        transaction_id = in.readString();
        payment_type = in.readString();
        created_by_id = in.readString();
        no_of_prizes = in.readString();
        latitude = in.readString();
        longitude = in.readString();
        radius = in.readString();
        gift_distribution_time = in.readString();
        created_date = in.readString();
        from_time = in.readString();
        to_time = in.readString();
        img_contest = in.readString();
        paymentStatus = in.readString();
        // A list written as null comes back as null rather than empty, because writeTypedList
        // marks a null list and createTypedArrayList returns null for that mark.
        giftListItemArrayList = in.createTypedArrayList(GiftListItem.CREATOR);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getImg_contest() {
        return img_contest;
    }

    public void setImg_contest(String img_contest) {
        this.img_contest = img_contest;
    }

    public ArrayList<GiftListItem> getGiftListItemArrayList() {
        return giftListItemArrayList;
    }

    public void setGiftListItemArrayList(ArrayList<GiftListItem> giftListItemArrayList) {
        this.giftListItemArrayList = giftListItemArrayList;
    }

    public String getContest_type() {
        return contest_type;
    }

    public void setContest_type(String contest_type) {
        this.contest_type = contest_type;
    }

    public String getPayment() {
        return payment;
    }

    public void setPayment(String payment) {
        this.payment = payment;
    }

    public String getTransaction_id() {
        return transaction_id;
    }

    public void setTransaction_id(String transaction_id) {
        this.transaction_id = transaction_id;
    }

    public String getPayment_type() {
        return payment_type;
    }

    public void setPayment_type(String payment_type) {
        this.payment_type = payment_type;
    }

    public String getCreated_by_id() {
        return created_by_id;
    }

    public void setCreated_by_id(String created_by_id) {
        this.created_by_id = created_by_id;
    }

    public String getNo_of_prizes() {
        return no_of_prizes;
    }

    public void setNo_of_prizes(String no_of_prizes) {
        this.no_of_prizes = no_of_prizes;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getRadius() {
        return radius;
    }

    public void setRadius(String radius) {
        this.radius = radius;
    }

    public String getGift_distribution_time() {
        return gift_distribution_time;
    }

    public void setGift_distribution_time(String gift_distribution_time) {
        this.gift_distribution_time = gift_distribution_time;
    }

    public String getCreated_date() {
        return created_date;
    }

    public void setCreated_date(String created_date) {
        this.created_date = created_date;
    }

    public String getFrom_time() {
        return from_time;
    }

    public void setFrom_time(String from_time) {
        this.from_time = from_time;
    }

    public String getTo_time() {
        return to_time;
    }

    public void setTo_time(String to_time) {
        this.to_time = to_time;
    }

    public String getPaymentStatus() {
        return paymentStatus;
    }

    public void setPaymentStatus(String paymentStatus) {
        this.paymentStatus = paymentStatus;
    }

    /**
     * Zero because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Each string goes through writeString, which also encodes null, so null fields survive the
     * round trip; flags is not consulted.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(desc);
        dest.writeString(contest_type);
        dest.writeString(payment);
        dest.writeString(transaction_id);
        dest.writeString(payment_type);
        dest.writeString(created_by_id);
        dest.writeString(no_of_prizes);
        dest.writeString(latitude);
        dest.writeString(longitude);
        dest.writeString(radius);
        dest.writeString(gift_distribution_time);
        dest.writeString(created_date);
        dest.writeString(from_time);
        dest.writeString(to_time);
        dest.writeString(img_contest);
        dest.writeString(paymentStatus);
        // Each gift is flattened by its own writeToParcel, so GiftListItem's parcel layout must
        // match its CREATOR for this list to read back.
        dest.writeTypedList(giftListItemArrayList);
    }
}
