/*
 * A started service that, on every tick, registers for network and GPS location updates, sends the
 * first fix it gets to the server as a GET request, then unregisters until the next tick. onCreate
 * reads the user id, device token and interval in seconds from shared preferences. onStartCommand
 * starts a Handler chain that repeats every intervalMillis. The static isRunning flag links the
 * pieces: a tick starts listening only while it is false, and stopListening clears it after a fix,
 * a disabled provider or destruction.
 */
package com.alvalix.connect.Service;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.alvalix.connect.MyApplication;
import com.alvalix.connect.Urlcollection;

public class LocationUpdaterService extends android.app.Service {

    public LocationManager mLocationManager;
    public LocationUpdaterListener mLocationListener;
    public Location previousBestLocation = null;
    /**
     * Static, so it is shared by all instances. startListening sets it only once it has registered
     * for updates. Only stopListening clears it.
     */
    public static Boolean isRunning = false;
    public int intervalMillis;

    /**
     * Bound to the thread that constructs the service, the main thread, so every tick and
     * registration runs there.
     */
    Handler mHandler = new Handler();
    Runnable mHandlerTask;

    String userId;

    SaveSharedPrefrence saveSharedPrefrence;
    String notificationSeconds;
    String token;
    int interval;

    @Override
    public IBinder onBind(Intent arg0) {
        // Returning null means clients cannot bind; the service is only started.
        return null;
    }

    @Override
    public void onCreate() {

        mLocationManager = (LocationManager) getSystemService(
                Context.LOCATION_SERVICE);
        mLocationListener = new LocationUpdaterListener();

        mHandlerTask = new Runnable() {
            @Override
            public void run() {

                if (!isRunning) {
                    startListening();
                }
                // The task always reschedules itself, whether or not a listener was registered, so
                // the chain runs until its callbacks are removed.
                mHandler.postDelayed(mHandlerTask, intervalMillis);
            }
        };
        super.onCreate();

        saveSharedPrefrence = new SaveSharedPrefrence();
        userId = SaveSharedPrefrence.getUserID(this);
        token = saveSharedPrefrence.getDeviceToken(this);
        notificationSeconds = saveSharedPrefrence.getNotificationSeconds(this);
        // The stored preference is seconds as text: "30" gives 30000 ms, while null or non-numeric
        // text falls back to 10 s, i.e. 10000 ms.
        try {
            interval = Integer.valueOf(notificationSeconds);
        } catch (Exception e) {
            Log.e("service", "exception : " + e);
            interval = 10;
        }
        intervalMillis = interval * 1000;
        Log.e("interval", "" + intervalMillis);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start while running replaces the pending tick, so there is one self-posting chain.
        mHandler.removeCallbacks(mHandlerTask);
        mHandlerTask.run();
        // START_STICKY lets the system recreate the service after killing it and call this again,
        // restarting the chain; the intent is never read, so a null one does no harm.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // GPS service was stopped so make sure we stop listening
        stopListening();
        // Removing the pending tick stops it from registering listeners again after the service is
        // gone.
        mHandler.removeCallbacks(mHandlerTask);
        super.onDestroy();
    }

    /**
     * Start listening for location updates
     */
    private void startListening() {
        // Either location permission is enough. Without one, nothing is registered and isRunning
        // stays false, so every tick retries.
        if (ContextCompat.checkSelfPermission(
                        this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(
                        this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                ) {
            if (mLocationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER)) {
                // Zero minimum time and distance ask for updates as often as the provider gives
                // them; the first fix unregisters both providers. isRunning turns true only if at
                // least one provider exists.
                mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, mLocationListener);
                isRunning = true;
            }
            if (mLocationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER)) {
                mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mLocationListener);
                isRunning = true;
            }
        } else Log.e("service", "permission na locha che");
    }

    /**
     * Stop listening for location updates
     */
    private void stopListening() {
        if (ContextCompat.checkSelfPermission(
                        this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(
                        this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                ) {
            mLocationManager.removeUpdates(mLocationListener);
        }
        // Cleared even when no permission was held and nothing was removed, so the next tick tries
        // to register again.
        isRunning = false;
    }

    public class LocationUpdaterListener implements LocationListener {
        @Override
        public void onLocationChanged(Location location) {
            try {
                Log.e("onLocationChanged", "latitude : " + location.getLatitude()
                        + "\nlongitude: " + location.getLongitude()

                );

                CallMyLatLonUpdate(location.getLatitude(), location.getLongitude());
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs even if building or queueing the request throws, so reporting stops after
                // the first fix of a tick.
                stopListening();
            }
        }

        @Override
        public void onStatusChanged(String localtion, int status, Bundle extra) {

        }

        @Override
        public void onProviderEnabled(String location) {

        }

        @Override
        public void onProviderDisabled(String provider) {
            // Losing one provider unregisters both; the next tick registers again.
            stopListening();
        }

    }


    /**
     * Sends the position, language and user id as query parameters on Urlcollection.url. For
     * example, lat 12.5 and lon 77.25 append "&u_latitute=12.5&u_longitute=77.25". The reply and
     * any error are only logged, with no retry.
     */
    private void CallMyLatLonUpdate(final double lat, final double lon) {
        String URL = Urlcollection.url + "action=updateUserLocation&lang=" + saveSharedPrefrence.getlang(this) + "&u_id=" + userId
                + "&u_latitute=" + lat + "&u_longitute=" + lon;
        StringRequest request = new StringRequest(StringRequest.Method.GET, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("updateUserLocation", response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("updateUserLocation", "" + error);
            }
        });
        MyApplication.getInstance().addToRequestQueue(request);
    }
}
