/*
 * Keeps the app lock's settings in the default SharedPreferences of the context first passed to
 * getInstance, behind one process-wide instance. Setters write through one shared Editor and
 * commit at once, so each value is on disk when the setter returns. Getters read the same store
 * and give a fixed default for keys never written. Keys come either from the constants below or
 * from string resources resolved through the stored context, and both kinds of key live in one
 * store. The password is stored only in the form Encryptor produces.
 */
package com.alvinix.cisme;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.alvinix.cisme.applock.R;
import com.alvinix.cisme.comodolib.crypto.Encryptor;

/**
 * Final class with a private constructor, so getInstance is the only way to get one.
 */
public final class AppPreferences {

    /**
     * Used to resolve resource-based keys; it is the context given to the first getInstance call
     * and is kept for the life of the instance.
     */
    public Context context;

    public SharedPreferences preferences;
    /**
     * One Editor serves every setter; a put stays pending until a commit, and each setter commits
     * its own put straight away.
     */
    public SharedPreferences.Editor editor;
    private static AppPreferences instance;

    private AppPreferences(final Context context) {
        this.context = context;

        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();
    }

    /**
     * Synchronizing on the class makes the null check and the creation one step, so two threads
     * calling at once still share one instance. Only the first call's context is used; once
     * instance is set, later arguments are ignored.
     */
    public static AppPreferences getInstance(final Context context) {
        synchronized (AppPreferences.class) {
            if (instance == null) {
                instance = new AppPreferences(context);
            }
            return instance;
        }
    }

    /**
     * APPLOCK KEY VALUES
     */
    public static final String APPLOCK_PASSWORD_KEY = "applock_password";
    public static final String APPLOCK_CONFIRMATION_CODE_KEY = "applock_confirmation_code";
    public static final String APPLOCK_RUNNING_STATE_KEY = "applock_isrun";
    /**
     * isFirstRun reads true while this key has never been written.
     */
    public static final String APPLOCK_FIRST_RUN = "is_first_run_applock";
    public static final String APPLOCK_SCREEN_OFF_TIME = "screen_off_time";
    public static final String APPLOCK_MODE_TYPE = "mode_type";

    public static final String IS_ADDED_PROFILE = "added_profile";

    public static final String IS_CHANGE_ACTIVE_PROFILE_KEY = "change_active_profile";

    public static final String IS_ATTEMP_AVAILABLE = "is_attemp_available";

    public static final String ALERT_DIALOG_COUNT_KEY = "alert_dialog_count";
    public static final String LOCK_APP_COUNT_KEY = "lock_app_count";
    public static final String TRUSTED_WIFI_CHANGE = "trusted_wifi_change";
    public static final String TRUSTED_LOCATION_CHANGE = "trusted_location_change";


    /**
     * APPLOCK UTIL METHODS
     */

    public final void setModeType(final int modeType) {
        // commit writes synchronously on the calling thread, and its boolean result is not checked
        // by any setter here.
        editor.putInt(APPLOCK_MODE_TYPE, modeType).commit();
    }

    public final void setScreenOffTime(final long millis) {
        editor.putLong(APPLOCK_SCREEN_OFF_TIME, millis).commit();
    }

    public final void setPassword(final String password) {
        // The plain password is not stored; the result of Encryptor.encrypt with the fixed
        // "AppLock" argument is what gets saved under the password key.
        String encodedPassword = Encryptor.encrypt(password, "AppLock");
        editor.putString(APPLOCK_PASSWORD_KEY, encodedPassword).commit();
    }

    public final void setAppLockRunning(final boolean isrun) {
        editor.putBoolean(APPLOCK_RUNNING_STATE_KEY, isrun).commit();
    }

    public final void setInvisiblePattern(final boolean isInvisible) {
        // The key comes from a string resource, the same one isInvisiblePattern reads, so both
        // must keep using that resource id.
        editor.putBoolean(context.getString(R.string.edit_is_invisible_pattern_key), isInvisible).commit();
    }

    public final boolean isFirstRun() {
        return preferences.getBoolean(APPLOCK_FIRST_RUN, true);
    }

    public final void setConfirmationCode(final String confirmationCode) {
        editor.putString(APPLOCK_CONFIRMATION_CODE_KEY, confirmationCode).commit();
    }

    public final boolean isAppLockRunning() {
        // Defaults to true, so the lock counts as running until setAppLockRunning(false) has been
        // stored.
        return preferences.getBoolean(APPLOCK_RUNNING_STATE_KEY, true);
    }

    public final String getPassword() {
        // Returns the stored encoded value, not plain text; with no password saved it returns the
        // encoding of "-1" made the same way setPassword encodes.
        return preferences.getString(APPLOCK_PASSWORD_KEY, Encryptor.encrypt("-1", "AppLock"));
    }

