/*
 * Hosts the sneak peak settings screen: on creation it tracks the screen, styles and sets up the
 * toolbar, asks for camera and storage access under request code 201, and adds a
 * SneakPeakSettingsFragment to the settings container. The system answers in
 * onRequestPermissionsResult. If any permission is refused, the user gets a dialog that can ask
 * again with the same code, or only a long toast when the system gives no rationale for either
 * permission.
 */
package com.alvinix.cisme.applock.ui.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.alvinix.cisme.applock.R;
import com.alvinix.cisme.applock.util.AnalyticsTracker;
import com.alvinix.cisme.applock.ui.fragment.BaseNavigationActivity;
import com.alvinix.cisme.applock.ui.fragment.SneakPeakSettingsFragment;

public class SneakPeakSettingsActivity extends BaseNavigationActivity {

    /**
     * Checked by index in the rationale test below, where index 0 is camera and index 1 is
     * storage; the Grant button re-requests this whole array.
     */
    String[] requiredPermissions = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_settings);

        AnalyticsTracker.trackScreen(this, "SneakPeakSettingsActivity");
        setToolbarColors(R.color.primary_green_applock, R.color.primary_green_dark_applock);
        setupToolbar();

        // The fragment is added without waiting for the answer, which arrives later in
        // onRequestPermissionsResult under code 201.
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 201);

        getFragmentManager().beginTransaction().add(R.id.applock_settings_container, new SneakPeakSettingsFragment())
                .commit();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 201: {

                // Check Permissions Granted or not
                boolean allPermissionsGranted = true;
                // An empty result array, which the platform delivers when the request is
                // cancelled, counts as refused, so the user is still prompted below.
                if (grantResults.length > 0) {
                    // Stops at the first entry not granted; for example, results {granted, denied}
                    // set the flag to false at index 1.
                    for (int i = 0; i < grantResults.length; i++) {
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            allPermissionsGranted = false;
                            break;
                        }
                    }
                } else {
                    allPermissionsGranted = false;
                }

                if (!allPermissionsGranted) {

                    // The dialog is shown only if at least one of the two permissions still has a
                    // rationale; otherwise the else branch only shows a toast.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(SneakPeakSettingsActivity.this, requiredPermissions[0])
                            || ActivityCompat.shouldShowRequestPermissionRationale(SneakPeakSettingsActivity.this, requiredPermissions[1])) {


                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(SneakPeakSettingsActivity.this);

                        alertDialog.setTitle("Need Multiple Permissions");

                        alertDialog.setMessage("This app needs Camera and Storage permissions.");

                        alertDialog.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                // Requesting again with code 201 sends the new answer back into
                                // this same method, so the dialog can appear again after each
                                // refusal.
                                ActivityCompat.requestPermissions(SneakPeakSettingsActivity.this,
                                        requiredPermissions, 201);
                            }
                        });

                        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });

                        alertDialog.show();
                    } else {
                        Toast.makeText(getBaseContext(), "Unable to get Permission", Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }
}
