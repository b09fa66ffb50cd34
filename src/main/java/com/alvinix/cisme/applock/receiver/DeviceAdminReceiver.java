package com.alvinix.cisme.applock.receiver;

/**
 * The app's device administrator (policies in res/xml/device_admin.xml). While it is active the
 * app cannot be uninstalled without first giving up the admin rights.
 */
public class DeviceAdminReceiver extends android.app.admin.DeviceAdminReceiver {
}
