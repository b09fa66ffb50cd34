package com.alvinix.cisme.applock.util;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

/**
 * Wi-Fi helpers for the trusted Wi-Fi screen.
 */
public final class WifiManagerUtil {

    private WifiManagerUtil() {
    }

    /**
     * Sends the user to the system Wi-Fi settings to switch Wi-Fi on.
     */
    public static void enableWifi(Context context) {
        context.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    }
}
