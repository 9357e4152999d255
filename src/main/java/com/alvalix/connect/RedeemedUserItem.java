/*
 * Parcelable holder of ten string fields describing a user. writeToParcel writes the fields in the
 * same order the Parcel constructor reads them, and that shared order is what lets CREATOR rebuild
 * an equal object after it passes through an Intent or Bundle.
 */
package com.alvalix.connect;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A user who bought or redeemed a seller's coupon.
 */
public class RedeemedUserItem implements Parcelable {
    public String u_id, u_first_name, u_last_name, u_email, u_address, u_gender, u_city, u_phone, u_country_code, u_img;

    public RedeemedUserItem(String u_id, String u_first_name, String u_last_name, String u_email, String u_address,
                            String u_gender, String u_city, String u_phone, String u_country_code, String u_img) {
        this.u_id = u_id;
        this.u_first_name = u_first_name;
        this.u_last_name = u_last_name;
        this.u_email = u_email;
        this.u_address = u_address;
        this.u_gender = u_gender;
        this.u_city = u_city;
        this.u_phone = u_phone;
        this.u_country_code = u_country_code;
        this.u_img = u_img;
    }

    protected RedeemedUserItem(Parcel in) {
        // Java evaluates the arguments left to right, so the first read fills u_id and the tenth
        // fills u_img. The sequence must match the array in writeToParcel exactly.
        this(in.readString(), in.readString(), in.readString(), in.readString(), in.readString(),
                in.readString(), in.readString(), in.readString(), in.readString(), in.readString());
    }

    public static final Creator<RedeemedUserItem> CREATOR = new Creator<RedeemedUserItem>() {
        @Override
        public RedeemedUserItem createFromParcel(Parcel in) {
            return new RedeemedUserItem(in);
        }

        @Override
        public RedeemedUserItem[] newArray(int size) {
            return new RedeemedUserItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This array order is the parcel layout. If you add or reorder a field, change the Parcel
        // constructor the same way, or every later value lands in the wrong field. A null field is
        // written as null and read back as null.
        for (String s : new String[]{u_id, u_first_name, u_last_name, u_email, u_address, u_gender, u_city,
                u_phone, u_country_code, u_img}) {
            dest.writeString(s);
        }
    }
}
