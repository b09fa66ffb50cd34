package com.alvinix.cisme.comodolib.request;

import com.a.a.p;
import com.a.a.u;

/**
 * Reports any failure through the helper's error callback with no details.
 */
public final class AvailabilityErrorListener implements p.a_2 {
    final JsonRequestHelper helper;


    public AvailabilityErrorListener(JsonRequestHelper helper) {
        this.helper = helper;
    }

    @Override
    public final void a(u e) {
        e.getMessage();
        // The error's message is not passed on; the callback gets no arguments.
        helper.errorCallback.onError();

    }
}
