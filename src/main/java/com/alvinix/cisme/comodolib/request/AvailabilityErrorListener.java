/*
 * Volley error listener that reports any failed request to the helper's error callback, passing no
 * details of the error on.
 */
package com.alvinix.cisme.comodolib.request;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public final class AvailabilityErrorListener implements Response.ErrorListener {
    final JsonRequestHelper helper;


    public AvailabilityErrorListener(JsonRequestHelper helper) {
        this.helper = helper;
    }

    @Override
    public final void onErrorResponse(VolleyError e) {
        e.getMessage();
        helper.errorCallback.onError();

    }
}
