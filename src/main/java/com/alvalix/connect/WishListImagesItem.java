/*
 * Holds four string fields of a wish-list image entry so Android can pass it between components as
 * a Parcelable. writeToParcel and the Parcel constructor handle the fields in the same order (id,
 * wishid, image, userId), and CREATOR routes unparcelling to that constructor.
 */
package com.alvalix.connect;

import android.os.Parcel;
import android.os.Parcelable;

public class WishListImagesItem implements Parcelable {

    /**
     * Both constructors assign all four fields, so these empty defaults never remain; a null
     * passed in or written to the parcel comes back as null.
     */
    private String id = "";
    private String wishid = "";
    private String image = "";
    private String userId = "";

    protected WishListImagesItem(Parcel in) {
        id = in.readString();
        wishid = in.readString();
        image = in.readString();
        userId = in.readString();
    }

    public WishListImagesItem(String id, String wishId, String image, String userId) {
        this.id = id;
        this.wishid = wishId;
        this.image = image;
        this.userId = userId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must keep the same order as the Parcel constructor, since a parcel carries values
        // without names; swapping two writes would swap those fields on the receiving side.
        dest.writeString(id);
        dest.writeString(wishid);
        dest.writeString(image);
        dest.writeString(userId);
    }

    public static final Creator<WishListImagesItem> CREATOR = new Creator<WishListImagesItem>() {
        @Override
        public WishListImagesItem createFromParcel(Parcel in) {
            return new WishListImagesItem(in);
        }

        @Override
        public WishListImagesItem[] newArray(int size) {
            return new WishListImagesItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getWishid() {
        return wishid;
    }

    public void setWishid(String wishId) {
        this.wishid = wishId;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public static Creator<WishListImagesItem> getCREATOR() {
        return CREATOR;
    }
}
