package com.alvinix.cisme.comodolib.request;

/**
 * Callback for request errors
 */
public interface ErrorCallback {
    /**
     * Takes no details, so a listener can only report that an error happened.
     */
    void onError();
}
