/*
 * Hosts the main app-lock screen: a navigation drawer, a toolbar switch that turns locking on and
 * off, and HomeFragment in the content frame. onCreate adds the fragment on a fresh start and
 * shows one-time prompts whose "already shown" flags live in AppPreferences. It also builds the
 * Wi-Fi receiver that onResume and onPause register and unregister. loadDrawerItems fills the list
 * whose positions onDrawerItemSelected switches on, so the two must keep the same order. The
 * switch writes the running flag to AppPreferences, drives AppLockService directly only below
 * Lollipop, and animates the fragment's status banner.
 */
package com.alvinix.cisme.applock.ui.activity;

import android.Manifest;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.alvinix.cisme.AppPreferences;
import com.alvinix.cisme.applock.R;
import com.alvinix.cisme.applock.lockcontrol.AccessibilityOverlay;
import com.alvinix.cisme.applock.lockcontrol.OverlayController;
import com.alvinix.cisme.applock.receiver.WifiConnectionReceiver;
import com.alvinix.cisme.applock.service.AppLockService;
import com.alvinix.cisme.applock.ui.fragment.HomeFragment;
import com.alvinix.cisme.applock.util.AnalyticsTracker;
import com.alvinix.cisme.comodolib.comodonavigationdrawer.activity.NavigationDrawerListener;
import com.alvinix.cisme.comodolib.comodonavigationdrawer.model.NavigationItem;
import com.alvinix.cisme.comodolib.uilib.activity.TransparentDialogActivity;
import com.alvinix.cisme.comodolib.util.WebLauncher;

import java.util.ArrayList;

public class HomeActivity extends NavigationDrawerListener {

    private AppPreferences appPreferences;
    private HomeFragment homeFragment;
    /**
     * Set to this activity in onCreate and used where an inner listener needs a Context.
     */
    Context context;

    @Override
    protected void onDrawerPrepare() {

    }

    @Override
    protected void onDrawerCollapse() {

    }

    /**
     * Holds Build.MANUFACTURER; loadDrawerItems and onCreate each refresh it before they use it.
     */
    private String manufacturer;

    @Override
    public void onDrawerItemSelected(int position) {
        // Positions follow the order of navigationItems built in loadDrawerItems. Position 0 is
        // the e-mail header and has no case, 1 to 5 are the fixed entries, and 6 exists only when
        // the manufacturer check there added the how-to-use item.
        Intent intent;
        switch (position) {
            case 1:
                intent = new Intent(context, SneakPeakSettingsActivity.class);
                startActivity(intent);
                break;

            case 2:
                intent = new Intent(this, TrustedLockProfilesActivity.class);
                startActivity(intent);
                break;

            case 3:
                AnalyticsTracker.trackEvent(this, "NAVIGATIONITEM_CLICK", "NAVIGATION_DRAWER_SUBITEM_SELECTION", getClass().getSimpleName(), position);
                intent = new Intent(this, ApplockSettingsActivity.class);
                startActivity(intent);
                break;

            case 4:
                AnalyticsTracker.trackEvent(this, "NAVIGATIONITEM_CLICK", "START_ACTIVITY", getString(R.string.help_feedback), position);
                WebLauncher.openUrl(this, getString(R.string.url_help));
                break;

            case 5:
                AnalyticsTracker.trackEvent(this, "NAVIGATIONITEM_CLICK", "START_ACTIVITY", getString(R.string.terms_conditions), position);
                WebLauncher.openUrl(this, getString(R.string.url_terms_and_conds));
                break;

            case 6:
                intent = new Intent(this, HowToUseActivity.class);
                startActivity(intent);
                break;
        }

        // The drawer closes for every position, including the header and any position without a
        // case.
        drawerLayout.closeDrawer(drawerList);
    }


    @Override
    public void loadDrawerItems() {
        // The login state is read straight from the shared preferences and decides how the header
        // item is built next to the stored e-mail.
        boolean is_login = AppPreferences.getInstance(this).preferences.getBoolean("logged_in", false);
        appPreferences = AppPreferences.getInstance(this);
        navigationItems = new ArrayList<NavigationItem>();

        navigationItems.add(new NavigationItem(appPreferences.getSneakPeakEmail(), is_login));
        navigationItems.add(new NavigationItem(R.string.sneak_peak, R.drawable.sneak_peak, true));
        navigationItems.add(new NavigationItem(R.string.lock_profiles, R.drawable.custom_lock, true));
        navigationItems.add(new NavigationItem(R.string.action_settings, R.drawable.ic_action_setting_applock, true));
        navigationItems.add(new NavigationItem(R.string.help_feedback, R.drawable.nav_ic_help));
        navigationItems.add(new NavigationItem(R.string.terms_conditions, R.drawable.ic_action_terms_and_cond));
        manufacturer = Build.MANUFACTURER;
        // onCreate repeats the same manufacturer check; the extra item lands at position 6, which
        // matches case 6 in onDrawerItemSelected.
        if (manufacturer.equalsIgnoreCase("Xiaomi") || manufacturer.equalsIgnoreCase("vivo") || manufacturer.equalsIgnoreCase("oppo")) {
            navigationItems.add(new NavigationItem(R.string.how_to_use, R.drawable.ic_action_terms_and_cond));
        }
    }


