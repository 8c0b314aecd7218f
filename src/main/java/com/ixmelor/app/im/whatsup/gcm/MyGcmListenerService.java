/*
 * Receives GCM push messages and passes on only those with an "action" key. Each one is re-sent as
 * an ordered broadcast limited to this app's package, with the action parsed to an int and, for
 * MESSAGE, the message text attached.
 */
package com.ixmelor.app.im.whatsup.gcm;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;

public class MyGcmListenerService extends GcmListenerService {
    @Override
    public void onMessageReceived(String from, Bundle data) {
        //ordered receiver are in turns receiving the data bundle
        if (data.containsKey("action")) {
            Intent intent = new Intent("com.ixmelor.app.im.whatsup.ChatEvent");
            intent.setPackage(getPackageName());
            // The action arrives as a string, and a non-numeric value makes parseInt throw
            // NumberFormatException.
            int action = Integer.parseInt(data.getString("action"));
            intent.putExtra("action", action);
            switch(action) {
                case Action.MESSAGE:
                    intent.putExtra("msg", data.getString("msg"));
                    break;
            }
            this.sendOrderedBroadcast(intent, null);
        }
    }
}
