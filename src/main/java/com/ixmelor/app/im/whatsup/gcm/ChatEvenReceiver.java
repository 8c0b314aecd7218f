/*
 * Turns chat push broadcasts into system notifications. It reads the integer "action" extra and
 * checks the current user's notification settings for that kind of event. It then posts a
 * notification whose tap and dismissal both broadcast to NotificationBroadcastReceiver with the
 * same action code.
 */
package com.ixmelor.app.im.whatsup.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.ixmelor.app.im.whatsup.R;
import com.ixmelor.app.im.whatsup.user.CurrentUser;

public class ChatEvenReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts without an action extra are ignored. A code outside the three known ones,
        // including the -1 default, matches no case and posts nothing.
        if (intent.hasExtra("action")) {
            int action = intent.getIntExtra("action", -1);
            CurrentUser.NotificationSettings settings = CurrentUser.get(context).getNotificationSettings();
            switch (action) {
                case Action.NEW_MATCH:
                    if (settings.showNewMatch())
                        sendNotification(context, action, "Found a new match", "Click to start chatting now!!");
                    break;
                case Action.MESSAGE:
                    if (settings.showNewMessage())
                        sendNotification(context, action, "Your match says", intent.getStringExtra("msg"));
                    break;
                case Action.LEFT:
                    if (settings.showChateeLeft())
                        sendNotification(context, action, "Your match just left", "Click to start a new chat now!!");
                    break;
            }
        }
    }

    private void sendNotification(Context context, int action, String title, String content) {
        // Both intents target the same receiver. They are told apart by the action strings "click"
        // and "delete", which NotificationBroadcastReceiver reads.
        Intent clickIntent = new Intent(context, NotificationBroadcastReceiver.class);
        Intent deleteIntent = new Intent(context, NotificationBroadcastReceiver.class);

        clickIntent.setAction("click");
        deleteIntent.setAction("delete");
        clickIntent.putExtra("action", action);
        deleteIntent.putExtra("action", action);

        // FLAG_ONE_SHOT lets each PendingIntent fire only once. FLAG_UPDATE_CURRENT gives a
        // PendingIntent that is still pending this event's "action" extra.
        PendingIntent clickPendingIntent = PendingIntent.getBroadcast(context, 0, clickIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        // Both PendingIntents use request code 0, but their different intent actions keep them
        // distinct instead of one overwriting the other.
        PendingIntent deletePendingIntent = PendingIntent.getBroadcast(context, 0, deleteIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.mipmap.noti_icon_small)
                .setContentTitle(title)
                .setContentText(content)
                .setAutoCancel(true)
                .setSound(soundUri)
                .setOnlyAlertOnce(true) //make sure only the first sound will be alerted and vibrated
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.large_icon))
                .setTicker(title + "\n" + content)
                .setContentIntent(clickPendingIntent)
                .setDeleteIntent(deletePendingIntent);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Every event uses notification id 0, so each new notification replaces the one currently
        // shown rather than stacking.
        notificationManager.notify(0, notificationBuilder.build());
    }
}
