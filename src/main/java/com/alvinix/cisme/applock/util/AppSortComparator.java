package com.alvinix.cisme.applock.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.alvinix.cisme.applock.model.AppInfo;

import java.util.Comparator;

/**
 * Orders app list rows by the sort-order preference: "1" locked apps first, then by name; "2" by
 * name A to Z; "3" by name Z to A.
 */
public final class AppSortComparator implements Comparator<AppInfo> {

    private final PackageManager packageManager;
    private final String sortOrder;

    public AppSortComparator(Context context, String sortOrder) {
        this.packageManager = context.getPackageManager();
        this.sortOrder = sortOrder;
    }

    @Override
    public int compare(AppInfo first, AppInfo second) {
        if ("1".equals(sortOrder) && first.isProtected != second.isProtected) {
            return first.isProtected ? -1 : 1;
        }
        int byName = label(first).compareToIgnoreCase(label(second));
        return "3".equals(sortOrder) ? -byName : byName;
    }

    private String label(AppInfo app) {
        return app.packageInfo.loadLabel(packageManager).toString();
    }
}
