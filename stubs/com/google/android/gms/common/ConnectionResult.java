/*
 * Stand-in for Google Play services' ConnectionResult (com.google.android.gms.common); the Play
 * services host is not on this machine. Only the success code that callers compare against.
 */
package com.google.android.gms.common;

public final class ConnectionResult {

    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }
}
