package com.alvinix.cisme.applock.ui.activity;

import android.os.Bundle;

import com.alvinix.cisme.applock.R;
import com.alvinix.cisme.applock.ui.fragment.AboutUsFragment;
import com.alvinix.cisme.applock.ui.fragment.BaseNavigationActivity;
import com.alvinix.cisme.applock.util.AnalyticsTracker;

public class AboutUsActivity extends BaseNavigationActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_about_us);
        AnalyticsTracker.trackScreen(this, "AboutUsPage");

        setToolbarColors(R.color.primary_green_applock,R.color.primary_green_dark_applock);
        setupToolbar();

        // The fragment manager restores its fragments after recreation, so the fragment is added
        // only on a fresh start. Otherwise a second copy would stack in the container.
        if (savedInstanceState == null)
            getFragmentManager().beginTransaction().add(R.id.container, new AboutUsFragment()).commit();
    }
}
