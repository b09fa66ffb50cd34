/*
 * Stand-in for Google Play services' fused location listener
 * (com.google.android.gms.location.LocationListener); the Play services host is not on this machine.
 */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
