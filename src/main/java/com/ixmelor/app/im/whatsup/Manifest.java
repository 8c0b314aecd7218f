/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package com.ixmelor.app.im.whatsup;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.ixmelor.app.im.whatsup.permission.C2D_MESSAGE";
    }
}
