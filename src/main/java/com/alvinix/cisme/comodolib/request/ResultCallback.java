package com.alvinix.cisme.comodolib.request;

/**
 * Callback for a request result
 */
public interface ResultCallback {
    /**
     * Receives the result as a string.
     */
    void onResult(String result);

}
