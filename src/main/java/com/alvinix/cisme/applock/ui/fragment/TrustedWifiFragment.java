/*
 * Screen for trusted Wi-Fi networks: a switch stored as trusted_wifi_type, a list of saved
 * networks, and a scan button that collects nearby networks into a selection dialog. A scan needs
 * Wi-Fi on, system location on and fine location permission. It shows a progress dialog, registers
 * ScanResultReceiver on the application context and calls startScan. The first results broadcast
 * replaces the progress dialog with a list of scan results, whose taps go to
 * WifiListItemClickListener, which reads this fragment's list and dialog fields. Saved networks
 * pass through applyTrustedWifi, which starts or stops LockingProfileService depending on whether
 * Wi-Fi is connected.
 */
package com.alvinix.cisme.applock.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ListView;

import com.alvinix.cisme.AppPreferences;
import com.alvinix.cisme.applock.R;
import com.alvinix.cisme.applock.adapter.WifiListAdapter;
import com.alvinix.cisme.applock.dao.AppLockDbHelper;
import com.alvinix.cisme.applock.dao.model.TrustedWifi;
import com.alvinix.cisme.applock.service.LockingProfileService;
import com.alvinix.cisme.applock.util.AnalyticsTracker;
import com.alvinix.cisme.applock.util.LocationUtil;
import com.alvinix.cisme.applock.util.WifiManagerUtil;

import java.util.ArrayList;
import java.util.List;

