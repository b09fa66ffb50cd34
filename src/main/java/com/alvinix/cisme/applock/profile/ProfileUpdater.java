package com.alvinix.cisme.applock.profile;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.content.ContextCompat;

import com.alvinix.cisme.AppPreferences;
import com.alvinix.cisme.applock.dao.AppLockDbHelper;
import com.alvinix.cisme.applock.dao.model.TrustedLocation;
import com.alvinix.cisme.applock.location.GeofenceRegistrar;
import com.alvinix.cisme.applock.ui.activity.AddSafeLocationMapActivity;
import com.google.android.gms.location.Geofence;

import java.util.ArrayList;
import java.util.List;

/**
 * Brings the trusted-location flag up to date from the current location and the saved places.
 */
public final class ProfileUpdater {

    /**
     * Same radius as the geofences AddSafeLocationMapActivity registers, in metres.
     */
    private static final float TRUSTED_RADIUS = 200;

    private ProfileUpdater() {
    }

    /**
     * Sets the flag when trusted location is on and the newest known fix lies within a saved place,
     * and clears it otherwise. With trusted location on, the geofences of all saved places are
     * registered too, also those saved while it was off, so that leaving one clears the flag.
     */
    public static void updateProfile(Context context) {
        AppPreferences settings = AppPreferences.getInstance(context);
        settings.setTrustedLocationChange(isInTrustedPlace(context));
        List<Geofence> geofences = new ArrayList<Geofence>();
        if (settings.isTrustedLocationType()) {
            for (TrustedLocation place : AppLockDbHelper.getInstance(context).getTrustedLocations()) {
                geofences.add(AddSafeLocationMapActivity.buildGeofence(Double.valueOf(place.latitude),
                        Double.valueOf(place.longitude), TRUSTED_RADIUS));
            }
        }
        if (!geofences.isEmpty()) {
            new GeofenceRegistrar(context, geofences);
        }
    }

    /**
     * Whether trusted location is on and the newest known fix lies within a saved place.
     */
    public static boolean isInTrustedPlace(Context context) {
        AppPreferences settings = AppPreferences.getInstance(context);
        boolean inside = false;
        if (settings.isTrustedLocationType() && ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationManager locationManager = (LocationManager) context.getApplicationContext()
                    .getSystemService(Context.LOCATION_SERVICE);
            Location current = null;
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (current == null || location.getTime() > current.getTime())) {
                    current = location;
                }
            }
            float[] distance = new float[1];
            if (current != null) {
                for (TrustedLocation place : AppLockDbHelper.getInstance(context).getTrustedLocations()) {
                    Location.distanceBetween(current.getLatitude(), current.getLongitude(),
                            Double.valueOf(place.latitude), Double.valueOf(place.longitude), distance);
                    if (distance[0] <= TRUSTED_RADIUS) {
                        inside = true;
                    }
                }
            }
        }
        return inside;
    }
}
