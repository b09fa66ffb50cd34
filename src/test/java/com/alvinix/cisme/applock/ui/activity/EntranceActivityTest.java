/*
 * Launches EntranceActivity and reads which activity it started. On a new install, the main looper
 * is advanced by 1.5 seconds so the splash's delayed hand-over runs. The test then expects
 * IntroActivity, a finishing splash, LockedAppList rows in mode 1 locking this app and the
 * settings package, and a stored lock type of "1". With APPLOCK_FIRST_RUN set to false, the lock
 * type picks the next screen: with the default it is the pattern confirmation, and with "2" it is
 * Home.
 */
package com.alvinix.cisme.applock.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.alvinix.cisme.AppPreferences;
import com.alvinix.cisme.applock.TestSupport;
import com.alvinix.cisme.applock.dao.AppLockDbHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Map;

/** The launcher's splash hands over to the intro on a new install and to Home afterwards. */
@RunWith(RobolectricTestRunner.class)
public class EntranceActivityTest {

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    @Test
    public void newInstallOpensIntroWithVaultLockAndSettingsLocked() {
        EntranceActivity activity = Robolectric.buildActivity(EntranceActivity.class).setup().get();
        // Advances the looper's clock by 1.5 seconds, so work the splash posted with a delay up to
        // that long runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // getLockStates runs the given SQL and maps each package name to its lock state, so a
        // missing package would give null rather than TRUE.
        Map<String, Boolean> locked = AppLockDbHelper.getInstance(activity)
                .getLockStates("SELECT * FROM LockedAppList WHERE modeType=1");
        assertEquals(Boolean.TRUE, locked.get("com.alvinix.cisme.applock"));
        assertEquals(Boolean.TRUE, locked.get("com.android.settings"));
        assertEquals("1", AppPreferences.getInstance(activity).getLockType());
    }

    @Test
    public void setUpInstallConfirmsThePatternOrOpensHomeForAPin() {
        AppPreferences prefs = AppPreferences.getInstance(RuntimeEnvironment.getApplication());
        // commit writes the flag at once, before the activity reads it during setup.
        prefs.editor.putBoolean(AppPreferences.APPLOCK_FIRST_RUN, false).commit();
        EntranceActivity activity = Robolectric.buildActivity(EntranceActivity.class).setup().get();
        // A plain idle runs only tasks that are already due, so on this path the hand-over happens
        // without the splash delay.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ConfirmPatternActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        prefs.setLockType("2");
        // A fresh activity is built so that it reads the lock type changed just above.
        activity = Robolectric.buildActivity(EntranceActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
