/*
 * Holds the one Volley RequestQueue that every request class in this package queues into. The
 * queue is created by init, so init must run before any request's add(), or add throws.
 */
package com.ixmelor.app.im.whatsup.network.requests;

import android.app.Activity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Singleton for Volley requests
 */
public class RequestManager {

    /* static members */
    private static RequestQueue queue;

    /**
     * Should initiated early in application life cycle e.g main activity onCreate() method.
     *
     * @param activity Input activity
     */
    public static void init(Activity activity) {
        // Uses the application context so the queue does not keep the activity alive; calling init
        // again replaces the stored queue.
        queue = Volley.newRequestQueue(activity.getApplicationContext());
    }

    /**
     * Adds a request to the request main queue.
     * init() must have been called before.
     * @param request Request to add
     */
    static void add(Request<?> request) {
        // Package-private, so only the request classes in this package reach the queue, each
        // through its own add().
        queue.add(request);
    }

    /**
     * Checks if queue is null(not initiated)
     * @return True if queue is null, otherwise false
     */
    public static boolean isQueueNull()
    {
        // Lets callers check this before queuing, so that init can be called first when the queue
        // does not exist yet.
        return (queue == null);
    }

}
