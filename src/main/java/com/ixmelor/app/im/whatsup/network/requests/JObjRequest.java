/*
 * Volley request that sends form parameters gathered with chained addParam calls and parses the
 * reply body as a JSONObject. The charset is taken from the Content-Type header, with UTF-8 as the
 * default. Headers come from SessionManager, and the retry policy gives one 60 second attempt. A
 * null listener is allowed, and then the parsed reply is dropped, which NetworkRequest uses for
 * fire-and-forget calls.
 */
package com.ixmelor.app.im.whatsup.network.requests;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.ixmelor.app.im.whatsup.network.SessionManager;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Generic class for JSONObject requests
 */
public class JObjRequest extends Request<JSONObject> {

    private static final int DEFAULT_TIMEOUT = 60 * 1000;
    protected static final String PROTOCOL_CHARSET = "utf-8";

    /**
     * May be null; deliverResponse checks for that before calling it.
     */
    private Response.Listener<JSONObject> listener;
    /**
     * Params to send with the request
     * Every key from this map will be added as the actual name of the param
     * and every value as the value of the param.
     * @see #addParam(String, String)
     * @see #getParams()
     */
    private Map<String, String> params = new HashMap<>();

    public JObjRequest(int method, String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        // The same retry policy as the other request classes: a 60 000 ms timeout, 0 retries, so
        // one attempt.
        this.listener = listener;
        setRetryPolicy(new DefaultRetryPolicy(
                DEFAULT_TIMEOUT,
                0,
                1.0f
        ));
    }

    public JObjRequest(int method, String url) {
        // Without listeners, neither the result nor the error reaches any caller.
        this(method, url, null, null);
    }

    public JObjRequest(String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // GET is the default method; Volley sends getParams as a form body only for methods that
        // carry a body, such as POST, so parameters added to a GET are not sent.
        this(Method.GET, url, listener, errorListener);
    }


    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return SessionManager.getHeaders();
    }

    /**
     * Params that will be sent with the request
     * @return map of param names to values
     * @throws AuthFailureError
     */
    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // Returns the live map, so parameters added after queuing can still be read when Volley
        // builds the body.
        return params;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // Decodes with the charset named in the response headers, or utf-8 when there is none.
            String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
            return Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }
    }

    @Override
    protected void deliverResponse(JSONObject jsonObject) {
        // Skipping a null listener is what lets the fire-and-forget calls in NetworkRequest pass
        // null.
        if (listener != null) {
            listener.onResponse(jsonObject);
        }
    }

    /**
     * Adds param to send with the request
     * @param key   Param key
     * @param value Param value
     * @return this request
     */
    public JObjRequest addParam(String key, String value) {
        // A repeated key replaces the earlier value, since params is a HashMap; the returned this
        // lets calls be chained before add().
        params.put(key, value);
        return this;
    }

    /**
     * Adds param to send with the request
     * @param key   Param key
     * @param value Param value
     * @return this request
     */
    public JObjRequest addParam(String key, int value) {
        // The int is stored as its decimal text, for example 3 becomes "3".
        params.put(key, String.valueOf(value));
        return this;
    }

    /**
     * Add the request to the request main queue.
     */
    public void add() {
        RequestManager.add(this);
    }
}
