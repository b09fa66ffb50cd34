/*
 * Holds the context and the result and error callbacks that the availability listeners read. Its
 * constructor also calls AppPrefs.getInstance with the context and ignores the result.
 */
package com.alvinix.cisme.comodolib.request;

import android.content.Context;

import com.alvinix.cisme.comodolib.AppPrefs;

public final class JsonRequestHelper {
    ResultCallback resultCallback;
    ErrorCallback errorCallback;
    public Context context;

    public JsonRequestHelper(Context context, ResultCallback resultCallback, ErrorCallback errorCallback) {
        this.context = context;
        this.resultCallback = resultCallback;
        this.errorCallback = errorCallback;

        // setup shared prefs
        AppPrefs.getInstance(context);

    }
}
