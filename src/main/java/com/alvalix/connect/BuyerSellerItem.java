/*
 * Holds one user profile, up to 29 strings and a follow flag, and makes it Parcelable so it can be
 * passed between Android components. The constructor fills every field positionally. writeToParcel
 * writes the strings in declaration order with the flag as a final byte, and the Parcel
 * constructor reads them back in that exact order. Every value except follow is a string,
 * including coordinates, ratings, distance and yes/no flags, so any numeric or boolean meaning is
 * left to the code that reads them.
 */
package com.alvalix.connect;

import android.os.Parcel;
import android.os.Parcelable;

public class BuyerSellerItem implements Parcelable {
    private String uId = "";
    private String uInterestedCatId = "";
    private String uFName;
    private String uLName;
    private String uEmail;
    private String uPassword;
    private String uAddress;
    private String uGender;
    private String uLatitide;
    private String uLongitude;
    private String uCity;
    private String uPhone;
    private String uPostcode;
    private String uCountry;
    private String uImage;
    private String uDescription;
    private String uStatus;
    private String uType;
    private String uIsNotificationSound;
    private String uSellerServices;
    private String uTotalratingCount;
    private String uTotalRating;
    private String uIsGuestUser;
    private String uIsEmailVerified;
    private String uIsPhnVerified;
    private String uPassCode;
    private String uCountryCode;
    private String uDistance;
    private String uCityName;
    private boolean follow;

    /**
     * Takes thirty positional arguments, every one a String except the final boolean. Adjacent
     * values such as uLatitide and uLongitude, or uTotalratingCount and uTotalRating, can be
     * swapped without any compile error. The argument order matches the field declaration order,
     * which also matches the parcel order.
     */
    public BuyerSellerItem(String uId, String uInterestedCatId, String uFName, String uLName, String uEmail, String uPassword, String uAddress, String uGender, String uLatitide, String uLongitude, String uCity, String uPhone, String uPostcode, String uCountry, String uImage, String uDescription, String uStatus, String uType, String uIsNotificationSound, String uSellerServices, String uTotalratingCount, String uTotalRating, String uIsGuestUser, String uIsEmailVerified, String uIsPhnVerified, String uPassCode, String uCountryCode, String uDistance, String uCityName, boolean follow) {
        this.uId = uId;
        this.uInterestedCatId = uInterestedCatId;
        this.uFName = uFName;
        this.uLName = uLName;
        this.uEmail = uEmail;
        this.uPassword = uPassword;
        this.uAddress = uAddress;
        this.uGender = uGender;
        this.uLatitide = uLatitide;
        this.uLongitude = uLongitude;
        this.uCity = uCity;
        this.uPhone = uPhone;
        this.uPostcode = uPostcode;
        this.uCountry = uCountry;
        this.uImage = uImage;
        this.uDescription = uDescription;
        this.uStatus = uStatus;
        this.uType = uType;
        this.uIsNotificationSound = uIsNotificationSound;
        this.uSellerServices = uSellerServices;
        this.uTotalratingCount = uTotalratingCount;
        this.uTotalRating = uTotalRating;
        this.uIsGuestUser = uIsGuestUser;
        this.uIsEmailVerified = uIsEmailVerified;
        this.uIsPhnVerified = uIsPhnVerified;
        this.uPassCode = uPassCode;
        this.uCountryCode = uCountryCode;
        this.uDistance = uDistance;
        this.uCityName = uCityName;
        this.follow = follow;
    }

