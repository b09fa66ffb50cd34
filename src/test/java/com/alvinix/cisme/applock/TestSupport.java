/*
 * Clears static state by reflection, looking classes and fields up by name. Each test then starts
 * without values left by an earlier one.
 */
package com.alvinix.cisme.applock;

import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Robolectric makes a new Application for each test, but static singletons outlive it: this drops
 * them so each test starts from a fresh install. Call it first in every test's @Before.
 */
public final class TestSupport {

    /**
     * Each row names a class and one of its static fields; reset sets every listed field to null.
     */
    private static final String[][] SINGLETONS = {
            {"com.alvinix.cisme.AppPreferences", "instance"},
            {"com.alvinix.cisme.applock.dao.AppLockDbHelper", "instance"},
            {"com.alvinix.cisme.comodolib.AppPrefs", "instance"},
            {"com.alvinix.cisme.applock.camera.CameraManager", "cameraManager"},
            {"com.alvinix.cisme.applock.service.LockService", "foregroundPackage"},
            {"com.alvinix.cisme.applock.service.LockService", "lockedPackage"},
            {"com.splunk.mint.Mint", "sessionApiKey"},
    };

    private TestSupport() {
    }

    public static void reset() {
        try {
            for (String[] singleton : SINGLETONS) {
                Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
                field.setAccessible(true);
                // A database helper is closed before its reference is dropped, so its connection
                // does not carry into the next test.
                if (field.get(null) instanceof SQLiteOpenHelper) {
                    ((SQLiteOpenHelper) field.get(null)).close();
                }
                field.set(null, null);
            }
            // The lock-delay map is emptied in place rather than nulled, so the controller keeps
            // the same map object.
            Field lockStates = Class.forName("com.alvinix.cisme.applock.lockcontrol.LockDelayController").getDeclaredField("lockStates");
            lockStates.setAccessible(true);
            ((Map<?, ?>) lockStates.get(null)).clear();
            // The unlocked flag is cleared through LockService's public static setUnlocked(false)
            // instead of by writing a field.
            Class.forName("com.alvinix.cisme.applock.service.LockService").getMethod("setUnlocked", boolean.class).invoke(null, false);
        } catch (ReflectiveOperationException e) {
            // A renamed class, field or method fails the test with the reflective cause instead of
            // leaving stale state behind.
            throw new AssertionError(e);
        }
    }
}
