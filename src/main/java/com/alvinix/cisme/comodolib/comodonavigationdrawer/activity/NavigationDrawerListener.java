/*
 * Builds a drawer screen in a fixed order in onCreate: content view, toolbar as the action bar,
 * the drawer toggle, the items, then the list. The toggle's callbacks reach the subclass hooks:
 * opening calls onDrawerPrepare, closing calls onDrawerCollapse, each followed by onDrawerEvent,
 * and settling to idle calls onDrawerReset. Row taps, through either onItemClick or
 * onDrawerItemClick, end in onDrawerItemSelected.
 */
package com.alvinix.cisme.comodolib.comodonavigationdrawer.activity;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alvinix.cisme.comodolib.LibResources;
import com.alvinix.cisme.comodolib.comodonavigationdrawer.adapter.NavigationDrawerAdapter;
import com.alvinix.cisme.comodolib.comodonavigationdrawer.model.NavigationItem;

import java.util.List;

/**
 * A screen with a toolbar (holding switch_toolbar), a content_frame for its fragment and a
 * navigation drawer listing the items of loadDrawerItems; a tap on a row reaches
 * onDrawerItemSelected with the row's position.
 */
public abstract class NavigationDrawerListener extends BaseDrawerActivity implements NavigationDrawerAdapter.ItemClickListener {

    public DrawerLayout drawerLayout;

    public RecyclerView drawerList;

    /**
     * Filled by loadDrawerItems; it must be set before the adapter is built, since the adapter
     * takes it.
     */
    public List<NavigationItem> navigationItems;

    public abstract void loadDrawerItems();

    public abstract void onDrawerItemSelected(int position);

    protected abstract void onDrawerPrepare();

    protected abstract void onDrawerCollapse();

    protected abstract void onDrawerReset();

    public abstract void onConnectionSuspended(int cause);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LibResources.layout.layout_navigation_drawer);

        toolbar = findViewById(LibResources.id.toolbar);
        setSupportActionBar(toolbar);
        // Clicks on switch_toolbar go to onClick in ToolbarActivity and from there to
        // onToolbarItemClicked.
        findViewById(LibResources.id.switch_toolbar).setOnClickListener(this);

        drawerLayout = findViewById(LibResources.id.drawerLayout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, 0, 0) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                onDrawerPrepare();
                onDrawerEvent();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                onDrawerCollapse();
                onDrawerEvent();
            }

            @Override
            public void onDrawerStateChanged(int newState) {
                super.onDrawerStateChanged(newState);
                // Reset runs each time dragging or settling ends: after an open or close, and also
                // after a drag that returns to where it started.
                if (newState == DrawerLayout.STATE_IDLE) {
                    onDrawerReset();
                }
            }
        };
        drawerLayout.addDrawerListener(toggle);
        // Syncs the toggle's icon with whether the drawer is open now.
        toggle.syncState();

        // Items load before the list is found so the adapter gets them; onDrawerReady and
        // onSetupBar run only after the list has its adapter.
        loadDrawerItems();
        drawerList = findViewById(LibResources.id.drawerList);
        drawerList.setLayoutManager(new LinearLayoutManager(this));
        drawerList.setAdapter(new NavigationDrawerAdapter(navigationItems, this));
        onDrawerReady();
        onSetupBar();
    }

    @Override
    public void onItemClick(int position) {
        onDrawerItemSelected(position);
    }

    /**
     * Sub-item rows and the account header's views report here.
     */
    public void onDrawerItemClick(int position) {
        onDrawerItemSelected(position);
    }
}
