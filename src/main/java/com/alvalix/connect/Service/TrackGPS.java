package com.alvalix.connect.Service;

import android.content.Context;

/**
 * The device's location. AllCouponFragment only creates it (the coupons it lists are near the
 * location saved in the preferences).
 */
public class TrackGPS {
    private final Context mContext;

    public TrackGPS(Context context) {
        this.mContext = context;
    }
}
