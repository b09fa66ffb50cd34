package com.alvinix.cisme.applock.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.support.v4.content.ContextCompat;

import com.alvinix.cisme.AppPreferences;
import com.alvinix.cisme.applock.dao.AppLockDbHelper;
import com.alvinix.cisme.applock.dao.model.TrustedWifi;
import com.alvinix.cisme.applock.service.LockingProfileService;

/**
 * On a connectivity change, sets the trusted-Wi-Fi flag when trusted Wi-Fi is on and the device is
 * connected to a saved network (matched by BSSID), and clears it otherwise. A trusted connection
 * also starts LockingProfileService.
 */
public class WifiConnectionReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AppPreferences settings = AppPreferences.getInstance(context);
        NetworkInfo wifiInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        boolean trusted = false;
        if (settings.isTrustedWifiType() && wifiInfo != null && wifiInfo.isConnected()) {
            String bssid = ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE))
                    .getConnectionInfo().getBSSID();
            for (TrustedWifi wifi : AppLockDbHelper.getInstance(context).getTrustedWifis()) {
                if (wifi.bssid.equals(bssid)) {
                    trusted = true;
                }
            }
        }
        settings.setTrustedWifiChange(trusted);
        if (trusted) {
            ContextCompat.startForegroundService(context, new Intent(context, LockingProfileService.class));
        }
    }
}
