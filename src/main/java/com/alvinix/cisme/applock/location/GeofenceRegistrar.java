package com.alvinix.cisme.applock.location;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.alvinix.cisme.AppPreferences;
import com.alvinix.cisme.applock.profile.ProfileUpdater;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;

import java.util.List;

/**
 * Registers the trusted places as geofences, and receives their transitions: entering one sets the
 * trusted-location flag (while trusted location is on) when the fix lies within a saved place, as
 * the geofence of a deleted place stays registered; leaving clears it.
 */
public class GeofenceRegistrar extends BroadcastReceiver implements GoogleApiClient.ConnectionCallbacks {

    private Context context;

    private List<Geofence> geofences;

    private GoogleApiClient googleApiClient;

    /**
     * Used by the system to deliver geofence transitions.
     */
    public GeofenceRegistrar() {
    }

    /**
     * Registers the given geofences once the location client has connected.
     */
    public GeofenceRegistrar(Context context, List<Geofence> geofences) {
        this.context = context.getApplicationContext();
        this.geofences = geofences;
        googleApiClient = new GoogleApiClient.Builder(this.context)
                .addConnectionCallbacks(this)
                .build();
        googleApiClient.connect();
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // Play services fills the transition into this intent, so it has to stay mutable.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flags |= PendingIntent.FLAG_MUTABLE;
        }
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                new Intent(context, GeofenceRegistrar.class), flags);
        LocationServices.GeofencingApi.addGeofences(googleApiClient,
                new GeofencingRequest.Builder()
                        .setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER)
                        .addGeofences(geofences)
                        .build(),
                pendingIntent);
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        GeofencingEvent event = GeofencingEvent.fromIntent(intent);
        if (event.hasError()) {
            return;
        }
        AppPreferences settings = AppPreferences.getInstance(context);
        if (event.getGeofenceTransition() == Geofence.GEOFENCE_TRANSITION_EXIT) {
            settings.setTrustedLocationChange(false);
        } else if (settings.isTrustedLocationType()) {
            settings.setTrustedLocationChange(ProfileUpdater.isInTrustedPlace(context));
        }
    }
}
