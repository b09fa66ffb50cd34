/*
 * Answers whether this app's DeviceAdminReceiver is currently an active device administrator, by
 * asking the DevicePolicyManager system service.
 */
package com.alvinix.cisme.applock.helper;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

import com.alvinix.cisme.applock.receiver.DeviceAdminReceiver;

/**
 * Tells whether the app's device administrator is active.
 */
public final class DeviceAdminChecker {

    private DeviceAdminChecker() {
    }

    public static boolean isAdminActive(Context context) {
        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // The check is for this exact receiver component, so a different admin class would report
        // false.
        return dpm.isAdminActive(new ComponentName(context, DeviceAdminReceiver.class));
    }
}
