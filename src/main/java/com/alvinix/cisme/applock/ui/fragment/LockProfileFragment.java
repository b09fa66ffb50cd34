/*
 * Manages lock profiles (LockMode rows) stored through AppLockDbHelper. A button adds a profile
 * through a dialog, a long press deletes one after confirmation, and a tap switches which profile
 * is active. Each change is written to the database, then the list gets a new ModeListAdapter and
 * `profiles` is reloaded. Row positions index straight into `profiles`, so the two must be
 * refreshed together. Switching profiles records the new mode type in AppPreferences and raises
 * the active-profile-changed flag for the home list.
 */
package com.alvinix.cisme.applock.ui.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.alvinix.cisme.AppPreferences;
import com.alvinix.cisme.applock.R;
import com.alvinix.cisme.applock.adapter.ModeListAdapter;
import com.alvinix.cisme.applock.dao.AppLockDbHelper;
import com.alvinix.cisme.applock.dao.model.AppEntry;
import com.alvinix.cisme.applock.dao.model.LockMode;
import com.alvinix.cisme.applock.ui.activity.HomeActivity;
import com.alvinix.cisme.applock.util.AnalyticsTracker;

import java.util.List;

public final class LockProfileFragment extends Fragment{

    /**
     * A new builder, view and input are made on each add click, because one dialog view can't be
     * placed in a second dialog.
     */
    private AlertDialog.Builder dialogBuilder;
    private ListView profileListView;
    private AppPreferences settings;
    /**
     * Cached copy of the modes, indexed by list position. It is reloaded after every change, and
     * checks such as "which one is active" read it before the database writes that follow.
     */
    private List<LockMode> profiles;
    private View dialogView;
    private EditText modeNameInput;
    private Context context;
    /**
     * Written by the long press and read later by the confirm dialog's button, which runs after
     * that callback has returned.
     */
    private int selectedIndex;

