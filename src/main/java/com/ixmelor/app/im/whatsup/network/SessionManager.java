/*
 * Keeps one static map of HTTP headers that request code reads through getHeaders; init fills in
 * the User-Agent, so it must run before the first request or the map is still empty.
 */
package com.ixmelor.app.im.whatsup.network;

import android.app.Activity;

import com.ixmelor.app.im.whatsup.WhatsUp;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the HTTP headers that every request of the app sends.
 */
public class SessionManager {

    private static final Map<String, String> headers = new HashMap<>();

    /**
     * Should be called early in the application life cycle, e.g. the main activity's onCreate().
     *
     * @param activity Input activity
     */
    public static void init(Activity activity) {
        // A second init call replaces the User-Agent value rather than adding another, since a map
        // key holds one value.
        headers.put("User-Agent", WhatsUp.App.getUA(activity));
    }

    public static Map<String, String> getHeaders() {
        // Returns the live map itself, so a caller that changes it changes the headers of every
        // later request.
        return headers;
    }
}
