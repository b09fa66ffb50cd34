package com.alvinix.cisme.applock.location;

import android.location.Location;

/**
 * Receives what a LocationTracker reports: each new fix, and that tracking is ready.
 */
public interface LocationCallback {

    void onLocationChanged(Location location);

    void hideLoading();
}
