/*
 * Tests HomeActivity and its HomeFragment list against three fake launchable apps plus the app
 * itself, which appears as the "Vault Lock" row. launch() builds the activity into the controller
 * field and then polls the main looper until the list has an adapter, because the list loads off
 * the main thread. rows() renders the visible rows as names with "+" or "-", so each expected
 * order reads as one string. The tests cover lock states, toggling, search, sort-order changes
 * picked up on resume (without adding WifiConnectionReceiver registrations), the toolbar switch,
 * drawer and menu intents, and when the rate prompt appears. The maker rewritten for the drawer
 * test is restored after each test.
 */
package com.alvinix.cisme.applock.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Looper;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.SwitchCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alvinix.cisme.AppPreferences;
import com.alvinix.cisme.applock.R;
import com.alvinix.cisme.applock.TestSupport;
import com.alvinix.cisme.applock.dao.AppLockDbHelper;
import com.alvinix.cisme.applock.dao.model.AppEntry;
import com.alvinix.cisme.applock.dao.model.LockMode;
import com.alvinix.cisme.applock.receiver.WifiConnectionReceiver;
import com.alvinix.cisme.applock.ui.fragment.HomeFragment;
import com.alvinix.cisme.comodolib.uilib.activity.TransparentDialogActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * Saved per test instance, before eachDrawerRowOpensItsScreenOrPage rewrites it.
     */
    private final String maker = Build.MANUFACTURER;
    private Context context;
    private ActivityController<HomeActivity> controller;

    @Before
    public void setUp() {
        TestSupport.reset();
        context = RuntimeEnvironment.getApplication();
        // Installs three packages that each have a launcher activity, so they can appear in the
        // app list next to the app itself.
        install("com.example.alpha", "Alpha");
        install("com.example.bravo", "Bravo");
        install("com.example.charlie", "Charlie");
    }

    @After
    public void tearDown() {
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", maker);
    }

    @Test
    public void appListShowsLockStatesTogglesFiltersSortsAndNamesTheProfile() throws Exception {
        AppLockDbHelper db = AppLockDbHelper.getInstance(context);
        // In the rows below, Charlie shows as locked and Alpha as unlocked.
        db.saveLockedApp(new AppEntry("Charlie", "com.example.charlie", 1, 1));
        db.saveLockedApp(new AppEntry("Alpha", "com.example.alpha", 1, 2));
        // The "Work" mode with id 1 becomes the name in the list header, which is shown once
        // IS_ADDED_PROFILE is true.
        db.saveMode(new LockMode("Work", 1));
        AppPreferences.getInstance(context).editor.putBoolean(AppPreferences.IS_ADDED_PROFILE, true).commit();
        // Typing before the list has loaded.
        List<Runnable> loads = new ArrayList<Runnable>();
        // AsyncTasks are collected but never run, so this first activity's app list never loads
        // while the query is typed; passing null afterwards restores the normal executor for the
        // rest of the test.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        fragment(Robolectric.buildActivity(HomeActivity.class).setup().get()).onQueryTextChange("br");
        ShadowPausedAsyncTask.overrideExecutor(null);

        final HomeFragment home = fragment(launch());
        ListView list = home.listView;
        assertEquals("Active profile: Work", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.lockProfileName)).getText().toString());
        // Locked apps come first and then unlocked ones, each group in name order: Charlie is
        // locked, so it leads the unlocked Alpha, Bravo and Vault Lock.
        assertEquals("Charlie+ Alpha- Bravo- Vault Lock-", rows(list));

        // Position 0 is the profile header, so position 2 is Alpha; the click locks it in mode 1,
        // and Alpha then sorts ahead of Charlie among the locked apps.
        list.performItemClick(null, 2, 2);
        assertTrue(db.getLockStates("SELECT * FROM LockedAppList WHERE modeType=?", "1").get("com.example.alpha"));
        assertEquals("Alpha+ Charlie+ Bravo- Vault Lock-", rows(list));

        MenuItem search = controller.get().toolbar.getMenu().findItem(R.id.action_search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("Br", false);
        // "Br" matches "Bravo" despite the different case. The filtered list comes back
        // asynchronously, so the check polls, and collapsing the search brings back the full list.
        waitFor(() -> rows(home.listView).equals("Bravo-"));
        search.collapseActionView();
        waitFor(() -> rows(home.listView).equals("Alpha+ Charlie+ Bravo- Vault Lock-"));

        // Counts the wifi receivers before two pause and resume cycles, which must leave the count
        // unchanged.
        int receivers = wifiReceivers();
        AppPreferences.getInstance(context).editor.putString(context.getString(R.string.edit_sort_order_key), "2").commit();
        // Resuming reads the new sort order: "2" sorts by name alone, ignoring lock state, and "3"
        // sorts by name in reverse.
        controller.pause().resume();
        assertEquals("Alpha+ Bravo- Charlie+ Vault Lock-", rows(list));
        AppPreferences.getInstance(context).editor.putString(context.getString(R.string.edit_sort_order_key), "3").commit();
        controller.pause().resume();
        assertEquals("Vault Lock- Charlie+ Bravo- Alpha+", rows(list));
        assertEquals(receivers, wifiReceivers());
    }

    @Test
    public void toolbarSwitchStoresTheStateAndTogglesTheBanner() throws Exception {
        HomeActivity activity = launch();
        SwitchCompat toggle = (SwitchCompat) activity.findViewById(R.id.switch_toolbar);
        // The switch starts checked. Each click flips the stored running state and shows the
        // status banner while the switch is off.
        assertTrue(toggle.isChecked());
        toggle.performClick();
        assertFalse(AppPreferences.getInstance(context).isAppLockRunning());
        assertEquals(View.VISIBLE, fragment(activity).statusText.getVisibility());
        toggle.performClick();
        assertTrue(AppPreferences.getInstance(context).isAppLockRunning());
        assertEquals(View.GONE, fragment(activity).statusText.getVisibility());
    }

    @Test
    public void eachDrawerRowOpensItsScreenOrPage() throws Exception {
        // Uses a maker that has how-to-use pages (see the how-to-use test) so the drawer includes
        // that row, which is the last target.
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "vivo");
        HomeActivity activity = launch();
        // Clears the intents recorded during launch, so each click below is paired with its own
        // intent.
        drain(activity);
        String[] targets = {SneakPeakSettingsActivity.class.getName(), TrustedLockProfilesActivity.class.getName(),
                ApplockSettingsActivity.class.getName(), "https://applock.example/help", "https://applock.example/terms",
                HowToUseActivity.class.getName()};
        for (int i = 0; i < targets.length; i++) {
            // Drawer position 0 is not in the list of targets, so row i+1 is matched with
            // targets[i].
            activity.drawerList.findViewHolderForAdapterPosition(i + 1).itemView.performClick();
            assertEquals(targets[i], target(shadowOf(activity).getNextStartedActivity()));
        }
    }

    @Test
    public void eachMenuItemSendsItsIntent() throws Exception {
        HomeActivity activity = launch();
        drain(activity);
        Menu menu = activity.toolbar.getMenu();
        int[] items = {R.id.action_rate_app, R.id.action_download_antitheft, R.id.action_download_cms, R.id.action_download_backup, R.id.action_about_us};
        // Rating opens the app's own store page, and each download item opens another app's store
        // page with referrer parameters.
        String[] targets = {"market://details?id=com.alvinix.cisme.applock",
                "market://details?id=com.alvinix.mobile.comodoantitheft&referrer=utm_source%3DCAT-RedirectLink%26utm_medium%3DCAL-Inapp%26anid%3Dadmob",
                "market://details?id=com.alvinix.cisme.antivirus&referrer=utm_source%3DCMS-RedirectLink%26utm_medium%3DCAL-Inapp%26anid%3Dadmob",
                "market://details?id=com.alvinix.cisme.backup&referrer=utm_source%3DCMB-RedirectLink%26utm_medium%3DCAL-Inapp%26anid%3Dadmob",
                AboutUsActivity.class.getName()};
        for (int i = 0; i < items.length; i++) {
            menu.performIdentifierAction(items[i], 0);
            assertEquals(targets[i], target(shadowOf(activity).getNextStartedActivity()));
        }
        menu.performIdentifierAction(R.id.action_share_app, 0);
        // Sharing starts a chooser; the share intent inside it carries text ending in the app's
        // store details path.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.alvinix.cisme.applock"));
    }

    @Test
    public void ratePromptShowsOnceFromTheSecondLaunchWithALockedApp() throws Exception {
        // The first launch never prompts. The second does not prompt either while nothing has been
        // locked; after row 0 is clicked, the third launch prompts for this package and the fourth
        // does not prompt again.
        assertNull(prompt(launch()));
        HomeActivity second = launch();
        assertNull(prompt(second));
        fragment(second).listView.performItemClick(null, 0, 0);
        Intent rate = prompt(launch());
        assertEquals("com.alvinix.cisme.applock", rate.getStringExtra("packageName"));
        assertNull(prompt(launch()));

        // The right button and the stars open the store page; the left button only closes the
        // dialog, so index 2 expects no intent.
        int[] buttons = {R.id.right_Button, R.id.star_layoutt, R.id.left_Button};
        for (int i = 0; i < buttons.length; i++) {
            TransparentDialogActivity dialog = Robolectric.buildActivity(TransparentDialogActivity.class, rate).setup().get();
            dialog.findViewById(buttons[i]).performClick();
            assertTrue(dialog.isFinishing());
            Intent store = shadowOf(dialog).getNextStartedActivity();
            assertEquals(i < 2 ? "market://details?id=com.alvinix.cisme.applock" : null, store == null ? null : target(store));
        }
        // The dialog is built without the prompt's extras; its left button still closes it.
        TransparentDialogActivity bare = Robolectric.buildActivity(TransparentDialogActivity.class).setup().get();
        bare.findViewById(R.id.left_Button).performClick();
        assertTrue(bare.isFinishing());
    }

    private void install(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        // installPackage alone does not make the app launchable; the main activity and its
        // MAIN/LAUNCHER filter do.
        shadowOf(context.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(main, launcher);
    }

    private int wifiReceivers() {
        int count = 0;
        // Counts only the registered receivers that are WifiConnectionReceiver instances.
        for (ShadowApplication.Wrapper wrapper : shadowOf((Application) context).getRegisteredReceivers()) {
            count += wrapper.broadcastReceiver instanceof WifiConnectionReceiver ? 1 : 0;
        }
        return count;
    }

    private HomeActivity launch() throws Exception {
        // The controller is kept in a field so tests can pause and resume the same activity and
        // reach its toolbar.
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        final HomeFragment home = fragment(controller.get());
        waitFor(() -> home.listView.getAdapter() != null);
        return controller.get();
    }

    private static HomeFragment fragment(HomeActivity activity) {
        // HomeFragment sits in content_frame of the activity's framework fragment manager.
        return (HomeFragment) activity.getFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Each app row as its name and "+" when its switch shows it locked, "-" when not. */
    private static String rows(ListView list) {
        StringBuilder text = new StringBuilder();
        ListAdapter adapter = list.getAdapter();
        // Starts after the header views, so the profile header is left out of the rendered string.
        for (int i = list.getHeaderViewsCount(); i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            text.append(((TextView) row.findViewById(R.id.item_app_name)).getText())
                    .append(((SwitchCompat) row.findViewById(R.id.item_app_switch)).isChecked() ? "+ " : "- ");
        }
        // trim removes the space left after the final "+" or "-".
        return text.toString().trim();
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        // Up to 500 rounds of 10 ms, about 5 seconds: the sleep lets background loading progress,
        // and the idle delivers its posted results; the final assertion fails if the condition
        // never held.
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }

    private static void drain(HomeActivity activity) {
        // Each call in the loop condition removes one recorded intent, so the empty body runs
        // until the queue is empty.
        while (shadowOf(activity).getNextStartedActivity() != null) {
        }
    }

    private static Intent prompt(HomeActivity activity) {
        // Removes intents one by one until it reaches the rate dialog, discarding any intents
        // before it, and returns null once the queue runs out.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (TransparentDialogActivity.class.getName().equals(target(next))) {
                return next;
            }
        }
        return null;
    }

    private static String target(Intent intent) {
        // Explicit intents are identified by their class name and view intents by their data URI.
        return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getDataString();
    }
}
