/*
 * Helpers for failed Volley calls: the first turns an error's response body into a JSONObject, and
 * the second takes the server's "summary" text from that object, or a fallback text if there is
 * none.
 */
package com.ixmelor.app.im.whatsup.network;

import com.android.volley.VolleyError;
import com.ixmelor.app.im.whatsup.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class VolleyErrorHelper {

    /**
     * Returns as a JSONObject the network response when it is a failed response (error code)
     * with application payload data.
     * @param error Error object
     * @return JSONObject or null if the response is an failed response without application data
     */
    public static JSONObject getJsonResponse(VolleyError error) {
        if (error == null) {return null;}
        try {
            // The body bytes are decoded with the platform default charset. A missing
            // networkResponse or a body that is not JSON throws here, is caught and logged, and
            // gives null.
            return new JSONObject(new String(error.networkResponse.data));
        } catch (Exception e) {
            Log.e(e);
        }
        return null;
    }

    /**
     * Calculates error message from server error response JSONObject
     *
     * @param error Error JSONObject
     * @param defaultErrorMsg Default error message to fallback to if the error message from api
     *                        is missing
     * @return Error message
     */
    public static String getErrorMessage(JSONObject error, String defaultErrorMsg) {
        String errorMsg = defaultErrorMsg;
        if (error == null) {return errorMsg;}
        try {
            // For example, {"summary":"Bad token"} gives "Bad token", while {} throws
            // JSONException and leaves defaultErrorMsg.
            errorMsg = error.getString("summary");
        } catch (JSONException e) {
            Log.e(e);
        }
        return errorMsg;
    }
}
