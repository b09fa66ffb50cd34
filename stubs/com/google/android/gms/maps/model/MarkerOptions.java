/*
 * Stand-in for Google Maps' MarkerOptions (com.google.android.gms.maps.model); the Play services
 * host is not on this machine. A marker's position and title, kept by GoogleMap.addMarker.
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    private LatLng position;
    private String title;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public String getTitle() {
        return title;
    }
}
