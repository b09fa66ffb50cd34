/*
 * Inflates the device admin info layout and makes its OK button finish the hosting activity,
 * closing the screen without sending any result back.
 */
package com.alvinix.cisme.applock.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.alvinix.cisme.applock.R;

/** Shows info about the Device Administration feature. */
public class DeviceAdminInfoFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_device_admin_info, container, false);
        Button okButton = view.findViewById(R.id.okButton);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
        return view;
    }
}
