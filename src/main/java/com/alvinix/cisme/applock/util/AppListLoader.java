/*
 * Runs the list load in two steps: doInBackground queries the package manager for launcher
 * activities and the database for the lock state of each package in the current mode, builds one
 * row per package and sorts the rows; onPostExecute then puts them on the list view on the UI
 * thread. The context and list view are held for the task's lifetime.
 */
package com.alvinix.cisme.applock.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.widget.ListView;

import com.alvinix.cisme.AppPreferences;
import com.alvinix.cisme.applock.adapter.AppListAdapter;
import com.alvinix.cisme.applock.dao.AppLockDbHelper;
import com.alvinix.cisme.applock.model.AppInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Reads the launchable apps off the UI thread, marks the ones locked in the active mode, sorts
 * them by the saved order and sets them on the list view through an AppListAdapter.
 */
public final class AppListLoader extends AsyncTask<Void, Void, ArrayList<AppInfo>> {

    private final Context context;
    private final ListView listView;

    public AppListLoader(Context context, ListView listView) {
        this.context = context;
        this.listView = listView;
    }

    @Override
    protected ArrayList<AppInfo> doInBackground(Void... params) {
        PackageManager packageManager = context.getPackageManager();
        AppPreferences settings = AppPreferences.getInstance(context);
        // Lock states are keyed by package name for the mode saved in preferences; a package with
        // no entry, or a false one, is shown unlocked.
        Map<String, Boolean> lockStates = AppLockDbHelper.getInstance(context)
                .getLockStates("SELECT * FROM LockedAppList WHERE modeType=?", String.valueOf(settings.getModeType()));

        Intent launcherIntent = new Intent(Intent.ACTION_MAIN);
        launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        ArrayList<AppInfo> apps = new ArrayList<AppInfo>();
        Set<String> packages = new HashSet<String>();
        for (ResolveInfo resolveInfo : packageManager.queryIntentActivities(launcherIntent, 0)) {
            ApplicationInfo applicationInfo = resolveInfo.activityInfo.applicationInfo;
            // An app with several launcher activities is listed once.
            if (packages.add(applicationInfo.packageName)) {
                apps.add(new AppInfo(applicationInfo, Boolean.TRUE.equals(lockStates.get(applicationInfo.packageName))));
            }
        }
        // Sorting happens here, off the UI thread, because the comparator loads each app's label
        // again on every comparison.
        Collections.sort(apps, new AppSortComparator(context, settings.getSortOrder()));
        return apps;
    }

    @Override
    protected void onPostExecute(ArrayList<AppInfo> apps) {
        listView.setAdapter(new AppListAdapter(context, apps));
    }
}
