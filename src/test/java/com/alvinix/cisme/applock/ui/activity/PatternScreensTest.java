/*
 * Drives the pattern and PIN screens with simulated touches and clicks, then checks what each step
 * leaves in AppPreferences, the app database and the started-activity queue. Two helpers turn a
 * list of dot numbers into a gesture on the pattern view and a digit string into keypad taps. Both
 * end by pressing the screen's confirm control, so each call is one submitted attempt. Stored
 * passwords are compared with Encryptor output under the "AppLock" key rather than with plain
 * digits. setUp resets shared state before fetching the preferences instance that every test seeds
 * and reads back.
 */
package com.alvinix.cisme.applock.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alvinix.cisme.AppPreferences;
import com.alvinix.cisme.applock.R;
import com.alvinix.cisme.applock.TestSupport;
import com.alvinix.cisme.applock.dao.AllAppDao;
import com.alvinix.cisme.applock.dao.AppLockDbHelper;
import com.alvinix.cisme.applock.dao.model.AppInfo;
import com.alvinix.cisme.applock.helper.DeviceAdminChecker;
import com.alvinix.cisme.applock.receiver.DeviceAdminReceiver;
import com.alvinix.cisme.comodolib.crypto.Encryptor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Intro, first-run setup, change and confirm pattern/PIN, and the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class PatternScreensTest {

    /**
     * The preferences singleton, fetched after the reset. Tests seed it before building a screen
     * and read results from it afterwards.
     */
    private AppPreferences prefs;

    @Before
    public void setUp() {
        TestSupport.reset();
        prefs = AppPreferences.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Draws over the given dots (1..9, row by row) of the screen's pattern view, then clicks the footer. */
    private static void drawAndSubmit(Activity activity, int... dots) {
        View view = activity.findViewById(R.id.lockPatternView);
        // The pattern view is treated as a 3 by 3 grid, so w and h are the width and height of one
        // cell.
        float w = view.getWidth() / 3f, h = view.getHeight() / 3f;
        long t = SystemClock.uptimeMillis();
        // The loop runs dots.length + 1 times: a press on the first dot, a move for each later
        // dot, then a final lift whose index Math.min clamps to the last dot. At least one dot is
        // required, or dots[-1] is read.
        for (int i = 0; i <= dots.length; i++) {
            int dot = dots[Math.min(i, dots.length - 1)] - 1;
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == dots.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Each touch lands on a cell's centre. For example, dot 6 becomes index 5, column 5 %
            // 3 = 2 and row 5 / 3 = 1, so x = 2.5w and y = 1.5h. All events share one timestamp.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, (dot % 3 + 0.5f) * w, (dot / 3 + 0.5f) * h, 0));
        }
        activity.findViewById(R.id.footerButton).performClick();
    }

    /**
     * Taps the keypad digit for each character, then presses OK. The ids array is indexed by c -
     * '0', so the string must hold only the digits 0 to 9.
     */
    private static void typePin(Activity activity, String pin) {
        int[] ids = {R.id.TextViewCustomNo0, R.id.TextViewCustomNo1, R.id.TextViewCustomNo2, R.id.TextViewCustomNo3,
                R.id.TextViewCustomNo4, R.id.TextViewCustomNo5, R.id.TextViewCustomNo6, R.id.TextViewCustomNo7,
                R.id.TextViewCustomNo8, R.id.TextViewCustomNo9};
        for (char c : pin.toCharArray()) {
            activity.findViewById(ids[c - '0']).performClick();
        }
        activity.findViewById(R.id.ImageViewOk).performClick();
    }

    /**
     * Reads a TextView's current text. The tests use it to see which prompt a step has moved to.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void introStartRequestsDeviceAdminAndOpensSetup() {
        IntroActivity activity = Robolectric.buildActivity(IntroActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(5, false);
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.buttonStart).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.intent.getAction());
        // Device admin is requested for a result with code 1001 and names DeviceAdminReceiver as
        // the admin component.
        assertEquals(1001, request.requestCode);
        assertEquals(DeviceAdminReceiver.class.getName(), ((ComponentName) request.intent
                .getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN)).getClassName());

        // A cancelled admin request still moves on: the intro opens pattern setup and finishes.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertEquals(CreatePatternActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void firstRunSetupStoresPatternAppsProfileAndMail() {
        // A fake installed package gives setup's app list a known entry, whose label is checked
        // once setup completes.
        PackageInfo notes = new PackageInfo();
        notes.packageName = "com.example.notes";
        notes.applicationInfo = new ApplicationInfo();
        notes.applicationInfo.packageName = notes.packageName;
        notes.applicationInfo.nonLocalizedLabel = "Notes";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(notes);
        ActivityController<CreatePatternActivity> controller = Robolectric.buildActivity(CreatePatternActivity.class).setup();
        CreatePatternActivity activity = controller.get();
        // The overlay permission screen opened at start pauses the setup without ending it.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).getNextStartedActivity().getAction());
        controller.pause().resume();
        assertFalse(activity.isFinishing());

        // Three dots are rejected with the size error, and the stored password stays the encrypted
        // "-1" value.
        drawAndSubmit(activity, 1, 2, 3);
        assertEquals(activity.getString(R.string.lockpattern_size_error), ShadowToast.getTextOfLatestToast());
        assertEquals(Encryptor.encrypt("-1", "AppLock"), prefs.getPassword());

        // A four-dot pattern passes step one. Its dots are joined as "1236" and stored encrypted,
        // never in plain form, even before confirmation.
        drawAndSubmit(activity, 1, 2, 3, 6);
        assertEquals(Encryptor.encrypt("1236", "AppLock"), prefs.getPassword());
        assertFalse(prefs.getPassword().contains("1236"));

        // A second drawing that differs shows the confirmation error and keeps the mail step
        // hidden.
        drawAndSubmit(activity, 1, 2, 3, 5);
        assertEquals(activity.getString(R.string.lockpattern_confirmation_error), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.mailLayout).getVisibility());

        // Repeating the step-one pattern confirms it and reveals the mail step.
        drawAndSubmit(activity, 1, 2, 3, 6);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mailLayout).getVisibility());

        EditText email = (EditText) activity.findViewById(R.id.emailEdtText);
        // An address without the expected form is rejected and the first-run flag stays set, so
        // setup is not complete.
        email.setText("not-an-address");
        activity.findViewById(R.id.footerButton).performClick();
        assertEquals(activity.getString(R.string.lockpattern_email_error), ShadowToast.getTextOfLatestToast());
        assertTrue(prefs.isFirstRun());

        // A valid address finishes setup. First-run is cleared, the address is stored both as the
        // sneak-peek address and under the profile email key, the app list is saved and the
        // standard profile becomes active.
        email.setText("owner@example.com");
        activity.findViewById(R.id.footerButton).performClick();
        assertFalse(prefs.isFirstRun());
        assertEquals("owner@example.com", prefs.getSneakPeakEmail());
        assertEquals("owner@example.com", prefs.preferences.getString("edit_profile_email_key", ""));
        String notesName = null;
        // Keeps the label of the fake package. If it is missing, notesName stays null and the next
        // assertion fails.
        for (AppInfo app : new AllAppDao(activity).getAllApps()) {
            notesName = app.packageName.equals("com.example.notes") ? app.appName : notesName;
        }
        assertEquals("Notes", notesName);
        assertEquals(activity.getString(R.string.standart_profile_name), AppLockDbHelper.getInstance(activity).getActiveMode().name);
        // Setup starts intents without a component before Home, so the loop skips them until the
        // first one that names a class.
        Intent started;
        do {
            started = shadowOf(activity).getNextStartedActivity();
        } while (started.getComponent() == null);
        assertEquals(HomeActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void changePatternThenPin() {
        // Seeds "1478" as the current password, which the screen must keep until a new one is
        // confirmed.
        prefs.setPassword("1478");
        ChangePatternActivity activity = Robolectric.buildActivity(ChangePatternActivity.class).setup().get();
        // Back from step two: step one needs a new drawing.
        drawAndSubmit(activity, 1, 5, 9, 8);
        activity.onBackPressed();
        // Two footer clicks with nothing drawn end in the size error, and the old password is
        // kept.
        activity.findViewById(R.id.footerButton).performClick();
        activity.findViewById(R.id.footerButton).performClick();
        assertEquals(activity.getString(R.string.lockpattern_size_error), ShadowToast.getTextOfLatestToast());
        assertEquals(Encryptor.encrypt("1478", "AppLock"), prefs.getPassword());
        drawAndSubmit(activity, 1, 5, 9, 8);
        // A confirmation drawing that differs shows the error and stays on step two instead of
        // restarting.
        drawAndSubmit(activity, 1, 5, 9, 7);
        assertEquals(activity.getString(R.string.lockpattern_confirmation_error), ShadowToast.getTextOfLatestToast());
        assertEquals(activity.getString(R.string.lockpattern_text_step2), text(activity, R.id.lockPatternText));
        assertEquals(Encryptor.encrypt("1478", "AppLock"), prefs.getPassword());
        // Matching the step-one drawing saves "1598" encrypted and closes the screen.
        drawAndSubmit(activity, 1, 5, 9, 8);
        assertEquals(Encryptor.encrypt("1598", "AppLock"), prefs.getPassword());
        assertTrue(activity.isFinishing());

        // Lock type "2" makes the same screen take a PIN on the keypad instead of a pattern.
        prefs.editor.putString(activity.getString(R.string.edit_lock_type_key_settings), "2").commit();
        activity = Robolectric.buildActivity(ChangePatternActivity.class).setup().get();
        typePin(activity, "2580");
        assertEquals(activity.getString(R.string.lockpassword_confirm), text(activity, R.id.TextViewEnterPass));
        // A second PIN that differs from the first returns to the first-entry prompt, so the next
        // two entries form a fresh pair.
        typePin(activity, "2581");
        assertEquals(activity.getString(R.string.lockpass_enter_password), text(activity, R.id.TextViewEnterPass));
        typePin(activity, "2581");
        typePin(activity, "2581");
        assertEquals(Encryptor.encrypt("2581", "AppLock"), prefs.getPassword());
        // Saving the PIN keeps lock type "2" and finishes the screen.
        assertEquals("2", prefs.getLockType());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void confirmPatternOpensHomeOrForgotPattern() {
        prefs.setPassword("1478");
        ConfirmPatternActivity activity = Robolectric.buildActivity(ConfirmPatternActivity.class).setup().get();
        // A pattern other than the stored "1478" shows the error and starts nothing.
        drawAndSubmit(activity, 1, 2, 3, 6);
        assertEquals(activity.getString(R.string.lockpattern_confirmation_error), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        drawAndSubmit(activity, 1, 4, 7, 8);
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity = Robolectric.buildActivity(ConfirmPatternActivity.class).setup().get();
        // Pressing the footer without drawing starts nothing.
        activity.findViewById(R.id.footerButton).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The forgot-password link opens ForgetPatternActivity with "comingFrom" set to "Home".
        activity.findViewById(R.id.forgetPassword).performClick();
        Intent forgot = shadowOf(activity).getNextStartedActivity();
        assertEquals(ForgetPatternActivity.class.getName(), forgot.getComponent().getClassName());
        assertEquals("Home", forgot.getStringExtra("comingFrom"));
    }

    @Test
    public void settingsShowValuesSwitchToPinAndToggleDeviceAdmin() {
        prefs.setSneakPeakEmail("owner@example.com");
        // A lock delay of "-1" must be shown with the summary "Until the screen goes off".
        prefs.editor.putString(RuntimeEnvironment.getApplication().getString(R.string.edit_lock_delay_times_options), "-1").commit();
        ActivityController<ApplockSettingsActivity> controller = Robolectric.buildActivity(ApplockSettingsActivity.class).setup();
        // A recreated screen shows the settings once.
        int fragments = controller.get().getFragmentManager().getFragments().size();
        assertEquals(fragments, controller.recreate().get().getFragmentManager().getFragments().size());
        ApplockSettingsActivity activity = controller.get();
        // Idling lets pending fragment work finish before the settings fragment is looked up in
        // its container.
        shadowOf(Looper.getMainLooper()).idle();
        PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.applock_settings_container);
        assertEquals("owner@example.com", fragment.findPreference("edit_sneak_peak_email_key").getSummary());
        assertEquals("Pattern", fragment.findPreference("edit_lock_type_key_settings").getSummary());
        assertEquals("Locked apps first", fragment.findPreference("edit_sort_order_key").getSummary());
        assertEquals("Until the screen goes off", fragment.findPreference("edit_lock_delay_times_options").getSummary());

        ((ListPreference) fragment.findPreference("edit_lock_type_key_settings")).setValue("2");
        // Choosing PIN opens ChangePatternActivity at once, disables the invisible-pattern option
        // and changes the summary to PIN.
        assertEquals(ChangePatternActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(fragment.findPreference("edit_is_invisible_pattern_key").isEnabled());
        assertEquals("PIN", fragment.findPreference("edit_lock_type_key_settings").getSummary());

        CheckBoxPreference admin = (CheckBoxPreference) fragment.findPreference("edit_is_advanced_protection_key");
        // Clicking the unchecked box requests device admin through a result request.
        admin.performClick(fragment.getPreferenceScreen());
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.intent.getAction());
        ComponentName receiver = new ComponentName(activity, DeviceAdminReceiver.class);
        // The receiver is marked active on the shadow policy manager before RESULT_OK is
        // delivered, so the device appears to have granted admin. The box then ends checked and
        // the info screen opens.
        shadowOf((DevicePolicyManager) activity.getSystemService(Context.DEVICE_POLICY_SERVICE)).setActiveAdmin(receiver);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertTrue(admin.isChecked());
        assertEquals(DeviceAdminInfoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // A second click removes the admin and unchecks the box without opening another request.
        admin.performClick(fragment.getPreferenceScreen());
        assertFalse(DeviceAdminChecker.isAdminActive(activity));
        assertFalse(admin.isChecked());
    }
}
