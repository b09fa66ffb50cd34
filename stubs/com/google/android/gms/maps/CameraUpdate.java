/*
 * Stand-in for Google Maps' CameraUpdate (com.google.android.gms.maps); the Play services host is
 * not on this machine. A new camera target, with a zoom or (NaN) the zoom kept.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
