/*
 * Reverse-geocodes a latitude and longitude on a new thread and reports back through the caller's
 * Handler, so the result arrives on that handler's looper. Only the first match is used, and its
 * address lines are joined with ", ".
 */
package com.alvalix.connect.Service;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.List;
import java.util.Locale;

/**
 * Looks up the address at a position on a background thread and hands it to the handler as
 * message what=1 with "address" in its data (what=0 when none is found).
 */
public class LocationAddress {

    public void getAddressFromLocation(final double latitude, final double longitude, final Context context, final Handler handler) {
        new Thread() {
            @Override
            public void run() {
                String result = null;
                try {
                    // Geocoder blocks on I/O and may throw. Any exception leaves result null, and
                    // a message is still sent.
                    List<Address> list = new Geocoder(context, Locale.getDefault()).getFromLocation(latitude, longitude, 1);
                    if (list != null && list.size() > 0) {
                        Address address = list.get(0);
                        StringBuilder sb = new StringBuilder();
                        // For lines "1 Main St" and "Springfield" the result is "1 Main St,
                        // Springfield". When getMaxAddressLineIndex returns -1 the loop does not
                        // run and result is "", which still counts as found.
                        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                            sb.append(i == 0 ? "" : ", ").append(address.getAddressLine(i));
                        }
                        result = sb.toString();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The message targets the handler. On failure no data bundle is attached and what
                // keeps its default value.
                Message message = Message.obtain(handler);
                if (result != null) {
                    message.what = 1;
                    Bundle bundle = new Bundle();
                    bundle.putString("address", result);
                    message.setData(bundle);
                }
                message.sendToTarget();
            }
        }.start();
    }
}
