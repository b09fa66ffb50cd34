/*
 * Lets a user who forgot the unlock pattern get a code by e-mail and, after typing that code back
 * correctly, go on to choose a new pattern. The send button asks EmailSender to mail a
 * confirmation code to the stored e-mail address. EmailSender reports back through messageHandler,
 * whose success message moves the green highlight from the send button to the reset button. The
 * reset button compares the typed code with the code held in AppPreferences. Leaving by back or by
 * pause goes through exitToHome, which reads the comingFrom extra to choose between the home
 * screen and normal back handling.
 */
package com.alvinix.cisme.applock.ui.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alvinix.cisme.AppPreferences;
import com.alvinix.cisme.applock.R;
import com.alvinix.cisme.applock.mail.EmailSender;
import com.alvinix.cisme.applock.service.LockService;
import com.alvinix.cisme.applock.uilib.view.TextViewCustom;
import com.alvinix.cisme.applock.util.AnalyticsTracker;
import com.alvinix.cisme.comodolib.comodonavigationdrawer.activity.ToolbarActivity;
import com.alvinix.cisme.comodolib.util.NetworkChecker;

public class ForgetPatternActivity extends ToolbarActivity {

    /**
     * Set from the "comingFrom" intent extra. Only the value "LockService" changes what exitToHome
     * does, and a missing extra becomes an empty string so the equals call there never sees null.
     */
    private String comingFrom = "";
    private Button sendCodeButton;
    private Button resetButton;
    private EditText securityCodeInput;
    private ForgetPatternActivity activity;
    private AppPreferences appPreferences;
    /**
     * Becomes true only after a correct code has started ChangePatternActivity; onPause reads it
     * so the user is not sent to the home screen at that moment.
     */
    private boolean patternReset = false;

    @Override
    public void onSetupBar() {

    }

    @Override
    public void onBackPressed() {
        exitToHome();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        AnalyticsTracker.trackScreen(this, "ForgetPatternPage");
        appPreferences = AppPreferences.getInstance(activity);
        setContentView(R.layout.layout_forget_pattern);

        getSupportActionBar().hide();

        Bundle extras = getIntent().getExtras();
        // getString is called twice: once to test for null and once to take the value.
        comingFrom = extras.getString("comingFrom") != null ? extras.getString("comingFrom") : "";
        sendCodeButton = (Button) findViewById(R.id.sendSecurityCodeBtn);
        resetButton = (Button) findViewById(R.id.resetPatternBtn);
        securityCodeInput = (EditText) findViewById(R.id.enterSecurityCode);
        TextViewCustom userEmail = (TextViewCustom) findViewById(R.id.userEmail);
        userEmail.setText(appPreferences.getSneakPeakEmail());
        sendCodeButton.setTextColor(getResources().getColor(R.color.primary_green_applock));
        resetButton.setTextColor(getResources().getColor(R.color.dark_gray));
        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NetworkChecker.isNetworkAvailable(activity)) {
                    AnalyticsTracker.trackEvent(activity, "BUTTON_CLICK", "SEND_SECURITY_CODE_USER", "ForgetPatternPage", 0);
                    EmailSender.sendConfirmationCode(activity, AppPreferences.getInstance(activity).getSneakPeakEmail(), messageHandler);
                } else {
                    Toast.makeText(activity, getString(R.string.no_connection), Toast.LENGTH_SHORT).show();
                }
            }
        });

        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The typed text must be non-empty and equal to the stored confirmation code. For
                // example, input "4821" against a stored "4821" passes, while an empty input or
                // "4820" shows the error toast.
                if (securityCodeInput.getText().toString() == null || securityCodeInput.getText().toString().equals("") || !securityCodeInput.getText().toString().equals(appPreferences.getConfirmationCode())) {
                    Toast.makeText(activity, R.string.mail_confirmation_code_error, Toast.LENGTH_LONG).show();
                } else {
                    AnalyticsTracker.trackEvent(activity, "BUTTON_CLICK", "RESET_PATTERN", "ForgetPatternPage", 0);
                    // Clearing the stored code means the same code cannot be used a second time.
                    appPreferences.setConfirmationCode("");
                    LockService.setUnlocked(false);

                    Intent changePatternIntent = new Intent(activity, ChangePatternActivity.class);
                    changePatternIntent.putExtra("comingFrom", "ForgetPattern");
                    startActivity(changePatternIntent);
                    finish();
                    // Setting this after finish() still works, because finish only schedules the
                    // lifecycle change and onPause runs later on the main thread.
                    patternReset = true;
                }
            }
        });
    }

    /**
     * Created during construction on the main thread, so EmailSender's result arrives there and
     * may change the buttons. A what value of 1 means success; any other value means failure.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                sendCodeButton.setTextColor(getResources().getColor(R.color.dark_gray));
                resetButton.setTextColor(getResources().getColor(R.color.primary_green_applock));
                Toast.makeText(activity, R.string.check_email_for_code, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(activity, R.string.mail_send_error, Toast.LENGTH_LONG).show();
            }
        }
    };

    @Override
    protected void onPause() {
        // Above Lollipop, pausing without a finished reset leaves through exitToHome, which goes
        // to the home screen when the lock service opened this screen. Otherwise the inherited
        // back handling runs, and that includes the path after a successful reset.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP && !patternReset) {
            exitToHome();
        } else {
            super.onBackPressed();
        }
        // Whichever branch ran, every pause tells the lock service it is locked.
        LockService.setUnlocked(false);
        super.onPause();
    }

    private void exitToHome() {
        // When opened from the lock service, the screen finishes and the launcher home screen
        // comes up in a new task, so the locked app behind it is not shown.
        if (comingFrom.equals("LockService")) {
            finish();
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onToolbarItemClicked(View v) {

    }
}
