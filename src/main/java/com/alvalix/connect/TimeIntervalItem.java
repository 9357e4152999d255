/*
 * Parcelable value of four strings. writeToParcel and the Parcel constructor both use the order
 * id, broadcastId, dateTime, isSent, and the two must stay identical or the values arrive in the
 * wrong fields.
 */
package com.alvalix.connect;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One time slot of a broadcast: when it goes out and whether it has been sent ("0" = not yet).
 */
public class TimeIntervalItem implements Parcelable {

    private String id;
    private String broadcastId;
    private String dateTime;
    private String isSent;

    public TimeIntervalItem(String id, String broadcastId, String dateTime, String isSent) {
        this.id = id;
        this.broadcastId = broadcastId;
        this.dateTime = dateTime;
        this.isSent = isSent;
    }

    protected TimeIntervalItem(Parcel in) {
        // Reads in the same order writeToParcel writes.
        id = in.readString();
        broadcastId = in.readString();
        dateTime = in.readString();
        isSent = in.readString();
    }

    public static final Creator<TimeIntervalItem> CREATOR = new Creator<TimeIntervalItem>() {
        @Override
        public TimeIntervalItem createFromParcel(Parcel in) {
            return new TimeIntervalItem(in);
        }

        @Override
        public TimeIntervalItem[] newArray(int size) {
            return new TimeIntervalItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Any change to this order needs the same change in the Parcel constructor.
        parcel.writeString(id);
        parcel.writeString(broadcastId);
        parcel.writeString(dateTime);
        parcel.writeString(isSent);
    }

    public String getId() {
        return id;
    }

    public String getDateTime() {
        return dateTime;
    }

    /**
     * Returns the raw string, so compare it as text rather than parsing it.
     */
    public String getIsSent() {
        return isSent;
    }
}
