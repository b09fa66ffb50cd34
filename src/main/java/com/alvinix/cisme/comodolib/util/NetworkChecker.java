/*
 * Reports whether the device has a connected active network by asking the system connectivity
 * service for its current network info.
 */
package com.alvinix.cisme.comodolib.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkChecker {

    private NetworkChecker() {
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // A null result means there is no active network, and it reads as offline.
        return networkInfo != null && networkInfo.isConnected();
    }
}
