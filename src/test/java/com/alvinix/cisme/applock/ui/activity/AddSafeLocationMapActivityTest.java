/*
 * Drives the safe-location map screen with GPS fixes simulated through the shadow LocationManager
 * and with a shadowed Geocoder that turns coordinates into "Street <lat>" and "Town <lon>" lines.
 * Saved places are read back from AppLockDbHelper, and whether the device sits inside a watched
 * place is read from AppPreferences.isTrustedLocationChange. fix() advances the main looper by ten
 * seconds before each fix and idles it afterwards, so every fix is delivered in turn. The tests
 * cover refusing an inaccurate fix, saving either the current fix or a tapped point depending on
 * the "trusted_location_type" preference, and entering or leaving geofences, including after a
 * place is deleted from the profiles list.
 */
package com.alvinix.cisme.applock.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.ListView;

import com.alvinix.cisme.AppPreferences;
import com.alvinix.cisme.applock.R;
import com.alvinix.cisme.applock.TestSupport;
import com.alvinix.cisme.applock.dao.AppLockDbHelper;
import com.alvinix.cisme.applock.dao.model.TrustedLocation;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The shadows entry puts StreetGeocoder in place of Geocoder for every test in this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AddSafeLocationMapActivityTest.StreetGeocoder.class)
public class AddSafeLocationMapActivityTest {

