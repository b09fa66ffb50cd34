/*
 * Runs the first-time setup of the lock in up to four steps tracked by step: draw a pattern,
 * confirm it, enter an e-mail address, and finish. The footer button drives every transition. Step
 * one is recognised by the stored password still equalling the encrypted "-1" sentinel; at that
 * point the drawing, supplied through the static setPendingPattern, is saved at once, and later
 * steps compare new drawings with that stored value. A valid e-mail marks the first run done,
 * records every installed app and a default lock mode, opens HomeActivity and sends a mail.
 * Pausing before the final step resets the password to "-1" and, except while the overlay
 * permission screen is shown, finishes the activity.
 */
package com.alvinix.cisme.applock.ui.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alvinix.cisme.AppPreferences;
import com.alvinix.cisme.applock.R;
import com.alvinix.cisme.applock.application.ComodoApplication;
import com.alvinix.cisme.applock.dao.AllAppDao;
import com.alvinix.cisme.applock.dao.AppLockDbHelper;
import com.alvinix.cisme.applock.dao.model.AppInfo;
import com.alvinix.cisme.applock.dao.model.LockMode;
import com.alvinix.cisme.applock.mail.EmailSender;
import com.alvinix.cisme.applock.uilib.view.LockPatternViewEx;
import com.alvinix.cisme.applock.uilib.view.LockViewListener;
import com.alvinix.cisme.applock.uilib.view.TextViewCustom;
import com.alvinix.cisme.applock.util.AnalyticsTracker;
import com.alvinix.cisme.applock.util.EmailValidator;
import com.alvinix.cisme.comodolib.crypto.Encryptor;

import java.util.List;
import java.util.regex.Pattern;

public class CreatePatternActivity extends Activity implements LockViewListener {

    private CreatePatternActivity activity;

    private AppPreferences settings;

    /**
     * Minimum length of the pattern string accepted in step one.
     */
    private final int minPatternLength = 4;

    /**
     * Encrypted "-1" sentinel, used as an input value that is never accepted as a new pattern.
     */
    private final String defaultPattern = Encryptor.encrypt("-1", "AppLock");

    private LockPatternViewEx patternView;

    /**
     * Current drawing, static so it can be supplied through setPendingPattern; it starts empty and
     * is set back to the sentinel after each step that consumes it.
     */
    private static String pendingPattern = "";

    /**
     * Mirrors the e-mail field; updated by initViews and by the TextWatcher added in onCreate.
     */
    private String email = "";

    private LinearLayout patternLayout;

    private LinearLayout mailLayout;

    private EditText emailField;

    private ImageView stepIcon;

    private TextViewCustom patternText;

    private Button footerButton;

    /**
     * Only STEP_FOUR stops onPause from resetting the stored password.
     */
    private int step = STEP_ONE;

    /** Set while the overlay permission screen opened from onCreate is in front. */
    private boolean askingOverlayPermission = false;

    public static void setPendingPattern(String pendingPattern) {
        CreatePatternActivity.pendingPattern = pendingPattern;
    }

