/*
 * Screen for the trusted-location feature: a switch stored as the trusted_location_type
 * preference, a map button that opens AddSafeLocationMapActivity, and a list of saved locations
 * shown through TrustedLocationAdapter. Switching on and opening the map both need system location
 * enabled and then fine location permission. checkLocationPermission returns true only when the
 * permission is already held; otherwise it starts an asynchronous request whose answer arrives in
 * onRequestPermissionsResult. Deleting a location, granting the permission and switching on with
 * permission held call ProfileUpdater.updateProfile; switching off and deleting clear the
 * trusted-location change flag.
 */
package com.alvinix.cisme.applock.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ListView;

import com.alvinix.cisme.AppPreferences;
import com.alvinix.cisme.applock.R;
import com.alvinix.cisme.applock.adapter.TrustedLocationAdapter;
import com.alvinix.cisme.applock.dao.AppLockDbHelper;
import com.alvinix.cisme.applock.dao.model.TrustedLocation;
import com.alvinix.cisme.applock.profile.ProfileUpdater;
import com.alvinix.cisme.applock.ui.activity.AddSafeLocationMapActivity;
import com.alvinix.cisme.applock.util.AnalyticsTracker;
import com.alvinix.cisme.applock.util.LocationUtil;

import java.util.List;

public final class TrustedLocationFragment extends Fragment {

    private SwitchCompat locationSwitch;
    private ImageButton mapButton;
    private ListView trustedLocationList;
    /**
     * Row index of the last long-pressed item, read later by the delete dialog's yes handler,
     * which runs after the long-click method has returned.
     */
    private int selectedPosition;
    private List<TrustedLocation> trustedLocations;
    private AppPreferences settings;
    private Context context;
    private boolean permissionGranted;

    /**
     * Returns true at once below API 23, where the permission is granted at install, or when it is
     * already held. Otherwise it returns false and requests ACCESS_FINE_LOCATION with code 0x7b,
     * first showing an explanation dialog when the system reports that a rationale should be
     * shown; in that case the request is made only on yes, and cancelling the dialog requests
     * nothing. The Activity cast needs context, which is set in onCreateView.
     */
    public final boolean checkLocationPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ContextCompat.checkSelfPermission(this.context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            //Permission has already been granted
            return true;
        }

