/*
 * A numeric keypad view that builds a PIN in memory, shows it in a text field and hands it to a
 * LockViewListener once it is 4 to 9 digits long. Digit taps append, delete removes the last
 * digit, a long press on delete clears everything, and OK submits. The OK button's visibility
 * selects the mode: when it is shown, submitting waits for OK and an out-of-range length produces
 * a toast; when it is invisible, every digit tap attempts a silent submit.
 */
package com.alvinix.cisme.applock.uilib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alvinix.cisme.applock.R;

public class LockPasswordView extends LinearLayout implements android.view.View.OnClickListener,
        android.view.View.OnLongClickListener {

    private LockViewListener listener;//listener for password

    private EditText passwordArea;//Password

    private ImageView okButton;//OK button

    private ImageView deleteButton;//Delete button

    private TextViewCustom[] digitButtons;//Collection of digits 0-9

    private String password;//String containing password

    Context context;

    public LockPasswordView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
        initViews();
    }

    public LockPasswordView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    /**
     * Both constructors call this. The pad is inflated without a parent, so it gets its layout
     * params only when it is added at the end.
     */
    private void initViews() {
        password = "";//Init empty password

        LayoutInflater inflater = LayoutInflater.from(context);//instance for inflating
        View rootView = inflater.inflate(R.layout.lock_view_digits, null);//root of the digit pad layout

        //Make initialisation
        digitButtons = new TextViewCustom[10];

        digitButtons[0] = (TextViewCustom) rootView.findViewById(R.id.TextViewCustomNo0);
        digitButtons[1] = (TextViewCustom) rootView.findViewById(R.id.TextViewCustomNo1);
        digitButtons[2] = (TextViewCustom) rootView.findViewById(R.id.TextViewCustomNo2);
        digitButtons[3] = (TextViewCustom) rootView.findViewById(R.id.TextViewCustomNo3);
        digitButtons[4] = (TextViewCustom) rootView.findViewById(R.id.TextViewCustomNo4);
        digitButtons[5] = (TextViewCustom) rootView.findViewById(R.id.TextViewCustomNo5);
        digitButtons[6] = (TextViewCustom) rootView.findViewById(R.id.TextViewCustomNo6);
        digitButtons[7] = (TextViewCustom) rootView.findViewById(R.id.TextViewCustomNo7);
        digitButtons[8] = (TextViewCustom) rootView.findViewById(R.id.TextViewCustomNo8);
        digitButtons[9] = (TextViewCustom) rootView.findViewById(R.id.TextViewCustomNo9);

        //iterate for number and set the listener
        for (TextViewCustom button : digitButtons)
            button.setOnClickListener(this);

        passwordArea = (EditText) rootView.findViewById(R.id.EditTextPassArea);

        deleteButton = (ImageView) rootView.findViewById(R.id.ImageViewDelete);
        deleteButton.setOnClickListener(this);
        deleteButton.setOnLongClickListener(this);

        okButton = (ImageView) rootView.findViewById(R.id.ImageViewOk);
        okButton.setOnClickListener(this);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        addView(rootView, params);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ImageViewOk) {
            submitPassword();
        } else if (view.getId() == R.id.ImageViewDelete) {
            if (password.length() != 0) {
                password = password.substring(0, password.length() - 1);
                passwordArea.setText(password);
            }
        } else {
            // Any clicked view other than OK or delete is treated as a digit, and its tag's string
            // is appended, so every digit view needs a tag.
            password += view.getTag().toString();
            passwordArea.setText(password);
            // without an OK button every digit tries to submit
            if (getOkButtonVisibility() == INVISIBLE) {
                submitPassword();
            }
        }
    }

    private void submitPassword() {
        if (getOkButtonVisibility() == VISIBLE) {
            // Valid lengths run from 4 to 9 inclusive. For example, "123" shows the limits toast
            // and keeps the entry so the user can keep typing.
            if (password.length() < 4 || password.length() > 9) {
                Toast.makeText(context, R.string.lockpass_limits,
                        Toast.LENGTH_LONG).show();
            } else {
                listener.onPatternEntered(password);
            }
            return;
        }

        // In invisible-OK mode, typing 1, 2, 3 sends nothing, and the fourth digit sends "1234".
        // Each further digit up to the ninth sends the longer entry again. From the tenth digit
        // on, taps still append but no longer submit.
        if (password.length() < 4 || password.length() > 9) {
            return;
        }

        listener.onPatternEntered(password);
    }

    public final void clearPassword() {
        // Resets the buffer and the displayed text together, so the two stay in step.
        password = "";
        passwordArea.setText(password);
    }

    @Override
    public boolean onLongClick(View view) {
        if (view.getId() == R.id.ImageViewDelete) {
            clearPassword();
        }
        // Returning true consumes the long press, so no click follows it; only the delete button
        // is registered for long clicks.
        return true;
    }

    public void setLockViewListener(final LockViewListener l) {
        this.listener = l;
    }

    /**
     * The result decides the submit mode in onClick and submitPassword.
     */
    public int getOkButtonVisibility() {
        return this.okButton.getVisibility();
    }

    public void setOkButtonVisibility(final int visibility) {
        this.okButton.setVisibility(visibility);
    }
}
