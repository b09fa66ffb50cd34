/*
 * JSON request that carries a session cookie. The Set-Cookie header of each response is saved
 * under the "cookie" key in AppPrefs, and each later request sends the saved value back. Every
 * request reads and writes that one shared preference, so a cookie saved by one request reaches
 * every request built after it.
 */
package com.alvinix.cisme.comodolib.request.base.cookie;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.alvinix.cisme.comodolib.AppPrefs;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CookieJsonRequest extends JsonObjectRequest {

    AppPrefs prefs;

    public CookieJsonRequest(String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
        prefs = AppPrefs.getInstance(null);
    }

    private String getCookie() {
        String cookie = prefs.preferences.getString("cookie", "");
        cookie.contains("expires");
        return cookie;
    }

    @Override
    protected final Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        String cookie = response.headers.get("Set-Cookie");

        if (cookie != null) {
            // commit() writes before parsing continues; a response without Set-Cookie leaves the
            // earlier value in place.
            prefs.editor.putString("cookie", cookie).commit();
        }

        return super.parseNetworkResponse(response);
    }

    @Override
    public final Map<String, String> getHeaders() throws AuthFailureError {
        HashMap<String, String> params = new HashMap<String, String>();
        // With no saved cookie the map is empty; a saved "a=b" goes out as both Cookie and
        // Set-Cookie.
        if (!getCookie().equals("")) {
            params.put("Cookie", getCookie());
            params.put("Set-Cookie", getCookie());
        }

        return params;
    }

}
