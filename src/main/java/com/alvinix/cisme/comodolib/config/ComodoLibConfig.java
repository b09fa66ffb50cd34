package com.alvinix.cisme.comodolib.config;

import android.content.Context;

import com.alvinix.cisme.comodolib.request.ErrorCallback;
import com.alvinix.cisme.comodolib.request.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The library's settings: the app's callbacks and context. Receives the crash-report availability
 * answer and passes it on to the app.
 */
public final class ComodoLibConfig implements ResultCallback, ErrorCallback {

    private static final ComodoLibConfig instance = new ComodoLibConfig();

    public ComodoLibCallbacks callbacks;
    public Context context;

    private ComodoLibConfig() {
    }

    public static ComodoLibConfig getInstance() {
        return instance;
    }

    /**
     * The availability answer is {"status":true} when crash reporting is on for the project.
     */
    @Override
    public void onResult(String result) {
        boolean available;
        try {
            available = new JSONObject(result).optBoolean("status", false);
        } catch (JSONException e) {
            available = false;
        }
        callbacks.enableCrashReporting(available);
    }

    @Override
    public void onError() {
        callbacks.enableCrashReporting(false);
    }

    public interface ComodoLibCallbacks {
        void enableCrashReporting(boolean enable);
    }
}
