/*
 * Makes the app's one analytics tracker the first time it is asked for, from a tracking id in the
 * string resources, and then hands the same instance to every caller for the life of the process.
 */
package com.ixmelor.app.im.whatsup.analytics.ga;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.ixmelor.app.im.whatsup.R;

/**
 * The app's Application: it holds the one analytics Tracker that the screens and receivers use.
 */
public class AnalyticsApplication extends Application {
    /**
     * Null until the first getDefaultTracker call; reads and writes happen only inside that
     * synchronized method, under the lock on this Application.
     */
    private Tracker mTracker;

    /**
     * The tracker is made on first use and then reused for the life of the process.
     */
    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ga_trackingId));
        }
        return mTracker;
    }
}
