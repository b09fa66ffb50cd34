package com.a.a.a;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;

import java.io.UnsupportedEncodingException;

/**
 * Query the API by JSON for a JSON response.
 */
public abstract class i<T> extends Request<T> {

    /** Default content type for request. */
    private static final String m = String.format("application/json; charset=%s",
            "utf-8");

    /** Listener for response callbacks. */
    private final Response.Listener<T> n;

    /** Content to be passed when making a request; null for none. */
    private final String o;

    /**
     * Creates a new request with the given method and request body (null for none).
     */
    public i(int method, String url, String requestBody,
             Response.Listener<T> listener,
             Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.n = listener;
        this.o = requestBody;
    }

    @Override
    protected abstract Response<T> parseNetworkResponse(NetworkResponse response);

    @Override
    protected final void deliverResponse(T response) {
        n.onResponse(response);
    }

    @Override
    public final String getPostBodyContentType() {
        return getBodyContentType();
    }

    @Override
    public final byte[] getPostBody() {
        return getBody();
    }

    @Override
    public String getBodyContentType() {
        // Subclasses may override the content type; getPostBodyContentType() always reports whatever this returns.
        return m;
    }

    @Override
    public final byte[] getBody() {
        try {
            // Without a request body the request carries none.
            return o == null ? null : o.getBytes("utf-8");
        } catch (UnsupportedEncodingException uee) {
            // The message names the string and charset that failed; the caller then gets null as
            // if there were no body.
            VolleyLog.d(
                    "Unsupported Encoding while trying to get the bytes of %s using %s",
                    o,
                    "utf-8");
            return null;
        }
    }
}
