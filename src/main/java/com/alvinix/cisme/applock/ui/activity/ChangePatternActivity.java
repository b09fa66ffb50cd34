/*
 * Lets the user replace the lock secret, either as a pattern or as a typed password, depending on
 * the lock type setting: "1" shows the pattern screen and any other value shows the password
 * screen. In pattern mode the drawing arrives through the static setPendingPattern. The footer
 * button moves from step one, which accepts a drawing of at least four characters, to step two,
 * which confirms it; a match saves it and sets lock type "1". In password mode onPatternEntered
 * takes two entries and saves a matching pair with lock type "2". Any pause finishes the activity,
 * and onDestroy brings the displayed lock type setting in line.
 */
package com.alvinix.cisme.applock.ui.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.alvinix.cisme.AppPreferences;
import com.alvinix.cisme.applock.R;
import com.alvinix.cisme.applock.application.ComodoApplication;
import com.alvinix.cisme.applock.uilib.view.LockPasswordView;
import com.alvinix.cisme.applock.uilib.view.LockPatternViewEx;
import com.alvinix.cisme.applock.uilib.view.LockViewListener;
import com.alvinix.cisme.applock.uilib.view.TextViewCustom;
import com.alvinix.cisme.applock.util.AnalyticsTracker;
import com.alvinix.cisme.comodolib.comodonavigationdrawer.activity.BaseDrawerActivity;
import com.alvinix.cisme.comodolib.crypto.Encryptor;

import java.util.List;

public class ChangePatternActivity extends BaseDrawerActivity implements LockViewListener {

    /**
     * Reference to this activity for use inside the click listener, where this means the listener.
     */
    private ChangePatternActivity activity;

    private AppPreferences settings;

    /**
     * The drawing accepted in step one, held while step two asks for it again.
     */
    private String currentPattern = "";

    private LockPatternViewEx patternView;

    /**
     * Current input, static so it can be set through setPendingPattern without a reference to the
     * activity; onCreate resets it to an empty string each time.
     */
    private static String pendingPattern;

    private LockPasswordView passwordView;

    private static final int STEP_ONE = 0;
    private static final int STEP_TWO = 1;

    /**
     * Becomes STEP_TWO only through an accepted step-one click, and returns to STEP_ONE only
     * through onBackPressed.
     */
    private int step = STEP_ONE;

    private ImageView lockStepIcon;

    private TextViewCustom patternText;
    private TextViewCustom passwordText;

    private Button footerButton;

    /**
     * True when the invisible-pattern option was on at creation, so onPause can switch it back on.
     */
    private boolean restoreLockOnPause = false;

    public static void setPendingPattern(String pendingPattern) {
        ChangePatternActivity.pendingPattern = pendingPattern;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        activity = this;
        pendingPattern = "";

        settings = AppPreferences.getInstance(activity);

        // Turns the invisible-pattern option off while this screen is open so the new drawing is
        // shown, and remembers to restore it on pause.
        if (settings.isInvisiblePattern()) {
            restoreLockOnPause = true;
            settings.setInvisiblePattern(false);
        }

        AnalyticsTracker.trackScreen(this, "ChangePatternPage");

        setContentView(R.layout.layout_create_pattern);
        getSupportActionBar().hide();
        ComodoApplication.setCurrentActivity(this);

        View patternContainer = findViewById(R.id.patternView);
        View passwordContainer = findViewById(R.id.passwordView);

        if (AppPreferences.getInstance(this).getLockTypeSettings().equals("1")) {
            footerButton = (Button) findViewById(R.id.footerButton);
            footerButton.setText(R.string.lockpattern_step1);
            footerButton.setBackgroundResource(R.drawable.button_bg_create_pattern_gray);
            footerButton.setTypeface(null, Typeface.NORMAL);
            lockStepIcon = (ImageView) findViewById(R.id.lockStep);
            lockStepIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_step1b));
            patternText = (TextViewCustom) findViewById(R.id.lockPatternText);

