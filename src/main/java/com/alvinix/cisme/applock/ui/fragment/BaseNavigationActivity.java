/*
 * Abstract base for the app's drawer screens. It keeps the drawer activity's creation as is,
 * leaves onClick to subclasses, ignores toolbar item clicks, and makes onDrawerReady final and
 * empty so subclasses cannot react to it.
 */
package com.alvinix.cisme.applock.ui.fragment;

import android.os.Bundle;
import android.view.View;

import com.alvinix.cisme.comodolib.comodonavigationdrawer.activity.BaseDrawerActivity;

public abstract class BaseNavigationActivity extends BaseDrawerActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onToolbarItemClicked(View v) {
        v.getId();
    }

    @Override
    public final void onDrawerReady() {

    }
}
