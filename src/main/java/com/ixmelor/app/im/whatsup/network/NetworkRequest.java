/*
 * Static helpers that build JSON requests to the chat server's endpoints, attach form parameters
 * and put them on the shared Volley queue through RequestManager, so RequestManager.init must have
 * run first. Calls that act for a user send the JWT held by CurrentUser, either as the "token"
 * form field or in the URL query. registerGCM is the entry point that gets that JWT: it fetches a
 * GCM registration id on a background thread, then either updates the existing user or creates a
 * new one, and its listeners store the "jwt" the server returns. Replies arrive on the caller's
 * listeners, and null listeners mean the reply is dropped.
 */
package com.ixmelor.app.im.whatsup.network;

import android.content.Context;
import android.os.AsyncTask;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.ixmelor.app.im.whatsup.Log;
import com.ixmelor.app.im.whatsup.R;
import com.ixmelor.app.im.whatsup.network.api.API;
import com.ixmelor.app.im.whatsup.network.requests.JArrayRequest;
import com.ixmelor.app.im.whatsup.network.requests.JObjRequest;
import com.ixmelor.app.im.whatsup.user.CurrentUser;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods; the nested User and Chatroom classes group calls by server area, and
 * the top level holds the calls that need no login.
 */
public class NetworkRequest {

    /**
     * Sends a feedback for the user to the server
     *
     * @param name User full name
     * @param email User email
     * @param feedback User feedback for the app
     */
    public static void sendFeedback(String name, String email, String feedback) {
        // Null listeners make this fire-and-forget, because JObjRequest.deliverResponse skips a
        // null listener, so the caller never learns whether the feedback arrived.
        new JObjRequest(Request.Method.POST, API.FEEDBACK, null, null)
                .addParam("name", name)
                .addParam("email", email)
                .addParam("feedback", feedback)
                .add();
    }

    /**
     * Checks if an app update is available.
     * @param listener Response listener
     * @param errorListener Response error listener
     */
    public static void checkForUpdate(
            Response.Listener<JSONObject> listener,
            Response.ErrorListener errorListener) {
        // The literal 3 fills the %d of API.CHECK_UPDATE, giving a query of version=3; User.create
        // and User.update send the same 3 as app_version.
        new JObjRequest(Request.Method.GET,
                String.format(API.CHECK_UPDATE, 3),
                listener, errorListener).add();
    }

