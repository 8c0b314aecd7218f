/*
 * Stand-in for Google Play Services' GcmPubSub (play-services-gcm), which no registry here serves.
 * No topic push is sent here, so a subscription is checked and logged.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.io.IOException;

public class GcmPubSub {

    public static GcmPubSub getInstance(Context context) {
        return new GcmPubSub();
    }

    public void subscribe(String registrationToken, String topic, Bundle extras) throws IOException {
        if (registrationToken == null || topic == null || !topic.matches("/topics/[a-zA-Z0-9_.~%-]+")) {
            throw new IllegalArgumentException("Invalid subscription: " + topic);
        }
        Log.i("GcmPubSub", "subscribed to " + topic);
    }
}
