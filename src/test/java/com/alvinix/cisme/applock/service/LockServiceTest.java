/*
 * Drives the lock flow from window change to lock screen. setUp resets statics, stores the
 * password 1235, saves Gallery as a locked app, installs a Gallery package and starts both the
 * accessibility watcher and LockService. open() gives the watcher a window-change event, passes
 * any service start it issues to LockService, and returns the lock window then attached. draw()
 * and type() enter a pattern or a PIN on that window. The tests cover pattern and PIN unlock, the
 * lock delay, the switches that skip locking, the back key, forgotten password, relock after
 * screen off, and the sneak-peek photo, mail and list.
 */
package com.alvinix.cisme.applock.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.hardware.Camera;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alvinix.cisme.AppPreferences;
import com.alvinix.cisme.applock.AppLockPaths;
import com.alvinix.cisme.applock.R;
import com.alvinix.cisme.applock.TestSupport;
import com.alvinix.cisme.applock.dao.AppLockDbHelper;
import com.alvinix.cisme.applock.dao.SneakPeakDao;
import com.alvinix.cisme.applock.dao.model.AppEntry;
import com.alvinix.cisme.applock.dao.model.CaptureRecord;
import com.alvinix.cisme.applock.mail.MailServer;
import com.alvinix.cisme.applock.ui.activity.CaptureActivity;
import com.alvinix.cisme.applock.ui.activity.ForgetPatternActivity;
import com.alvinix.cisme.applock.ui.activity.HomeActivity;
import com.icegreen.greenmail.util.GreenMail;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LockServiceTest {

    private static final String GALLERY = "com.example.gallery";
    private Application app;
    private AppPreferences prefs;
    private WindowChangeDetectingService watcher;
    private LockService lockService;

    @Before
    public void setUp() {
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        prefs = AppPreferences.getInstance(app);
        // The tests unlock with pattern dots 0, 1, 2, 4 and with PIN 1235, and both are checked
        // against this stored value.
        prefs.setPassword("1235");
        AppLockDbHelper.getInstance(app).saveLockedApp(new AppEntry("Gallery", GALLERY, 1, 1));
        PackageInfo gallery = new PackageInfo();
        gallery.packageName = GALLERY;
        gallery.applicationInfo = new ApplicationInfo();
        gallery.applicationInfo.packageName = GALLERY;
        gallery.applicationInfo.nonLocalizedLabel = "Gallery";
        // Because Gallery is installed, its lock screen shows the label "Gallery". The camera
        // package saved below is not installed, so its lock screen shows the package name.
        shadowOf(app.getPackageManager()).installPackage(gallery);
        watcher = Robolectric.setupService(WindowChangeDetectingService.class);
        lockService = Robolectric.setupService(LockService.class);
    }

    @Test
    public void patternLockUnlocksAndTheAppStaysOpenWithinTheDelay() {
        // With a 30 second delay, Gallery opens without a lock after an unlock until that time has
        // passed.
        delay("30");
        AppLockDbHelper.getInstance(app).saveLockedApp(new AppEntry("Camera", "com.example.camera", 1, 1));
        assertNotNull(open(GALLERY));
        // A package that is not locked shows no lock screen.
        assertNull(open("com.example.launcher"));
        open(GALLERY);
        // Switching straight from one locked app to another retitles the lock screen with the new
        // app's name.
        View lock = open("com.example.camera");
        assertEquals("com.example.camera", ((TextView) lock.findViewById(R.id.lockAppName)).getText().toString());
        lock = open(GALLERY);
        assertEquals("Gallery", ((TextView) lock.findViewById(R.id.lockAppName)).getText().toString());
        // The default lock type shows the pattern and hides the PIN view.
        assertEquals(View.GONE, lock.findViewById(R.id.lockPasswordViewCore).getVisibility());
        // Three dots are a wrong pattern. A toast appears, the lock stays up and no activity
        // starts.
        draw(lock, 0, 1, 2);
        assertEquals(app.getString(R.string.lock_screen_wrong_input), ShadowToast.getTextOfLatestToast());
        assertNotNull(lockScreen());
        assertNull(shadowOf(app).getNextStartedActivity());
        draw(lock, 0, 1, 2, 4);
        assertNull(lockScreen());
        // Within the delay, Gallery stays unlocked even after the user leaves for the launcher and
        // comes back.
        assertNull(open(GALLERY));
        assertNull(open("com.example.launcher"));
        assertNull(open(GALLERY));
    }

    @Test
    public void pinPadUnlocksAndLockOffModeAndTrustedWifiSkipTheLock() {
        // Lock type "2" shows the PIN pad instead of the pattern.
        prefs.setLockType("2");
        View lock = open(GALLERY);
        assertEquals(View.GONE, lock.findViewById(R.id.lockPatternView).getVisibility());
        type(lock, "1236");
        assertNotNull(lockScreen());
        type(lock, "1235");
        assertNull(lockScreen());
        // com.example.notes is not locked and serves as a step between apps.
        assertNull(open("com.example.notes"));
        // Once the lock is switched off, even a locked app opens with no lock screen.
        prefs.setAppLockRunning(false);
        assertNull(open(GALLERY));
        prefs.setAppLockRunning(true);
        // Mode type 2 also skips the lock, and the test returns to mode 1 afterwards.
        prefs.setModeType(2);
        assertNull(open("com.example.notes"));
        assertNull(open(GALLERY));
        prefs.setModeType(1);
        // While setTrustedWifiChange is true, no lock screen appears either.
        prefs.setTrustedWifiChange(true);
        assertNull(open("com.example.notes"));
        assertNull(open(GALLERY));
        prefs.setTrustedWifiChange(false);
        open("com.example.notes");
        // Back on the lock screen removes it and starts the home screen instead of showing the
        // locked app.
        open(GALLERY).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertNull(lockScreen());
        assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        open("com.example.launcher");
        lock = open(GALLERY);
        // Forgot password removes the lock and starts ForgetPatternActivity with comingFrom set to
        // "LockService".
        lock.findViewById(R.id.forgetPassword).performClick();
        assertNull(lockScreen());
        Intent forgot = shadowOf(app).getNextStartedActivity();
        assertEquals(ForgetPatternActivity.class.getName(), forgot.getComponent().getClassName());
        assertEquals("LockService", forgot.getStringExtra("comingFrom"));
    }

    @Test
    public void untilScreenOffRelocksOnlyAfterTheScreenWentOff() throws Exception {
        // A delay of -1 keeps Gallery unlocked across app switches until a screen-off broadcast
        // arrives.
        delay("-1");
        draw(open(GALLERY), 0, 1, 2, 4);
        open("com.example.launcher");
        assertNull(open(GALLERY));
        Thread.sleep(5);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Idling delivers the screen-off broadcast before the next open.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(open(GALLERY));
    }

    @Test
    public void wrongAttemptWithSneakPeekTakesAPhotoThatHomeLists() throws Exception {
        // Enables sneak peek and its mail by writing the preference keys directly. Committing
        // makes the values readable at once.
        prefs.editor.putBoolean(app.getString(R.string.edit_is_sneak_peak_enabled), true)
                .putBoolean(app.getString(R.string.edit_is_sneak_peak_send_email), true).commit();
        prefs.setSneakPeakEmail("owner@example.com");
        GreenMail mail = MailServer.start(app);
        // Two dots are a wrong attempt. With sneak peek on, this starts the capture activity for
        // Gallery with mail_send true.
        draw(open(GALLERY), 0, 1);
        Intent capture = shadowOf(app).getNextStartedActivity();
        assertEquals(GALLERY, capture.getStringExtra("packageName"));
        assertTrue(capture.getBooleanExtra("mail_send", false));

        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Registers a front-facing camera with id 0 so the capture activity has a camera to open.
        ShadowCamera.addCameraInfo(0, front);
        // Robolectric's camera takes an empty picture: let it decode as a blank frame.
        ShadowBitmapFactory.setAllowInvalidImageData(true);
        // On a device the photos' Download/applock/ lies under the storage root the FileProvider shares.
        ShadowEnvironment.setExternalStorageDirectory(new File(AppLockPaths.getEmailFilePath()).getParentFile().getParentFile().toPath());
        CaptureActivity camera = Robolectric.buildActivity(CaptureActivity.class, capture).setup().get();
        // Pumps up to 300 rounds of 10 ms real time and 100 ms looper time until the capture
        // activity finishes.
        for (int i = 0; i < 300 && !camera.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // The first stored capture is the Gallery photo just taken.
        List<CaptureRecord> captures = new SneakPeakDao(app).getSneakPeaks();
        assertEquals("Gallery", captures.get(0).appName);
        byte[] photo = Files.readAllBytes(new File(captures.get(0).photoPath).toPath());
        assertEquals(0xD8FF, (photo[0] & 0xFF) | (photo[1] & 0xFF) << 8); // a JPEG starts with FF D8
        assertEquals("owner@example.com", MailServer.await(mail, 1).getAllRecipients()[0].toString());
        mail.stop();
        // A second record points to a file that does not exist, for the reused-row check below.
        new SneakPeakDao(app).addSneakPeak(new CaptureRecord("Older", 1, "/missing.jpg"));
        ShadowBitmapFactory.setAllowInvalidImageData(false);

        ActivityController<HomeActivity> homeController = Robolectric.buildActivity(HomeActivity.class).setup();
        View attempts = homeController.get().findViewById(R.id.txt_unlock_attempts);
        // Home shows the unlock-attempts entry while captures exist. A tap opens the list dialog
        // and hides the entry.
        assertEquals(View.VISIBLE, attempts.getVisibility());
        attempts.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, attempts.getVisibility());
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.image_list_item_container);
        View row = list.getChildAt(0);
        assertEquals("Gallery", ((TextView) row.findViewById(R.id.image_name)).getText().toString());
        ImageView thumbnail = (ImageView) row.findViewById(R.id.list_icon);
        // Thumbnails are set some time after the row appears, so this waits up to 300 rounds for
        // one to show.
        for (int i = 0; i < 300 && thumbnail.getDrawable() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(thumbnail.getDrawable());
        // The row reused for a photo not loaded yet drops the earlier thumbnail.
        list.getAdapter().getView(1, row, list);
        assertNull(thumbnail.getDrawable());
        list.performItemClick(row, 0, 0);
        Intent viewer = shadowOf(app).getNextStartedActivity();
        assertEquals("content://com.alvinix.cisme.applock.provider", viewer.getData().toString().substring(0, 44));
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, viewer.getFlags());

        // Rotated: the list comes back and a tap still opens the photo.
        homeController.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.image_list_item_container);
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(viewer.getData(), shadowOf(app).getNextStartedActivity().getData());
    }

    /**
     * Turns the lock delay on and sets its value in seconds, committed at once so the next open
     * reads it.
     */
    private void delay(String seconds) {
        prefs.editor.putBoolean(app.getString(R.string.edit_is_lock_delay_enabled), true)
                .putString(app.getString(R.string.edit_lock_delay_times_options), seconds).commit();
    }

    /** An app's window comes to the front; returns the lock screen then shown, or null. */
    private View open(String packageName) {
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(packageName);
        watcher.onAccessibilityEvent(event);
        // Robolectric only records the service start the watcher makes, so it is handed to
        // onStartCommand here. A null means the watcher started nothing.
        Intent start = shadowOf(app).getNextStartedService();
        if (start != null) {
            lockService.onStartCommand(start, 0, 1);
        }
        return lockScreen();
    }

    private View lockScreen() {
        // Idling for 100 ms lets posted window additions and removals take effect before the
        // search.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            // The lock window is whichever attached view has a lockAppName child; the method
            // returns null when there is none.
            if (view.findViewById(R.id.lockAppName) != null) {
                return view;
            }
        }
        return null;
    }

    private static void draw(View lock, int... dots) {
        View view = lock.findViewById(R.id.lockPatternView);
        // The pattern view is a 3 by 3 grid, and dot d sits at the centre of column d % 3, row d /
        // 3. For dot 4 on a 300 by 300 view, w = h = 100, so the touch lands at (150, 150).
        float w = view.getWidth() / 3f, h = view.getHeight() / 3f;
        // Sends dots.length + 1 events: a down on the first dot, a move to each later dot, then an
        // up on the last dot again. For dots 0, 1, 2 that is down on 0, move to 1, move to 2, up
        // on 2.
        for (int i = 0; i <= dots.length; i++) {
            int dot = dots[Math.min(i, dots.length - 1)];
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == dots.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, (dot % 3 + 0.5f) * w, (dot / 3 + 0.5f) * h, 0));
        }
    }

    private static void type(View lock, String pin) {
        for (char digit : pin.toCharArray()) {
            // Each PIN key is found by a tag holding its digit, and OK then submits the entry.
            lock.findViewWithTag(String.valueOf(digit)).performClick();
        }
        lock.findViewById(R.id.ImageViewOk).performClick();
    }
}
