/*
 * Stand-in for Splunk Mint's client (com.splunk.mint.Mint), which is not served by any public
 * repository: it only keeps, for the process, that a crash-reporting session was started.
 */
package com.splunk.mint;

import android.content.Context;
import android.util.Log;

public final class Mint {

    private static final String TAG = "Mint";

    private static boolean debug;

    /** The API key of the session started in this process; null while none is started. */
    private static String sessionApiKey;

    private Mint() {
    }

    public static void enableDebug() {
        debug = true;
    }

    public static void initAndStartSession(Context context, String apiKey) {
        sessionApiKey = apiKey;
        if (debug) {
            Log.d(TAG, "session started for " + context.getPackageName());
        }
    }

    public static boolean isSessionStarted() {
        return sessionApiKey != null;
    }
}
