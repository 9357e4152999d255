// Stand-in for com.google.android.gms.maps.model.BitmapDescriptorFactory (Google Maps).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * Unlike the real factory, needs no prior Maps initialization.
 */
public final class BitmapDescriptorFactory {

    public static final float HUE_ORANGE = 30.0f;

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor defaultMarker(float hue) {
        if (hue < 0 || hue >= 360) {
            throw new IllegalArgumentException("Hue must be in [0, 360): " + hue);
        }
        return new BitmapDescriptor(null, hue);
    }

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(image, 0);
    }
}
