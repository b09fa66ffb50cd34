/*
 * Inflates whichever layout resource id arrives in the "fragment_type" argument, and adds extra
 * behaviour only when that id is the trusted-device page. On that page, the license text is
 * rendered from HTML with tappable links. The start button logs an analytics event and then opens
 * the system prompt that asks the user to enable the app as a device administrator. The prompt is
 * started from the host activity with request code 1001, so the result goes to that activity's
 * onActivityResult and not to this fragment.
 */
package com.alvinix.cisme.applock.ui.fragment.trusted;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvinix.cisme.applock.R;
import com.alvinix.cisme.applock.util.AnalyticsTracker;
import com.alvinix.cisme.applock.receiver.DeviceAdminReceiver;
import com.alvinix.cisme.comodolib.comodonavigationdrawer.view.ButtonView;

public final class TrustedDeviceFragment extends Fragment {

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The argument holds a layout resource id; it chooses both the layout to inflate and
        // whether the setup below runs. It is inflated with attachToRoot false because the
        // fragment manager attaches the returned view itself.
        View dLayout = inflater.inflate(getArguments().getInt("fragment_type"), container, false);
        if (getArguments().getInt("fragment_type") == R.layout.page6_trusted_device) {
            ButtonView startButton = (ButtonView) dLayout.findViewById(R.id.buttonStart);
            startButton.setTextColor(getResources().getColor(R.color.black));


            // make the license agreement text a clickable link
            TextView licenseAgreementLink = (TextView) dLayout.findViewById(R.id.license_agreement);
            // Html.fromHtml turns the markup in the string resource into styled spans, and
            // LinkMovementMethod makes the link spans react to taps.
            licenseAgreementLink.setText(Html.fromHtml(getString(R.string.license_agreement_info)));
            licenseAgreementLink.setMovementMethod(LinkMovementMethod.getInstance());
            startButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    AnalyticsTracker.trackEvent(getActivity(), "BUTTON_CLICK",
                            "START_ACTIVITY",
                            "IntroPage", 0L);
                    // ask the user to enable this app as a device administrator
                    Activity act = getActivity();
                    // Identifies the receiver component that the system will register as device
                    // administrator once the user accepts.
                    ComponentName name = new ComponentName(act, DeviceAdminReceiver.class);
                    Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                    intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, name);
                    // The activity's onActivityResult receives the user's choice and can tell it
                    // apart by request code 1001.
                    act.startActivityForResult(intent, 1001);
                }
            });

        }

        return dLayout;
    }
}
