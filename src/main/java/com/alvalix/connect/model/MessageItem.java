/*
 * Chat message item that can be flattened into an Android Parcel. writeToParcel writes the fields
 * in a fixed order, and the Parcel constructor, reached through CREATOR, reads them back in that
 * same order, so both lists must change together. Booleans travel as one byte each, and timestamp
 * travels as a long.
 */
package com.alvalix.connect.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MessageItem implements Parcelable {
    public String msg = "";
    public String date = "";
    public String from = "";
    public String to = "";
    public String from_name = "";
    public String to_name = "";
    public boolean read = false;
    public String id = "";
    public boolean bNotify = false;
    public Object timestamp;

    public MessageItem(Parcel source) {
        msg = source.readString();
        date = source.readString();
        from = source.readString();
        to = source.readString();
        from_name = source.readString();
        to_name = source.readString();
        // Any nonzero byte reads as true; writeToParcel only writes 1 or 0.
        read = source.readByte() != 0;
        id = source.readString();
        bNotify = source.readByte() != 0;
        // The long is autoboxed, so a timestamp restored from a Parcel is always a Long.
        timestamp =  source.readLong();
    }

    public MessageItem(){

    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes this message item to {@link Parcel}
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(msg);
        parcel.writeString(date);
        parcel.writeString(from);
        parcel.writeString(to);
        parcel.writeString(from_name);
        parcel.writeString(to_name);
        parcel.writeByte((byte) (read ? 1 : 0));
        parcel.writeString(id);
        parcel.writeByte((byte) (bNotify ? 1 : 0));
        // The cast and unboxing require timestamp to hold a non-null Long; otherwise writing
        // throws.
        parcel.writeLong((Long) timestamp);
    }

    public static final Parcelable.Creator<MessageItem> CREATOR = new Parcelable.Creator<MessageItem>() {
        @Override
        public MessageItem createFromParcel(Parcel source) {
            return new MessageItem(source);
        }

        @Override
        public MessageItem[] newArray(int size) {
            return new MessageItem[size];
        }
    };
}
