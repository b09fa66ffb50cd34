/*
 * Shows the splash layout, records a screen view, and on every resume posts an empty message with
 * what 0 to a StartMainHandler built around the host activity. On the first run the message waits
 * 1500 ms, so the layout stays on screen for that time; on later runs it is posted with no delay.
 */
package com.alvinix.cisme.applock.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alvinix.cisme.AppPreferences;
import com.alvinix.cisme.applock.R;
import com.alvinix.cisme.applock.application.StartMainHandler;
import com.alvinix.cisme.applock.ui.activity.EntranceActivity;
import com.alvinix.cisme.applock.uilib.base.BaseFragment;
import com.alvinix.cisme.applock.util.AnalyticsTracker;

public final class SplashFragment extends BaseFragment {

    private StartMainHandler handler;
    private AppPreferences settings;
    @Override
    public final void onInitialize() {

    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsTracker.trackScreen(getActivity(), "SplashPage");
        this.settings = AppPreferences.getInstance(getActivity());
        // The cast requires the host activity to be an EntranceActivity; any other host throws
        // ClassCastException here, before the handler exists.
        this.handler = new StartMainHandler((EntranceActivity) getActivity());
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        return layoutInflater.inflate(R.layout.fragment_splash_screen, viewGroup, false);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // isFirstRun is read on every resume, so the delay is chosen again each time the fragment
        // comes back to the foreground.
        if(this.settings.isFirstRun()) {
            this.handler.sendEmptyMessageDelayed(0, 1500);
            return;
        }
        this.handler.sendEmptyMessageDelayed(0, 0);
    }

}
