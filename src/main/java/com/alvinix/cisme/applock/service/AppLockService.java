/*
 * Polls the top running task every 500 ms on a Handler and passes its package to
 * LockService.lockIfNeeded. onCreate starts the loop and onDestroy removes the pending run, so
 * polling lasts as long as the service. startIfNotRunning returns early when the service already
 * shows up among the running services.
 */
package com.alvinix.cisme.applock.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import java.util.List;

/**
 * Below Lollipop, where the accessibility service is not used, this polls the app in front and
 * hands it to LockService's lock decision.
 */
public class AppLockService extends Service {

    private static final long POLL_INTERVAL_MS = 500;

    private final Handler handler = new Handler();

    private final Runnable pollForegroundApp = new Runnable() {
        @Override
        public void run() {
            ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            // Only the front task is requested; the list may come back empty.
            List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
            if (!tasks.isEmpty() && tasks.get(0).topActivity != null) {
                LockService.lockIfNeeded(AppLockService.this, tasks.get(0).topActivity.getPackageName());
            }
            // Re-posting at the end keeps the loop going, even when no task was read.
            handler.postDelayed(this, POLL_INTERVAL_MS);
        }
    };

    public static void startIfNotRunning(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service; a match is made by class name.
        for (ActivityManager.RunningServiceInfo service : activityManager.getRunningServices(Integer.MAX_VALUE)) {
            if (AppLockService.class.getName().equals(service.service.getClassName())) {
                return;
            }
        }
        context.startService(new Intent(context, AppLockService.class));
    }

    public static void stop(Context context) {
        context.stopService(new Intent(context, AppLockService.class));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        handler.post(pollForegroundApp);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY lets the system recreate the service after it is killed, which restarts
        // polling through onCreate.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Without this, the queued runnable would keep polling after the service is gone.
        handler.removeCallbacks(pollForegroundApp);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
