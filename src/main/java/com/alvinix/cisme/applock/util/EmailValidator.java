package com.alvinix.cisme.applock.util;

import android.util.Patterns;

/**
 * Checks the e-mail addresses the user types in.
 */
public final class EmailValidator {

    private EmailValidator() {
    }

    public static boolean isValid(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
