/*
 * Listens to the platform location providers only while two flags both hold. The first is
 * tracking, set through enableLocationUpdate. The second is resumed, set by onResume and onPause.
 * updateListening alone registers or removes the listener, and it acts only when the combined
 * state changes, so repeated calls never register twice. Tracking turns on only while a location
 * permission is granted.
 */
package com.alvalix.connect;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

/**
 * Follows the device location (GPS and network providers) while tracking is enabled and the
 * screen is resumed, and reports each fix to its callback.
 */
public class LocationHelper implements LocationListener {

    public interface LocationHelperCallback {
        void onLocationChanged(LocationResponse response);

        void onTrackingChanged(boolean isTracking);

        void onDebugging(String method, String msg);
    }

    public static class LocationResponse {
        private final Location location;

        LocationResponse(Location location) {
            this.location = location;
        }

        public Location getLocation() {
            return location;
        }
    }

    private final Context context;
    private final LocationManager locationManager;
    private LocationHelperCallback callback;
    private boolean tracking = false;
    private boolean listening = false;
    /**
     * Starts true, so enabling tracking before the first onResume starts listening at once.
     */
    private boolean resumed = true;

    public LocationHelper(Context context) {
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static boolean checkLocationPermissions(Context context) {
        // Either the fine or the coarse permission is enough.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public void setLocationHelperCallback(LocationHelperCallback callback) {
        this.callback = callback;
    }

    public boolean isTracking() {
        return tracking;
    }

    public void enableLocationUpdate(boolean enable) {
        // A request to enable without permission becomes a disable. If tracking was on, the
        // callback then hears false.
        if (enable && !checkLocationPermissions(context)) {
            enable = false;
        }
        // onTrackingChanged fires only on a real change, so enabling twice reports once.
        boolean changed = tracking != enable;
        tracking = enable;
        updateListening();
        if (changed && callback != null) {
            callback.onTrackingChanged(tracking);
        }
    }

    public void onResume() {
        resumed = true;
        updateListening();
    }

    public void onPause() {
        resumed = false;
        updateListening();
    }

    /**
     * Permission is checked in enableLocationUpdate before tracking can turn on, and the lint
     * warning is suppressed here.
     */
    @SuppressLint("MissingPermission")
    private void updateListening() {
        boolean listen = tracking && resumed;
        if (listen == listening) {
            return;
        }
        listening = listen;
        if (listen) {
            // Registers each of the GPS and network providers that the device has, so fixes from
            // both arrive and are passed on as they come.
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (locationManager.getAllProviders().contains(provider)) {
                    // Asks for updates at most every 5000 ms and only after a move of at least 10
                    // m.
                    locationManager.requestLocationUpdates(provider, 5000, 10, this);
                }
            }
        } else {
            // One call removes the registrations for both providers.
            locationManager.removeUpdates(this);
        }
        if (callback != null) {
            callback.onDebugging("updateListening", listen ? "listening" : "stopped");
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Each fix is passed on as it arrives, with no filtering or comparison between providers.
        if (callback != null) {
            callback.onLocationChanged(new LocationResponse(location));
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
