/*
 * Tests the trusted-profile screen's pager tabs, with locking profiles on tab 2 and trusted Wi-Fi
 * networks on tab 0. It also tests the connectivity receiver that reacts to Wi-Fi changes. setUp
 * resets state, seeds one active "Standard" profile, grants fine location and builds the screen,
 * so every test starts with a single profile. Helpers switch tabs, click or long-press rows and
 * confirm dialogs, compare each profile's active flag in database order, and fake the Wi-Fi
 * connection. Results are read back from AppLockDbHelper, AppPreferences and the started-activity
 * and started-service queues.
 */
package com.alvinix.cisme.applock.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;

import com.alvinix.cisme.AppPreferences;
import com.alvinix.cisme.applock.R;
import com.alvinix.cisme.applock.TestSupport;
import com.alvinix.cisme.applock.dao.AppLockDbHelper;
import com.alvinix.cisme.applock.dao.model.AppEntry;
import com.alvinix.cisme.applock.dao.model.LockMode;
import com.alvinix.cisme.applock.service.LockingProfileService;
import com.alvinix.cisme.applock.ui.fragment.HomeFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TrustedLockProfilesActivityTest {

    private Application app;
    private AppPreferences settings;
    private AppLockDbHelper db;
    private TrustedLockProfilesActivity activity;

    @Before
    public void setUp() {
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        settings = AppPreferences.getInstance(app);
        db = AppLockDbHelper.getInstance(app);
        // Seeds the profile that every test starts from; assertActive(1) describes this state.
        db.saveMode(new LockMode("Standard", 1));
        // Fine location is granted before the screen is built.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity = Robolectric.buildActivity(TrustedLockProfilesActivity.class).setup().get();
    }

    private ListView showTab(int tab, int listId) {
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(tab);
        shadowOf(Looper.getMainLooper()).idle();
        return (ListView) activity.findViewById(listId);
    }

    private static void click(ListView list, int position) {
        // No item view is passed, and the position is also used as the row id.
        list.performItemClick(null, position, position);
    }

    private static void longPressAndConfirm(ListView list, int position) {
        // Calls the long-press listener directly with no view. It then confirms with the dialog's
        // positive button and idles so the delete and list refresh finish.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Checks the profile count and each profile's active flag in the order getModes returns, with
     * the name as the failure message. For example, assertActive(0, 1) means two profiles with
     * only the second active.
     */
    private void assertActive(int... active) {
        List<LockMode> modes = db.getModes();
        assertEquals(active.length, modes.size());
        for (int i = 0; i < active.length; i++) {
            assertEquals(modes.get(i).name, active[i], modes.get(i).active);
        }
    }

    /**
     * Fakes the current Wi-Fi. The BSSID goes into WifiInfo, and the Wi-Fi NetworkInfo is marked
     * connected or disconnected by the same flag.
     */
    private void connectWifi(boolean connected, String bssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setBSSID(bssid);
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(info);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, connected));
    }

    @Test
    public void profilesAreAddedSwitchedAndDeleted() throws Exception {
        ListView list = showTab(2, R.id.profile_listView);

        activity.findViewById(R.id.add_new_mode).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.new_mode_text)).setText("Work");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Adding "Work" stores it second and makes it the only active profile. The mode type
        // preference follows its id and the profile-added flag is set.
        assertActive(0, 1);
        int workId = db.getModes().get(1).id;
        assertEquals(workId, settings.getModeType());
        assertTrue(settings.isProfileAdded());
        // The new profile starts with the app's own package locked, and the screen then opens
        // Home.
        AppEntry self = db.getLockedAppsByMode(workId).get(0);
        assertEquals("com.alvinix.cisme.applock", self.packageName);
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Home unlocks the app itself in the added profile (row 1, below the profile header).
        ListView apps = ((HomeFragment) Robolectric.buildActivity(HomeActivity.class).setup().get()
                .getFragmentManager().findFragmentById(R.id.content_frame)).listView;
        // Home fills its list adapter later, so the loop polls up to 500 times at 10 ms, idling
        // the main looper each time. That is a wait of about 5 seconds at most.
        for (int i = 0; i < 500 && apps.getAdapter() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Row 1 is the app itself, and clicking it removes its lock from the Work profile.
        apps.performItemClick(null, 1, 1);
        assertTrue(db.getLockedAppsByMode(workId).isEmpty());

        // Picking row 0 moves the active flag back to Standard, sets the mode type to 1 and
        // records that the active profile changed.
        click(list, 0);
        assertActive(1, 0);
        assertEquals(1, settings.getModeType());
        assertTrue(settings.preferences.getBoolean(AppPreferences.IS_CHANGE_ACTIVE_PROFILE_KEY, false));

        // Deleting row 0 is refused with the custom-profile error.
        longPressAndConfirm(list, 0);
        assertEquals(app.getString(R.string.custom_profile_delete_error_msg), ShadowToast.getTextOfLatestToast());
        click(list, 1);
        assertEquals(workId, settings.getModeType());
        // Deleting the active profile is refused as well, and both profiles remain.
        longPressAndConfirm(list, 1);
        assertEquals(app.getString(R.string.active_profile_delete_error_msg), ShadowToast.getTextOfLatestToast());
        assertActive(0, 1);

        click(list, 0);
        // With Standard active again, Work in row 1 is deleted, leaving one active profile.
        longPressAndConfirm(list, 1);
        assertActive(1);

        // A new profile named as the active one leaves that one active.
        activity.findViewById(R.id.add_new_mode).performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.new_mode_text)).setText("Standard");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertActive(1);
        assertEquals(db.getModes().get(0).id, settings.getModeType());
    }

    @Test
    public void scannedWifiIsTrustedOnceAndDeleted() {
        // Trusted Wi-Fi is switched on and the device is connected to the same BSSID as the single
        // scan result.
        settings.editor.putBoolean("trusted_wifi_type", true).commit();
        connectWifi(true, "aa:bb:cc:dd:ee:ff");
        shadowOf(app.getSystemService(WifiManager.class)).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("Home", "aa:bb:cc:dd:ee:ff", "", -50, 2412)));
        ListView saved = showTab(0, R.id.listView);

        activity.findViewById(R.id.scan_process).performClick();
        // Sending the scan-results broadcast by hand delivers the results after the scan button is
        // pressed. Idling lets the dialog list them.
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        ListView scanned = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.wifi_list_view);
        // The same row is clicked twice so the test can check that the network is stored only
        // once.
        click(scanned, 0);
        click(scanned, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The closed scan dialog leaves no scan receiver behind.
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            assertFalse(wrapper.broadcastReceiver.getClass().getSimpleName().equals("ScanResultReceiver"));
        }
        assertEquals(1, db.getTrustedWifis().size());
        assertEquals("Home", db.getTrustedWifis().get(0).ssid);
        assertEquals(1, saved.getAdapter().getCount());
        assertTrue(settings.isTrustedWifiChange());
        // Trusting the network the device is on sets the trusted-change flag and starts the
        // profile service.
        assertEquals(LockingProfileService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // Long-press delete clears both the database row and the saved list.
        longPressAndConfirm(saved, 0);
        assertTrue(db.getTrustedWifis().isEmpty());
        assertEquals(0, saved.getAdapter().getCount());
    }

    @Test
    public void receiverFollowsTrustedConnection() {
        // The trusted network is inserted straight into the table, bypassing the screen. The
        // started-service queue is cleared so that only the receiver's start is seen.
        db.getWritableDatabase().execSQL("INSERT INTO TrustedWifiList (BSSID, SSID) VALUES ('aa:bb:cc:dd:ee:ff', 'Home')");
        settings.editor.putBoolean("trusted_wifi_type", true).commit();
        shadowOf(app).clearStartedServices();

        connectWifi(true, "aa:bb:cc:dd:ee:ff");
        // A connectivity broadcast while on the trusted BSSID sets the flag and starts the
        // service.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(settings.isTrustedWifiChange());
        assertEquals(LockingProfileService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // Moving to another BSSID clears the flag.
        connectWifi(true, "11:22:33:44:55:66");
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(settings.isTrustedWifiChange());

        connectWifi(true, "aa:bb:cc:dd:ee:ff");
        // With trusted Wi-Fi turned off, even the trusted BSSID leaves the flag clear.
        settings.editor.putBoolean("trusted_wifi_type", false).commit();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(settings.isTrustedWifiChange());
    }
}