public class TrustedWifiFragment extends Fragment {
    Context context;
    private ImageButton scanButton;
    private SwitchCompat wifiSwitch;
    private AppPreferences settings;
    private List<TrustedWifi> savedWifis;
    private List<TrustedWifi> scanWifis;
    private List<ScanResult> scanResults;
    /**
     * Counts results broadcasts since the last scan request. Each request resets it to -1, so the
     * first broadcast brings it to 0 and opens the dialog, while later broadcasts bring it to 1, 2
     * and so on and are ignored.
     */
    private int scanCount = -1;
    /**
     * True from a scan request until its dialog is shown; while it is true, the scan button starts
     * no new scan.
     */
    private boolean scanning = false;
    private ScanResultReceiver scanReceiver;
    private WifiManager wifiManager;
    private int selectedPosition;
    /**
     * wifiDialog, savedWifiList and scanResultList are package-private because
     * WifiListItemClickListener reads them directly.
     */
    AlertDialog wifiDialog;
    ListView savedWifiList;
    ListView scanResultList;
    private View wifiListView;
    private AlertDialog.Builder wifiDialogBuilder;
    private boolean permissionGranted;
    /**
     * Non-cancelable while shown, so it stays up until the receiver dismisses it on the first
     * results broadcast.
     */
    ProgressDialog progressDialog = null;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle bundle) {
        context = getActivity();
        AnalyticsTracker.trackScreen(getActivity(), "TrustedWifiPage");
        this.settings = AppPreferences.getInstance(this.context);
        View view = layoutInflater.inflate(R.layout.fragment_trusted_wifi, container, false);
        wifiSwitch = (SwitchCompat) view.findViewById(R.id.truested_wifi_switch);
        savedWifiList = (ListView) view.findViewById(R.id.listView);
        scanButton = (ImageButton) view.findViewById(R.id.scan_process);
        // Kept in a field for startScan and for getScanResults in the receiver.
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Applied before the listener is attached, so restoring the stored state does not re-run
        // the listener.
        wifiSwitch.setChecked(settings.isTrustedWifiType());
        wifiSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Committed first, so the state is stored even when location is off or permission
                // is pending.
                settings.editor.putBoolean("trusted_wifi_type", isChecked).commit();
                if (!isChecked) {
                    settings.setTrustedWifiChange(false);
                    AnalyticsTracker.trackEvent(getActivity(), "CHECKBOX_CLICK",
                            "CLOSE_TRUSTED_WIFI", "TrustedWifiPage", 0);
                } else {
                    AnalyticsTracker.trackEvent(getActivity(), "CHECKBOX_CLICK",
                            "OPEN_TRUSTED_WIFI", "TrustedWifiPage", 0);
                    if (LocationUtil.isLocationEnabled(TrustedWifiFragment.this.context)) {
                        permissionGranted = TrustedWifiFragment.this.checkLocationPermission();
                        // Saved networks are applied only when permission is already held.
                        // applyTrustedWifi runs once per saved network, so the service is started
                        // or stopped once per network, and the change flag is set if any of them
                        // matches the connected BSSID.
                        if(permissionGranted) {
                            savedWifis = loadTrustedWifis();
                            for (int i = 0; i < savedWifis.size(); i++) {
                                applyTrustedWifi(savedWifis.get(i));
                            }
                        }
                    } else {
                        LocationUtil.enableLocation(TrustedWifiFragment.this.context);
                    }
                }
            }
        });
        scanButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AnalyticsTracker.trackEvent(getActivity(), "BUTTON_CLICK",
                        "LIST_WIFI", "TrustedWifiPage", 0);
                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                // With Wi-Fi off, enableWifi is called and no scan starts; the scan needs another
                // tap after Wi-Fi is on.
                if(!wifiManager.isWifiEnabled()) {
                    WifiManagerUtil.enableWifi(context);
                } else {
                    if(LocationUtil.isLocationEnabled(TrustedWifiFragment.this.context)) {
                        permissionGranted = TrustedWifiFragment.this.checkLocationPermission();
                        // The scanning check stops a tap during a pending scan from replacing
                        // scanReceiver, which would leave the earlier receiver registered with no
                        // reference left to unregister it.
                        if (permissionGranted && !scanning) {

                            progressDialog = new ProgressDialog(context);
                            progressDialog.setMessage(getString(R.string.loading_wifilist));
                            progressDialog.setCancelable(false);
                            progressDialog.show();

                            // Reset so that the first broadcast after this request brings the
                            // count to 0.
                            scanCount = -1;
                            scanning = true;
                            scanReceiver = new ScanResultReceiver();
                            // The receiver is registered on the application context; it is
                            // unregistered when the network dialog closes, or when this fragment
                            // is destroyed before that.
                            context.getApplicationContext().registerReceiver(scanReceiver,
                                    new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
                            TrustedWifiFragment.this.wifiManager.startScan();
                        }
                    } else {
                        LocationUtil.enableLocation(TrustedWifiFragment.this.context);
                    }
                }
            }
        });

        savedWifiList.setAdapter(new WifiListAdapter(context));
        savedWifiList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long itemId) {
                AnalyticsTracker.trackEvent(getActivity(), "LIST_LONG_CLICK",
                        "DELETE_WIFI", "TrustedWifiPage", 0);
                // Read by the yes handler below when the user confirms the delete.
                selectedPosition = position;
                new AlertDialog.Builder(TrustedWifiFragment.this.context).setTitle(R.string.trusted_wifi_deleted_title)
                        .setMessage(R.string.trusted_wifi_deleted_exp)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                AnalyticsTracker.trackEvent(getActivity(), "ALERT_DIALOG_BUTTON",
                                        "DELETE_WIFI", "TrustedWifiPage", 0);
                                // Re-read at confirm time and indexed by the long-pressed
                                // position, so the adapter must list rows in getTrustedWifis
                                // order.
                                savedWifis = loadTrustedWifis();
                                int id = savedWifis.get(selectedPosition).id;
                                AppLockDbHelper.getInstance(context).getWritableDatabase().delete("TrustedWifiList", "trustedWifiId=" + id, null);
                                savedWifiList.setAdapter(new WifiListAdapter(TrustedWifiFragment.this.context));
                                // The flag is cleared and every remaining network is then
                                // re-applied, so it is set again only if one of them is still the
                                // connected network.
                                settings.setTrustedWifiChange(false);
                                savedWifis = loadTrustedWifis();
                                for (int i = 0; i < savedWifis.size(); i++) {
                                    applyTrustedWifi(savedWifis.get(i));
                                }
                            }
                        }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        AnalyticsTracker.trackEvent(getActivity(), "ALERT_DIALOG_BUTTON",
                                "CANCEL_DELETE_WIFI",
                                "TrustedWifiPage", 0);
                    }
                }).setIcon(android.R.drawable.ic_menu_delete).show();
                return true;
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterScanReceiver();
    }

    /**
     * The null check turns a second call into a no-op, so both the dialog's dismiss listener and
     * onDestroy can call this; setting the field to null is what marks the receiver as removed.
     */
    private void unregisterScanReceiver() {
        if (scanReceiver != null) {
            context.getApplicationContext().unregisterReceiver(scanReceiver);
            scanReceiver = null;
        }
    }

    /**
     * Same rules as in the location screen: true below API 23 or when already granted; otherwise
     * false, with a request under code 0x7b, made after an explanation dialog when a rationale is
     * due.
     */
    public final boolean checkLocationPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ContextCompat.checkSelfPermission(this.context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            //Permission has already been granted
            return true;
        }

