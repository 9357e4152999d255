/*
 * Holds one broadcast entry, including its list of time intervals, and makes it Parcelable for
 * transfer between Android components. Strings, one boolean and a typed list are written in a
 * fixed order, and the Parcel constructor must read them back in that same order. The fields are
 * public and also have getters and setters, so either can change them.
 */
package com.alvalix.connect;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class BroadcastListItem implements Parcelable{
    public String broadcastId;
    public String startDate;
    public String endDate;
    public String noOfTime;
    public String description;
    public String paymentStatus;
    public boolean isActive;
    public String amount;
    public String isSend;
    /**
     * The list is read and written with TimeIntervalItem.CREATOR, so its elements must be that
     * Parcelable type.
     */
    public ArrayList<TimeIntervalItem> timeArr;

    /**
     * The argument order differs from the parcel order: isActive comes before paymentStatus here
     * but after it in the parcel. Take care when matching arguments to fields.
     */
    public BroadcastListItem(String broadcastId, String startDate, String endDate, String noOfTime, String description, boolean isActive, String paymentStatus, String amount, String isSend, ArrayList<TimeIntervalItem> timeArr) {
        this.broadcastId = broadcastId;
        this.startDate = startDate;
        this.endDate = endDate;
        this.noOfTime = noOfTime;
        this.description = description;
        this.isActive = isActive;
        this.paymentStatus = paymentStatus;
        this.amount = amount;
        this.isSend = isSend;
        this.timeArr = timeArr;
    }

    /**
     * Mirrors writeToParcel step for step: paymentStatus comes before the isActive byte, which is
     * read before amount. Any change to one method must be made in the other, or later fields are
     * misread.
     */
    protected BroadcastListItem(Parcel in) {
        broadcastId = in.readString();
        startDate = in.readString();
        endDate = in.readString();
        noOfTime = in.readString();
        description = in.readString();
        paymentStatus = in.readString();
        // Any non-zero byte counts as true, although writeToParcel only ever writes 1 or 0.
        isActive = in.readByte() != 0;
        amount = in.readString();
        isSend = in.readString();
        // createTypedArrayList reads the size that writeTypedList wrote, then each element. A null
        // list comes back as null, not as an empty list.
        timeArr = in.createTypedArrayList(TimeIntervalItem.CREATOR);
    }

    public static final Creator<BroadcastListItem> CREATOR = new Creator<BroadcastListItem>() {
        @Override
        public BroadcastListItem createFromParcel(Parcel in) {
            return new BroadcastListItem(in);
        }

        @Override
        public BroadcastListItem[] newArray(int size) {
            return new BroadcastListItem[size];
        }
    };

    public static Creator<BroadcastListItem> getCREATOR() {
        return CREATOR;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(broadcastId);
        parcel.writeString(startDate);
        parcel.writeString(endDate);
        parcel.writeString(noOfTime);
        parcel.writeString(description);
        parcel.writeString(paymentStatus);
        // Parcel has no plain boolean write in this code, so the flag goes out as one byte: true
        // as 1, false as 0.
        parcel.writeByte((byte) (isActive? 1 : 0));
        parcel.writeString(amount);
        parcel.writeString(isSend);
        // writeTypedList writes the element count and then each element's own writeToParcel
        // output, so the list must come last to match the read order.
        parcel.writeTypedList(timeArr);
    }

    public String getBroadcastId() {
        return broadcastId;
    }

    public void setBroadcastId(String broadcastId) {
        this.broadcastId = broadcastId;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getNoOfTime() {
        return noOfTime;
    }

    public void setNoOfTime(String noOfTime) {
        this.noOfTime = noOfTime;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean active) {
        isActive = active;
    }

    /**
     * Returns the stored list itself, so a caller who changes it changes this item's intervals
     * too.
     */
    public ArrayList<TimeIntervalItem> getTimeArr() {
        return timeArr;
    }

    public void setTimeArr(ArrayList<TimeIntervalItem> timeArr) {
        this.timeArr = timeArr;
    }

    public String getPaymentStatus() {
        return paymentStatus;
    }

    public void setPaymentStatus(String paymentStatus) {
        this.paymentStatus = paymentStatus;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    /**
     * isSend is kept as a string, unlike isActive, so callers compare its text rather than a
     * boolean.
     */
    public String getIsSend() {
        return isSend;
    }

    public void setIsSend(String isSend) {
        this.isSend = isSend;
    }
}
