/*
 * Both methods look up the application's APP_TRACKER on each call through the application context,
 * so the context passed in must belong to a ComodoApplication; screen views carry the name set
 * just before they are sent.
 */
package com.alvinix.cisme.applock.util;

import android.content.Context;

import com.alvinix.cisme.applock.application.ComodoApplication;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Sends screen views and events to the application's APP_TRACKER.
 */
public final class AnalyticsTracker {

    private AnalyticsTracker() {
    }

    private static Tracker tracker(Context context) {
        return ((ComodoApplication) context.getApplicationContext()).getTracker(ComodoApplication.TrackerId.APP_TRACKER);
    }

    public static void trackScreen(Context context, String screenName) {
        Tracker tracker = tracker(context);
        // The screen name stays set on the shared tracker, so later hits carry it too.
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public static void trackEvent(Context context, String category, String action, String label, long value) {
        tracker(context).send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .setValue(value)
                .build());
    }
}
