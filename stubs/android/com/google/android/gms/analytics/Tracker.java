/*
 * Stand-in for Google Analytics' Tracker (play-services-analytics), which no registry here serves.
 * There is no analytics service here: each hit is logged with android.util.Log under the tag
 * "Tracker", with the tracking id and the current screen name.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class Tracker {
    private final String trackingId;
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new TreeMap<>(params);
        hit.put("tid", trackingId);
        if (screenName != null) hit.put("screen", screenName);
        Log.i("Tracker", "hit " + hit);
    }
}
