package com.alvinix.cisme.applock.uilib.view;

import java.util.List;

/**
 * Receives the input of the lock views: the drawing of a {@link LockPatternViewEx} and the PIN of a
 * {@link LockPasswordView}, which is handed on as an entered pattern.
 */
public interface LockViewListener {

    void onPatternStarted();

    void onPatternProgress(List<LockPatternViewEx.PatternCell> pattern);

    void onPatternCancelled();

    void onPatternEntered(String pattern);
}
