/*
 * Shows the device administrator information layout with the action bar hidden, and after every
 * pause calls LockService.setUnlocked(false).
 */
package com.alvinix.cisme.applock.ui.activity;

import android.os.Bundle;

import com.alvinix.cisme.applock.R;
import com.alvinix.cisme.applock.service.LockService;
import com.alvinix.cisme.applock.ui.fragment.BaseNavigationActivity;

public class DeviceAdminInfoActivity extends BaseNavigationActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_device_admin_info);
        getSupportActionBar().hide();
    }

    @Override
    protected void onPause() {

        super.onPause();
        LockService.setUnlocked(false);
    }
}
