/*
 * Builds the sneak-peek settings screen with a stored address and one capture record. It checks
 * the permission request made at start and the address summary. It also checks that the enable and
 * send-email options write to AppPreferences, and that the gallery option opens a dialog listing
 * the record by name. The record's image path points to a file the test never creates, so the row
 * must appear without the image.
 */
package com.alvinix.cisme.applock.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.widget.ListView;
import android.widget.TextView;

import com.alvinix.cisme.AppPreferences;
import com.alvinix.cisme.applock.R;
import com.alvinix.cisme.applock.TestSupport;
import com.alvinix.cisme.applock.dao.SneakPeakDao;
import com.alvinix.cisme.applock.dao.model.CaptureRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SneakPeakSettingsActivityTest {

    @Test
    public void settingsShowTheAddressStoreTheOptionsAndOpenTheGallery() {
        TestSupport.reset();
        Application app = RuntimeEnvironment.getApplication();
        AppPreferences prefs = AppPreferences.getInstance(app);
        prefs.setSneakPeakEmail("owner@example.com");
        // The capture has a fixed millisecond timestamp and the name "Gallery", which the dialog
        // row must show.
        new SneakPeakDao(app).addSneakPeak(new CaptureRecord("Gallery", 1700000000000L, "/missing.jpg"));
        SneakPeakSettingsActivity activity = Robolectric.buildActivity(SneakPeakSettingsActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // At start the screen asks for camera and external storage together, under request code
        // 201.
        assertEquals(201, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);

        PreferenceFragment settings = (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.applock_settings_container);
        assertEquals("owner@example.com", settings.findPreference(app.getString(R.string.edit_sneak_peak_email_key)).getSummary());
        // One click on each check box must leave both options on in the preferences.
        settings.findPreference(app.getString(R.string.edit_is_sneak_peak_enabled)).performClick(settings.getPreferenceScreen());
        settings.findPreference(app.getString(R.string.edit_is_sneak_peak_send_email)).performClick(settings.getPreferenceScreen());
        assertTrue(prefs.isSneakPeakEnabled() && prefs.isSneakPeakSendEmail());

        settings.findPreference(app.getString(R.string.edit_sneak_peak_gallery)).performClick(settings.getPreferenceScreen());
        // Idling runs the work queued by the gallery click, so the dialog and its list exist when
        // they are read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.image_list_item_container);
        assertEquals(1, list.getAdapter().getCount());
        // Row 0 is built with no recycled view, and its name field must show the record's name.
        assertEquals("Gallery", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.image_name)).getText().toString());
    }
}
