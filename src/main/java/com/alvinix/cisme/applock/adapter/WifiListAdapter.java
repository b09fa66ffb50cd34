/*
 * Shows trusted Wi-Fi networks as rows with the SSID in the first text and the BSSID in the
 * second. The list comes either from the database or from one the caller supplies.
 */
package com.alvinix.cisme.applock.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.alvinix.cisme.applock.R;
import com.alvinix.cisme.applock.dao.AppLockDbHelper;
import com.alvinix.cisme.applock.dao.model.TrustedWifi;

import java.util.List;

public final class WifiListAdapter extends ArrayAdapter<TrustedWifi> {

    private List<TrustedWifi> wifiNetworks;

    static final class WifiViewHolder {
        public TextView firstText;

        public TextView secondText;
    }

    public WifiListAdapter(final Context context) {
        // The superclass gets no items, so getCount and getView rely on wifiNetworks alone.
        super(context, R.layout.trusted_main_page_item);
        AppLockDbHelper appLockDbHelper = AppLockDbHelper.getInstance(context);
        wifiNetworks = appLockDbHelper.getTrustedWifis();
    }

    public WifiListAdapter(final Context context, final List<TrustedWifi> wifiNetworks) {
        // Here the list is also passed to the superclass. getView below inflates
        // trusted_main_page_item itself, so that layout is used for rows whichever constructor
        // ran.
        super(context
                , R.layout.wifi_list_item
                , wifiNetworks);
        this.wifiNetworks = wifiNetworks;
    }

    @Override
    public final int getCount() {
        return wifiNetworks.size();
    }

    @Override
    public final View getView(final int position,
                        final View convertView,
                        final ViewGroup parent) {

        View row = convertView;
        WifiViewHolder holder;

        // A new row is inflated only when none can be recycled; its views are found once and kept
        // in the holder stored as the row's tag.
        if (row == null) {
            LayoutInflater inflater = LayoutInflater.from(
                    getContext());
            row = inflater.inflate(R.layout.trusted_main_page_item
                    , null);

            holder = new WifiViewHolder();
            holder.firstText = (TextView) row.findViewById(R.id.firstText);
            holder.secondText = (TextView) row.findViewById(R.id.secondText);
            row.setTag(holder);
        } else {
            holder = (WifiViewHolder) row.getTag();
        }

        TrustedWifi trustedWifi = wifiNetworks.get(position);

        // Each view is checked for null, since findViewById gives null when the layout lacks that
        // id.
        if (holder.firstText != null) {
            holder.firstText.setText(trustedWifi.ssid);
        }

        if (holder.secondText != null) {
            holder.secondText.setText(trustedWifi.bssid);
        }

        return row;
    }
}
