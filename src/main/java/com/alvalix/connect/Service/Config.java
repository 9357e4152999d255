/*
 * Holds shared string keys for broadcasts, intent extras and preferences, plus static helpers. The
 * helpers load and tint drawables, read colors by API level, build timestamped image file names
 * and parse JSON text with Gson. They keep no state between calls.
 */
package com.alvalix.connect.Service;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.graphics.drawable.DrawableCompat;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class Config {
    // global topic to receive app wide push notifications
    public static final String TOPIC_GLOBAL = "global";

    // broadcast receiver intent filters
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String PUSH_NOTIFICATION = "pushNotification";

    // id to handle the notification in the notification tray
    public static int NOTIFICATION_ID = 100;
    public static int NOTIFICATION_ID_BIG_IMAGE = 101;

    public static final String SHARED_PREF = "ah_firebase";
    public static final int COLOR_NO_TINT = -2;
    public static final String EXTRA_ITEM = "extra_item";

    public static final String EXTRA_COUPON_CODE = "extra_coupon_code";
    public static final String EXTRA_FROM = "extra_from";
    public static final String EXTRA_EMAIL = "extra_email";
    public static final String EXTRA_PHONE = "extra_phone";
    public static final String EXTRA_LAT = "extra_lat";
    public static final String EXTRA_LONG = "extra_long";
    public static final String EXTRA_LAT_LONG = "extra_lat_long";
    public static final String EXTRA_LOCATION = "extra_location";
    public static final String EXTRA_NEW_USER = "extra_new_user";
    public static final String EXTRA_PASSWORD = "extra_password";
    public static final String STRIPE_ID = "YOUR_STRIPE_PUBLISHABLE_KEY";
    public static final String PAY_PAL_CLIENT_ID = "YOUR_PAYPAL_CLIENT_ID";

    /**
     * Loads the drawable with the call suited to the running API level and wraps it so
     * DrawableCompat can tint it. Returns null when no drawable is loaded, and then no tint is
     * attempted.
     */
    public static Drawable getIconDrawable(Context context,int resId,int tintResId) {
        Drawable drawable = isAboveOrEqualAPILvl(Build.VERSION_CODES.LOLLIPOP) ? context.getDrawable(resId): context.getResources().getDrawable(resId);
        if(drawable != null){
            drawable = DrawableCompat.wrap(drawable);
            // Any tintResId above -2 is treated as a color resource and applied; pass
            // COLOR_NO_TINT (-2) to keep the drawable's own colors.
            if(tintResId > COLOR_NO_TINT){
                changeDrawableTint(context, drawable ,tintResId);
            }
        }else{
            return null;
        }

        return drawable;
    }

    public static boolean isAboveOrEqualAPILvl(int apiLevel) {
        return Build.VERSION.SDK_INT >= apiLevel;
    }

    public static void changeDrawableTint(Context context,Drawable drawable, int tintResId) {
        if(context == null){
            return;
        }
        // Does nothing for a null context, since the color lookup needs one.
        DrawableCompat.setTint(drawable, getResourceColor(context,tintResId));
    }


    public static int getResourceColor(Context context,int resId) {
        // Context.getColor exists only from Marshmallow, so older devices use the Resources call
        // instead.
        return isAboveOrEqualAPILvl(Build.VERSION_CODES.M) ? context.getColor(resId): context.getResources().getColor(resId);
    }

    /**
     * Joins the id and the current time in milliseconds, e.g. "42" at 1500 ms gives "42_1500.png";
     * two calls for one id in the same millisecond give the same name.
     */
    public static String getUniqueImageFilename(Context context, String personID) {
        return personID + "_" + System.currentTimeMillis() + ".png";
    }

    /**
     * Gson throws if the text is not valid JSON or its top level is not an object; the array
     * variant below likewise needs a top-level array.
     */
    public static JsonObject getParseJsonObjectFromString(String string) {
        return new JsonParser().parse(string).getAsJsonObject();
    }

    public static JsonArray getParseJsonArrayFromString(String string){
        return new JsonParser().parse(string).getAsJsonArray();
    }
}
