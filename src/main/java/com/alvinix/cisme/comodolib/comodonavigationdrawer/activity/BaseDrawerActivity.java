package com.alvinix.cisme.comodolib.comodonavigationdrawer.activity;

/**
 * A toolbar screen that can take part in a navigation drawer: the drawer reports to these hooks,
 * and a screen with a loading view hides it in hideLoading.
 */
public abstract class BaseDrawerActivity extends ToolbarActivity {

    /**
     * Called when the drawer opens or closes.
     */
    public void onDrawerEvent() {
    }

    /**
     * Called once the drawer and its items are in place.
     */
    public void onDrawerReady() {
    }

    public void hideLoading() {
    }
}
