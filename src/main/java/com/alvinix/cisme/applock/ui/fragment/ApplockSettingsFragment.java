/*
 * Builds the app lock preference screen from pref_applock and connects its entries to actions.
 * onCreate refreshes summaries and reflects the stored lock type: "2" disables the invisible
 * pattern box and gives the change entry the change_pin title. It then attaches handlers that
 * start the locking service, open the mail and pattern editors, and turn device admin on or off. A
 * shared preference listener, registered in onResume and removed in onPause, reacts to lock type
 * edits. onActivityResult receives the device admin confirmation started from the advanced
 * protection box.
 */
package com.alvinix.cisme.applock.ui.fragment;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.support.v4.content.ContextCompat;

import com.alvinix.cisme.AppPreferences;
import com.alvinix.cisme.applock.R;
import com.alvinix.cisme.applock.util.AnalyticsTracker;
import com.alvinix.cisme.applock.helper.DeviceAdminChecker;
import com.alvinix.cisme.applock.receiver.DeviceAdminReceiver;
import com.alvinix.cisme.applock.service.LockingProfileService;
import com.alvinix.cisme.applock.ui.activity.ChangeMailActivity;
import com.alvinix.cisme.applock.ui.activity.ChangePatternActivity;
import com.alvinix.cisme.applock.ui.activity.DeviceAdminInfoActivity;
import com.alvinix.cisme.applock.uilib.base.BasePreferenceFragment;
import com.alvinix.cisme.comodolib.util.PreferenceHelper;

/** Shows the app lock settings. */
public final class ApplockSettingsFragment extends BasePreferenceFragment {

    /** An instance of {@link AppPreferences}, where settings are stored. */
    private AppPreferences lockSettings;

    /**
     * Kept as a field so onActivityResult can set its checked state after the admin request
     * returns.
     */
    private CheckBoxPreference advancedProtectionPreference;

    private ApplockSettingsFragment settingsFragment;

    /**
     * Shared with the change listener, which gives it a new title whenever the lock type setting
     * changes.
     */
    private Preference changePatternPreference;

    /**
     * Request code for the add-device-admin screen; onActivityResult ignores any other code.
     */
    private static final int ADVANCED_PROTECTION_REQUEST = 1001;

