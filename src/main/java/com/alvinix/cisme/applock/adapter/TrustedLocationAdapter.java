/*
 * Lists the trusted locations stored in the database as rows showing the address, the coordinates
 * and a fixed location icon. The list is read once through AppLockDbHelper in the constructor, and
 * getCount and getView use that same list.
 */
package com.alvinix.cisme.applock.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvinix.cisme.applock.R;
import com.alvinix.cisme.applock.dao.AppLockDbHelper;
import com.alvinix.cisme.applock.dao.model.TrustedLocation;

import java.util.List;

public final class TrustedLocationAdapter extends ArrayAdapter<TrustedLocation> {

    private List<TrustedLocation> locations;

    static final class TrustedLocationViewHolder {
        public TextView firstText;
        public TextView secondText;
        public ImageView icon;
    }

    public TrustedLocationAdapter(final Context context) {
        // The superclass gets no items, which is why getCount and getView are overridden to read
        // locations instead.
        super(context, R.layout.trusted_main_page_item);
        AppLockDbHelper appLockDbHelper = AppLockDbHelper.getInstance(context);
        locations = appLockDbHelper.getTrustedLocations();
    }

    @Override
    public final int getCount() {
        return locations.size();
    }

    @Override
    public final View getView(final int position,
                        final View convertView,
                        final ViewGroup parent) {
        View row = convertView;

        TrustedLocationViewHolder holder;

        // A new row is inflated only when there is none to recycle; its views are looked up once
        // and kept in the holder stored as the row's tag.
        if (row == null) {
            LayoutInflater inflater = LayoutInflater.from(
                    getContext());
            row = inflater.inflate(R.layout.trusted_main_page_item, null);

            holder = new TrustedLocationViewHolder();
            holder.firstText = (TextView) row.findViewById(R.id.firstText);
            holder.secondText = (TextView) row.findViewById(R.id.secondText);
            holder.icon = (ImageView) row.findViewById(R.id.icon);
            row.setTag(holder);
        } else {
            holder = (TrustedLocationViewHolder) row.getTag();
        }

        TrustedLocation trustedLocation = locations.get(position);

        // Each view is checked for null, since findViewById gives null when the layout lacks that
        // id.
        if (holder.firstText != null) {
            holder.firstText.setText(trustedLocation.address);
        }

        if (holder.secondText != null) {
            // Shows each coordinate's string form joined by a comma and a space, latitude first.
            holder.secondText.setText(trustedLocation.latitude + ", " + trustedLocation.longitude);
        }

        if (holder.icon != null) {
            // The icon is the same drawable for every row and does not depend on the location.
            holder.icon.setImageDrawable(getContext().getResources()
                    .getDrawable(R.drawable.location_dark));
        }

        return row;
    }
}