    private List<LockMode> loadProfiles() {
        // Each call queries the database, so the returned list reflects every write made so far.
        return AppLockDbHelper.getInstance(context).getModes();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        this.context = getActivity();

        AnalyticsTracker.trackScreen(getActivity(), "LockProfilePage");

        settings = AppPreferences.getInstance(context);

        final View rootView = inflater.inflate(R.layout.fragment_lock_profile, container, false);

        profileListView = (ListView) rootView.findViewById(R.id.profile_listView);

        profileListView.setAdapter(new ModeListAdapter(context));

        ((ImageButton) rootView.findViewById(R.id.add_new_mode)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AnalyticsTracker.trackEvent(getActivity(), "BUTTON_CLICK", "ADD_PROFILE", "LockProfilePage", 0);

                dialogBuilder = new AlertDialog.Builder(context);
                dialogBuilder.setTitle(getString(R.string.custom_profile));
                dialogBuilder.setMessage(getString(R.string.lock_profile_dialog_msg));
                dialogView = inflater.inflate(R.layout.mode_view, container, false);
                modeNameInput = (EditText) dialogView.findViewById(R.id.new_mode_text);

                dialogBuilder.setView(dialogView);

                dialogBuilder.setPositiveButton(getString(R.string.ok_uppercase), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {

                        // Names that are empty or only whitespace get a toast instead of being
                        // saved. A valid name is stored as typed, untrimmed.
                        if (modeNameInput.getText().toString().trim().length() > 0) {

                            AnalyticsTracker.trackEvent(getActivity(), "ALERT_DIALOG_BUTTON", "POSITIVE_BUTTON", "LockProfilePage", 0);
                            LockMode lockMode, oldLockMode = null;

                            //Select old active profile
                            for (int i = 0; i < profiles.size(); i++) {
                                if (profiles.get(i).active == 1) {
                                    oldLockMode = profiles.get(i);
                                    break;
                                }
                            }

                            // The old mode is rewritten by name with flag 0 first, then the new
                            // one is saved as active (flag 1), leaving one active profile even
                            // when both have the same name.
                            lockMode = new LockMode(modeNameInput.getText().toString(), 1);

                            //Deactivate old active mode
                            AppLockDbHelper.getInstance(context).saveMode(new LockMode(oldLockMode.name, 0));

                            //Save new mode
                            AppLockDbHelper.getInstance(context).saveMode(lockMode);

                            //set new active mode
                            lockMode = AppLockDbHelper.getInstance(context).getActiveMode();
                            settings.setModeType(lockMode.id);

                            settings.editor.putBoolean("added_profile", true).commit();

                            profileListView.setAdapter(new ModeListAdapter(context));

                            profiles = loadProfiles();

                            // Every new profile starts with this package saved as locked (flag 1)
                            // under the new mode type.
                            AppEntry app = new AppEntry(getString(R.string.app_name), "com.alvinix.cisme.applock", 1, settings.getModeType());

                            AppLockDbHelper.getInstance(context).saveLockedApp(app);

                            Toast.makeText(context, getString(R.string.new_profile_msg), Toast.LENGTH_LONG).show();

                            // Opens HomeActivity so the home screen is shown with the newly active
                            // profile.
                            startActivity(new Intent(context, HomeActivity.class));

                            dialog.cancel();
                        } else
                            Toast.makeText(context, getString(R.string.profile_name_control), Toast.LENGTH_LONG).show();
                    }
                });

                dialogBuilder.setNegativeButton(getString(R.string.cancel_uppercase), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        AnalyticsTracker.trackEvent(getActivity(), "ALERT_DIALOG_BUTTON", "NEGATIVE_BUTTON", "LockProfilePage", 0);
                        dialog.cancel();
                    }
                });

                dialogBuilder.show();

            }
        });

        profileListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(final AdapterView<?> adapterView, View view, int i, long l) {

                selectedIndex = i;

                new android.app.AlertDialog.Builder(context)
                        .setTitle(R.string.deleted_profile_title)
                        .setMessage(R.string.deleted_profile_exp)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                // Position 0 is the standard profile and can never be deleted.
                                if (selectedIndex == 0) {
                                    AnalyticsTracker.trackEvent(getActivity(), "LIST_LONG_CLICK", "DELETE_STANDART_PROFILE", "LockProfilePage", 0);
                                    Toast.makeText(context, getString(R.string.custom_profile_delete_error_msg), Toast.LENGTH_LONG).show();
                                    return;
                                }

                                // The active profile can't be deleted; the user must switch away
                                // from it first.
                                if (profiles.get(selectedIndex).active == 1) {
                                    AnalyticsTracker.trackEvent(getActivity(), "LIST_LONG_CLICK", "DELETE_ACTIVE_PROFILE", "LockProfilePage", 0);
                                    Toast.makeText(context, getString(R.string.active_profile_delete_error_msg), Toast.LENGTH_LONG).show();
                                    return;
                                }

                                AnalyticsTracker.trackEvent(getActivity(), "LIST_LONG_CLICK", "DELETE_PROFILE", "LockProfilePage", 0);
                                // Continue with delete operation

                                AppLockDbHelper appLockDbHelper = AppLockDbHelper.getInstance(context);
                                // Deletes rows in LockedModeList whose modeId equals the chosen
                                // profile's numeric id, joined straight into the where clause.
                                appLockDbHelper.getWritableDatabase().delete("LockedModeList", "modeId=" + profiles.get(selectedIndex).id, null);

                                profileListView.setAdapter(new ModeListAdapter(context));

                                profiles = loadProfiles();

                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // do nothing
                            }
                        })
                        .setIcon(android.R.drawable.ic_menu_delete)
                        .show();
                // Returning true consumes the long press, so the item click listener doesn't also
                // fire and toggle the profile.
                return true;
            }
        });

        profileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                AnalyticsTracker.trackEvent(getActivity(), "LIST_CLICK", "DELETE_STANDART_PROFILE", "LockProfilePage", 0);
                // Rewrites the tapped profile by name with its flag flipped, then repairs the
                // active state in one of the two branches below.
                LockMode lockMode = new LockMode(profiles.get(i).name, profiles.get(i).active == 1 ? 0 : 1);

                AppLockDbHelper.getInstance(context).saveMode(lockMode);

                // Example: tapping an active profile at row 2 makes it inactive, then row 0 is
                // made active and mode type 1 is stored. Tapping the active row 0 writes it
                // inactive, then active again, so it stays active.
                if (profiles.get(i).active == 1) {
                    lockMode = new LockMode(profiles.get(0).name, 1);
                    AppLockDbHelper.getInstance(context).saveMode(lockMode);
                    settings.setModeType(1);
                }

                // The old active profile is looked up in the cached list, which still shows the
                // state before this tap, so the loop can't return the row just activated.
                if (profiles.get(i).active == 0) {
                    LockMode oldLockMode = null;

                    //Select old active mode
                    for (int j = 0; j < profiles.size(); j++) {
                        if (profiles.get(j).active == 1) {
                            oldLockMode = profiles.get(j);
                            break;
                        }
                    }

                    //Deactivate old active mode
                    AppLockDbHelper.getInstance(context).saveMode(new LockMode(oldLockMode.name, 0));

                    //set new active mode
                    settings.setModeType(profiles.get(i).id);
                }

                // Tells HomeFragment.onResume to reload the app list and header for the new
                // profile.
                settings.setActiveProfileChanged(true);

                profileListView.setAdapter(new ModeListAdapter(context));

                profiles = loadProfiles();

            }
        });

        // Filled after all listeners are registered, and before any of them can fire, since they
        // run only after this method returns.
        profiles = loadProfiles();

        return rootView;
    }

}
