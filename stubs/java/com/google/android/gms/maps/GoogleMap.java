// Stand-in for com.google.android.gms.maps.GoogleMap (Google Maps). Nothing is drawn: the map
// keeps its markers and camera position in memory, where a test can read them (getMarkers).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleMap {

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    private final List<Marker> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition cameraPosition = new CameraPosition.Builder().build();
    private OnMarkerDragListener markerDragListener;

    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers);
        markers.add(marker);
        return marker;
    }

    public void animateCamera(CameraUpdate update) {
        cameraPosition = update.position;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        markerDragListener = listener;
    }

    /** The markers now on the map (not in the real API; for tests). */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<>(markers));
    }

    /** What a user's drag of a draggable marker does (not in the real API; for tests). */
    public void dragMarker(Marker marker, LatLng to) {
        if (!marker.isDraggable() || !markers.contains(marker)) {
            return;
        }
        if (markerDragListener != null) markerDragListener.onMarkerDragStart(marker);
        marker.setPosition(to);
        if (markerDragListener != null) markerDragListener.onMarkerDrag(marker);
        if (markerDragListener != null) markerDragListener.onMarkerDragEnd(marker);
    }
}
