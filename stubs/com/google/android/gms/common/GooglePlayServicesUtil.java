/*
 * Stand-in for Google Play services' GooglePlayServicesUtil (com.google.android.gms.common); the
 * Play services host is not on this machine. The location and maps stand-ins in stubs/ take its
 * place, so availability always answers success.
 */
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
