/*
 * Parcelable bean for one gift entry of a contest: its title, description, image, position, winner
 * and joined status, the user and QR code tied to it, and a time string. All data fields are
 * strings set through the constructor or the setters. getDate turns time into a Date and also
 * keeps the result in the public COMPARE_DATE field. The Parcel constructor and writeToParcel must
 * keep the same twenty-field order, and ContestListItem relies on CREATOR to parcel its lists of
 * these.
 */
package com.alvalix.connect.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class GiftListItem implements Parcelable {
    /**
     * Rebuilds a GiftListItem from a Parcel; ContestListItem passes it to createTypedArrayList to
     * restore its gift list.
     */
    public static final Creator<GiftListItem> CREATOR = new Creator<GiftListItem>() {
        @Override
        public GiftListItem createFromParcel(Parcel in) {
            return new GiftListItem(in);
        }

        @Override
        public GiftListItem[] newArray(int size) {
            return new GiftListItem[size];
        }
    };
    /**
     * Public holder for the last parse of time, null when it failed. It is set only by getDate and
     * is not parcelled.
     */
    public Date COMPARE_DATE;
    private String id;
    private String contest_type;
    private String gift_title;
    private String gift_desc;
    private String gift_image;
    private String created_date;
    private String created_id;
    private String contest_id;
    private String gift_id;
    private String gift_position;
    private String winner_status;
    private String created_on;
    private String count;
    private String user_id;
    private String qr_code;
    private String user_phone_number;
    private String joined_status;
    /**
     * Must follow the pattern used in getDate; any text that does not match makes getDate return
     * null.
     */
    private String time;
    /**
     * Not a constructor argument, so it stays null until setMainTitle is called, but unlike
     * COMPARE_DATE it is parcelled.
     */
    private String mainTitle;
    private String is_gift_assigned_to_user;

    /**
     * Copies each argument as given with no validation; mainTitle and COMPARE_DATE are left null.
     */
    public GiftListItem(String id, String contest_type, String gift_title, String gift_desc, String gift_image, String created_date, String created_id, String contest_id, String gift_id, String gift_position, String winner_status, String created_on, String count, String user_id, String qr_code, String user_phone_number, String joined_status, String time, String is_gift_assigned_to_user) {
        this.id = id;
        this.contest_type = contest_type;
        this.gift_title = gift_title;
        this.gift_desc = gift_desc;
        this.gift_image = gift_image;
        this.created_date = created_date;
        this.created_id = created_id;
        this.contest_id = contest_id;
        this.gift_id = gift_id;
        this.gift_position = gift_position;
        this.winner_status = winner_status;
        this.created_on = created_on;
        this.count = count;
        this.user_id = user_id;
        this.qr_code = qr_code;
        this.user_phone_number = user_phone_number;
        this.joined_status = joined_status;
        this.time = time;
        this.is_gift_assigned_to_user = is_gift_assigned_to_user;
    }

    /**
     * Must read in the same order writeToParcel writes; mainTitle sits between time and
     * is_gift_assigned_to_user, so moving a read shifts every field after it.
     */
    protected GiftListItem(Parcel in) {
        id = in.readString();
        contest_type = in.readString();
        gift_title = in.readString();
        gift_desc = in.readString();
        gift_image = in.readString();
        created_date = in.readString();
        created_id = in.readString();
        contest_id = in.readString();
        gift_id = in.readString();
        gift_position = in.readString();
        winner_status = in.readString();
        created_on = in.readString();
        count = in.readString();
        user_id = in.readString();
        qr_code = in.readString();
        user_phone_number = in.readString();
        joined_status = in.readString();
        time = in.readString();
        mainTitle = in.readString();
        is_gift_assigned_to_user = in.readString();
    }

    public String getId() {
        return id;
    }

    public String getContest_type() {
        return contest_type;
    }

    public void setContest_type(String contest_type) {
        this.contest_type = contest_type;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getGift_title() {
        return gift_title;
    }

    public void setGift_title(String gift_title) {
        this.gift_title = gift_title;
    }

    public String getGift_desc() {
        return gift_desc;
    }

    public void setGift_desc(String gift_desc) {
        this.gift_desc = gift_desc;
    }

    public String getGift_image() {
        return gift_image;
    }

    public void setGift_image(String gift_image) {
        this.gift_image = gift_image;
    }

    public String getCreated_date() {
        return created_date;
    }

    public void setCreated_date(String created_date) {
        this.created_date = created_date;
    }

    public String getCreated_id() {
        return created_id;
    }

    public void setCreated_id(String created_id) {
        this.created_id = created_id;
    }

    public String getContest_id() {
        return contest_id;
    }

    public void setContest_id(String contest_id) {
        this.contest_id = contest_id;
    }

    public String getGift_id() {
        return gift_id;
    }

    public void setGift_id(String gift_id) {
        this.gift_id = gift_id;
    }

    public String getGift_position() {
        return gift_position;
    }

    public void setGift_position(String gift_position) {
        this.gift_position = gift_position;
    }

    public String getWinner_status() {
        return winner_status;
    }

    public void setWinner_status(String winner_status) {
        this.winner_status = winner_status;
    }

    public String getCreated_on() {
        return created_on;
    }

    public void setCreated_on(String created_on) {
        this.created_on = created_on;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getQr_code() {
        return qr_code;
    }

    public void setQr_code(String qr_code) {
        this.qr_code = qr_code;
    }

    public String getUser_phone_number() {
        return user_phone_number;
    }

    public void setUser_phone_number(String user_phone_number) {
        this.user_phone_number = user_phone_number;
    }

    public String getJoined_status() {
        return joined_status;
    }

    public void setJoined_status(String joined_status) {
        this.joined_status = joined_status;
    }

    public String getIs_gift_assigned_to_user() {
        return is_gift_assigned_to_user;
    }

    public void setIs_gift_assigned_to_user(String is_gift_assigned_to_user) {
        this.is_gift_assigned_to_user = is_gift_assigned_to_user;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getMainTitle() {
        return mainTitle;
    }

    public void setMainTitle(String mainTitle) {
        this.mainTitle = mainTitle;
    }

    /**
     * Parses time on every call and stores the result in COMPARE_DATE before returning it, so that
     * field reflects only the latest call. The pattern expects an English three-letter month, a
     * two-digit day, a comma, a four-digit year, then a 12-hour hour, a colon, minutes and an AM
     * or PM marker with no space before it; Locale.ENGLISH keeps month names and the marker in
     * English whatever the device locale.
     */
    public Date getDate() {
        // A new formatter is built on each call because SimpleDateFormat keeps mutable state and
        // cannot be shared across threads.
        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy h:mma", Locale.ENGLISH);
        try {
            // parse(String) stops at the end of the match, so trailing text after a valid date is
            // ignored, and the default lenient mode rolls an out-of-range value such as day 32
            // into the next month instead of failing.
            COMPARE_DATE = sdf.parse(time);
        } catch (ParseException e) {
            // A failed parse returns null, not the date of an earlier time value.
            COMPARE_DATE = null;
            // The failure goes only to standard error; callers see it solely as a null return.
            e.printStackTrace();
        }
        return COMPARE_DATE;
    }

    /**
     * Zero because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the twenty strings in the order the Parcel constructor reads them; COMPARE_DATE is
     * left out, so a rebuilt copy has it null until getDate runs.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(contest_type);
        dest.writeString(gift_title);
        dest.writeString(gift_desc);
        dest.writeString(gift_image);
        dest.writeString(created_date);
        dest.writeString(created_id);
        dest.writeString(contest_id);
        dest.writeString(gift_id);
        dest.writeString(gift_position);
        dest.writeString(winner_status);
        dest.writeString(created_on);
        dest.writeString(count);
        dest.writeString(user_id);
        dest.writeString(qr_code);
        dest.writeString(user_phone_number);
        dest.writeString(joined_status);
        dest.writeString(time);
        dest.writeString(mainTitle);
        dest.writeString(is_gift_assigned_to_user);
    }
}
