/*
 * Shows the installed-app list and lets the user lock or unlock an app by tapping it. The list is
 * filled off the UI thread by AppListLoader. Each tap flips the row's AppInfo, writes it to
 * AppLockDbHelper under the current mode type, re-sorts the list and may show an overlay.
 * `context` and `settings` are assigned in onCreateView and used by every listener afterwards.
 * When a profile exists, a header row names the active profile, and the ListView's adapter is then
 * a HeaderViewListAdapter wrapping the AppListAdapter, so each adapter access picks its cast from
 * isProfileAdded. onResume reloads the list when the active profile has changed.
 */
package com.alvinix.cisme.applock.ui.fragment;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alvinix.cisme.AppPreferences;
import com.alvinix.cisme.applock.R;
import com.alvinix.cisme.applock.adapter.AppListAdapter;
import com.alvinix.cisme.applock.dao.AppLockDbHelper;
import com.alvinix.cisme.applock.dao.SneakPeakDao;
import com.alvinix.cisme.applock.dao.model.AppEntry;
import com.alvinix.cisme.applock.lockcontrol.AccessibilityOverlay;
import com.alvinix.cisme.applock.lockcontrol.OverlayController;
import com.alvinix.cisme.applock.model.AppInfo;
import com.alvinix.cisme.applock.ui.activity.AboutUsActivity;
import com.alvinix.cisme.applock.uilib.base.BaseFragment;
import com.alvinix.cisme.applock.uilib.view.TextViewCustom;
import com.alvinix.cisme.applock.util.AnalyticsTracker;
import com.alvinix.cisme.applock.util.AppListLoader;
import com.alvinix.cisme.comodolib.util.AccountResolver;
import com.alvinix.cisme.comodolib.util.ShareHelper;

public final class HomeFragment extends BaseFragment implements SearchView.OnQueryTextListener {

    public AppPreferences settings;
    public Context context = null;
    private Button unlockAttemptsButton;
    public ListView listView;
    public TextViewCustom statusText;
    /**
     * Inflated once in onCreateView and reused, so the header is never rebuilt, only its text is
     * changed.
     */
    private ViewGroup headerView;

    /**
     * Sets the active profile's name on the header every time, but attaches the header only when
     * the list has none, so repeated calls from onCreateView and onResume never stack duplicate
     * headers. The header is added as non-selectable with no data, so taps on it don't reach the
     * item listener as an app.
     */
    private void updateHeaderView() {

        if (settings.isProfileAdded()) {

            ((TextView) headerView.findViewById(R.id.lockProfileName)).setText(context.getString(R.string.profile_name_header_msg) + " " + AppLockDbHelper.getInstance(context).getActiveMode().name);

            if (listView.getHeaderViewsCount() == 0) {
                listView.addHeaderView(headerView, null, false);
            }
        }
    }


