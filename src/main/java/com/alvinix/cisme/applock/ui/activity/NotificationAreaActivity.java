/*
 * Shows the notification-area screen from its layout and records a screen view for analytics; it
 * adds nothing else to the base navigation activity.
 */
package com.alvinix.cisme.applock.ui.activity;

import android.os.Bundle;

import com.alvinix.cisme.applock.R;
import com.alvinix.cisme.applock.ui.fragment.BaseNavigationActivity;
import com.alvinix.cisme.applock.util.AnalyticsTracker;

public class NotificationAreaActivity extends BaseNavigationActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsTracker.trackScreen(this, "NotificationAreaPage");
        setContentView(R.layout.layout_notification_area);
    }

    /**
     * Only calls through to the inherited onPause.
     */
    @Override
    protected void onPause()
    {
        super.onPause();
    }
}
