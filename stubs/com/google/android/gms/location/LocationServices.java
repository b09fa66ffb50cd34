/*
 * Stand-in for Google Play services' LocationServices (com.google.android.gms.location); the Play
 * services host is not on this machine. Both APIs hand on to Android's LocationManager.
 */
package com.google.android.gms.location;

public final class LocationServices {

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();
    public static final GeofencingApi GeofencingApi = new GeofencingApi();

    private LocationServices() {
    }
}
