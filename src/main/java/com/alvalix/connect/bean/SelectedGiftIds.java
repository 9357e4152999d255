/*
 * Carries one selected gift (id, name, quantity, time text, image, description, contest type and
 * an optional main title) between Android components as a Parcelable. The parcel constructor and
 * writeToParcel must read and write the same eight strings in the same order. getDate turns the
 * stored time text into a Date and caches the result in COMPARE_DATE.
 */
package com.alvalix.connect.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SelectedGiftIds implements Parcelable {

    /**
     * Written by getDate on each successful parse; it keeps the last good value when a later parse
     * fails.
     */
    public Date COMPARE_DATE;
    private String id;
    private String name;
    private String quantity;
    private String time;
    private String image;
    private String description;
    private String mainTitle;
    private String contestType;
    /**
     * Used by Android to rebuild instances from a Parcel and to size arrays of them.
     */
    public static final Creator<SelectedGiftIds> CREATOR = new Creator<SelectedGiftIds>() {
        @Override
        public SelectedGiftIds createFromParcel(Parcel in) {
            return new SelectedGiftIds(in);
        }

        @Override
        public SelectedGiftIds[] newArray(int size) {
            return new SelectedGiftIds[size];
        }
    };

    /**
     * Leaves mainTitle null, which getMainTitle reports as an empty string.
     */
    public SelectedGiftIds(String id, String name, String quantity, String time, String image, String description, String contestType) {
        this.id = id;
        this.name = name;
        this.quantity = quantity;
        this.time = time;
        this.image = image;
        this.description = description;
        this.contestType = contestType;
    }

    public SelectedGiftIds(String id, String name, String quantity, String time, String image, String description, String contestType, String mainTitle) {
        this.id = id;
        this.name = name;
        this.quantity = quantity;
        this.time = time;
        this.image = image;
        this.description = description;
        this.contestType = contestType;
        this.mainTitle = mainTitle;
    }

    /**
     * Reads fields in the order writeToParcel writes them, with mainTitle before contestType;
     * changing one order without the other puts values in the wrong fields.
     */
    protected SelectedGiftIds(Parcel in) {
        id = in.readString();
        name = in.readString();
        quantity = in.readString();
        time = in.readString();
        image = in.readString();
        description = in.readString();
        mainTitle = in.readString();
        contestType = in.readString();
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

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Maps a null title to "", so callers can use the result without a null check.
     */
    public String getMainTitle() {
        return mainTitle == null ? "" : mainTitle;
    }

    public void setMainTitle(String mainTitle) {
        this.mainTitle = mainTitle;
    }

    /**
     * Parses time as English month abbreviation, two-digit day, year, hour and minutes with an
     * AM/PM marker and no space before it. Locale.ENGLISH lets the month names parse whatever the
     * device language is.
     */
    public Date getDate() {
        SimpleDateFormat inputFormat = new SimpleDateFormat("MMM dd, yyyy h:mma", Locale.ENGLISH);
        try {
            COMPARE_DATE = inputFormat.parse(time);
        } catch (ParseException e) {
            // On a parse failure the stack trace is printed and the method returns the previous
            // COMPARE_DATE, or null if no parse has ever succeeded.
            e.printStackTrace();
        }
        return COMPARE_DATE;
    }

    public String getContestType() {
        return contestType;
    }

    public void setContestType(String contestType) {
        this.contestType = contestType;
    }

    /**
     * No file descriptors are written, so the flag value is 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order must match the Parcel constructor's read order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(quantity);
        dest.writeString(time);
        dest.writeString(image);
        dest.writeString(description);
        dest.writeString(mainTitle);
        dest.writeString(contestType);

    }
}