    /**
     * The preference object to manage preference value changes.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
            // Only the lock type key is handled; changes to other keys while the screen is shown
            // are ignored here.
            if (key.equals(getActivity().getResources().getString(R.string.edit_lock_type_key_settings))) {
                // When the lock type chosen in settings differs from the lock type in use, the
                // change pattern activity is started.
                if (!lockSettings.getLockType().equals(lockSettings.getLockTypeSettings())) {

                    Intent intent = new Intent(getActivity(), ChangePatternActivity.class);
                    startActivity(intent);

                }

                String[] lockTypeItems = getResources().getStringArray(R.array.lock_type_options);
                // Value "1" selects index 0 of lock_type_options, enables the invisible pattern
                // box and uses the pattern title. Any other value selects index 1, disables the
                // box and uses the PIN title.
                if (lockSettings.getLockTypeSettings().equals("1")) {
                    findPreference(getResourceString(R.string.edit_lock_type_key_settings)).setSummary(lockTypeItems[0]);
                    ListPreference preferenceLT = (ListPreference) findPreference(
                            getResourceString(R.string.edit_lock_type_key_settings));
                    preferenceLT.setValueIndex(0);
                    findPreference(getResourceString(R.string.edit_is_invisible_pattern_key)).setEnabled(true);
                    changePatternPreference.setTitle(getString(R.string.change_pattern));
                } else {
                    findPreference(getResourceString(R.string.edit_lock_type_key_settings)).setSummary(lockTypeItems[1]);
                    ListPreference preferenceLT = (ListPreference) findPreference(
                            getResourceString(R.string.edit_lock_type_key_settings));
                    preferenceLT.setValueIndex(1);
                    findPreference(getResourceString(R.string.edit_is_invisible_pattern_key)).setEnabled(false);
                    changePatternPreference.setTitle(getString(R.string.change_pin));
                }
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (ADVANCED_PROTECTION_REQUEST == requestCode) {
            // The box is checked only when the user confirmed the admin request; the user who
            // just turned device admin on is then told what it does.
            advancedProtectionPreference.setChecked(resultCode == Activity.RESULT_OK);
            if (resultCode == Activity.RESULT_OK) {
                startActivity(new Intent(getActivity(), DeviceAdminInfoActivity.class));
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The preference tree must be inflated first, because every findPreference call below
        // depends on it.
        addPreferencesFromResource(R.xml.pref_applock);
        settingsFragment = this;
        // Holds the stored lock type values that decide the initial state of the invisible pattern
        // box and the change entry.
        lockSettings = AppPreferences.getInstance(getActivity());

        // Summaries are set once from current values here; the email summary is refreshed again in
        // onResume, so a change made in ChangeMailActivity shows on return.
        PreferenceHelper.updateSummary(findPreference(getResourceString(R.string.edit_sneak_peak_email_key)));
        PreferenceHelper.updateSummary(findPreference(getResourceString(R.string.edit_change_pattern_key)));
        PreferenceHelper.updateSummary(findPreference(getResourceString(R.string.edit_sort_order_key)));

        PreferenceHelper.updateSummary(findPreference(getResourceString(R.string.edit_lock_type_key_settings)));
        PreferenceHelper.updateSummary(findPreference(getResourceString(R.string.edit_lock_delay_times_options)));

        final CheckBoxPreference quickLockPreference =
                (CheckBoxPreference) findPreference(getString(R.string.edit_is_quick_lock_key));
        // Only turning quick lock on starts the foreground LockingProfileService; turning it off
        // starts nothing here. Returning true lets the checkbox store the new value.
        quickLockPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The new value is a Boolean, so toString yields "true" or "false", which
                // Boolean.valueOf parses back.
                if (Boolean.valueOf(newValue.toString())){
                    Intent i = new Intent(getActivity(), LockingProfileService.class);
                    ContextCompat.startForegroundService(getActivity(), i);
                }
                return true;
            }
        });

        final CheckBoxPreference invisiblePatternPreference =
                (CheckBoxPreference) findPreference(getString(R.string.edit_is_invisible_pattern_key));
        changePatternPreference = findPreference(getString(R.string.edit_change_pattern_key));
        // The box is enabled by default and disabled only when the stored lock type is "2"; the
        // change listener keeps it in step afterwards.
        invisiblePatternPreference.setEnabled(true);
        if (lockSettings.getLockType().equals("2")) {
            invisiblePatternPreference.setEnabled(false);
            // Set change pattern key summary
            changePatternPreference.setTitle(getString(R.string.change_pin));
        }

        findPreference(getString(R.string.edit_sneak_peak_email_key))
                .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        Intent intent = new Intent(getActivity(), ChangeMailActivity.class);
                        intent.putExtra("comingFrom", "Home");
                        startActivity(intent);

                        // The editor is already started here; returning false leaves the
                        // preference's default click handling in place.
                        return false;
                    }
                });

        invisiblePatternPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Reports 1 if the box reads as checked when the click handler runs, otherwise 0.
                AnalyticsTracker.trackEvent(getActivity(), "CHECKBOX_CLICK", "INVISIBLE_PATTERN", ApplockSettingsFragment.class.getSimpleName(), (invisiblePatternPreference.isChecked() ? 1 : 0));

                return false;
            }
        });

        advancedProtectionPreference = (CheckBoxPreference) findPreference(getString(R.string.edit_is_advanced_protection_key));
        // The box is set from the live device admin state, not from a stored value, each time the
        // fragment is created.
        advancedProtectionPreference.setChecked(DeviceAdminChecker.isAdminActive(getActivity()));
        advancedProtectionPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                ((CheckBoxPreference) preference).setChecked(false);

                // The box is unchecked first. If admin is not active, the system confirm screen is
                // requested and only a successful result in onActivityResult checks the box again.
                // If admin is active, it is removed instead and the box stays clear.
                try {
                    Activity activity = getActivity();
                    DevicePolicyManager mDPM = (DevicePolicyManager) activity.getSystemService(Context.DEVICE_POLICY_SERVICE);
                    ComponentName deviceAdminReceiver = new ComponentName(activity, DeviceAdminReceiver.class);
                    if (!DeviceAdminChecker.isAdminActive(activity)) {
                        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, deviceAdminReceiver);
                        intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, activity.getString(R.string.device_admin_description));
                        // The confirm screen shows the device_admin_description text, and its
                        // result comes back under ADVANCED_PROTECTION_REQUEST.
                        startActivityForResult(intent, ADVANCED_PROTECTION_REQUEST);
                    } else {
                        mDPM.removeActiveAdmin(deviceAdminReceiver);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // The admin state is read at this moment, so for an add request it is read before
                // the user has answered.
                AnalyticsTracker.trackEvent(getActivity(), "CHECKBOX_CLICK", "ADVANCED_PROTECTION", ApplockSettingsFragment.class.getSimpleName(), (DeviceAdminChecker.isAdminActive(getActivity()) ? 1 : 0));

                return false;
            }
        });

        // Like the mail entry, it opens its editor with comingFrom set to "Home" and returns
        // false.
        findPreference(getString(R.string.edit_change_pattern_key))
                .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        Intent intent = new Intent(getActivity(), ChangePatternActivity.class);
                        intent.putExtra("comingFrom", "Home");
                        startActivity(intent);

                        return false;
                    }
                });

    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so lock type changes are handled only while
        // this fragment is in the foreground.
        getPreferenceManager().getSharedPreferences()
                .unregisterOnSharedPreferenceChangeListener(preferenceChangeListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is registered again on each resume; the email summary is then refreshed for
        // any change made while the fragment was paused.
        getPreferenceManager().getSharedPreferences()
                .registerOnSharedPreferenceChangeListener(preferenceChangeListener);

        PreferenceHelper.updateSummary(findPreference(getResourceString(R.string.edit_sneak_peak_email_key)));

    }
}
