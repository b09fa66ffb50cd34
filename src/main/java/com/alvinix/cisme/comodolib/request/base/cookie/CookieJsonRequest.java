package com.alvinix.cisme.comodolib.request.base.cookie;

import com.net.json.h;
import com.a.a.a_2;
import com.a.a.j;
import com.a.a.p;
import com.alvinix.cisme.comodolib.AppPrefs;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Stores the server's Set-Cookie header in shared preferences and sends it back on later requests.
 */
public class CookieJsonRequest extends h {

    AppPrefs prefs;

    public CookieJsonRequest(String url, p.b_2<JSONObject> listener, p.a_2 errorListener) {
        super(url, listener, errorListener);
        prefs = AppPrefs.getInstance(null);
    }

    private String getCookie() {
        // An empty string means no cookie has been stored.
        String cookie = prefs.preferences.getString("cookie", "");
        cookie.contains("expires");
        return cookie;
    }

    @Override
    protected final p<JSONObject> a(j response) {
        // Only a header with this exact key is stored, and each one replaces the previous cookie.
        String cookie = response.c.get("Set-Cookie");

        if (cookie != null) {
            prefs.editor.putString("cookie", cookie).commit();
        }

        // The parent parses the body after the cookie has been saved.
        return super.a(response);
    }

    @Override
    public final Map<String, String> c() throws a_2 {
        HashMap<String, String> params = new HashMap<String, String>();
        // With no stored cookie, no cookie headers are sent at all.
        if (!getCookie().equals("")) {
            params.put("Cookie", getCookie());
            // The same stored value goes under both header names.
            params.put("Set-Cookie", getCookie());
        }

        return params;
    }

}
