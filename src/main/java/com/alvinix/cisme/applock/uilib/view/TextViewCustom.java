package com.alvinix.cisme.applock.uilib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The app's text view for layouts and the PIN pad digits.
 */
public class TextViewCustom extends TextView {

    public TextViewCustom(Context context) {
        super(context);
    }

    public TextViewCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
