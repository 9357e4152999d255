/*
 * Static and instance accessors over one private SharedPreferences file. Each getter supplies its
 * own default: "" for most strings, "0" for reward points and the contest price, "[]" for the
 * category list, false for flags and 0 for the notification id. The instance methods keep no
 * state, so any instance reads and writes the same values as the static methods.
 */
package com.alvalix.connect.Service;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The signed-in user's details and app settings, in one preferences file. Keys follow the
 * server's field names.
 */
public class SaveSharedPrefrence {

    /**
     * Renaming this file would hide all values already stored on a device, and every getter would
     * return its default.
     */
    private static final String PREF_NAME = "connect_prefs";

    public SaveSharedPrefrence() {
    }

    /**
     * Within a process, Android returns the same cached SharedPreferences object for the same
     * name. Looking it up on every access is therefore cheap, and all the accessors see each
     * other's writes.
     */
    private static SharedPreferences prefs(Context ctx) {
        return ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns the stored value, or def when the key is absent. A key stored with a non-string type
     * makes getString throw ClassCastException.
     */
    private static String get(Context ctx, String key, String def) {
        return prefs(ctx).getString(key, def);
    }

    private static void put(Context ctx, String key, String value) {
        // apply() updates the in-memory map at once, so a get right afterwards sees the new value.
        // The disk write happens later, and a failure there is not reported.
        prefs(ctx).edit().putString(key, value).apply();
    }

    /**
     * Missing flags read as false, including every flag after cleanAllPreferences.
     */
    private static boolean getBool(Context ctx, String key) {
        return prefs(ctx).getBoolean(key, false);
    }

    private static void putBool(Context ctx, String key, boolean value) {
        prefs(ctx).edit().putBoolean(key, value).apply();
    }

    // Called statically

    // The contest fee is the server's setting, not the user's: it outlives a logout
    public static void cleanAllPreferences(Context ctx) {
        // The fee is read before the clear. Within one editor, clear() is applied before the puts
        // no matter where it appears in the chain, so the value put back survives. Example: after
        // logout u_id reads "" while a stored "25.00" fee stays.
        String contestPrice = getContestPrice(ctx);
        prefs(ctx).edit().clear().putString("contest_price", contestPrice).apply();
    }

    public static String getUserID(Context ctx) {
        // Returns "" when no user id has been saved, and again after cleanAllPreferences.
        return get(ctx, "u_id", "");
    }

    public static void saveUserID(Context ctx, String value) {
        put(ctx, "u_id", value);
    }

    public static String getUserFName(Context ctx) {
        return get(ctx, "u_first_name", "");
    }

    public static String getUserEmail(Context ctx) {
        return get(ctx, "u_email", "");
    }

    public static String getUserPhone(Context ctx) {
        return get(ctx, "u_phone", "");
    }

    public static void setUserCountryCode(Context ctx, String value) {
        put(ctx, "u_country_code", value);
    }

    /**
     * Coordinates are stored as strings, and this returns "" when none has been saved, so parse
     * only after checking for "".
     */
    public static String getUserLatitute(Context ctx) {
        return get(ctx, "u_latitute", "");
    }

    public static String getUserLongitute(Context ctx) {
        return get(ctx, "u_longitute", "");
    }

    public static String getUserLocationAddress(Context ctx) {
        return get(ctx, "u_address", "");
    }

    public static void setUserLocationAddress(Context ctx, String value) {
        put(ctx, "u_address", value);
    }

    public static String getUserRewardsPoint(Context ctx) {
        // The default is "0", so numeric parsing works before any value has been stored.
        return get(ctx, "u_rewards_point", "0");
    }

    // JSON array of categories (c_id, c_title, c_ar_title, ...).
    public static String getCategoryList(Context ctx) {
        // The default "[]" parses as an empty JSON array, so callers get no categories instead of
        // a parse error.
        return get(ctx, "category_list", "[]");
    }

    public static void saveCategoryList(Context ctx, String value) {
        put(ctx, "category_list", value);
    }

    // Fee for creating a contest, as a decimal string.
    public static String getContestPrice(Context ctx) {
        return get(ctx, "contest_price", "0");
    }

    public static void saveContestPrice(Context ctx, String value) {
        put(ctx, "contest_price", value);
    }

    // Request code of the chat notification's pending intent.
    public static int getID(Context ctx) {
        // Returns 0 when no id has been stored.
        return prefs(ctx).getInt("notification_id", 0);
    }

    public static boolean isUserVerified(Context ctx) {
        return getBool(ctx, "is_verified");
    }

    public static void saveUserVerified(Context ctx, boolean value) {
        putBool(ctx, "is_verified", value);
    }

    /**
     * false unless the flag has been set, which also covers the state after cleanAllPreferences.
     */
    public static boolean isGuestUser(Context ctx) {
        return getBool(ctx, "is_guest");
    }

    /**
     * The billing getters default to "", so an empty string means the field has not been stored.
     */
    public static String getKeyAddressBilling(Context ctx) {
        return get(ctx, "address_billing", "");
    }

    public static String getKeyCityBilling(Context ctx) {
        return get(ctx, "city_billing", "");
    }

    public static String getKeyStateBilling(Context ctx) {
        return get(ctx, "state_billing", "");
    }

    public static String getKeyCountryIsoBilling(Context ctx) {
        return get(ctx, "country_iso_billing", "");
    }

    public static String getKeyPostalCodeBilling(Context ctx) {
        return get(ctx, "postal_code_billing", "");
    }

    // Called on an instance

    public String getlang(Context ctx) {
        // Returns "" when no language has been saved.
        return get(ctx, "lang", "");
    }

    public void savelang(Context ctx, String value) {
        put(ctx, "lang", value);
    }

    public void saveUserFName(Context ctx, String value) {
        put(ctx, "u_first_name", value);
    }

    public String getUserLName(Context ctx) {
        return get(ctx, "u_last_name", "");
    }

    public void saveUserLName(Context ctx, String value) {
        put(ctx, "u_last_name", value);
    }

    public void saveUserPhone(Context ctx, String value) {
        put(ctx, "u_phone", value);
    }

    public void saveUserEmail(Context ctx, String value) {
        put(ctx, "u_email", value);
    }

    public void saveUserCountry(Context ctx, String value) {
        put(ctx, "u_country", value);
    }

    public void saveUserCity(Context ctx, String value) {
        put(ctx, "u_city", value);
    }

    public String getUserGender(Context ctx) {
        return get(ctx, "u_gender", "");
    }

    public void saveUserGender(Context ctx, String value) {
        put(ctx, "u_gender", value);
    }

    public String getUserImage(Context ctx) {
        return get(ctx, "u_img", "");
    }

    public void saveUserImage(Context ctx, String value) {
        put(ctx, "u_img", value);
    }

    public String getUserType(Context ctx) {
        return get(ctx, "u_type", "");
    }

    public void saveUserType(Context ctx, String value) {
        put(ctx, "u_type", value);
    }

    public void saveu_is_notification_sound(Context ctx, String value) {
        put(ctx, "u_is_notification_sound", value);
    }

    public void saveUserLatitute(Context ctx, String value) {
        put(ctx, "u_latitute", value);
    }

    public void saveUserLongitute(Context ctx, String value) {
        put(ctx, "u_longitute", value);
    }

    public void saveUserRemember(Context ctx, String value) {
        put(ctx, "remember", value);
    }

    public void saveUserFrom(Context ctx, String value) {
        put(ctx, "user_from", value);
    }

    public String getSocialProviderId(Context ctx) {
        return get(ctx, "sm_social_provider_id", "");
    }

    public String getSMSocialProvider(Context ctx) {
        return get(ctx, "sm_social_provider", "");
    }

    public String getDeviceToken(Context ctx) {
        return get(ctx, "device_token", "");
    }

    /**
     * The flag defaults to false when it has never been stored.
     */
    public boolean getHasChangePassword(Context ctx) {
        return getBool(ctx, "has_change_password");
    }

    public boolean getIsMoreEmail(Context ctx) {
        return getBool(ctx, "is_more_email");
    }

    public void saveIsMoreEmail(Context ctx, boolean value) {
        putBool(ctx, "is_more_email", value);
    }

    public boolean getNewReg(Context ctx) {
        return getBool(ctx, "new_reg");
    }

    public boolean getPassInvite(Context ctx) {
        return getBool(ctx, "pass_invite");
    }

    // Marks the invite step as done.
    public void setPassInvite(Context ctx) {
        // Nothing in this class sets the flag back to false; only cleanAllPreferences resets it.
        putBool(ctx, "pass_invite", true);
    }

    public String getPaymentType(Context ctx) {
        return get(ctx, "payment_type", "");
    }

    public void savePaymentType(Context ctx, String value) {
        put(ctx, "payment_type", value);
    }

    public String getTransactionId(Context ctx) {
        return get(ctx, "transaction_id", "");
    }

    public void saveTransactionId(Context ctx, String value) {
        put(ctx, "transaction_id", value);
    }

    // Seconds between location updates; not numeric when unset.
    public String getNotificationSeconds(Context ctx) {
        return get(ctx, "notification_seconds", "");
    }

    public String getpackageName(Context ctx) {
        return get(ctx, "package_name", "");
    }

    public String getno_of_advertise(Context ctx) {
        return get(ctx, "no_of_advertise", "");
    }

    public String getpackageRadius(Context ctx) {
        return get(ctx, "package_radius", "");
    }

    public String getpkg_id(Context ctx) {
        return get(ctx, "pkg_id", "");
    }
}