        if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) this.context, Manifest.permission.ACCESS_FINE_LOCATION)) {
            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);
            builder.setCancelable(true);
            builder.setTitle("Permission necessary");
            builder.setMessage("This app needs Location permission.");
            builder.setPositiveButton(android.R.string.yes, new android.content.DialogInterface.OnClickListener() {
                public final void onClick(DialogInterface dialog, int which) {
                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 0x7b);
                }
            });
            builder.create().show();
        } else {
            // The fragment's own requestPermissions is used, so the answer is routed to this
            // fragment's onRequestPermissionsResult under code 0x7b.
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 0x7b);
        }
        return false;
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // Every listener below and checkLocationPermission read this field, and all of them run
        // after this assignment.
        this.context = getActivity();
        AnalyticsTracker.trackScreen(getActivity(), "TrustedLocationPage");
        this.settings = AppPreferences.getInstance(this.context);
        View view = layoutInflater.inflate(R.layout.fragment_trusted_location, viewGroup, false);
        this.locationSwitch = (SwitchCompat)view.findViewById(R.id.trusted_location_switch);
        this.mapButton = (ImageButton)view.findViewById(R.id.scan_location_process);
        this.trustedLocationList = (ListView)view.findViewById(R.id.trusted_location_listView);
        // The stored state is applied before the listener is attached, so restoring it neither
        // rewrites the preference nor triggers a permission prompt.
        this.locationSwitch.setChecked(this.settings.isTrustedLocationType());
        this.locationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // The preference is committed first, so the switch state is stored even when
                // location is off or the permission request is still pending.
                TrustedLocationFragment.this.settings.editor.putBoolean("trusted_location_type", isChecked).commit();
                if (isChecked) {
                    AnalyticsTracker.trackEvent(getActivity(), "CHECKBOX_CLICK",
                            "OPEN_TRUSTED_LOCATION",
                            "TrustedLocationPage", 0);
                    // When system location is off, enableLocation is called instead, and neither
                    // the permission check nor the profile update happens; the stored preference
                    // stays true.
                    if (LocationUtil.isLocationEnabled(TrustedLocationFragment.this.context)) {
                        // permissionGranted holds true when permission is already granted,
                        // and the profile updates only then.
                        permissionGranted = TrustedLocationFragment.this.checkLocationPermission();
                        if(permissionGranted) {
                            ProfileUpdater.updateProfile(TrustedLocationFragment.this.context);
                        }
                    } else {
                        LocationUtil.enableLocation(TrustedLocationFragment.this.context);
                    }
                }
                // Switching off only clears the trusted-location change flag; updateProfile is not
                // called on this path.
                if (!isChecked) {
                    AnalyticsTracker.trackEvent(getActivity(), "CHECKBOX_CLICK", "CLOSE_TRUSTED_LOCATION", "TrustedLocationPage", 0);
                    TrustedLocationFragment.this.settings.setTrustedLocationChange(false);
                }
            }
        });
        this.mapButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                AnalyticsTracker.trackEvent(getActivity(), "BUTTON_CLICK", "OPEN_MAPS", "TrustedLocationPage", 0);
                if(LocationUtil.isLocationEnabled(TrustedLocationFragment.this.context)) {
                    permissionGranted = TrustedLocationFragment.this.checkLocationPermission();
                    if(permissionGranted) {
                        // The saved-location list is rebuilt by onResume when this screen returns
                        // from the map activity.
                        startActivityForResult(new Intent(getActivity(), AddSafeLocationMapActivity.class), 1);
                    }
                } else {
                    LocationUtil.enableLocation(TrustedLocationFragment.this.context);
                }
            }
        });
        this.trustedLocationList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public final boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Saved in a field because the yes handler below reads it later, when the user
                // confirms.
                TrustedLocationFragment.this.selectedPosition = position;
                AnalyticsTracker.trackEvent(getActivity(), "LIST_LONG_CLICK", "DELETE_LOCATION", "TrustedLocationPage", 0);
                new AlertDialog.Builder(TrustedLocationFragment.this.context).setTitle(R.string.trusted_location_deleted_title).setMessage(R.string.trusted_location_deleted_exp).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface dialog, int whichButton) {
                        AnalyticsTracker.trackEvent(getActivity(), "ALERT_DIALOG_BUTTON", "DELETE_LOCATION", "TrustedLocationPage", 0);
                        // The list is read again at confirm time and indexed by the long-pressed
                        // position, so the adapter must show rows in the order getTrustedLocations
                        // returns them; long-pressing the third row deletes the item at index 2 of
                        // this list.
                        TrustedLocationFragment.this.trustedLocations = AppLockDbHelper.getInstance(TrustedLocationFragment.this.context).getTrustedLocations();
                        AppLockDbHelper instance = AppLockDbHelper.getInstance(TrustedLocationFragment.this.context);
                        int id = TrustedLocationFragment.this.trustedLocations.get(TrustedLocationFragment.this.selectedPosition).id;
                        // Deletes by the row's trustedLocationId; a new TrustedLocationAdapter is
                        // then set so the view is rebuilt without that row.
                        instance.getWritableDatabase().delete("TrustedLocationList", "trustedLocationId=" + id, null);
                        TrustedLocationFragment.this.trustedLocationList.setAdapter(new TrustedLocationAdapter(TrustedLocationFragment.this.context));
                        TrustedLocationFragment.this.settings.setTrustedLocationChange(false);
                        ProfileUpdater.updateProfile(TrustedLocationFragment.this.context);
                    }
                }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface dialog, int which) {
                        AnalyticsTracker.trackEvent(getActivity(), "ALERT_DIALOG_BUTTON", "CANCEL_DELETE_LOCATION", "TrustedLocationPage", 0);
                    }
                }).setIcon(android.R.drawable.ic_menu_delete).show();
                // Returning true consumes the long press, so no ordinary item click follows it.
                return true;
            }
        });
        this.trustedLocationList.setAdapter(new TrustedLocationAdapter(this.context));
        return view;
    }


    @Override
    public void onPause() {

        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 0x7b is the one both request paths in checkLocationPermission use. grantResults can
        // be empty when the request is interrupted, hence the length check before reading index 0.
        switch (requestCode) {
            case 0x7b: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // If the switch was off (the map-button path), setChecked(true) fires its
                    // listener, which commits true and, now that the permission is held, calls
                    // updateProfile; the line below then calls it a second time. If the switch was
                    // already on, the listener does not fire.
                    this.locationSwitch.setChecked(true);
                    ProfileUpdater.updateProfile(TrustedLocationFragment.this.context);
                } else {
                    // Denial turns the switch off; if it was on, the listener stores false and
                    // clears the change flag.
                    this.locationSwitch.setChecked(false);
                }
            }
            default: {
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fresh adapter on every resume lets locations added in the map activity appear when
        // this screen returns.
        this.trustedLocationList.setAdapter(new TrustedLocationAdapter(this.context));
    }


}
