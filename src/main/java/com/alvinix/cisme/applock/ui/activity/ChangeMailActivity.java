package com.alvinix.cisme.applock.ui.activity;

import android.content.Context;
import android.graphics.Typeface;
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
import com.alvinix.cisme.applock.util.AnalyticsTracker;
import com.alvinix.cisme.applock.util.EmailValidator;
import com.alvinix.cisme.comodolib.comodonavigationdrawer.activity.BaseDrawerActivity;

public class ChangeMailActivity extends BaseDrawerActivity {

    private Context context;

    private EditText emailField;

    private Handler handler;

    private AppPreferences appPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;
        AnalyticsTracker.trackScreen(this, "ChangeMailPage");
        appPreferences = AppPreferences.getInstance(context);
        setContentView(R.layout.layout_change_mail);

        getSupportActionBar().hide();

        Button saveBtn = (Button) findViewById(R.id.footerButton);
        saveBtn.setText(getString(R.string.ok_uppercase));
        saveBtn.setTextColor(getResources().getColor(R.color.white));
        saveBtn.setBackgroundResource(R.drawable.button_bg_create_pattern_green);
        saveBtn.setTypeface(null, Typeface.NORMAL);

        emailField = (EditText) this.findViewById(R.id.emailEdtText);

        // This handler passes every message to the default handling and does nothing else.
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
            }
        };

        saveBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Only a non-empty address that passes EmailValidator is saved; anything else
                // shows an error.
                if (emailField.getText().toString().length() > 0 && EmailValidator.isValid(emailField.getText().toString())) {
                    appPreferences.setSneakPeakEmail(emailField.getText().toString());

                    EmailSender.sendMailChangeNotice(ChangeMailActivity.this, emailField.getText().toString(), handler);

                    AnalyticsTracker.trackEvent(context, "BUTTON_CLICK", "CHANGE_MAIL", "ChangeMailPage", 0);
                    // The activity closes without waiting for the notice mail to finish.
                    finish();
                } else {
                    Toast.makeText(context, R.string.lockpattern_email_error, Toast.LENGTH_LONG).show();
                }

            }
        });
    }

    @Override
    public void onToolbarItemClicked(View view) {

    }

    @Override
    public void hideLoading() {

    }
}
