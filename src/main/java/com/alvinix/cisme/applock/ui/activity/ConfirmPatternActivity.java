/*
 * Checks a drawn pattern against the stored password before opening the home screen. The drawing
 * arrives through the static setPatternToConfirm. The footer button encrypts it and compares it
 * with the stored password, opening HomeActivity on a match and showing an error toast otherwise.
 * The forget button opens ForgetPatternActivity instead.
 */
package com.alvinix.cisme.applock.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.alvinix.cisme.AppPreferences;
import com.alvinix.cisme.applock.R;
import com.alvinix.cisme.applock.application.ComodoApplication;
import com.alvinix.cisme.applock.util.AnalyticsTracker;
import com.alvinix.cisme.comodolib.comodonavigationdrawer.activity.BaseDrawerActivity;
import com.alvinix.cisme.comodolib.crypto.Encryptor;

public class ConfirmPatternActivity extends BaseDrawerActivity {

    private ConfirmPatternActivity activity;
    private AppPreferences settings;
    /**
     * Static, so the pattern view can supply the drawn input without a reference to this activity.
     * It is cleared when the activity is created, so nothing drawn on an earlier visit counts.
     */
    private static String patternToConfirm = "";

    /**
     * Called from outside this class with the current drawing; the last value set before a click
     * is the one that gets checked.
     */
    public static void setPatternToConfirm(String pattern) {
        patternToConfirm = pattern;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        activity = this;
        patternToConfirm = "";

        settings = AppPreferences.getInstance(activity);
        AnalyticsTracker.trackScreen(this, "ConfirmPatternPage");

        setContentView(R.layout.layout_confirm_pass);
        getSupportActionBar().hide();
        ComodoApplication.setCurrentActivity(this);

        Button footerButton = (Button) findViewById(R.id.footerButton);
        Button forgetPassword = (Button) findViewById(R.id.forgetPassword);
        footerButton.setText(R.string.lockpattern_step1);
        footerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Encrypts the current input and compares it with the value the preferences return
                // as the password.
                if (settings.getPassword().equals((Encryptor.encrypt(patternToConfirm, "AppLock")))) {
                    Intent intent = new Intent(activity, HomeActivity.class);
                    // SINGLE_TOP reuses a HomeActivity already at the top of the task instead of
                    // stacking a second one.
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    // Finishing keeps this screen out of the back stack, so Back from the home
                    // screen does not return to it.
                    finish();

                } else {
                    // On a mismatch the input is kept, so a click without a new drawing repeats
                    // the same check.
                    Toast.makeText(activity, R.string.lockpattern_confirmation_error, Toast.LENGTH_LONG).show();
                }
            }
        });

        forgetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AnalyticsTracker.trackEvent(activity, "BUTTON_CLICK", "FORGET_PATTERN", "ConfirmPatternPage", 0);
                Intent intent = new Intent(activity, ForgetPatternActivity.class);
                intent.putExtra("comingFrom", "Home");
                startActivity(intent);
                // This screen is finished here too, so it is not left behind ForgetPatternActivity
                // in the back stack.
                finish();
            }
        });
    }

    @Override
    public void onDrawerEvent() {

    }

    @Override
    public void onToolbarItemClicked(View v) {

    }
}
