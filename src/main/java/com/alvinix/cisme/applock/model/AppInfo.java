package com.alvinix.cisme.applock.model;

import android.content.pm.ApplicationInfo;

/**
 * A row of the home app list: an installed app and whether it is locked in the active mode.
 */
public final class AppInfo {
    public ApplicationInfo packageInfo;
    public boolean isProtected;

    public AppInfo(ApplicationInfo packageInfo, boolean isProtected) {
        this.packageInfo = packageInfo;
        this.isProtected = isProtected;
    }
}
