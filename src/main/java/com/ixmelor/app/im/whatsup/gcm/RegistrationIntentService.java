package com.ixmelor.app.im.whatsup.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.ixmelor.app.im.whatsup.R;

import java.io.IOException;

public class RegistrationIntentService extends IntentService {
    private static final String TAG = "RegIntentService";
    /**
     * Each name is subscribed as "/topics/<name>", e.g. "/topics/global".
     */
    private static final String[] TOPICS = {"global"};

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        boolean tokenSent = false;
        try {
            InstanceID instanceID = InstanceID.getInstance(this);
            // Blocking network call. IntentService runs it on a worker thread.
            String token = instanceID.getToken(getString(R.string.gcm_defaultSenderId),
                    GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
            Log.i(TAG, "GCM Registration Token received");

            sendRegistrationToServer(token);
            subscribeTopics(token);
            // The flag becomes true only after both the send and the topic subscription succeed.
            // Any exception leaves it false.
            tokenSent = true;
            sharedPref.edit().putBoolean(QuickstartPreferences.SENT_TOKEN_TO_SERVER, tokenSent).apply();
        } catch (Exception e) {
            Log.d(TAG, "Failed chatee complete token refresh", e);
            // Record that the token has not been sent.
            sharedPref.edit().putBoolean(QuickstartPreferences.SENT_TOKEN_TO_SERVER, tokenSent).apply();
        }
        // Notify UI that registration is complete.
        Intent registrationComplete = new Intent(QuickstartPreferences.REGISTRATION_COMPLETE);
        // The completion broadcast goes out whether or not registration succeeded. Listeners must
        // read the saved flag to learn the outcome.
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }

    /**
     * Hook for sending the token to the app server; currently does nothing.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {
    }

    /**
     * Subscribe to any GCM topics of interest, as defined by the TOPICS constant.
     *
     * @param token GCM token
     * @throws IOException if unable to reach the GCM PubSub service
     */
    private void subscribeTopics(String token) throws IOException {
        GcmPubSub pubSub = GcmPubSub.getInstance(this);
        for (String topic : TOPICS) {
            pubSub.subscribe(token, "/topics/" + topic, null);
        }
    }
}
