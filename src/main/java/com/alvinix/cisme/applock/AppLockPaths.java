/*
 * Builds a per-profile file path inside an applock folder under the public Downloads directory.
 * The folder part is computed once, when the class loads.
 */
package com.alvinix.cisme.applock;

import android.os.Environment;

import com.alvinix.cisme.AppPreferences;
import com.alvinix.cisme.applock.application.ComodoApplication;

public final class AppLockPaths {

    private static final String storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
            .getAbsolutePath() + "/applock/";

    public static String getEmailFilePath(){
        AppPreferences appPreferences = AppPreferences.getInstance(ComodoApplication.getAppContext());
        // The file name is the profile email from preferences. With no email saved it is empty, so
        // the result is the folder path ending in a slash.
        return storageDir + appPreferences.preferences.getString(appPreferences.context.getString(R.string.edit_profile_email_key), "");
    }

}
