package com.alvinix.cisme.comodolib.comodonavigationdrawer.activity;

import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

/**
 * Base of the app's screens: an AppCompat activity whose bar (the window's action bar, or the
 * toolbar a subclass sets as its action bar) can be coloured and set up, and whose bar views report
 * their clicks to onToolbarItemClicked.
 */
public abstract class ToolbarActivity extends AppCompatActivity implements View.OnClickListener {

    public Toolbar toolbar;

    public String fragmentTag;

    public abstract void onToolbarItemClicked(View v);

    /**
     * Called each time the bar is set up and when the screen comes back, so a subclass can sync
     * the views it keeps on the bar.
     */
    public void onSetupBar() {
    }

    @Override
    public void onClick(View v) {
        onToolbarItemClicked(v);
    }

    /**
     * Shows the up arrow, which leaves the screen like Back.
     */
    protected void setupToolbar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        onSetupBar();
    }

    protected void setToolbarColors(int colorRes, int darkColorRes) {
        int color = ContextCompat.getColor(this, colorRes);
        if (toolbar != null) {
            toolbar.setBackgroundColor(color);
        } else if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(color));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, darkColorRes));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        onSetupBar();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
