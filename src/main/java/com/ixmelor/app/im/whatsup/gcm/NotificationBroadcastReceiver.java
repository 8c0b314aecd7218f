/*
 * Handles taps and dismissals of chat notifications. Each broadcast with an action string sends
 * one analytics event in the "notification" category, labelled by push action and marked clicked
 * or deleted, and a tap also opens ChatScene.
 */
package com.ixmelor.app.im.whatsup.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ixmelor.app.im.whatsup.analytics.ga.AnalyticsApplication;
import com.ixmelor.app.im.whatsup.page.chat.ChatScene;

public class NotificationBroadcastReceiver extends BroadcastReceiver{
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        int gcmAction = intent.getIntExtra("action", -1);
        if (action != null) {

            // The cast requires the application object to be an AnalyticsApplication, otherwise it
            // throws ClassCastException.
            Tracker tracker = ((AnalyticsApplication)context.getApplicationContext()).getDefaultTracker();
            // Create a GA event builder.
            HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder()
                    .setValue(1)
                    .setCategory("notification");

            // A missing or unknown code, such as the -1 default, leaves the event without a label.
            switch(gcmAction) {
                case Action.NEW_MATCH:
                    eventBuilder.setLabel("new_match");
                    break;
                case Action.LEFT:
                    eventBuilder.setLabel("chatroom_closed");
                    break;
                case Action.MESSAGE:
                    eventBuilder.setLabel("new_message");
                    break;
            }

            // Any other action string still sends an event, but without an event action.
            if (action.equals("click")) {
                eventBuilder.setAction("clicked");
                // The received intent is retargeted to ChatScene so its "action" extra reaches the
                // activity. NEW_TASK is required when starting an activity from a receiver's
                // context, and SINGLE_TOP reuses ChatScene if it is already on top.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent.setClass(context, ChatScene.class));
            } else if (action.equals("delete")) {
                eventBuilder.setAction("deleted");
            }

            // Send a GA event
            tracker.send(eventBuilder.build());
        }
    }
}