    /**
     * Reads the fields in the same order writeToParcel writes them, ending with the follow byte.
     * Inserting a new field in one method but not the other shifts every later string into the
     * wrong field and leaves the final byte read from the wrong position. A null string written
     * out is read back as null.
     */
    protected BuyerSellerItem(Parcel in) {
        uId = in.readString();
        uInterestedCatId = in.readString();
        uFName = in.readString();
        uLName = in.readString();
        uEmail = in.readString();
        uPassword = in.readString();
        uAddress = in.readString();
        uGender = in.readString();
        uLatitide = in.readString();
        uLongitude = in.readString();
        uCity = in.readString();
        uPhone = in.readString();
        uPostcode = in.readString();
        uCountry = in.readString();
        uImage = in.readString();
        uDescription = in.readString();
        uStatus = in.readString();
        uType = in.readString();
        uIsNotificationSound = in.readString();
        uSellerServices = in.readString();
        uTotalratingCount = in.readString();
        uTotalRating = in.readString();
        uIsGuestUser = in.readString();
        uIsEmailVerified = in.readString();
        uIsPhnVerified = in.readString();
        uPassCode = in.readString();
        uCountryCode = in.readString();
        uDistance = in.readString();
        uCityName = in.readString();
        // Any non-zero byte becomes true; writeToParcel only writes 1 for true and 0 for false.
        follow = in.readByte() != 0;
    }

    /**
     * Android finds this public static field by the name CREATOR when it rebuilds instances from a
     * Parcel; newArray only allocates an empty typed array.
     */
    public static final Creator<BuyerSellerItem> CREATOR = new Creator<BuyerSellerItem>() {
        @Override
        public BuyerSellerItem createFromParcel(Parcel in) {
            return new BuyerSellerItem(in);
        }

        @Override
        public BuyerSellerItem[] newArray(int size) {
            return new BuyerSellerItem[size];
        }
    };

    /**
     * Returning 0 declares that the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(uId);
        parcel.writeString(uInterestedCatId);
        parcel.writeString(uFName);
        parcel.writeString(uLName);
        parcel.writeString(uEmail);
        parcel.writeString(uPassword);
        parcel.writeString(uAddress);
        parcel.writeString(uGender);
        parcel.writeString(uLatitide);
        parcel.writeString(uLongitude);
        parcel.writeString(uCity);
        parcel.writeString(uPhone);
        parcel.writeString(uPostcode);
        parcel.writeString(uCountry);
        parcel.writeString(uImage);
        parcel.writeString(uDescription);
        parcel.writeString(uStatus);
        parcel.writeString(uType);
        parcel.writeString(uIsNotificationSound);
        parcel.writeString(uSellerServices);
        parcel.writeString(uTotalratingCount);
        parcel.writeString(uTotalRating);
        parcel.writeString(uIsGuestUser);
        parcel.writeString(uIsEmailVerified);
        parcel.writeString(uIsPhnVerified);
        parcel.writeString(uPassCode);
        parcel.writeString(uCountryCode);
        parcel.writeString(uDistance);
        parcel.writeString(uCityName);
        parcel.writeByte((byte) (follow ? 1 : 0));
    }

    public String getuId() {
        return uId;
    }

    public void setuId(String uId) {
        this.uId = uId;
    }

    public String getuInterestedCatId() {
        return uInterestedCatId;
    }

    public void setuInterestedCatId(String uInterestedCatId) {
        this.uInterestedCatId = uInterestedCatId;
    }

    public String getuFName() {
        return uFName;
    }

    public void setuFName(String uFName) {
        this.uFName = uFName;
    }

    public String getuLName() {
        return uLName;
    }

    public void setuLName(String uLName) {
        this.uLName = uLName;
    }

    public String getuEmail() {
        return uEmail;
    }

    public void setuEmail(String uEmail) {
        this.uEmail = uEmail;
    }

    /**
     * uPassword is one of the parcelled strings, so it travels with the rest of the profile
     * whenever this object is put into a Parcel.
     */
    public String getuPassword() {
        return uPassword;
    }

    public void setuPassword(String uPassword) {
        this.uPassword = uPassword;
    }

    public String getuAddress() {
        return uAddress;
    }

    public void setuAddress(String uAddress) {
        this.uAddress = uAddress;
    }

    public String getuGender() {
        return uGender;
    }

    public void setuGender(String uGender) {
        this.uGender = uGender;
    }

    /**
     * Coordinates are kept as text; converting them to numbers, and handling any that cannot be
     * parsed, is left to callers.
     */
    public String getuLatitide() {
        return uLatitide;
    }

