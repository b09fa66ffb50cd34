/*
 * Lazily creates one Volley request queue per process. Callers reach the shared holder through
 * getInstance and then hand requests to its queue.
 */
package com.net.json;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the one request queue of the process.
 */
public final class RequestQueueHolder {

    private static RequestQueueHolder instance;

    private final RequestQueue queue;

    private RequestQueueHolder(Context context) {
        // Only the application context is given to Volley, so the queue does not keep an activity
        // that passed itself in.
        queue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static synchronized RequestQueueHolder getInstance(Context context) {
        if (instance == null) {
            instance = new RequestQueueHolder(context);
        }
        return instance;
    }

    public final <T> Request<T> addToRequestQueue(Request<T> request) {
        return queue.add(request);
    }
}