    private View.OnClickListener unlockClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            switch (view.getId()) {

                // The attempt flag is cleared before the dialog opens, so the visibility check at
                // the end of this case hides the button whether or not the dialog could be shown.
                case R.id.txt_unlock_attempts:

                    settings.setAttemptAvailable(false);
                    CapturedImageListDialogFragment dialogFragment = CapturedImageListDialogFragment.newInstance(new SneakPeakDao(context).getSneakPeaks());
                    // Failures from showing the dialog are only logged, so the button still
                    // updates.
                    try {
                        if (getFragmentManager() != null)
                            dialogFragment.show(getFragmentManager(), "HomePage");
                    } catch (Exception e) {
                        Log.e("HomePage", e.getMessage(), e);
                    }
                    unlockAttemptsButton.setVisibility(settings.isAttemptAvailable() ? View.VISIBLE : View.GONE);
                    break;

            }
        }
    };

    private AdapterView.OnItemClickListener appItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Positions count the header row when there is one; getAdapter then returns the header
            // wrapper, whose getItem maps the position, so the raw position is used directly.
            AppInfo app = (AppInfo) listView.getAdapter().getItem(position);

            // The label records `isProtected` as it was before the toggle, and the overlay check at
            // the end reuses it. Example: with `isProtected` false, the label is LOCKED_APP, the
            // field becomes true, 1 is saved and the overlay is shown.
            String label = app.isProtected ? "UNLOCKED_APP" : "LOCKED_APP";
            AnalyticsTracker.trackEvent(getActivity(), "LIST_CLICK", label, app.packageInfo.packageName, 0);

            app.isProtected = !app.isProtected;

            //Writing to db
            AppLockDbHelper.getInstance(context)
                    .saveLockedApp(new AppEntry(app.packageInfo.loadLabel(context.getPackageManager()).toString(), app.packageInfo.packageName, app.isProtected ? 1 : 0, settings.getModeType()));

            // Re-sorting with the saved order refreshes the rows so the toggled state shows at
            // once.
            updateAppList(settings.getSortOrder());

            AppPreferences preferences = AppPreferences.getInstance(getActivity());
            int lockedApps = AppPreferences.getInstance(getActivity()).getLockAppCount();
            // The stored count is read, increased by one and committed synchronously on every tap,
            // in either direction.
            preferences.editor.putInt("lock_app_count", ++lockedApps).commit();

            // Settings.canDrawOverlays exists only from API 23. Before that, no permission screen
            // is opened here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(context)) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:com.alvinix.cisme.applock"));
                    // NEW_TASK is set because the intent is started through the stored Context
                    // rather than through the fragment.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }

            OverlayController controller = new OverlayController(new AccessibilityOverlay(getActivity()));

            if (label.equals("LOCKED_APP")) controller.showOverlay();
        }
    };

    /**
     * Sorts through the AppListAdapter, unwrapping it from HeaderViewListAdapter when a profile
     * exists. A missing ListView or adapter, for example before the loader has set one, makes this
     * do nothing.
     */
    public void updateAppList(String order) {

        try {
            if (listView != null && listView.getAdapter() != null) {

                if (settings.isProfileAdded())
                    ((AppListAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter()).sortApps(order);
                else
                    ((AppListAdapter) listView.getAdapter()).sortApps(order);

            }
        } catch (Exception e) {

            // If the cast chosen from isProfileAdded didn't match the adapter actually set, this
            // retries with the opposite cast.
            if (settings.isProfileAdded())
                ((AppListAdapter) listView.getAdapter()).sortApps(order);
            else
                ((AppListAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter()).sortApps(order);

        }

    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        AnalyticsTracker.trackEvent(getActivity(), "BUTTON_CLICK", "SEARCH_APPLICATION", s, 0);
        // Returning false leaves the submit to SearchView's default handling. Filtering has
        // already happened as the text changed.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {

        // Filters on every keystroke through the same wrapped-or-direct choice as updateAppList,
        // which also does nothing before the loader has set an adapter. Returning true marks the
        // change as handled.
        if (listView.getAdapter() == null) {
            return true;
        }
        if (settings.isProfileAdded()) {
            ((AppListAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter()).getFilter().filter(s);
        } else {
            ((AppListAdapter) listView.getAdapter()).getFilter().filter(s);
        }

        return true;
    }

    @Override
    public void updateUnlockButton() {
        // Shows the button only while an unseen attempt is flagged in the settings.
        unlockAttemptsButton.setVisibility(settings.isAttemptAvailable() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.applock_main_menu, menu);

        SearchManager searchManager =
                (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView =
                (SearchView) menu.findItem(R.id.action_search).getActionView();
        // Searchable info is looked up for the hosting activity's component. Submit is disabled
        // because results come from live filtering.
        searchView.setSearchableInfo(
                searchManager.getSearchableInfo(getActivity().getComponentName()));
        searchView.setSubmitButtonEnabled(false);
        searchView.setOnQueryTextListener(this);
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Closing the search view passes null as the query to the adapter's filter.
                onQueryTextChange(null);
                return false;
            }
        });
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // `context` and `settings` must be set here, before the listeners and helper methods that
        // read them can run.
        context = getActivity();
        settings = AppPreferences.getInstance(context);

        View rootView = inflater.inflate(R.layout.fragment_home, container, false);
        statusText = (TextViewCustom) rootView.findViewById(R.id.txt_applock_status);
        unlockAttemptsButton = (Button) rootView.findViewById(R.id.txt_unlock_attempts);
        unlockAttemptsButton.setOnClickListener(unlockClickListener);

        new SneakPeakDao(context).getSneakPeaks();

        listView = (ListView) rootView.findViewById(R.id.app_list_item_container);

        listView.setOnItemClickListener(appItemClickListener);
        listView.setTextFilterEnabled(true);

        // The list is passed as the parent only for layout parameters; with false, the header is
        // not attached until updateHeaderView adds it.
        headerView = (ViewGroup) inflater.inflate(R.layout.main_page_list_view_header, listView, false);

        updateHeaderView();

        // The status text is visible only while app lock is not running.
        statusText.setVisibility(settings.isAppLockRunning() ? View.GONE : View.VISIBLE);

        // THREAD_POOL_EXECUTOR lets this loader run in parallel with other AsyncTasks instead of
        // waiting on the serial default executor.
        new AppListLoader(context, listView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);


        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.action_rate_app:
                AnalyticsTracker.trackEvent(getActivity(), "TREEDOTITEM_CLICK", "RATE_APP", "HomePage", 0);
                ShareHelper.rateApp(context, "com.alvinix.cisme.applock");
                break;

            case R.id.action_share_app:
                AnalyticsTracker.trackEvent(getActivity(), "TREEDOTITEM_CLICK", "SHARE_APP", "HomePage", 0);
                ShareHelper.shareText(context, getString(R.string.action_share), getString(R.string.sharing_text, "com.alvinix.cisme.applock"));
                break;

            case R.id.action_download_antitheft:
                AnalyticsTracker.trackEvent(getActivity(), "TREEDOTITEM_CLICK", "START_APP", "com.alvinix.mobile.comodoantitheft", 0);
                AccountResolver.openStoreListing(context, "com.alvinix.mobile.comodoantitheft", "utm_source%3DCAT-RedirectLink%26utm_medium%3DCAL-Inapp%26anid%3Dadmob");
                break;

            case R.id.action_download_cms:
                AnalyticsTracker.trackEvent(getActivity(), "TREEDOTITEM_CLICK", "START_APP", "com.alvinix.cisme.antivirus", 0);
                AccountResolver.openStoreListing(context, "com.alvinix.cisme.antivirus", "utm_source%3DCMS-RedirectLink%26utm_medium%3DCAL-Inapp%26anid%3Dadmob");
                break;

            case R.id.action_download_backup:
                AnalyticsTracker.trackEvent(getActivity(), "TREEDOTITEM_CLICK", "START_APP", "com.alvinix.cisme.backup", 0);
                AccountResolver.openStoreListing(context, "com.alvinix.cisme.backup", "utm_source%3DCMB-RedirectLink%26utm_medium%3DCAL-Inapp%26anid%3Dadmob");
                break;

            case R.id.action_about_us:
                AnalyticsTracker.trackEvent(getActivity(), "TREEDOTITEM_CLICK", "START_APP", AboutUsActivity.class.getSimpleName(), 0);
                startActivity(new Intent(context, AboutUsActivity.class));
                break;

        }
        // Every branch falls through to the superclass result, so this method never reports the
        // item as consumed by itself.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        //Update list when came back from mode selection
        if (settings.preferences.getBoolean("change_active_profile", false)) {

            // Unlike onCreateView, this uses the default serial executor.
            new AppListLoader(context, listView).execute();

            // Clearing the flag makes the reload happen once per profile change instead of on
            // every resume.
            settings.setActiveProfileChanged(false);

            updateHeaderView();

        }

        // Runs on every resume, even without a reload, so the list follows the current sort order.
        updateAppList(settings.getSortOrder());
    }


}
