/*
 * Volley string request that hands back the raw reply text with no parsing. Like the JSON request
 * classes, it sends the SessionManager headers, makes one 60 second attempt with no retries, and
 * is queued through RequestManager.
 */
package com.ixmelor.app.im.whatsup.network.requests;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.ixmelor.app.im.whatsup.network.SessionManager;

import java.util.Map;

/**
 * Raw string request
 */
public class StringRequest extends com.android.volley.toolbox.StringRequest {

    /**
     * 60 * 1000 milliseconds, one minute.
     */
    private static final int DEFAULT_TIMEOUT = 60 * 1000;

    public StringRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        // 0 retries, so the request fails after a single timed-out attempt.
        setRetryPolicy(new DefaultRetryPolicy(
                DEFAULT_TIMEOUT,
                0,
                1.0f
        ));
    }

    public StringRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
        setRetryPolicy(new DefaultRetryPolicy(
                DEFAULT_TIMEOUT,
                0,
                1.0f
        ));
    }

    public StringRequest(int method, String url) {
        // Passes null listeners, so the reply and any error go nowhere.
        this(method, url, null, null);
    }

    public StringRequest(String url) {
        // Defaults to GET.
        this(Method.GET, url);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return SessionManager.getHeaders();
    }

    /**
     * Add the request to the request main queue.
     */
    public void add() {
        RequestManager.add(this);
    }

}
