/*
 * Asks for the map as soon as it is constructed. When the map arrives, the helper registers itself
 * as the drag listener, moves the camera, and calls the ready listener only once the fragment's
 * view is laid out. The camera is saved to private preferences only when saveSettings is called,
 * and read back at ready time if no start position was given. Drag callbacks are dropped while
 * dragging is disabled, which is the default.
 */
package com.alvalix.connect;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewTreeObserver;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

/**
 * Sets up a map fragment: tells the listener once the map is ready and laid out, passes marker
 * drags on while dragging is enabled, and keeps the camera position between visits (saveSettings).
 * The camera starts at the given position or, when that is null, where it was last saved.
 */
public class GoogleMapsHelper implements OnMapReadyCallback, GoogleMap.OnMarkerDragListener {

    public interface OnGlobalLayoutAndMapReadyListener {
        void onMapReady(GoogleMap googleMap);
    }

    public interface MarkerInteractListener {
        void onMarkerDrag(Marker marker);

        void onMarkerDragStart(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    private static final String PREFS = "map_settings";
    private final MapFragment mapFragment;
    private final CameraPosition startPosition;
    private final OnGlobalLayoutAndMapReadyListener readyListener;
    private final MarkerInteractListener markerListener;
    /**
     * Null until onMapReady runs, so getGoogleMap returns null before then.
     */
    private GoogleMap googleMap;
    private boolean draggingEnabled = false;

    public GoogleMapsHelper(MapFragment mapFragment, CameraPosition startPosition,
                            OnGlobalLayoutAndMapReadyListener readyListener, MarkerInteractListener markerListener) {
        this.mapFragment = mapFragment;
        this.startPosition = startPosition;
        this.readyListener = readyListener;
        this.markerListener = markerListener;
        mapFragment.getMapAsync(this);
    }

    public void setDraggingEnabled(boolean enabled) {
        draggingEnabled = enabled;
    }

    public boolean isGoogleMapReady() {
        return googleMap != null;
    }

    public GoogleMap getGoogleMap() {
        return googleMap;
    }

    /**
     * Does nothing before the map is ready, so a call made then leaves the previously saved
     * position in place.
     */
    public void saveSettings() {
        if (googleMap == null) {
            return;
        }
        CameraPosition position = googleMap.getCameraPosition();
        // Values are narrowed to floats because SharedPreferences has no double type. Bearing and
        // tilt are not saved.
        prefs().edit().putFloat("lat", (float) position.target.latitude).putFloat("lng", (float) position.target.longitude)
                .putFloat("zoom", position.zoom).apply();
    }

    private SharedPreferences prefs() {
        // The fragment must be attached, because getActivity returns null otherwise.
        return mapFragment.getActivity().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    @Override
    public void onMapReady(final GoogleMap map) {
        googleMap = map;
        map.setOnMarkerDragListener(this);
        CameraPosition position = startPosition;
        // The "zoom" key stands for a whole saved position, since saveSettings writes all three
        // keys together.
        if (position == null && prefs().contains("zoom")) {
            // Saved values of lat 30.0, lng 31.2 and zoom 12 restore a camera centred there at
            // zoom 12.
            position = new CameraPosition.Builder().target(new LatLng(prefs().getFloat("lat", 0), prefs().getFloat("lng", 0)))
                    .zoom(prefs().getFloat("zoom", 0)).build();
        }
        if (position != null) {
            map.animateCamera(CameraUpdateFactory.newCameraPosition(position));
        }
        final View view = mapFragment.getView();
        // A view that is missing or already laid out means no layout pass is coming, so the
        // listener is called straight away.
        if (view == null || ViewCompat.isLaidOut(view)) {
            readyListener.onMapReady(map);
            return;
        }
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first, so the ready listener runs once and not on
                // every later layout.
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                readyListener.onMapReady(map);
            }
        });
    }

    @Override
    public void onMarkerDragStart(Marker marker) {
        // markerListener is called without a null check, so enabling dragging needs a listener
        // that is not null.
        if (draggingEnabled) markerListener.onMarkerDragStart(marker);
    }

    @Override
    public void onMarkerDrag(Marker marker) {
        if (draggingEnabled) markerListener.onMarkerDrag(marker);
    }

    @Override
    public void onMarkerDragEnd(Marker marker) {
        if (draggingEnabled) markerListener.onMarkerDragEnd(marker);
    }
}
