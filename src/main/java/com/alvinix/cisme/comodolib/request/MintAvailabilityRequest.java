package com.alvinix.cisme.comodolib.request;

import com.a.a.p;
import com.alvinix.cisme.comodolib.request.base.cookie.CookieJsonRequest;

/**
 * Cookie-aware JSON request that keeps the helper and always returns a JSON content type from f().
 */
public final class MintAvailabilityRequest extends CookieJsonRequest {
    final JsonRequestHelper helper;

    public MintAvailabilityRequest(JsonRequestHelper helper, String url,
                                   p.b_2 listener, p.a_2 errorListener) {
        super(url, listener, errorListener);
        this.helper = helper;
    }

    @Override
    public final String f() {
        // Fixed, with no charset parameter.
        return "application/json";
    }

}
