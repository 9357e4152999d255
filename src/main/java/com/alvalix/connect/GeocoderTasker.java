/*
 * Wraps the platform Geocoder so lookups run on an executor the caller chooses and finish through
 * a TaskCompletionSource. One lookup method serves both name search and reverse lookup. It uses
 * the listener API from Android 13 on and the blocking calls before that. getAddresses then turns
 * the first reverse result into one line of text. The single instance is built from the
 * application context.
 */
package com.alvalix.connect;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Build;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executor;

/**
 * Geocoder lookups run on an executor, their results delivered as Tasks.
 */
public class GeocoderTasker {
    private static GeocoderTasker instance;
    private final Geocoder geocoder;

    private GeocoderTasker(Context context) {
        // Locale.getDefault is read once, when the instance is created, and that locale is used
        // for every later lookup.
        geocoder = new Geocoder(context.getApplicationContext(), Locale.getDefault());
    }

    public static synchronized GeocoderTasker get(Context context) {
        if (instance == null) {
            instance = new GeocoderTasker(context);
        }
        return instance;
    }

    /** The address lines of the first address found at the location, or null when none is. */
    public Task<String> getAddresses(Executor executor, Location location) {
        return lookup(executor, null, location).continueWith(new Continuation<List<Address>, String>() {
            @Override
            public String then(Task<List<Address>> task) throws Exception {
                // Rethrows the lookup's failure, so the returned task fails as well instead of
                // yielding text.
                List<Address> addresses = task.getResult(Exception.class);
                if (addresses == null || addresses.isEmpty()) {
                    return null;
                }
                Address address = addresses.get(0);
                StringBuilder text = new StringBuilder();
                // The max index is inclusive. Lines "1 Main St" and "Springfield" give "1 Main St,
                // Springfield". An address with no lines gives -1, and the text is then empty.
                for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                    text.append(i == 0 ? "" : ", ").append(address.getAddressLine(i));
                }
                return text.toString();
            }
        });
    }

    public Task<List<Address>> getLocations(Executor executor, String locationName) {
        // Asks for at most five matches for the name.
        return lookup(executor, locationName, null);
    }

    /** Looks up a place name, or the position when the name is null. */
    private Task<List<Address>> lookup(Executor executor, final String name, final Location location) {
        final TaskCompletionSource<List<Address>> source = new TaskCompletionSource<>();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // From API 33 the answer arrives on the listener later. run returns at once,
                    // and the task completes when onGeocode or onError fires.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        Geocoder.GeocodeListener listener = new Geocoder.GeocodeListener() {
                            @Override
                            public void onGeocode(List<Address> addresses) {
                                // trySet is used because a source can be completed only once, and
                                // a second setResult would throw.
                                source.trySetResult(addresses);
                            }

                            @Override
                            public void onError(String message) {
                                source.trySetException(new IOException(message));
                            }
                        };
                        if (name != null) {
                            geocoder.getFromLocationName(name, 5, listener);
                        } else {
                            // Reverse lookups ask for one address, which is all getAddresses
                            // reads.
                            geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1, listener);
                        }
                    } else {
                        source.setResult(name != null ? geocoder.getFromLocationName(name, 5)
                                : geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1));
                    }
                } catch (Exception e) {
                    // Any exception thrown here ends the task with that failure instead of leaving
                    // it pending.
                    source.trySetException(e);
                }
            }
        });
        return source.getTask();
    }
}
