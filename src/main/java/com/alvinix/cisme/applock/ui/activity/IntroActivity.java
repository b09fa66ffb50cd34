/*
 * Runs the first-run welcome pager and moves on to pattern creation once the result for request
 * code 1001 arrives. onCreate builds six intro pages, each a TrustedDeviceFragment given a layout
 * id, and hands them to a PageFragmentAdapter with an empty title.
 */
package com.alvinix.cisme.applock.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.alvinix.cisme.applock.R;
import com.alvinix.cisme.applock.ui.fragment.trusted.TrustedDeviceFragment;
import com.alvinix.cisme.applock.util.AnalyticsTracker;
import com.alvinix.cisme.comodolib.comodonavigationdrawer.activity.ToolbarActivity;
import com.alvinix.cisme.comodolib.ui.adapter.PageFragmentAdapter;

public class IntroActivity extends ToolbarActivity {

    private ViewPager pager;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result with request code 1001 moves on, whatever resultCode says: the intro closes
        // first and CreatePatternActivity starts in its place.
        if (requestCode == 1001) {
            finish();
            startActivity(new Intent(this, CreatePatternActivity.class));
            AnalyticsTracker.trackEvent(this, "BUTTON_CLICK", "START_ACTIVITY", IntroActivity.class.getSimpleName(), 0);
        }
    }

    @Override
    public void onSetupBar() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_intro);

        // The action bar is hidden, so the intro shows only the toolbar-colored layout and pager.
        getSupportActionBar().hide();
        setToolbarColors(R.color.intro_title_bar, R.color.intro_title_bar);
        AnalyticsTracker.trackScreen(this, "WelcomePage");

        Fragment[] pages = new Fragment[]{
                createPageFragment(R.layout.page1_lock_your_apps),
                createPageFragment(R.layout.page2_sneak_peek),
                createPageFragment(R.layout.page3_trusted_location),
                createPageFragment(R.layout.page4_trusted_wifi),
                createPageFragment(R.layout.page5_lock_profile),
                createPageFragment(R.layout.page6_trusted_device)
        };
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new PageFragmentAdapter(pages, getSupportFragmentManager(), ""));
        // Every method of this listener is empty, so page changes trigger nothing here.
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Each page carries its layout id under "fragment_type" in its arguments, the same key
     * HowToUseActivity uses for its pages.
     */
    private static Fragment createPageFragment(int layout) {
        Fragment fragment = new TrustedDeviceFragment();
        Bundle fragmentArgs = new Bundle();
        fragmentArgs.putInt("fragment_type", layout);
        fragment.setArguments(fragmentArgs);
        return fragment;
    }

    @Override
    public void onToolbarItemClicked(View v) {
    }
}
