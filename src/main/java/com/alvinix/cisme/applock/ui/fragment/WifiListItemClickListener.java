/*
 * Handles a tap on a network in the scan-results dialog: it stores the network as trusted,
 * refreshes the fragment's saved list, applies the network through applyTrustedWifi, and closes
 * the dialog.
 */
package com.alvinix.cisme.applock.ui.fragment;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.AdapterView;

import com.alvinix.cisme.applock.adapter.WifiListAdapter;
import com.alvinix.cisme.applock.dao.AppLockDbHelper;
import com.alvinix.cisme.applock.dao.model.TrustedWifi;
import com.alvinix.cisme.applock.util.AnalyticsTracker;

final class WifiListItemClickListener implements AdapterView.OnItemClickListener {
    final TrustedWifiFragment fragment;
    final Context context;

    WifiListItemClickListener(TrustedWifiFragment fragment, Context context) {
        this.fragment = fragment;
        this.context = context;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        AnalyticsTracker.trackEvent(fragment.getActivity(), "LIST_CLICK",
                "ADD_TRUSTED_WIFI", "TrustedWifiPage", 0);
            TrustedWifi res = (TrustedWifi) fragment.scanResultList.getItemAtPosition(position);
        SQLiteDatabase db = AppLockDbHelper.getInstance(this.context).getWritableDatabase();
        // Works as an upsert on BSSID and SSID: the update rewrites a row holding both values, and
        // only when no row matched is a new one inserted, so tapping the same network twice keeps
        // a single row.
        int updatedRows = db.update("TrustedWifiList", AppLockDbHelper.wifiToValues(res),
                " BSSID = ? and SSID=?", new String[]{res.bssid, res.ssid});
        if (updatedRows == 0) {
            db.insert("TrustedWifiList", null, AppLockDbHelper.wifiToValues(res));
        }

        // A new adapter makes the saved list show the added network. applyTrustedWifi then sets
        // the change flag if this is the connected network and the switch is on.
        fragment.savedWifiList.setAdapter(new WifiListAdapter(this.context));
        fragment.applyTrustedWifi(res);
        // cancel dismisses the dialog, which unregisters the scan receiver.
        fragment.wifiDialog.cancel();
    }
}