    private final static int STEP_ONE = 0;
    private final static int STEP_TWO = 1;
    private final static int STEP_THREE = 2;
    private final static int STEP_FOUR = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // From Android M onward, drawing over other apps needs explicit user permission. The
        // settings screen is opened without blocking this flow, and the pause it causes does not
        // end the setup.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            // The package URI opens the permission page for the named package directly rather than
            // the general list.
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:com.alvinix.cisme.applock"));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Set before startActivity, because starting the settings screen pauses this activity
            // and onPause reads the flag.
            askingOverlayPermission = true;
            startActivity(intent);
        }

        activity = this;

        AnalyticsTracker.trackScreen(this, "CreatePatternPage");

        settings = AppPreferences.getInstance(activity);

        setContentView(R.layout.layout_create_pattern);

        ComodoApplication.setCurrentActivity(this);

        initViews();

        footerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                
                // A stored password equal to the encrypted sentinel means no pattern has been
                // saved yet, so this click is handled as step one.
                if (settings.getPassword().equals(Encryptor.encrypt("-1", "AppLock"))) {
                    patternView.clearPattern();

                    // Both tests are needed: the length test rejects an empty input, and the
                    // second rejects the sentinel left by a reset or an earlier step, whatever its
                    // length.
                    if ((pendingPattern.length() >= minPatternLength) && !pendingPattern.equals(defaultPattern)) {

                        AnalyticsTracker.trackEvent(activity, "BUTTON_CLICK", "CREATE_PATTERN", "CreatePatternPage", 0);

                        // Saves the drawing right away; the confirm step then compares against
                        // this stored value, and the step-one branch no longer applies.
                        settings.setPassword(pendingPattern);
                        stepIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_step2));
                        footerButton.setText(R.string.lockpattern_step2);
                        footerButton.setBackgroundResource(R.drawable.button_bg_create_pattern_gray);
                        patternText.setText(R.string.lockpattern_text_step2);
                        step = STEP_TWO;
                        mailLayout.setVisibility(View.GONE);
                        // Replaces the input with the sentinel, so clicking confirm without a new
                        // drawing cannot match.
                        pendingPattern = Encryptor.encrypt("-1", "AppLock");

                    } else {
                        Toast.makeText(activity, R.string.lockpattern_size_error, Toast.LENGTH_LONG).show();
                    }

                } else {
                    if (step == STEP_THREE) {
                        // An empty or invalid address keeps the screen on step three and shows an
                        // error toast.
                        if ((email.length() > 0) && (EmailValidator.isValid(email))) {
                            // Marks the first run as finished.
                            settings.editor.putBoolean("is_first_run_applock", false).commit();
                            AllAppDao allAppDao = new AllAppDao(activity);
                            PackageManager pm = getPackageManager();
                            // Stores the label and package name of every installed application
                            // through AllAppDao.
                            List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
                            for (ApplicationInfo packageInfo : packages) {
                                allAppDao.saveApp(new AppInfo(packageInfo.loadLabel(pm).toString(), packageInfo.packageName));
                            }
                            settings.editor.putString(settings.context.getString(R.string.edit_profile_email_key), email).commit();
                            settings.setSneakPeakEmail(email);
                            AnalyticsTracker.trackEvent(activity, "BUTTON_CLICK", "CREATE_MAIL", "CreatePatternPage", 0);
                            // Creates the default lock mode with the standard profile name and the
                            // value 1.
                            AppLockDbHelper.getInstance(activity).saveMode(new LockMode(getString(R.string.standart_profile_name), 1));
                            // Set before finish(), because finishing pauses the activity and
                            // onPause would otherwise reset the stored password to "-1".
                            step = STEP_FOUR;
                            finish();
                            startActivity(new Intent(activity, HomeActivity.class));
                            EmailSender.send(activity, email, null);

                        } else {
                            // Re-applies the step-three layout and resets the input before asking
                            // again for a valid address.
                            patternView.clearPattern();
                            pendingPattern = Encryptor.encrypt("-1", "AppLock");
                            step = STEP_THREE;
                            mailLayout.setVisibility(View.VISIBLE);
                            footerButton.setText(R.string.lockpattern_step3);
                            footerButton.setBackgroundResource(R.drawable.button_bg_create_pattern_green);
                            stepIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_step3));
                            patternLayout.setVisibility(View.GONE);
                            patternText.setText(R.string.lockpattern_text_step3);
                            Toast.makeText(activity, R.string.lockpattern_email_error, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        patternView.clearPattern();

                        // Steps other than one and three end here: the encrypted input must equal
                        // the stored password.
                        if (settings.getPassword().equals((Encryptor.encrypt(pendingPattern, "AppLock")))) {
                            // A match in step two moves on to the e-mail step, hiding the pattern
                            // grid and showing the e-mail section.
                            if (step == STEP_TWO) {

                                AnalyticsTracker.trackEvent(activity, "BUTTON_CLICK", "CONFIRM_PATTERN", "CreatePatternPage", 0);

                                pendingPattern = Encryptor.encrypt("-1", "AppLock");
                                step = STEP_THREE;
                                mailLayout.setVisibility(View.VISIBLE);
                                footerButton.setText(R.string.lockpattern_step3);
                                footerButton.setBackgroundResource(R.drawable.button_bg_create_pattern_green);
                                stepIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_step3));
                                patternLayout.setVisibility(View.GONE);
                                patternText.setText(R.string.lockpattern_text_step3);

                            } else {
                                // A match in any other step shows the confirm step again without
                                // an error.
                                showConfirmStep();
                            }
                        } else {
                            // On a mismatch the stored password is kept, so only the confirming
                            // drawing has to be redone.
                            showConfirmStep();
                            Toast.makeText(activity, R.string.lockpattern_confirmation_error, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        });

        emailField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps email in step with every edit, so the step-three click reads the current
                // text.
                email = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Resets the views to the step-one look and refills the e-mail field; it does not change step,
     * so callers set that themselves where needed.
     */
    private void initViews() {

        findViewById(R.id.passwordView).setVisibility(View.GONE);
        stepIcon = (ImageView) findViewById(R.id.lockStep);
        patternLayout = (LinearLayout) findViewById(R.id.lockPatternLayout);
        mailLayout = (LinearLayout) findViewById(R.id.mailLayout);
        patternText = (TextViewCustom) findViewById(R.id.lockPatternText);
        patternText.setText(R.string.lock_pattern_text_step1);
        footerButton = (Button) findViewById(R.id.footerButton);
        emailField = (EditText) findViewById(R.id.emailEdtText);
        // Prefill the e-mail field with the first device account that looks like an address
        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        // Takes the first device account whose name matches the e-mail pattern; with no match the
        // field is left empty.
        Account[] accounts = AccountManager.get(CreatePatternActivity.this).getAccounts();
        String possibleEmail = "";
        for (Account account : accounts) {
            if (emailPattern.matcher(account.name).matches()) {
                possibleEmail = account.name;
                break;
            }
        }
        emailField.setText(possibleEmail);
        // Read here directly because onCreate attaches the TextWatcher only after initViews has
        // run.
        email = emailField.getText().toString();
        patternView = (LockPatternViewEx) findViewById(R.id.lockPatternView);
        footerButton.setBackgroundResource(R.drawable.button_bg_create_pattern_gray);
        footerButton.setTypeface(null, Typeface.NORMAL);
        footerButton.setText(R.string.lockpattern_step1);
        patternView.setOnPatternListener(this);
        patternView.clearPattern();
        stepIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_step1));
        patternLayout.setVisibility(View.VISIBLE);
        mailLayout.setVisibility(View.GONE);
    }

    /**
     * Shows step two with the grid visible and the e-mail section hidden; it leaves the input and
     * the stored password as they are.
     */
    private void showConfirmStep() {

        step = STEP_TWO;
        stepIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_step2));
        footerButton.setText(R.string.lockpattern_step2);
        footerButton.setBackgroundResource(R.drawable.button_bg_create_pattern_gray);
        patternText.setText(R.string.lockpattern_text_step2);
        patternLayout.setVisibility(View.VISIBLE);
        mailLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onPause() {

        // Leaving the screen before step four resets the stored password to "-1" and discards all
        // progress, because the activity finishes on every pause but the one for the overlay
        // permission screen.
        pendingPattern = defaultPattern;

        if (step != STEP_FOUR) {
            settings.setPassword("-1");
            initViews();
        }
        // The pause caused by opening the overlay permission screen is the only one that keeps the
        // activity; the flag is cleared right after, so the next pause finishes it.
        if (!askingOverlayPermission)
            finish();
        askingOverlayPermission = false;
        super.onPause();
    }

    @Override
    public void onBackPressed() {

        // Clears the drawing before any step change.
        patternView.clearPattern();
        if (step == STEP_ONE) {
            super.onBackPressed();

        } else if (step == STEP_TWO) {

            // Going back from step two also resets the stored password to "-1", so the next click
            // is handled by the step-one branch again.
            step = STEP_ONE;
            pendingPattern = Encryptor.encrypt("-1", "AppLock");
            settings.setPassword("-1");
            stepIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_step1));
            footerButton.setText(R.string.lockpattern_step1);
            footerButton.setBackgroundResource(R.drawable.button_bg_create_pattern_gray);
            patternText.setText(R.string.lock_pattern_text_step1);
            mailLayout.setVisibility(View.GONE);

        } else if (step == STEP_THREE) {
            // From step three Back returns to the confirm step; the input was set to the sentinel
            // when step three began.
            showConfirmStep();
        }
    }

    @Override
    public void onPatternEntered(String pattern) {

    }

    @Override
    public void onPatternStarted() {

    }

    @Override
    public void onPatternProgress(List<LockPatternViewEx.PatternCell> pattern) {
        // Turns the footer green as soon as cells are being drawn.
        footerButton.setBackgroundResource(R.drawable.button_bg_create_pattern_green);
    }

    @Override
    public void onPatternCancelled() {

    }
}