    public void setuLatitide(String uLatitide) {
        this.uLatitide = uLatitide;
    }

    public String getuLongitude() {
        return uLongitude;
    }

    public void setuLongitude(String uLongitude) {
        this.uLongitude = uLongitude;
    }

    public String getuCity() {
        return uCity;
    }

    public void setuCity(String uCity) {
        this.uCity = uCity;
    }

    public String getuPhone() {
        return uPhone;
    }

    public void setuPhone(String uPhone) {
        this.uPhone = uPhone;
    }

    public String getuPostcode() {
        return uPostcode;
    }

    public void setuPostcode(String uPostcode) {
        this.uPostcode = uPostcode;
    }

    public String getuCountry() {
        return uCountry;
    }

    public void setuCountry(String uCountry) {
        this.uCountry = uCountry;
    }

    public String getuImage() {
        return uImage;
    }

    public void setuImage(String uImage) {
        this.uImage = uImage;
    }

    public String getuDescription() {
        return uDescription;
    }

    public void setuDescription(String uDescription) {
        this.uDescription = uDescription;
    }

    public String getuStatus() {
        return uStatus;
    }

    public void setuStatus(String uStatus) {
        this.uStatus = uStatus;
    }

    public String getuType() {
        return uType;
    }

    public void setuType(String uType) {
        this.uType = uType;
    }

    public String getuIsNotificationSound() {
        return uIsNotificationSound;
    }

    public void setuIsNotificationSound(String uIsNotificationSound) {
        this.uIsNotificationSound = uIsNotificationSound;
    }

    public String getuSellerServices() {
        return uSellerServices;
    }

    public void setuSellerServices(String uSellerServices) {
        this.uSellerServices = uSellerServices;
    }

    /**
     * uTotalratingCount and uTotalRating are separate strings, and no average or total is computed
     * from them in this class.
     */
    public String getuTotalratingCount() {
        return uTotalratingCount;
    }

    public void setuTotalratingCount(String uTotalratingCount) {
        this.uTotalratingCount = uTotalratingCount;
    }

    public String getuTotalRating() {
        return uTotalRating;
    }

    public void setuTotalRating(String uTotalRating) {
        this.uTotalRating = uTotalRating;
    }

    /**
     * The guest and verification flags are strings, so callers must compare text and cannot test
     * them as booleans.
     */
    public String getuIsGuestUser() {
        return uIsGuestUser;
    }

    public void setuIsGuestUser(String uIsGuestUser) {
        this.uIsGuestUser = uIsGuestUser;
    }

    public String getuIsEmailVerified() {
        return uIsEmailVerified;
    }

    public void setuIsEmailVerified(String uIsEmailVerified) {
        this.uIsEmailVerified = uIsEmailVerified;
    }

    public String getuIsPhnVerified() {
        return uIsPhnVerified;
    }

    public void setuIsPhnVerified(String uIsPhnVerified) {
        this.uIsPhnVerified = uIsPhnVerified;
    }

    public String getuPassCode() {
        return uPassCode;
    }

    public void setuPassCode(String uPassCode) {
        this.uPassCode = uPassCode;
    }

    public String getuCountryCode() {
        return uCountryCode;
    }

    public void setuCountryCode(String uCountryCode) {
        this.uCountryCode = uCountryCode;
    }

    /**
     * uDistance is stored as a supplied string; this class does not compute it from the
     * coordinates.
     */
    public String getuDistance() {
        return uDistance;
    }

    public void setuDistance(String uDistance) {
        this.uDistance = uDistance;
    }

    public String getuCityName() {
        return uCityName;
    }

    public void setuCityName(String uCityName) {
        this.uCityName = uCityName;
    }

    /**
     * follow is the only boolean field, and the only one sent through the parcel as a byte rather
     * than a string.
     */
    public boolean isFollow() {
        return follow;
    }

    public void setFollow(boolean follow) {
        this.follow = follow;
    }
}
