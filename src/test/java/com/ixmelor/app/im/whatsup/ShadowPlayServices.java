/*
 * Replaces GoogleApiAvailability's availability check in Robolectric with the value of a static
 * field, so a test can set SERVICE_MISSING before the app asks; AppHost.start puts it back to
 * SUCCESS for each test.
 */
package com.ixmelor.app.im.whatsup;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's part: a phone with Play Services answers SUCCESS; a test may take it away.
 */
@Implements(GoogleApiAvailability.class)
public class ShadowPlayServices {
    /**
     * Static and shared by every instance; it stays as a test set it until the next AppHost.start.
     */
    public static int result = ConnectionResult.SUCCESS;

    @Implementation
    public int isGooglePlayServicesAvailable(Context context) {
        return result;
    }
}
