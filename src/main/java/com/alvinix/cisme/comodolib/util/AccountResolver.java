package com.alvinix.cisme.comodolib.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * Package look-ups: this app's version, another app's label, and a package's store listing.
 */
public final class AccountResolver {

    private AccountResolver() {
    }

    /**
     * The version name of the calling app, or "" when the package manager does not know it.
     */
    public static String getAppVersion(Context context, PackageManager packageManager) {
        try {
            return packageManager.getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * The label of the installed app packageName; the package name itself when it is not installed.
     */
    public static String resolve(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        try {
            return packageManager.getApplicationLabel(packageManager.getApplicationInfo(packageName, 0)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return packageName;
        }
    }

    /**
     * Opens the store app on the package's page, with the install referrer when one is given.
     */
    public static void openStoreListing(Context context, String packageName, String referrer) {
        String query = "details?id=" + packageName + (referrer == null ? "" : "&referrer=" + referrer);
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://" + query)));
    }
}
