package com.alvinix.cisme.comodolib.comodonavigationdrawer.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.View;

/**
 * Base of the fragments shown in a drawer screen's content; onContentReady runs once the
 * fragment's view is created.
 */
public abstract class BaseNavigationFragment extends Fragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onContentReady();
    }

    public abstract void onContentReady();
}
