package com.alvinix.cisme.applock.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.alvinix.cisme.applock.R;
import com.alvinix.cisme.applock.ui.activity.NotificationAreaActivity;

/**
 * Runs in the foreground while a locking profile (trusted Wi-Fi, quick lock) is in use. Its
 * notification is posted on the "TrustedWiFi" channel that ComodoApplication registers, and a tap
 * on it opens NotificationAreaActivity.
 */
public class LockingProfileService extends Service {

    private static final int NOTIFICATION_ID = 1;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, NotificationAreaActivity.class),
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
        Notification notification = new NotificationCompat.Builder(this, "TrustedWiFi")
                .setSmallIcon(R.drawable.applock_logo)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.locking_profile_notification))
                .setContentIntent(contentIntent)
                .build();
        startForeground(NOTIFICATION_ID, notification);
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