    @Override
    protected void onDrawerReset() {

    }


    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onSetupBar() {
        SwitchCompat switchView = (SwitchCompat) toolbar.findViewById(R.id.switch_toolbar);
        // The switch shows the stored running flag each time the toolbar is set up, not the live
        // state of a service.
        switchView.setChecked(AppPreferences.getInstance(this).isAppLockRunning());
        // The header label is refreshed on every toolbar setup; failures such as an empty list or
        // a missing adapter are logged instead of breaking the toolbar.
        try {
            AppPreferences appPreferences = AppPreferences.getInstance(this);
            navigationItems.get(0).label = appPreferences.getSneakPeakEmail();
            // refresh the drawer so the updated e-mail label is shown
            drawerList.getAdapter().notifyDataSetChanged();
        } catch (Exception e) {
            Log.e("HomePage", e.getMessage(), e);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsTracker.trackScreen(this, "HomePage");
        context = this;
        appPreferences = AppPreferences.getInstance(context);
        // The accessibility overlay appears only on the very first launch; the flag is committed
        // right after, so later launches skip it.
        if (!appPreferences.preferences.getBoolean("accessibility_showed", false)) {
            new OverlayController(new AccessibilityOverlay(this)).showOverlay();
            appPreferences.editor.putBoolean("accessibility_showed", true).commit();
        }
        // On recreation the fragment manager restores the existing fragment, so a new one is added
        // only on a fresh start. In the restored case homeFragment stays null, which makes
        // onToolbarItemClicked skip its animation.
        if (savedInstanceState == null) {
            homeFragment = new HomeFragment();
            fragmentTag = homeFragment.getClass().getName();
            getFragmentManager().beginTransaction().replace(R.id.content_frame, homeFragment).addToBackStack(fragmentTag).commit();
        }

        boolean isAppLockRunning = AppPreferences.getInstance(this).isAppLockRunning();

        if (isAppLockRunning) {
            // From Lollipop on, nothing here starts a service; only older releases start
            // AppLockService when locking is enabled.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                AppLockService.startIfNotRunning(this);
            }
        }

        SwitchCompat switchView = (SwitchCompat) findViewById(R.id.switch_toolbar);
        switchView.setChecked(isAppLockRunning);

        setToolbarColors(R.color.primary_green_applock, R.color.primary_green_dark_applock);

        // Counts how many times this screen has been created. For example, on the second creation
        // the count becomes 2. If at least one app is locked and the rate flag is still true, the
        // flag is set false and the rating dialog starts, so it can appear at most once.
        AppPreferences.getInstance(this).editor.putInt("alert_dialog_count", (AppPreferences.getInstance(this).getAlertDialogCount() + 1)).commit();
        if (AppPreferences.getInstance(this).getAlertDialogCount() >= 2 && AppPreferences.getInstance(this).getLockAppCount() > 0) {
            if (AppPreferences.getInstance(this).preferences.getBoolean("enabled_rate_app", true)) {
                AppPreferences.getInstance(this).editor.putBoolean("enabled_rate_app", false).commit();
                Intent rateAppIntent = new Intent(this, TransparentDialogActivity.class);
                rateAppIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                rateAppIntent.putExtra("packageName", "com.alvinix.cisme.applock");
                startActivity(rateAppIntent);
            }
        }
        manufacturer = Build.MANUFACTURER;
        if (manufacturer.equalsIgnoreCase("Xiaomi") || manufacturer.equalsIgnoreCase("vivo") || manufacturer.equalsIgnoreCase("oppo")) {
            // The alert is shown on every launch until the user taps OK. Only the OK listener
            // stores the flag, and the dialog cannot be cancelled any other way.
            if (!AppPreferences.getInstance(this).preferences.getBoolean("xiomi_device_alert", false)) {
                android.support.v7.app.AlertDialog.Builder alertDialog = new android.support.v7.app.AlertDialog.Builder(this);
                alertDialog.setMessage("If app lock is not working kindly follow instruction of 'How to Use' tab from Navigation drawer").setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppPreferences.getInstance(context).editor.putBoolean("xiomi_device_alert", true).commit();
                        dialog.cancel();
                    }
                });
                alertDialog.create().show();
            }
        }

        // The receiver is registered in onResume and unregistered in onPause.
        wifiReceiver = new WifiConnectionReceiver();
        // Listens for Wi-Fi state and connectivity changes while the screen is in the foreground.
        wifiFilter = new IntentFilter();
        wifiFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        wifiFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
    }

    /**
     * Both are created in onCreate, which runs before onResume registers the receiver.
     */
    WifiConnectionReceiver wifiReceiver;
    IntentFilter wifiFilter;

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with registerReceiver in onResume, so the receiver is registered only while the
        // activity is resumed.
        unregisterReceiver(wifiReceiver);
    }

    /**
     * Order matters: the rationale checks in onRequestPermissionsResult read indices 0 to 3 of
     * this array.
     */
    String[] permissions = new String[]{
            android.Manifest.permission.CAMERA,
            Manifest.permission.GET_ACCOUNTS,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {

            // Request code 200 is also the code this handler uses when it asks again from its
            // dialog.
            case 200:

                // status ends true only if every result is granted, and the loop stops at the
                // first denial. For example, [granted, denied, granted] stops at index 1 with
                // false; an empty array also leaves false.
                boolean status = false;
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        status = true;
                    } else {
                        status = false;
                        break;
                    }
                }

                if (!status) {
                    // If the system would show a rationale for any of the four permissions, a
                    // dialog explains and offers to ask again. Otherwise, for example after the
                    // user chose not to be asked again, only a toast appears.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                            HomeActivity.this.permissions[0]) ||
                            ActivityCompat.shouldShowRequestPermissionRationale(this,
                                    HomeActivity.this.permissions[1]) ||
                            ActivityCompat.shouldShowRequestPermissionRationale(this,
                                    HomeActivity.this.permissions[2]) ||
                            ActivityCompat.shouldShowRequestPermissionRationale(this,
                                    HomeActivity.this.permissions[3])) {
                        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
                        builder.setTitle("Need Multiple Permissions");
                        builder.setMessage("This app needs Camera,Contacts,Location and Storage permissions.");
                        builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                // Asking again with code 200 sends the result back into this same
                                // method, so the dialog can repeat as long as permissions keep
                                // being denied.
                                ActivityCompat.requestPermissions(HomeActivity.this, HomeActivity.this.permissions, 200);

                            }
                        });
                        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                dialog.cancel();
                            }
                        });
                        builder.show();
                    } else {
                        Toast.makeText(getBaseContext(), "Unable to get Permission", Toast.LENGTH_LONG).show();
                    }
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so each resume is matched by exactly one
        // pause.
        registerReceiver(wifiReceiver, wifiFilter);
    }


    @Override
    public void onToolbarItemClicked(View v) {
        switch (v.getId()) {
            case R.id.switch_toolbar:
                AppPreferences appPreferences = AppPreferences.getInstance(this);
                // The switch has already toggled when this runs, so isChecked gives the new state
                // to store.
                boolean isAppLockRunning = ((SwitchCompat) v).isChecked();
                appPreferences.setAppLockRunning(isAppLockRunning);
                // Below Lollipop the service is stopped or started to match; on newer releases
                // only the preference changes here.
                if (!isAppLockRunning) {
                    AnalyticsTracker.trackEvent(this, "CHECKBOX_CLICK", "LOCK_SERVICE_DISABLED", getClass().getSimpleName(), 0);
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        AppLockService.stop(this);
                    }
                } else {
                    AnalyticsTracker.trackEvent(this, "CHECKBOX_CLICK", "LOCK_SERVICE_ENABLED", getClass().getSimpleName(), 0L);
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        AppLockService.startIfNotRunning(this);
                    }
                }
                FragmentManager fm;
                // The fragment is looked up by the id of the one added in onCreate. After a
                // restore homeFragment is null and the animation is skipped.
                if ((fm = getFragmentManager()) != null && homeFragment != null) {
                    HomeFragment f;
                    if ((f = (HomeFragment) fm.findFragmentById(homeFragment.getId())) != null) {
                        // Errors from the fragment's views, for example views not created yet, are
                        // only logged, so the switch change itself still stands.
                        try {
                            // slide the status banner away while the lock runs, back in otherwise
                            if (f.settings.isAppLockRunning()) {
                                f.statusText.setVisibility(View.GONE);
                                Animation slideUp = AnimationUtils.loadAnimation(f.context, R.anim.slide_up);
                                Animation slideUpList = AnimationUtils.loadAnimation(f.context, R.anim.slide_up_listview);
                                f.statusText.startAnimation(slideUp);
                                f.listView.startAnimation(slideUpList);
                            } else {
                                f.statusText.setVisibility(View.VISIBLE);
                                Animation slideDown = AnimationUtils.loadAnimation(f.context, R.anim.slide_down);
                                Animation slideDownList = AnimationUtils.loadAnimation(f.context, R.anim.slide_down_listview);
                                f.statusText.startAnimation(slideDown);
                                f.listView.startAnimation(slideDownList);
                            }
                        } catch (Exception e) {
                            Log.e("HomePage", e.getMessage(), e);
                        }
                    }
                }
                break;
            default:
        }
    }

}
