/*
 * Stand-in for Google Play services' GeofencingApi (com.google.android.gms.location); the Play
 * services host is not on this machine. It watches the added geofences with location updates from
 * Android's LocationManager (GPS and network providers) and, when a fix crosses a geofence's
 * border, sends that geofence's PendingIntent with the transition (enter or exit; dwell is not
 * reported). The first fix after adding reports what the request's initial trigger asks for.
 */
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class GeofencingApi {

    private static final class Watched {
        Geofence fence;
        PendingIntent intent;
        int initialTrigger;
        long expiresAt;
        Boolean inside;
    }

    private final List<Watched> watched = new ArrayList<Watched>();
    private Context context;
    private LocationManager manager;

    private final android.location.LocationListener listener = new android.location.LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            check(location);
        }
    };

    GeofencingApi() {
    }

    public void addGeofences(GoogleApiClient client, GeofencingRequest request, PendingIntent pendingIntent) {
        Context appContext = client.getContext().getApplicationContext();
        if (appContext != context) {
            // A new application instance (a new process) starts with no geofences.
            if (manager != null) {
                manager.removeUpdates(listener);
            }
            watched.clear();
            context = appContext;
            manager = FusedLocationProviderApi.locationManager(client);
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (manager.getAllProviders().contains(provider)) {
                    manager.requestLocationUpdates(provider, 0, 0, listener, Looper.getMainLooper());
                }
            }
        }
        for (Geofence fence : request.geofences) {
            // A geofence with the request id of one already added replaces it.
            for (Iterator<Watched> it = watched.iterator(); it.hasNext(); ) {
                if (it.next().fence.requestId.equals(fence.requestId)) {
                    it.remove();
                }
            }
            Watched entry = new Watched();
            entry.fence = fence;
            entry.intent = pendingIntent;
            entry.initialTrigger = request.initialTrigger;
            entry.expiresAt = fence.expirationDuration < 0 ? -1
                    : SystemClock.elapsedRealtime() + fence.expirationDuration;
            watched.add(entry);
        }
    }

    private void check(Location location) {
        float[] distance = new float[1];
        for (Iterator<Watched> it = watched.iterator(); it.hasNext(); ) {
            Watched entry = it.next();
            if (entry.expiresAt >= 0 && SystemClock.elapsedRealtime() > entry.expiresAt) {
                it.remove();
                continue;
            }
            Location.distanceBetween(location.getLatitude(), location.getLongitude(),
                    entry.fence.latitude, entry.fence.longitude, distance);
            boolean inside = distance[0] <= entry.fence.radius;
            int transition = inside ? Geofence.GEOFENCE_TRANSITION_ENTER : Geofence.GEOFENCE_TRANSITION_EXIT;
            boolean crossed = entry.inside == null ? (entry.initialTrigger & transition) != 0 : entry.inside != inside;
            entry.inside = inside;
            if (crossed && (entry.fence.transitionTypes & transition) != 0) {
                try {
                    entry.intent.send(context, 0, new Intent().putExtra(GeofencingEvent.EXTRA_TRANSITION, transition));
                } catch (PendingIntent.CanceledException e) {
                    it.remove();
                }
            }
        }
    }
}
