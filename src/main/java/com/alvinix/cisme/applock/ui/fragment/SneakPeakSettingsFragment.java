/*
 * Settings screen for capturing images on unlock attempts. It loads the preferences from XML,
 * shows the stored email as a summary, and opens the captured-image dialog from the gallery entry.
 * It also handles the camera and storage permission result for request code 201. When a permission
 * is refused and the system still allows an explanation, it shows a rationale dialog that can
 * request both again; otherwise it shows a toast.
 */
package com.alvinix.cisme.applock.ui.fragment;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.Preference;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.widget.Toast;

import com.alvinix.cisme.AppPreferences;
import com.alvinix.cisme.applock.R;
import com.alvinix.cisme.applock.dao.SneakPeakDao;
import com.alvinix.cisme.applock.uilib.base.BasePreferenceFragment;
import com.alvinix.cisme.comodolib.util.PreferenceHelper;

public final class SneakPeakSettingsFragment extends BasePreferenceFragment {

    private AppPreferences settings;

    /**
     * Order matters: index 0 and index 1 are checked for a rationale, and the whole array is
     * requested again with code 201.
     */
    String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        settings = AppPreferences.getInstance(getActivity());
        addPreferencesFromResource(R.xml.pref_sneak_peak);

        Preference emailPreference = findPreference(getResourceString(R.string.edit_sneak_peak_email_key));
        PreferenceHelper.bindSummaryToValue(emailPreference);

        Preference isSneakPeakEnabled = findPreference(getResourceString(R.string.edit_is_sneak_peak_enabled));
        // Only logs the current setting. Returning false leaves the preference's own click
        // handling, such as toggling its stored value, in place.
        isSneakPeakEnabled.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                System.out.println("isSneakPeakEnabled" + settings.isSneakPeakEnabled());
                settings.isSneakPeakEnabled();
                return false;
            }
        });

        Preference sneakPeakGalleryPref = findPreference(getResourceString(R.string.edit_sneak_peak_gallery));
        sneakPeakGalleryPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                SneakPeakDao sneakPeakDao = new SneakPeakDao(getActivity());
                // The image list is read from SneakPeakDao on each click, so the dialog shows
                // captures made since the screen opened.
                CapturedImageListDialogFragment dialogFragment = CapturedImageListDialogFragment.newInstance(sneakPeakDao.getSneakPeaks());
                try {
                    if (getFragmentManager() != null)
                        dialogFragment.show(getFragmentManager(), "SneakPeakSettingsFragment");
                } catch (Exception e) {
                    Log.e("SneakPeakSettingsFragment", e.getMessage(), e);
                }
                return false;
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] requestedPermissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, requestedPermissions, grantResults);
        // Only results for request code 201 are handled here, the same code used when
        // re-requesting from the rationale dialog.
        if (requestCode == 201) {
            boolean allgranted = false;
            // True only if every result is granted; the first refusal stops the loop. Example:
            // [GRANTED, DENIED] gives false at index 1, and an empty result array leaves it false.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    allgranted = true;
                } else {
                    allgranted = false;
                    break;
                }
            }
            if (!allgranted) {
                // shouldShowRequestPermissionRationale returns false once the user has chosen not
                // to be asked again, so that case falls through to the toast.
                if (ActivityCompat
                        .shouldShowRequestPermissionRationale(getActivity(), permissions[0]) || ActivityCompat
                        .shouldShowRequestPermissionRationale(getActivity(), permissions[1])) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("Need Multiple Permissions");
                    builder.setMessage("This app needs Camera and Storage permissions.");
                    builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            // Re-requests with code 201 so the new result comes back through this
                            // same method.
                            ActivityCompat.requestPermissions(getActivity(), permissions, 201);

                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    builder.show();
                } else {
                    Toast.makeText(getActivity(), "Unable to get Permission", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
