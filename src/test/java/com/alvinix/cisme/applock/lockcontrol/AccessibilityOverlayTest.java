/*
 * Checks the overlay that asks the user to enable the app's accessibility service. HomeActivity
 * shows a prompt window whose right button opens accessibility settings and replaces the prompt
 * with a hint window; a tap removes the hint. Once the app's service is listed as enabled, a newly
 * built OverlayController shows nothing. overlays() reads Robolectric's window manager and keeps
 * only application-overlay windows.
 */
package com.alvinix.cisme.applock.lockcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.alvinix.cisme.applock.R;
import com.alvinix.cisme.applock.TestSupport;
import com.alvinix.cisme.applock.ui.activity.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AccessibilityOverlayTest {

    private Application app;

    @Before
    public void setUp() {
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void promptOpensAccessibilitySettingsAndTheHintClosesOnATap() {
        Robolectric.buildActivity(HomeActivity.class).setup();
        View prompt = overlays().get(0);
        prompt.findViewById(R.id.right_Button).performClick();
        String action = null;
        // Drains every started activity and keeps the action of the last one, which must be the
        // accessibility settings screen.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            action = next.getAction();
        }
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, action);
        View hint = overlays().get(0);
        // Exactly one overlay remains, so the hint replaced the prompt rather than stacking on top
        // of it.
        assertEquals(1, overlays().size());
        // A down and then an up at (10, 10) make a tap. Idling the looper afterwards runs any
        // removal that the tap posted.
        hint.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        hint.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(overlays().isEmpty());

        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        // The app's service follows another entry in this colon-separated list, so the check has
        // to find it inside the list rather than matching the whole value.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "com.example/.Reader:com.alvinix.cisme.applock/com.alvinix.cisme.applock.service.WindowChangeDetectingService");
        new OverlayController(new AccessibilityOverlay(app)).showOverlay();
        assertTrue(overlays().isEmpty());
    }

    private List<View> overlays() {
        List<View> overlays = new ArrayList<View>();
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            // Keeps only application-overlay windows and skips the activity's own window.
            if (((WindowManager.LayoutParams) view.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) {
                overlays.add(view);
            }
        }
        return overlays;
    }
}
