/*
 * Writes a caught exception to the Android error log under one fixed tag, with its stack trace;
 * String.valueOf turns a null message into the text null.
 */
package com.ixmelor.app.im.whatsup;

/**
 * Logs the exceptions that the app catches and goes on from.
 */
public final class Log {
    private static final String TAG = "WhatsUp";

    public static void e(Exception e) {
        android.util.Log.e(TAG, String.valueOf(e.getMessage()), e);
    }
}
