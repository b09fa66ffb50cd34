package com.alvinix.cisme.applock.model;

/**
 * LockDelayController's record of one package: whether it is a locked app that was unlocked, and
 * when it was last open (epoch millis).
 */
public final class LockDelayEntry {
    public boolean isLocked;
    public long lastOpenTime;

    public LockDelayEntry(boolean isLocked, long lastOpenTime) {
        this.isLocked = isLocked;
        this.lastOpenTime = lastOpenTime;
    }
}
