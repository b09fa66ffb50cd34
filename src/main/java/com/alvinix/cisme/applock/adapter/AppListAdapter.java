package com.alvinix.cisme.applock.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvinix.cisme.applock.R;
import com.alvinix.cisme.applock.model.AppInfo;
import com.alvinix.cisme.applock.util.AppSortComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * ListView adapter for application items. Adapter handles only
 * onScreen items which recycled during scrolling.
 */
public final class AppListAdapter extends BaseAdapter {

    private List<AppInfo> filteredApps;

    /** ListView items. */
    private List<AppInfo> apps;

    /** Package manager to get application infos. */
    private final PackageManager packageManager;

    /** UI context. */
    private final Context context;

    /** Used to create layouts from XML. */
    private LayoutInflater inflater;

    public AppListAdapter(final Context appContext, final List<AppInfo> applications) {
        context = appContext;
        inflater = LayoutInflater.from(context);
        // The cast requires the caller to pass an ArrayList; any other List implementation throws
        // ClassCastException here.
        apps = (ArrayList<AppInfo>) applications;
        packageManager = appContext.getPackageManager();
    }

    /**
     * Returns an AppInfo object for the position.
     * @param position App position.
     * @return An AppInfo object.
     */
    private AppInfo getAppAt(final int position) {
        return apps.get(position);
    }

    /** ViewHolder pattern for ListView items. */
    static final class AppViewHolder {
        ImageView icon;
        TextView name;
        SwitchCompat toggle;
    }

    /**
     * Creates a filter for filtering applications by their names.
     * @return A filter for the application list.
     */
    public final Filter getFilter() {
        return new Filter() {
            @Override
            protected final FilterResults performFiltering(final CharSequence prefix) {
                FilterResults result = new FilterResults();
                ArrayList<AppInfo> resultList = new ArrayList<AppInfo>();
                // On the first filter run the full list is saved in filteredApps, and later
                // searches always run against that saved list, not the narrowed apps list.
                if (filteredApps == null) {
                    filteredApps = apps;
                }

                if (prefix != null) {
                    if (filteredApps != null && filteredApps.size() > 0) {
                        for (AppInfo current : filteredApps) {
                            String name = current.packageInfo
                                    .loadLabel(packageManager).toString();
                            // Label and query are both lowercased, so the match ignores case.
                            if (name.toLowerCase().contains(prefix.toString().toLowerCase())) {
                                resultList.add(current);
                            }
                        }
                    }

                    result.values = resultList;
                } else {
                    // A null query restores the full saved list.
                    result.values = filteredApps;
                }

                return result;
            }

            @Override
            protected final void publishResults(final CharSequence prefix,
                    final FilterResults filteredResults) {
                // Replacing apps means getCount, getView and sortApps now work on the filtered
                // list.
                apps = (ArrayList<AppInfo>) filteredResults.values;
                notifyDataSetChanged();
            }
        };
    }

    public final void sortApps(final String sortOrder) {
        // Sorting works on the list that is visible now, in place, and on the saved full list when
        // a filter has narrowed the visible one, so clearing the search keeps the order.
        Collections.sort(apps, new AppSortComparator(context, sortOrder));
        if (filteredApps != null && filteredApps != apps)
            Collections.sort(filteredApps, new AppSortComparator(context, sortOrder));
        notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        return apps.size();
    }

    @Override
    public final Object getItem(final int position) {
        return getAppAt(position);
    }

    @Override
    public final long getItemId(final int position) {
        // The id is the position, so ids change whenever the list is filtered or sorted.
        return position;
    }

    @Override
    public final View getView(final int position, final View row, final ViewGroup parent) {
        // Using ViewHolder pattern to achieve smoothness
        View listRow = row;
        AppViewHolder viewHolder;
        AppInfo app = getAppAt(position);
        // Reuse row
        if (row == null) {
            listRow = inflater.inflate(R.layout.list_item_app_list_applock,
                    null);
            viewHolder = new AppViewHolder();
            viewHolder.icon = (ImageView) listRow.findViewById(R.id.item_app_icon);
            viewHolder.name = (TextView) listRow.findViewById(R.id.item_app_name);
            viewHolder.toggle = (SwitchCompat) listRow.findViewById(R.id.item_app_switch);
            listRow.setTag(viewHolder);
        } else {
            viewHolder = (AppViewHolder) listRow.getTag();
        }
        viewHolder.icon.setImageDrawable(app.packageInfo
                .loadIcon(packageManager));
        viewHolder.name.setText(app.packageInfo
                .loadLabel(packageManager));
        viewHolder.toggle.setChecked(app.isProtected);
        return listRow;
    }
}
