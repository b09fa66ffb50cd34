package com.alvinix.cisme.applock.uilib.base;

import android.app.Fragment;
import android.os.Bundle;

/**
 * Base of the app's screens' fragments. It takes part in the options menu, calls onInitialize
 * once the fragment is created and updateUnlockButton each time it resumes.
 */
public abstract class BaseFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        onInitialize();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateUnlockButton();
    }

    public void onInitialize() {
    }

    public void updateUnlockButton() {
    }
}
