package com.alvalix.connect.Service;

import android.content.Context;

/**
 * The device's GPS position for a screen; ContestFragment only creates it.
 */
public class TrackGPS {

    public TrackGPS(Context context) {
    }
}
