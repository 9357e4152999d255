/*
 * Carries one won-gift record as sixteen string fields and makes it Parcelable so it can be passed
 * between Android components. The fields are public and each also has a getter and setter pair, so
 * callers can use either; nothing is validated or converted. The full constructor, the Parcel
 * constructor and writeToParcel all cover the sixteen fields in one fixed order, and CREATOR sends
 * unparcelling through the Parcel constructor.
 */
package com.alvalix.connect;

import android.os.Parcel;
import android.os.Parcelable;

public class WonListItem implements Parcelable {
    /**
     * Fields have no defaults; both constructors assign all sixteen, so a field is null only when
     * null was passed in or read from the parcel.
     */
    public String id;
    public String user_id;
    public String gift_id;
    public String join_status;
    public String gift_recieved_by_user;
    public String qrcode;
    public String contest_id;
    public String c_name;
    public String c_description;
    public String g_titile;
    public String g_description;
    public String g_image;

    /**
     * Declared ahead of the field it returns; Java resolves fields regardless of declaration
     * order, so this placement has no effect.
     */
    public String getSellerName() {
        return sellerName;
    }

    public void setSellerName(String sellerName) {
        this.sellerName = sellerName;
    }

    public String sellerName;

    public String getSellerContactNumber() {
        return sellerContactNumber;
    }

    public void setSellerContactNumber(String sellerContactNumber) {
        this.sellerContactNumber = sellerContactNumber;
    }

    public String sellerContactNumber;

    /**
     * Kept as strings exactly as supplied; no numeric parsing happens anywhere in this class, so
     * callers must parse them.
     */
    public String lat;
    public String log;



    /**
     * Parameters follow the same sequence the parcel uses, but Java matches them only by position,
     * so a caller swapping two adjacent strings still compiles and stores them in the wrong
     * fields.
     */
    public WonListItem(String id, String user_id, String gift_id, String join_status, String gift_recieved_by_user, String qrcode, String contest_id, String c_name, String c_description, String g_titile, String g_description, String g_image, String sellerName, String sellerContactNumber, String lat, String log) {
        this.id = id;
        this.user_id = user_id;
        this.gift_id = gift_id;
        this.join_status = join_status;
        this.gift_recieved_by_user = gift_recieved_by_user;
        this.qrcode = qrcode;
        this.contest_id = contest_id;
        this.c_name = c_name;
        this.c_description = c_description;
        this.g_titile = g_titile;
        this.g_description = g_description;
        this.g_image = g_image;
        this.sellerName=sellerName;
        this.sellerContactNumber=sellerContactNumber;
        this.lat = lat;
        this.log = log;
    }

    /**
     * Reads must follow writeToParcel exactly: a parcel holds values without names, so reading
     * sellerName before g_image, for example, would put the image value into sellerName and shift
     * every later field.
     */
    protected WonListItem(Parcel in) {
        id = in.readString();
        user_id = in.readString();
        gift_id = in.readString();
        join_status = in.readString();
        gift_recieved_by_user = in.readString();
        qrcode = in.readString();
        contest_id = in.readString();
        c_name = in.readString();
        c_description = in.readString();
        g_titile = in.readString();
        g_description = in.readString();
        g_image = in.readString();
        sellerName= in.readString();
        sellerContactNumber= in.readString();
        lat = in.readString();
        log = in.readString();
    }

    /**
     * The Parcelable contract needs a public static field named CREATOR; newArray only allocates
     * an array of nulls of the given size.
     */
    public static final Creator<WonListItem> CREATOR = new Creator<WonListItem>() {
        @Override
        public WonListItem createFromParcel(Parcel in) {
            return new WonListItem(in);
        }

        @Override
        public WonListItem[] newArray(int size) {
            return new WonListItem[size];
        }
    };

    /**
     * Returns the same static instance as the field.
     */
    public static Creator<WonListItem> getCREATOR() {
        return CREATOR;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order here defines the parcel layout; adding a field means adding it at the same
        // position in this method and in the Parcel constructor.
        dest.writeString(id);
        dest.writeString(user_id);
        dest.writeString(gift_id);
        dest.writeString(join_status);
        dest.writeString(gift_recieved_by_user);
        dest.writeString(qrcode);
        dest.writeString(contest_id);
        dest.writeString(c_name);
        dest.writeString(c_description);
        dest.writeString(g_titile);
        dest.writeString(g_description);
        dest.writeString(g_image);
        dest.writeString(sellerName);
        dest.writeString(sellerContactNumber);
        dest.writeString(lat);
        dest.writeString(log);
    }

    /**
     * The accessors below read and write the public fields directly, so a change made through
     * either path is the same change.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getGift_id() {
        return gift_id;
    }

    public void setGift_id(String gift_id) {
        this.gift_id = gift_id;
    }

    public String getJoin_status() {
        return join_status;
    }

    public void setJoin_status(String join_status) {
        this.join_status = join_status;
    }

    public String getGift_recieved_by_user() {
        return gift_recieved_by_user;
    }

    public void setGift_recieved_by_user(String gift_recieved_by_user) {
        this.gift_recieved_by_user = gift_recieved_by_user;
    }

    public String getQrcode() {
        return qrcode;
    }

    public void setQrcode(String qrcode) {
        this.qrcode = qrcode;
    }

    public String getContest_id() {
        return contest_id;
    }

    public void setContest_id(String contest_id) {
        this.contest_id = contest_id;
    }

    public String getC_name() {
        return c_name;
    }

    public void setC_name(String c_name) {
        this.c_name = c_name;
    }

    public String getC_description() {
        return c_description;
    }

    public void setC_description(String c_description) {
        this.c_description = c_description;
    }

    public String getG_titile() {
        return g_titile;
    }

    public void setG_titile(String g_titile) {
        this.g_titile = g_titile;
    }

    public String getG_description() {
        return g_description;
    }

    public void setG_description(String g_description) {
        this.g_description = g_description;
    }

    public String getG_image() {
        return g_image;
    }

    public void setG_image(String g_image) {
        this.g_image = g_image;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLog() {
        return log;
    }

    public void setLog(String log) {
        this.log = log;
    }
}
