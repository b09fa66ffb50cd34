/*
 * Shows the entrance layout and places a SplashFragment in its container.
 */
package com.alvinix.cisme.applock.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.alvinix.cisme.applock.R;
import com.alvinix.cisme.applock.ui.fragment.SplashFragment;

public class EntranceActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_entrance_screen);

        SplashFragment splashFragment = new SplashFragment();

        // Added only on first creation; after a recreation the fragment manager restores the
        // existing fragment, and adding another would stack a duplicate.
        if(savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.entranceContainer, splashFragment)
                    .commit();
        }
    }
}
