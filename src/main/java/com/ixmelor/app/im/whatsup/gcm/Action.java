/*
 * Integer codes for the push event kinds: new match, message, and match left.
 */
package com.ixmelor.app.im.whatsup.gcm;

public class Action {
    public static final int NEW_MATCH = 0;
    public static final int MESSAGE = 1;
    public static final int LEFT = 2;
}
