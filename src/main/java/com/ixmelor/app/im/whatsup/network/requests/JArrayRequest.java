/*
 * Volley JSON array request whose constructors all pass their arguments straight to
 * JsonArrayRequest. Every instance then gets the same retry policy, a 60 second timeout and no
 * retries, and the shared SessionManager headers. add puts the request on the queue held by
 * RequestManager. NetworkRequest uses it for endpoints whose reply is a top-level JSON array.
 */
package com.ixmelor.app.im.whatsup.network.requests;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonArrayRequest;
import com.ixmelor.app.im.whatsup.network.SessionManager;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Generic class for JSONArray requests
 */
public class JArrayRequest extends JsonArrayRequest {

    /**
     * In milliseconds: 60 * 1000 is 60 000, one minute per attempt.
     */
    private static final int DEFAULT_TIMEOUT = 60 * 1000;

    public JArrayRequest(int method, String url, String requestBody,
                         Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        super(method, url, requestBody, listener, errorListener);
        // The 0 retries make this the only attempt, so a slow server fails after one minute; the
        // backoff of 1.0 then has no effect. Each constructor below repeats the same policy, so a
        // change has to be made in all of them.
        setRetryPolicy(new DefaultRetryPolicy(
                DEFAULT_TIMEOUT,
                0,
                1.0f
        ));
    }

    public JArrayRequest(String url, Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
        setRetryPolicy(new DefaultRetryPolicy(
                DEFAULT_TIMEOUT,
                0,
                1.0f
        ));
    }

    public JArrayRequest(int method, String url, Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        setRetryPolicy(new DefaultRetryPolicy(
                DEFAULT_TIMEOUT,
                0,
                1.0f
        ));
    }

    public JArrayRequest(int method, String url, JSONArray jsonRequest,	Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
        setRetryPolicy(new DefaultRetryPolicy(
                DEFAULT_TIMEOUT,
                0,
                1.0f
        ));
    }

    public JArrayRequest(int method, String url, JSONObject jsonRequest, Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
        setRetryPolicy(new DefaultRetryPolicy(
                DEFAULT_TIMEOUT,
                0,
                1.0f
        ));
    }


    public JArrayRequest(String url, JSONArray jsonRequest,	Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        super(url, jsonRequest, listener, errorListener);
        setRetryPolicy(new DefaultRetryPolicy(
                DEFAULT_TIMEOUT,
                0,
                1.0f
        ));
    }

    public JArrayRequest(String url, JSONObject jsonRequest, Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        super(url, jsonRequest, listener, errorListener);
        setRetryPolicy(new DefaultRetryPolicy(
                DEFAULT_TIMEOUT,
                0,
                1.0f
        ));
    }


    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Every request sends the same headers from SessionManager, read at the time Volley sends
        // the request.
        return SessionManager.getHeaders();
    }



    /**
     * Add the request to the request main queue.
     */
    public void add() {
        // Fails with a NullPointerException if RequestManager.init has not yet created the queue.
        RequestManager.add(this);
    }
}
