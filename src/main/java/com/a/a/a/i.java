package com.a.a.a;

import com.a.a.n;
import com.a.a.p;
import com.a.a.v;

import java.io.UnsupportedEncodingException;

/**
 * Query the API by JSON for a JSON response.
 */
public abstract class i<T> extends n<T> {

    /** Default content type for request. */
    private static final String m = String.format("application/json; charset=%s",
            "utf-8");

    /** Listener for response callbacks. */
    private final p.b_2<T> n;

    /** Content to be passed when making a request; always null here. */
    private final String o;

    /**
     * Creates a new request. The method and request body arguments are not used:
     * method 0 is always passed on and the body stays null.
     */
    public i(int method, String url, String requestBody,
             p.b_2<T> listener,
             p.a_2 errorListener) {
        // The method argument is dropped and 0 is always sent; requestBody is never stored.
        super(0, url, errorListener);
        this.n = listener;
        this.o = null;
    }

    @Override
    public abstract p<T> a(com.a.a.j response);

    @Override
    protected final void a(T response) {
        n.a(response);
    }

    @Override
    public final String d() {
        return f();
    }

    @Override
    public final byte[] e() {
        return g();
    }

    @Override
    public String f() {
        // Subclasses may override the content type; d() always reports whatever this returns.
        return m;
    }

    @Override
    public final byte[] g() {
        try {
            // Because o is always null, this always returns null and the request carries no body.
            return o == null ? null : o.getBytes("utf-8");
        } catch (UnsupportedEncodingException uee) {
            // The message names the string and charset that failed; the caller then gets null as
            // if there were no body.
            v.d(
                    "Unsupported Encoding while trying to get the bytes of %s using %s",
                    o,
                    "utf-8");
            return null;
        }
    }
}
