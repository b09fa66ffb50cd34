package com.alvinix.cisme.applock.service;

import android.accessibilityservice.AccessibilityService;
import android.view.accessibility.AccessibilityEvent;

/**
 * The accessibility service the user turns on (AccessibilityOverlay asks for it): each app window
 * that comes to the front goes to LockService's lock decision.
 */
public class WindowChangeDetectingService extends AccessibilityService {

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED && event.getPackageName() != null) {
            LockService.lockIfNeeded(this, event.getPackageName().toString());
        }
    }

    @Override
    public void onInterrupt() {
    }
}
