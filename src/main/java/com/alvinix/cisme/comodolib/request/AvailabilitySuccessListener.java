package com.alvinix.cisme.comodolib.request;

import com.a.a.p;

import org.json.JSONObject;

/**
 * Passes the response to the helper's result callback as JSON text.
 */
public final class AvailabilitySuccessListener implements p.b_2<JSONObject> {
    final JsonRequestHelper helper;


    public AvailabilitySuccessListener(JsonRequestHelper helper) {
        this.helper = helper;
    }

    @Override
    public final void a(JSONObject response) {
        // A null resultCallback on the helper throws here.
        helper.resultCallback.onResult(response.toString());
    }
}
