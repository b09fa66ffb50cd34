package com.alvinix.cisme.applock.ui.activity;

import android.os.Bundle;

import com.alvinix.cisme.applock.R;
import com.alvinix.cisme.applock.ui.fragment.ApplockSettingsFragment;
import com.alvinix.cisme.applock.ui.fragment.BaseNavigationActivity;
import com.alvinix.cisme.applock.util.AnalyticsTracker;

public class ApplockSettingsActivity extends BaseNavigationActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_settings);
        AnalyticsTracker.trackScreen(this, "ApplockSettingsPage");

        setToolbarColors(R.color.primary_green_applock,R.color.primary_green_dark_applock);
        setupToolbar();

        // A recreated activity gets its fragment back from savedInstanceState.
        if (savedInstanceState == null)
            getFragmentManager().beginTransaction().add(R.id.applock_settings_container, new ApplockSettingsFragment()).commit();
    }
}
