/*
 * Volley listener that turns a successful JSON response back into its string form and hands it to
 * the helper's result callback.
 */
package com.alvinix.cisme.comodolib.request;

import com.android.volley.Response;

import org.json.JSONObject;

public final class AvailabilitySuccessListener implements Response.Listener<JSONObject> {
    final JsonRequestHelper helper;


    public AvailabilitySuccessListener(JsonRequestHelper helper) {
        this.helper = helper;
    }

    @Override
    public final void onResponse(JSONObject response) {
        helper.resultCallback.onResult(response.toString());
    }
}
