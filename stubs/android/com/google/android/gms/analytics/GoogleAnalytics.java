/*
 * Stand-in for Google Analytics (play-services-analytics), which no registry here serves: it makes
 * the Tracker for a tracking id.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    public static GoogleAnalytics getInstance(Context context) {
        return new GoogleAnalytics();
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
