/*
 * Shows a swipeable set of setup-guide pages chosen by device manufacturer. onCreate picks one of
 * two six-page sets, each page a PlaceholderFragment told which layout to show, and hands the
 * array to PageFragmentAdapter. onResume recolors and rebuilds the toolbar each time the screen
 * comes back.
 */
package com.alvinix.cisme.applock.ui.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.alvinix.cisme.applock.R;
import com.alvinix.cisme.applock.ui.fragment.BaseNavigationActivity;
import com.alvinix.cisme.applock.ui.fragment.PlaceholderFragment;
import com.alvinix.cisme.comodolib.ui.adapter.PageFragmentAdapter;

public class HowToUseActivity extends BaseNavigationActivity {
    /**
     * Starts empty so the adapter always gets a non-null array, even when no page set matches.
     */
    Fragment[] pages = new Fragment[0];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_how_to_use_pager);

        // Only Xiaomi and vivo get a page set. Any other manufacturer, including oppo (which does
        // get the drawer entry), keeps the empty array and sees an empty pager.
        manufacturer = Build.MANUFACTURER;
        if (manufacturer.equalsIgnoreCase("Xiaomi")) {
            pages = new Fragment[]{
                    createPageFragment(R.layout.setting_layout),

                    createPageFragment(R.layout.permission_layout),
                    createPageFragment(R.layout.autostart_layout),
                    createPageFragment(R.layout.additional_setting_layout),
                    createPageFragment(R.layout.accessibility_layout),
                    createPageFragment(R.layout.applock_layout)
            };
        } else if (manufacturer.equalsIgnoreCase("vivo")) {
            pages = new Fragment[]{
                    createPageFragment(R.layout.setting_layout_vivo),

                    createPageFragment(R.layout.permission_layout_vivo),
                    createPageFragment(R.layout.autostart_layout_vivo),
                    createPageFragment(R.layout.additional_setting_layout_vivo),
                    createPageFragment(R.layout.accessibility_layout_vivo),
                    createPageFragment(R.layout.applock_layout_vivo)
            };
        }

        ViewPager myPager = (ViewPager) findViewById(R.id.pager);
        myPager.setAdapter(new PageFragmentAdapter(pages, getSupportFragmentManager(), "How to use"));
        // Selecting page 0 is skipped when there are no pages.
        if (pages.length > 0)
            myPager.setCurrentItem(0);
    }

    /**
     * The layout id is passed under "fragment_type" in the fragment arguments, which the framework
     * keeps when it recreates the fragment.
     */
    private static Fragment createPageFragment(int layout) {
        Fragment fragment = new PlaceholderFragment();
        Bundle fragmentArgs = new Bundle();
        fragmentArgs.putInt("fragment_type", layout);
        fragment.setArguments(fragmentArgs);
        return fragment;
    }

    /**
     * Set from Build.MANUFACTURER in onCreate before it is compared.
     */
    String manufacturer;

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the green toolbar is applied again after returning from another
        // screen.
        setToolbarColors(R.color.green, R.color.green_dark);
        setupToolbar();
    }

}