    public final void setLockType(String lockType) {
        editor.putString(context.getString(R.string.edit_lock_type_key), lockType).commit();
    }

    public final void setAttemptAvailable(final boolean isActive) {
        editor.putBoolean(IS_ATTEMP_AVAILABLE, isActive).commit();
    }

    public final String getConfirmationCode() {
        // An empty string means no confirmation code has been saved.
        return preferences.getString(APPLOCK_CONFIRMATION_CODE_KEY, "");
    }

    public final void setSneakPeakEmail(String email) {
        editor.putString(context.getString(R.string.edit_sneak_peak_email_key), email).commit();
    }

    public final void setActiveProfileChanged(final boolean changed) {
        editor.putBoolean(IS_CHANGE_ACTIVE_PROFILE_KEY, changed).commit();
    }

    /**
     * Writes the same key as setTrustedWifiChangeDetected, so the two setters are interchangeable,
     * and isTrustedWifiChange and isTrustedWifiChangeDetected both read it back.
     */
    public final void setTrustedWifiChange(final boolean change) {
        editor.putBoolean(TRUSTED_WIFI_CHANGE, change).commit();
    }

    public final boolean isInvisiblePattern() {
        return preferences.getBoolean(
                context.getString(R.string.edit_is_invisible_pattern_key),
                false);  // default value is false
    }

    public final String getSortOrder() {
        return preferences.getString(context.getString(R.string.edit_sort_order_key),
                "1");
    }

    public final void setTrustedWifiChangeDetected(final boolean changed) {
        editor.putBoolean(TRUSTED_WIFI_CHANGE, changed).commit();
    }

    public final String getLockType() {
        return preferences.getString(context.getString(R.string.edit_lock_type_key),
                "1");
    }

    /**
     * Stored under its own key, separate from the Wi-Fi change flag.
     */
    public final void setTrustedLocationChange(final boolean change) {
        editor.putBoolean(TRUSTED_LOCATION_CHANGE, change).commit();
    }

    public final String getLockTypeSettings() {
        // Falls back to getLockType when the settings key is unset, which itself falls back to
        // "1". With neither key written the result is "1"; with only the lock type set to "2" it
        // is "2".
        return preferences.getString(context.getString(R.string.edit_lock_type_key_settings),
                getLockType());
    }

    public final String getLockDelayTimes() {
        return preferences.getString(
                context.getString(R.string.edit_lock_delay_times_options),
                "5");  // default value is 5
    }

    public final boolean isLockDelayEnabled() {
        return preferences.getBoolean(
                context.getString(R.string.edit_is_lock_delay_enabled),
                false);  // default value is disabled
    }

    public final int getModeType() {
        // Mode 1 is returned until setModeType stores another value.
        return preferences.getInt(
                APPLOCK_MODE_TYPE,
                1);
    }

    public final boolean isAttemptAvailable() {
        return preferences.getBoolean(IS_ATTEMP_AVAILABLE, false);
    }

    public final boolean isTrustedWifiType() {
        // These three keys are literal strings, not constants or resources, so anything that
        // writes them must spell them exactly the same way.
        return preferences.getBoolean("trusted_wifi_type", false);
    }

    public final boolean isTrustedDeviceType() {
        return preferences.getBoolean("trusted_device_type", false);
    }

    public final boolean isTrustedLocationType() {
        return preferences.getBoolean("trusted_location_type", false);
    }

    public final String getSneakPeakEmail() {
        return preferences.getString(context.getString(R.string.edit_sneak_peak_email_key)
                , "");
    }

    public final boolean isSneakPeakEnabled() {
        return preferences.getBoolean(context.getString(R.string.edit_is_sneak_peak_enabled)
                , false);
    }

    public final boolean isSneakPeakSendEmail() {
        return preferences.getBoolean(
                context.getString(R.string.edit_is_sneak_peak_send_email),
                false);
    }

    public final boolean isTrustedWifiChange() {
        return preferences.getBoolean(TRUSTED_WIFI_CHANGE, false);
    }

    public final boolean isTrustedWifiChangeDetected() {
        return preferences.getBoolean(TRUSTED_WIFI_CHANGE, false);
    }

    public final boolean isTrustedLocationChange() {
        return preferences.getBoolean(TRUSTED_LOCATION_CHANGE, false);
    }

    public final boolean isProfileAdded() {
        return preferences.getBoolean(IS_ADDED_PROFILE, false);
    }

    public final int getAlertDialogCount() {
        // Both counters read 0 until a value is stored under their keys.
        return preferences.getInt(ALERT_DIALOG_COUNT_KEY, 0);
    }

    public final int getLockAppCount() {
        return preferences.getInt(LOCK_APP_COUNT_KEY, 0);
    }
}
