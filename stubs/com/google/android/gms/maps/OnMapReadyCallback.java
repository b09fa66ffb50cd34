/*
 * Stand-in for Google Maps' OnMapReadyCallback (com.google.android.gms.maps); the Play services
 * host is not on this machine.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
