package com.alvinix.cisme.applock.location;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

/**
 * Follows the device location through the fused location API. The owner connects and disconnects
 * googleApiClient; once it is connected, the last known location is kept in currentLocation,
 * updates are requested, and the callback is told that tracking is ready. Each new fix is kept and
 * passed on to the callback.
 */
public class LocationTracker implements GoogleApiClient.ConnectionCallbacks, LocationListener {

    private static final long UPDATE_INTERVAL_MS = 5 * 1000;

    public GoogleApiClient googleApiClient;

    public Location currentLocation;

    private final LocationCallback callback;

    public LocationTracker(Context context, LocationCallback callback) {
        this.callback = callback;
        googleApiClient = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(this)
                .build();
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        currentLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
        LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient,
                LocationRequest.create()
                        .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                        .setInterval(UPDATE_INTERVAL_MS),
                this);
        callback.hideLoading();
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onLocationChanged(Location location) {
        currentLocation = location;
        callback.onLocationChanged(location);
    }
}
