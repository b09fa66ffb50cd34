package com.alvinix.cisme.comodolib;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The library's shared preferences (e.g. the request cookie).
 */
public final class AppPrefs {

    public SharedPreferences preferences;
    public SharedPreferences.Editor editor;
    private static AppPrefs instance;

    private AppPrefs(final Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();
    }

    /**
     * Later calls ignore their context argument and return the first instance.
     */
    public static AppPrefs getInstance(final Context context) {
        synchronized (AppPrefs.class) {
            if (instance == null) {
                instance = new AppPrefs(context);
            }
            return instance;
        }
    }
}