            patternView = (LockPatternViewEx) findViewById(R.id.lockPatternView);
            patternView.setOnPatternListener(this);
            footerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    switch (step) {

                        case STEP_ONE:

                            // A drawing shorter than four characters, including the empty string
                            // left by onCreate, is refused with a toast and the step stays the
                            // same.
                            if (pendingPattern.length() >= 4) {
                                step = STEP_TWO;
                                lockStepIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_step2b));
                                footerButton.setText(R.string.lockpattern_step2);
                                footerButton.setBackgroundResource(R.drawable.button_bg_create_pattern_gray);
                                patternText.setText(R.string.lockpattern_text_step2);
                                // Keeps the first drawing, then puts the encrypted "-1" sentinel
                                // into the input, so clicking again without drawing compares the
                                // sentinel rather than the first drawing against itself.
                                currentPattern = pendingPattern;
                                pendingPattern = Encryptor.encrypt("-1", "AppLock");
                            } else {
                                Toast.makeText(activity, R.string.lockpattern_size_error, Toast.LENGTH_LONG).show();
                            }
                            break;

                        case STEP_TWO:

                            // Compares the encrypted forms of the first drawing and the new input.
                            if ((Encryptor.encrypt(currentPattern, "AppLock")).equals
                                    (Encryptor.encrypt(pendingPattern, "AppLock"))) {
                                if (restoreLockOnPause) {
                                    settings.setInvisiblePattern(false);
                                }
                                // Saves the new input, which at this point matches the first
                                // drawing.
                                settings.setPassword(pendingPattern);

                                AnalyticsTracker.trackEvent(activity, "BUTTON_CLICK", "CHANGE_PATTERN", "ChangePatternPage", 0);
                                // finish() does not end this method, so setLockType still runs;
                                // the pause that follows restores the invisible-pattern option if
                                // restoreLockOnPause is set.
                                finish();
                                settings.setLockType("1");
                                return;

                            } else {
                                // On a mismatch the screen stays in step two with currentPattern
                                // kept, so only the confirming drawing has to be redone.
                                lockStepIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_step2b));
                                footerButton.setText(R.string.lockpattern_step2);
                                footerButton.setBackgroundResource(R.drawable.button_bg_create_pattern_gray);
                                patternText.setText(R.string.lockpattern_text_step2);
                                step = STEP_TWO;
                                Toast.makeText(activity, R.string.lockpattern_confirmation_error, Toast.LENGTH_LONG).show();
                            }
                            break;

                        default:
                            return;
                    }
                    // Reached after each handled step-one or step-two click that does not finish,
                    // so the next drawing starts on an empty grid.
                    patternView.clearPattern();
                }
            });

            patternContainer.setVisibility(View.VISIBLE);
            passwordContainer.setVisibility(View.GONE);

        } else {
            passwordText = (TextViewCustom) findViewById(R.id.TextViewEnterPass);
            passwordView = (LockPasswordView) findViewById(R.id.lockPasswordViewCore);
            passwordView.setLockViewListener(this);
            patternContainer.setVisibility(View.GONE);
            passwordContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onPause() {

        // Puts back the invisible-pattern option that onCreate turned off.
        if (restoreLockOnPause) {
            settings.setInvisiblePattern(true);
        }
        // Finishes on every pause, so leaving the screen abandons an unfinished change and a later
        // visit starts again from step one.
        finish();
        super.onPause();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        // Keep the lock type shown in settings in line with the active lock type
        if (!settings.getLockTypeSettings().equals(settings.getLockType())) {
            settings.editor.putString(settings.context.getString(R.string.edit_lock_type_key_settings),
                    settings.getLockType()).commit();
        }
    }

    @Override
    public void onPatternEntered(String pattern) {

        // An empty input marks the first entry: it is kept and the prompt switches to asking for
        // confirmation.
        if (pendingPattern.equals("")) {
            pendingPattern = pattern;
            passwordText.setText(R.string.lockpassword_confirm);
            passwordView.clearPassword();
        }
        else {
            // The second entry must match the first. Either way pendingPattern is emptied, so
            // after a mismatch such as "1234" then "1243" the next entry counts as a new first
            // entry.
            if (pattern.equals(pendingPattern)) {
                settings.setPassword(pattern);
                settings.setLockType("2");
                finish();
            } else {
                passwordText.setText(R.string.lockpass_enter_password);
                passwordView.clearPassword();
            }
            pendingPattern = "";
        }
    }

    @Override
    public void onToolbarItemClicked(View v) {
    }

    @Override
    public void onDrawerEvent() {

    }

    @Override
    public void onPatternStarted() {
        footerButton.setBackgroundResource(R.drawable.button_bg_create_pattern_gray);
    }

    @Override
    public void onPatternProgress(List<LockPatternViewEx.PatternCell> pattern) {
        footerButton.setBackgroundResource(R.drawable.button_bg_create_pattern_green);
    }

    @Override
    public void onPatternCancelled() {
        footerButton.setBackgroundResource(R.drawable.button_bg_create_pattern_gray);
    }

    @Override
    public void onBackPressed() {

        // In step one Back leaves the screen as usual; in step two it returns to step one instead.
        if(step == STEP_ONE) {
            super.onBackPressed();
        } else if (step == STEP_TWO) {
            patternView.clearPattern();
            step = STEP_ONE;
            // Puts the sentinel into currentPattern so that a stale first drawing cannot be
            // confirmed after going back, and clears the input, so step one needs a new drawing.
            currentPattern = Encryptor.encrypt("-1", "AppLock");
            pendingPattern = "";
            lockStepIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_step1b));
            footerButton.setText(R.string.lockpattern_step1);
            footerButton.setBackgroundResource(R.drawable.button_bg_create_pattern_gray);
            patternText.setText(R.string.lock_pattern_text_step1);
        }
    }
}