    /**
     * Registers the device at Google cloud messaging and then creates the user on the servers,
     * or updates the existing user when a token is already stored.
     *
     * @param context Application context
     */
    public static void registerGCM(final Context context) {
        // gcm.register makes a blocking network call, so the whole registration runs in
        // doInBackground instead of on the main thread; the server requests it queues are
        // asynchronous and answer later on their listeners.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                // Stays empty on success and is only set when register throws; it is the task's
                // result value.
                String msg = "";
                try {
                    GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
                    // The new registration id is stored on CurrentUser first, because both
                    // branches below read it back with getGcmRegId; if register throws
                    // IOException, none of the following steps run and nothing is sent to the
                    // server.
                    CurrentUser.get(context).setGcmRegId(
                            gcm.register(context.getResources().getString(R.string.gcm_defaultSenderId)));
                    // A stored JWT means the user already exists on the server, so only its
                    // registration id is updated; without one, a new user is created.
                    if (CurrentUser.get(context).getJwt() != null) {
                        User.update(context, CurrentUser.get(context).getGcmRegId(),
                                new Response.Listener<JSONObject>() {
                                    @Override
                                    public void onResponse(JSONObject response) {
                                        try {
                                            // The reply's jwt replaces the stored one; a reply
                                            // without a "jwt" key throws JSONException, which is
                                            // logged, and the old token stays.
                                            CurrentUser.get(context).setJwt(response.getString("jwt"));
                                            CurrentUser.get(context).save();
                                        } catch (JSONException e) {
                                            Log.e(e);
                                        }
                                    }
                                }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        Log.e(error);
                                    }
                                });
                        // save() is called right after queuing the update, so it runs with the new
                        // registration id before the server has answered; the success listener
                        // calls save() again once the refreshed jwt is set.
                        CurrentUser.get(context).save();
                    } else {
                        // In this branch save() is called only from the success listener, together
                        // with the first jwt, so a failed create leaves nothing saved by this
                        // method.
                        User.create(CurrentUser.get(context).getGcmRegId(),
                                new Response.Listener<JSONObject>() {
                                    @Override
                                    public void onResponse(JSONObject response) {
                                        try {
                                            CurrentUser.get(context).setJwt(response.getString("jwt"));
                                            CurrentUser.get(context).save();
                                        } catch (JSONException e) {
                                            Log.e(e);
                                        }
                                    }
                                }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        Log.e(error);
                                    }
                                });
                    }
                } catch (IOException e) {
                    // Only the IOException from register is caught here; failures of the server
                    // requests arrive later on their error listeners and are just logged.
                    msg = "Error :" + e.getMessage();
                    Log.e(e);
                }
                return msg;
            }
        }.execute(null, null, null);
    }

    /**
     * Calls that create or refresh the user record that issues the JWT.
     */
    public static class User {

        /**
         * Creates a new user on the servers.
         *
         * @param gcmRegId Google cloud messaging registration id
         * @param listener Response listener
         * @param errorListener Response error listener
         */
        public static void create(
                final String gcmRegId,
                Response.Listener<JSONObject> listener,
                Response.ErrorListener errorListener) {
            // Sends two POST form fields; addParam(String, int) turns the version 3 into the
            // string "3".
            new JObjRequest(Request.Method.POST, API.User.CREATE, listener, errorListener)
                    .addParam("gcm_reg_id", gcmRegId)
                    .addParam("app_version", 3)
                    .add();
        }

        /**
         * Updates GCM id for existing user on the servers.
         *
         * @param context Application context
         * @param gcmRegId Google cloud messaging registration id
         * @param listener Response listener
         * @param errorListener Response error listener
         */
        public static void update(Context context,
                                  final String gcmRegId,
                                  Response.Listener<JSONObject> listener,
                                  Response.ErrorListener errorListener) {
            // The token is read from CurrentUser when this request is built, so it is the JWT held
            // before the reply's new jwt is stored.
            new JObjRequest(Request.Method.POST, API.User.UPDATE, listener, errorListener)
                    .addParam("gcm_reg_id", gcmRegId)
                    .addParam("token", CurrentUser.get(context).getJwt())
                    .addParam("app_version", 3)
                    .add();
        }

    }

    /**
     * Chatroom calls, each identifying the user by the current JWT.
     */
    public static class Chatroom {

        /**
         * Joins a user to the chatroom
         *
         * @param context Application context
         * @param listener Response listener
         * @param errorListener Response error listener
         */
        public static void join(Context context, Response.Listener<JSONObject> listener,
                                                Response.ErrorListener errorListener) {
            // Sends the current JWT as the only POST form field.
            new JObjRequest(Request.Method.POST, API.Chatroom.JOIN, listener, errorListener)
                    .addParam("token", CurrentUser.get(context).getJwt())
                    .add();
        }

        /**
         * Joins a user to the chatroom
         * Relesant for ignoring response objects
         *
         * @param context Application context
         */
        public static void join(Context context) {
            // Passing null listeners means the reply is dropped; the same pattern is used by leave
            // and send below.
            join(context, null, null);
        }

        /**
         * Leaves a user from the chatroom
         *
         * @param context Application context
         * @param listener Response listener
         * @param errorListener Response error listener
         */
        public static void leave(Context context, Response.Listener<JSONObject> listener,
                                                  Response.ErrorListener errorListener) {
            new JObjRequest(Request.Method.POST, API.Chatroom.LEAVE, listener, errorListener)
                    .addParam("token", CurrentUser.get(context).getJwt())
                    .add();
        }

        /**
         * Leaves a user from the chatroom
         * Relesant for ignoring response objects
         *
         * @param context Application context
         */
        public static void leave(Context context) {
            leave(context, null, null);
        }

        /**
         * Send message into the chatroom
         *
         * @param context Application context
         * @param msg Text message to send
         * @param listener Response listener
         * @param errorListener Response error listener
         */
        public static void send(Context context, String msg,
                                Response.Listener<JSONObject> listener,
                                Response.ErrorListener errorListener) {
            // Sends the token and the message text as two POST form fields.
            new JObjRequest(Request.Method.POST, API.Chatroom.SEND, listener, errorListener)
                    .addParam("token", CurrentUser.get(context).getJwt())
                    .addParam("msg", msg).add();
        }

        /**
         * Send message into the chatroom
         * Relesant for ignoring response objects
         *
         * @param context Application context
         * @param msg Text message to send
         */
        public static void send(Context context, String msg) {
            send(context, msg, null, null);
        }

        /**
         * Gets the chatroom status
         *
         * @param context Application context
         * @param listener Response listener
         * @param errorListener Response error listener
         */
        public static void status(Context context,
                                  Response.Listener<JSONObject> listener,
                                  Response.ErrorListener errorListener) {
            // The JWT is put straight into the query through %s without URL-encoding; a null JWT
            // is formatted as the text "null".
            new JObjRequest(Request.Method.GET,
                    String.format(API.Chatroom.STATUS, CurrentUser.get(context).getJwt()),
                    listener, errorListener).add();
        }

        /**
         * Gets the chatroom messages
         *
         * @param context Application context
         * @param listener Response listener
         * @param errorListener Response error listener
         */
        public static void getMessages(Context context,
                                       Response.Listener<JSONArray> listener,
                                       Response.ErrorListener errorListener) {
            // Uses JArrayRequest because this endpoint's reply is parsed as a JSON array, not an
            // object; the token goes in the URL as in status.
            new JArrayRequest(Request.Method.GET,
                    String.format(API.Chatroom.GET_MESSAGES, CurrentUser.get(context).getJwt()),
                    listener, errorListener).add();
        }

    }

}
