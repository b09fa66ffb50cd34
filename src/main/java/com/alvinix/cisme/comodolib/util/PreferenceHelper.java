package com.alvinix.cisme.comodolib.util;

import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.TwoStatePreference;

/**
 * Shows the value of a preference as its summary: the chosen entry of a list, the stored text of
 * any other preference that holds one (an e-mail address, for example).
 */
public final class PreferenceHelper {

    private static final Preference.OnPreferenceChangeListener SUMMARY_UPDATER =
            new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    showValue(preference, newValue == null ? null : newValue.toString());
                    return true;
                }
            };

    private PreferenceHelper() {
    }

    /** Shows the preference's current value as its summary. */
    public static void updateSummary(Preference preference) {
        // A check box shows its state itself and stores no text
        if (preference instanceof TwoStatePreference) {
            return;
        }
        showValue(preference, preference.getSharedPreferences().getString(preference.getKey(), null));
    }

    /** Shows the current value now, and each new value as it is chosen. */
    public static void bindSummaryToValue(Preference preference) {
        preference.setOnPreferenceChangeListener(SUMMARY_UPDATER);
        updateSummary(preference);
    }

    private static void showValue(Preference preference, String value) {
        if (preference instanceof ListPreference) {
            ListPreference listPreference = (ListPreference) preference;
            int index = listPreference.findIndexOfValue(value);
            if (index < 0) {
                index = listPreference.findIndexOfValue(listPreference.getValue());
            }
            preference.setSummary(index >= 0 ? listPreference.getEntries()[index] : null);
        } else if (value != null) {
            preference.setSummary(value);
        }
    }
}
