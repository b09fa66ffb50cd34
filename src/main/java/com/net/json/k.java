package com.net.json;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the one request queue of the process.
 */
public final class k {

    private static k instance;

    private final RequestQueue queue;

    private k(Context context) {
        queue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static synchronized k a(Context context) {
        if (instance == null) {
            instance = new k(context);
        }
        return instance;
    }

    public final <T> Request<T> a(Request<T> request) {
        return queue.add(request);
    }
}
