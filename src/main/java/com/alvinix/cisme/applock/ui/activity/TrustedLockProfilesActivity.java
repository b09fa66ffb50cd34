package com.alvinix.cisme.applock.ui.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.alvinix.cisme.applock.R;
import com.alvinix.cisme.applock.adapter.ProfilePagerAdapter;
import com.alvinix.cisme.applock.ui.fragment.BaseNavigationActivity;

/** A screen showing the trusted lock profiles in a view pager. */
public class TrustedLockProfilesActivity extends BaseNavigationActivity {

    /**
     * The pager widget.
     */
    private ViewPager viewPager;

    /**
     * The pager adapter, which provides the pages to the view pager widget.
     */
    private ProfilePagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_custom_lock_profile);

        setToolbarColors(R.color.primary_green_applock, R.color.primary_green_dark_applock);
        setupToolbar();
        // The adapter is built before the pager is looked up, because the pager needs it set right
        // after inflation.
        pagerAdapter = new ProfilePagerAdapter(getSupportFragmentManager(), this);
        viewPager = findViewById(R.id.pager);
        viewPager.setAdapter(pagerAdapter);
        // This second adapter is never attached to the pager; the pager keeps the one set above.
        pagerAdapter = new ProfilePagerAdapter(getSupportFragmentManager(), this);
    }
}