// Permission is not granted
        // Should we show an explanation?
        if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) this.context, Manifest.permission.ACCESS_FINE_LOCATION)) {
            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);
            builder.setCancelable(true);
            builder.setTitle("Permission necessary");
            builder.setMessage("This app needs Location permission.");
            builder.setPositiveButton(android.R.string.yes, new android.content.DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    requestPermissions(
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 0x7b);
                }
            });
            builder.create().show();
        } else {
            // No explanation needed, we can request the permission.
            requestPermissions(
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    0x7b);
        }
        return false;
    }

    /**
     * The answer to the 0x7b request is not acted on here, so a grant starts nothing; the next
     * switch change or scan tap finds the permission held and goes ahead.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    /**
     * Non-static inner class, so it updates the fragment's scan fields directly and builds dialogs
     * from the fragment's context.
     */
    final class ScanResultReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // The count and scanResults change on every broadcast, including the ones that are
            // then ignored.
            scanCount++;
            scanResults = wifiManager.getScanResults();
            // Only the first scan result after a scan request opens the selection dialog
            if (scanCount == 0 && scanning) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                wifiDialogBuilder = new AlertDialog.Builder(TrustedWifiFragment.this.context);
                wifiDialogBuilder.setTitle(getString(R.string.select_wifi));
                LayoutInflater inflater = LayoutInflater.from(TrustedWifiFragment.this.context);
                wifiListView = inflater.inflate(R.layout.wifi_list, null);
                scanResultList = (ListView) wifiListView.findViewById(R.id.wifi_list_view);
                scanWifis = new ArrayList<>();
                // Each ScanResult becomes a TrustedWifi of BSSID and SSID in scan order; an empty
                // scan shows an empty list in the dialog.
                for (int i = 0; i < scanResults.size(); i++) {
                    scanWifis.add(new TrustedWifi(scanResults.get(i).BSSID, scanResults.get(i).SSID));
                }
                WifiListAdapter wifiListAdapter = new WifiListAdapter(TrustedWifiFragment.this.context, scanWifis);
                scanResultList.setAdapter(wifiListAdapter);
                // The listener gets the fragment so it can reach scanResultList, savedWifiList and
                // wifiDialog.
                scanResultList.setOnItemClickListener(new WifiListItemClickListener(TrustedWifiFragment.this, TrustedWifiFragment.this.context));
                wifiDialogBuilder.setView(wifiListView);
                wifiDialogBuilder.setNegativeButton(getString(R.string.cancel_uppercase), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        AnalyticsTracker.trackEvent(getActivity(), "ALERT_DIALOG_BUTTON",
                                "CLOSE_WIFI_LIST",
                                "TrustedWifiPage", 0);
                    }
                });
                // However the dialog closes (cancel button, a tapped network, Back), the scan
                // receiver is done.
                wifiDialogBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        unregisterScanReceiver();
                    }
                });
                wifiDialog = wifiDialogBuilder.create();
                wifiDialog.show();
                // Clearing the flag lets a later tap start a new scan. scanCount stays at 0 or
                // above, so broadcasts this receiver gets before the dialog closes open no second
                // dialog.
                scanning = false;
            }
        }
    }

    /**
     * With Wi-Fi connected, starts LockingProfileService in the foreground and sets the
     * trusted-Wi-Fi change flag when the given network's BSSID equals the connected one and the
     * switch preference is on; with Wi-Fi not connected, stops the service. The flag is only set
     * here, never cleared. For example, with saved BSSIDs A and B and a connection to B, applying
     * A starts the service, and applying B starts it again and sets the flag.
     */
    final void applyTrustedWifi(TrustedWifi wifi) {
        boolean isConnected = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();
        if (isConnected) {
            Intent intent = new Intent(getActivity(), LockingProfileService.class);

            ContextCompat.startForegroundService(getActivity(), intent);
            getActivity();
            WifiInfo info = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();

            if (wifi.bssid.equals(info.getBSSID()) && settings.isTrustedWifiType()) {
                settings.setTrustedWifiChange(true);
            }
            return;
        }
        getActivity().stopService(new Intent(getActivity(), LockingProfileService.class));
    }

    /**
     * Reads the saved networks from the database on each call, so callers get the current rows
     * rather than a cached list.
     */
    private List<TrustedWifi> loadTrustedWifis(){
        return AppLockDbHelper.getInstance(context).getTrustedWifis();
    }

}
