/*
 * Stand-in for Google Play services' Google Analytics client
 * (com.google.android.gms.analytics.GoogleAnalytics); the Play services host is not on this machine.
 * It hands out trackers that keep the hits sent through them.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
