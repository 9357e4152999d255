/*
 * Takes a one-time snapshot of the last known location in the constructor. For the GPS provider
 * and then the network provider, it checks that a location permission is granted and the provider
 * is enabled, marks location as available, and keeps the newer fix. No updates are requested, so
 * the values never change afterwards; build a new instance to refresh. canGetLocation can be true
 * while getLocation is null, when the enabled providers have no cached fix.
 */
package com.alvalix.connect.Service;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

import com.alvalix.connect.R;

/**
 * The device's last known position, from the GPS or the network provider, read when it is built.
 */
public class TrackGPS {
    private final Context mContext;
    /**
     * Becomes true as soon as one provider is both permitted and enabled, even if that provider
     * has no fix.
     */
    private boolean canGetLocation = false;
    private Location location;

    @SuppressLint("MissingPermission")
    public TrackGPS(Context context) {
        mContext = context;
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Either the fine or the coarse permission is enough. Because permission is checked here
        // at runtime, the lint warning is suppressed on the constructor.
        boolean permitted = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (permitted && locationManager.isProviderEnabled(provider)) {
                canGetLocation = true;
                Location last = locationManager.getLastKnownLocation(provider);
                // The newer fix by timestamp wins. With a GPS fix at t=1000 and a network fix at
                // t=1500, the network one is kept. On a tie the GPS fix stays.
                if (last != null && (location == null || last.getTime() > location.getTime())) {
                    location = last;
                }
            }
        }
    }

    public boolean canGetLocation() {
        return canGetLocation;
    }

    public Location getLocation() {
        return location;
    }

    public double getLatitude() {
        // Returns 0 when there is no fix, which looks the same as a real position at 0,0. Check
        // getLocation for null to tell them apart.
        return location == null ? 0 : location.getLatitude();
    }

    public double getLongitude() {
        return location == null ? 0 : location.getLongitude();
    }

    /** Asks the user to turn location on in the system settings. */
    public void showSettingsAlert() {
        // The support AlertDialog is shown in mContext, so mContext must be an activity with an
        // AppCompat theme.
        new AlertDialog.Builder(mContext)
                .setTitle(R.string.adv_gps_off_title)
                .setMessage(R.string.adv_gps_off_message)
                .setPositiveButton(R.string.adv_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Launched through mContext, so the settings screen opens on top of that
                        // activity.
                        mContext.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
