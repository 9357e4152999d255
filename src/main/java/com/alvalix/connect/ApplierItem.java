/*
 * Holds one applier's details as thirteen strings and makes them Parcelable so they can be passed
 * between Android components. writeToParcel and the Parcel constructor must list the fields in the
 * same order, because a Parcel stores values by position, not by name. Numbers such as price,
 * rating and review count stay as strings; this class never parses them.
 */
package com.alvalix.connect;

import android.os.Parcel;
import android.os.Parcelable;

public class ApplierItem implements Parcelable {
    private String uId;
    private String uFirstName;
    private String uLastName;
    private String uImg;
    private String jsrCommentText;
    private String jsrApplyPrice;
    private String jsrApplyText;
    private String jsrRating;
    private String jsrTotalReview;
    private String jsrId;
    private String jsrStatus;
    private String countryCode;
    private String contactnumber;

    /**
     * Arguments are positional and all are String, so swapping two of them compiles silently. The
     * parameter jsrPrice is stored in the field jsrApplyPrice.
     */
    public ApplierItem(String uId, String uFirstName, String uLastName, String uImg, String jsrCommentText, String jsrPrice, String jsrApplyText, String jsrRating, String jsrTotalReview, String jsrId, String jsrStatus, String countryCode, String contactnumber) {
        this.uId = uId;
        this.uFirstName = uFirstName;
        this.uLastName = uLastName;
        this.uImg = uImg;
        this.jsrCommentText = jsrCommentText;
        this.jsrApplyPrice = jsrPrice;
        this.jsrApplyText = jsrApplyText;
        this.jsrRating = jsrRating;
        this.jsrTotalReview = jsrTotalReview;
        this.jsrId = jsrId;
        this.jsrStatus = jsrStatus;
        this.countryCode = countryCode;
        this.contactnumber = contactnumber;
    }

    /**
     * Reads the thirteen strings in exactly the order writeToParcel writes them. Adding, removing
     * or reordering a field in one method without the other shifts every later value into the
     * wrong field. Null fields come back as null, because Parcel.readString mirrors writeString's
     * null marker.
     */
    protected ApplierItem(Parcel in) {
        uId = in.readString();
        uFirstName = in.readString();
        uLastName = in.readString();
        uImg = in.readString();
        jsrCommentText = in.readString();
        jsrApplyPrice = in.readString();
        jsrApplyText = in.readString();
        jsrRating = in.readString();
        jsrTotalReview = in.readString();
        jsrId = in.readString();
        jsrStatus = in.readString();
        countryCode = in.readString();
        contactnumber = in.readString();
    }

    /**
     * Android looks up this public static field by the name CREATOR to rebuild instances, and
     * newArray to allocate typed arrays, when a Parcel is unpacked.
     */
    public static final Creator<ApplierItem> CREATOR = new Creator<ApplierItem>() {
        @Override
        public ApplierItem createFromParcel(Parcel in) {
            return new ApplierItem(in);
        }

        @Override
        public ApplierItem[] newArray(int size) {
            return new ApplierItem[size];
        }
    };

    /**
     * Returns the same static instance as the CREATOR field; no new creator is built.
     */
    public static Creator<ApplierItem> getCREATOR() {
        return CREATOR;
    }

    /**
     * Returning 0 declares that the parcel holds no file descriptors or other special objects.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(uId);
        parcel.writeString(uFirstName);
        parcel.writeString(uLastName);
        parcel.writeString(uImg);
        parcel.writeString(jsrCommentText);
        parcel.writeString(jsrApplyPrice);
        parcel.writeString(jsrApplyText);
        parcel.writeString(jsrRating);
        parcel.writeString(jsrTotalReview);
        parcel.writeString(jsrId);
        parcel.writeString(jsrStatus);
        parcel.writeString(countryCode);
        parcel.writeString(contactnumber);
    }

    public String getuId() {
        return uId;
    }

    public void setuId(String uId) {
        this.uId = uId;
    }

    public String getuFirstName() {
        return uFirstName;
    }

    public void setuFirstName(String uFirstName) {
        this.uFirstName = uFirstName;
    }

    public String getuLastName() {
        return uLastName;
    }

    public void setuLastName(String uLastName) {
        this.uLastName = uLastName;
    }

    public String getuImg() {
        return uImg;
    }

    public void setuImg(String uImg) {
        this.uImg = uImg;
    }

    public String getJsrCommentText() {
        return jsrCommentText;
    }

    public void setJsrCommentText(String jsrCommentText) {
        this.jsrCommentText = jsrCommentText;
    }

    public String getJsrApplyPrice() {
        return jsrApplyPrice;
    }

    public void setJsrApplyPrice(String jsrApplyPrice) {
        this.jsrApplyPrice = jsrApplyPrice;
    }

    public String getJsrApplyText() {
        return jsrApplyText;
    }

    public void setJsrApplyText(String jsrApplyText) {
        this.jsrApplyText = jsrApplyText;
    }

    public String getJsrRating() {
        return jsrRating;
    }

    public void setJsrRating(String jsrRating) {
        this.jsrRating = jsrRating;
    }

    public String getJsrTotalReview() {
        return jsrTotalReview;
    }

    public void setJsrTotalReview(String jsrTotalReview) {
        this.jsrTotalReview = jsrTotalReview;
    }

    public String getJsrId() {
        return jsrId;
    }

    public void setJsrId(String jsrId) {
        this.jsrId = jsrId;
    }

    public String getJsrStatus() {
        return jsrStatus;
    }

    public void setJsrStatus(String jsrStatus) {
        this.jsrStatus = jsrStatus;
    }

    /**
     * countryCode and contactnumber are separate fields, and nothing here joins them into one
     * dialable number.
     */
    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getContactnumber() {
        return contactnumber;
    }

    /**
     * Setters only replace the field in this object; a copy already written to a Parcel keeps its
     * old value.
     */
    public void setContactnumber(String contactnumber) {
        this.contactnumber = contactnumber;
    }
}
