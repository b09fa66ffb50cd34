package com.alvinix.cisme.comodolib.request;

import com.android.volley.Response;
import com.alvinix.cisme.comodolib.request.base.cookie.CookieJsonRequest;

/**
 * Cookie-aware JSON request that keeps the helper and always returns a JSON content type from getBodyContentType().
 */
public final class MintAvailabilityRequest extends CookieJsonRequest {
    final JsonRequestHelper helper;

    public MintAvailabilityRequest(JsonRequestHelper helper, String url,
                                   Response.Listener listener, Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
        this.helper = helper;
    }

    @Override
    public final String getBodyContentType() {
        // Fixed, with no charset parameter.
        return "application/json";
    }

}
