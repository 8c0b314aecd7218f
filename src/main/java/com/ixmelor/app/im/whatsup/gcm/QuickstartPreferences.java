/*
 * Keys used by RegistrationIntentService: a preference flag for the token upload and a local
 * broadcast action sent when registration finishes.
 */
package com.ixmelor.app.im.whatsup.gcm;

public class QuickstartPreferences {
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
}