    /** Robolectric's Geocoder is set per instance; the screen makes a new one for each lookup. */
    @Implements(Geocoder.class)
    public static class StreetGeocoder {
        /**
         * Returns one address with two lines built from the coordinates. For example, 40.0, 29.0
         * gives "Street 40.0" and "Town 29.0", which the screen saves as "Street 40.0 Town 29.0 "
         * and shows in a marker title as "Street 40.5\nTown 29.5\n" for a tap at 40.5, 29.5.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.US);
            address.setAddressLine(0, "Street " + latitude);
            address.setAddressLine(1, "Town " + longitude);
            return Collections.singletonList(address);
        }
    }

    private Application app;
    private AppPreferences settings;

    @Before
    public void setUp() {
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        settings = AppPreferences.getInstance(app);
        // The screen asks for fine location, so the permission is granted before any activity is
        // built.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // With this flag true, saving uses the latest fix; tappedPointIsSavedAndDeletedFromTheList
        // sets it false so that the tapped point is saved instead.
        settings.editor.putBoolean("trusted_location_type", true).commit();
    }

    private void fix(double latitude, double longitude, float accuracy) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(accuracy);
        // Fixes come at least the tracker's update interval apart.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // The timestamps are read after idleFor has moved the clocks on, so each fix carries a
        // time ten seconds after the previous one.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // Delivers the fix to the listeners registered with the shadow location manager; the idle
        // that follows runs any work those listeners posted to the main thread.
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private AddSafeLocationMapActivity openMap() {
        AddSafeLocationMapActivity activity = Robolectric.buildActivity(AddSafeLocationMapActivity.class).setup().get();
        // Runs the work the screen posted during setup, after which its loading view must be
        // hidden.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.findViewById(R.id.loading_view).getVisibility());
        return activity;
    }

    private List<TrustedLocation> places() {
        // Reads the table afresh on each call, so every assertion sees the saves made so far.
        return AppLockDbHelper.getInstance(app).getTrustedLocations();
    }

    @Test
    public void accurateFixIsSavedWithItsAddressAndWatched() {
        AddSafeLocationMapActivity activity = openMap();
        // An accuracy of 500 m is refused with a toast and the screen stays open; the same spot at
        // 20 m is accepted below, so the limit lies between those values.
        fix(40.0, 29.0, 500);
        activity.findViewById(R.id.map_save_btn).performClick();
        assertEquals(app.getString(R.string.location_is_not_accurate_enough), ShadowToast.getTextOfLatestToast());
        assertTrue(places().isEmpty());
        assertFalse(activity.isFinishing());

        fix(40.0, 29.0, 20);
        activity.findViewById(R.id.map_save_btn).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(1, places().size());
        // The two geocoder lines are joined with a trailing space after each one, and the
        // coordinates are stored as strings.
        assertEquals("Street 40.0 Town 29.0 ", places().get(0).address);
        assertEquals("40.0", places().get(0).latitude);
        assertEquals("29.0", places().get(0).longitude);

        // A second place; both geofences are watched.
        activity = openMap();
        fix(41.0, 28.0, 20);
        activity.findViewById(R.id.map_save_btn).performClick();
        // Lets the posted work run so the new place's geofence is registered before fixes test it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, places().size());
        // A shift of 0.0005 degrees of latitude is about 55 m and counts as inside the first
        // place; a shift of 0.1 degrees, about 11 km, counts as outside.
        fix(40.0005, 29.0, 20);
        assertTrue(settings.isTrustedLocationChange());
        fix(40.1, 29.0, 20);
        assertFalse(settings.isTrustedLocationChange());
        // A shift of 0.0005 degrees of longitude at latitude 41 is about 42 m, which is inside the
        // second place, so both geofences are being watched.
        fix(41.0, 28.0005, 20);
        assertTrue(settings.isTrustedLocationChange());
    }

    @Test
    public void storedPlaceStaysWatchedWhenTheMapIsTappedBeforeTheFirstFix() {
        // Adds a stored place near 40.0, 29.0 straight to the table, so the map screen finds it
        // already saved when it opens.
        AppLockDbHelper.getInstance(app).getWritableDatabase().insert(AppLockDbHelper.TRUSTED_LOCATION_LIST, null,
                AppLockDbHelper.locationToValues(new TrustedLocation("Home", "29.0", "40.0")));
        AddSafeLocationMapActivity activity = openMap();
        // The tap comes before any fix has arrived and still places one marker.
        activity.googleMap.click(new LatLng(41.0, 28.0));
        assertEquals(1, activity.googleMap.getMarkers().size());
        fix(41.0, 28.0, 20);
        activity.findViewById(R.id.map_save_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, places().size());
        // Entering the place stored before the tap sets the flag, so saving the new place did not
        // stop watching it.
        fix(40.0005, 29.0, 20);
        assertTrue(settings.isTrustedLocationChange());
    }

    @Test
    public void tappedPointIsSavedAndDeletedFromTheList() {
        // With the flag off, saving stores the tapped point rather than the fix taken at 40.0,
        // 29.0.
        settings.editor.putBoolean("trusted_location_type", false).commit();
        AddSafeLocationMapActivity activity = openMap();
        fix(40.0, 29.0, 20);
        activity.googleMap.click(new LatLng(40.5, 29.5));
        assertEquals("Street 40.5\nTown 29.5\n", activity.googleMap.getMarkers().get(0).getTitle());
        activity.findViewById(R.id.map_save_btn).performClick();
        assertEquals("40.5", places().get(0).latitude);
        assertEquals("29.5", places().get(0).longitude);

        // Page 1 of the profiles pager holds the location list and its switch; the looper idle
        // lets that page build.
        TrustedLockProfilesActivity profiles = Robolectric.buildActivity(TrustedLockProfilesActivity.class).setup().get();
        ((ViewPager) profiles.findViewById(R.id.pager)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) profiles.findViewById(R.id.trusted_location_listView);
        assertEquals(1, list.getAdapter().getCount());
        SwitchCompat locationSwitch = (SwitchCompat) profiles.findViewById(R.id.trusted_location_switch);
        // About 38 m from the saved point, yet the flag stays off while the switch is off.
        fix(40.5, 29.5005, 20);
        assertFalse(settings.isTrustedLocationChange());
        // Saved while the switch was off: switching on at the place watches it, so leaving clears the flag.
        locationSwitch.setChecked(true);
        assertTrue(settings.isTrustedLocationChange());
        // A small move keeps the device inside; the following 0.1-degree jump north leaves the
        // place and clears the flag.
        fix(40.5, 29.5002, 20);
        fix(40.6, 29.5, 20);
        assertFalse(settings.isTrustedLocationChange());
        fix(40.5, 29.5005, 20);
        assertTrue(settings.isTrustedLocationChange());
        // A long press on row 0 opens a confirmation dialog, and its positive button deletes the
        // place from both the table and the list.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(places().isEmpty());
        assertEquals(0, list.getAdapter().getCount());
        assertFalse(settings.isTrustedLocationChange());
        // The deleted place's geofence is still watched; entering it leaves the flag off.
        fix(40.6, 29.5, 20);
        fix(40.5, 29.5005, 20);
        assertFalse(settings.isTrustedLocationChange());
    }
}
