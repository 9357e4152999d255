// Stand-in for com.google.android.gms.maps.model.Marker (Google Maps): a pin kept in its map's
// list until removed.
package com.google.android.gms.maps.model;

import java.util.Collection;

public final class Marker {

    private final Collection<Marker> map;
    private LatLng position;
    private String title;
    private final float zIndex;
    private final boolean draggable;
    private boolean infoWindowShown;

    /**
     * The options' icon is not kept, and nothing here is drawn.
     */
    public Marker(MarkerOptions options, Collection<Marker> map) {
        this.map = map;
        position = options.getPosition();
        title = options.getTitle();
        zIndex = options.getZIndex();
        draggable = options.isDraggable();
    }

    public void remove() {
        map.remove(this);
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng latLng) {
        position = latLng;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public float getZIndex() {
        return zIndex;
    }

    public boolean isDraggable() {
        return draggable;
    }

    public void showInfoWindow() {
        infoWindowShown = true;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }
}
