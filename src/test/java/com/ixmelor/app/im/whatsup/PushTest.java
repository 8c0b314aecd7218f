/*
 * Tests the push side of the app under Robolectric with the local ChatServer: registration through
 * RegistrationIntentService, a token refresh, creating and later updating the user on the server,
 * and how MyGcmListenerService turns each push action into a notification the user's switches can
 * turn off. Services are started by hand as Android starts them, with register and push wrapping
 * the start and the waiting. Notifications are read from the shadow NotificationManager and
 * analytics hits from the Tracker log tag.
 */
package com.ixmelor.app.im.whatsup;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.common.ConnectionResult;
import com.ixmelor.app.im.whatsup.gcm.MyGcmListenerService;
import com.ixmelor.app.im.whatsup.gcm.MyInstanceIDListenerService;
import com.ixmelor.app.im.whatsup.gcm.RegistrationIntentService;
import com.ixmelor.app.im.whatsup.page.chat.ChatScene;
import com.ixmelor.app.im.whatsup.user.CurrentUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.atomic.AtomicBoolean;

import chatserver.ChatServer;

import static com.ixmelor.app.im.whatsup.AppHost.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private ChatServer server;
    /**
     * The Robolectric application, through which the services, preferences and CurrentUser are
     * reached.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = AppHost.start(3);
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Runs RegistrationIntentService as Android does and gives whether it told of completion. */
    private boolean register() throws Exception {
        AtomicBoolean completed = new AtomicBoolean();
        // The receiver is registered before the service runs, so its completion broadcast cannot
        // be missed.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                completed.set(true);
            }
        }, new IntentFilter("registrationComplete"));
        Robolectric.buildService(RegistrationIntentService.class, new Intent()).create().startCommand(0, 1);
        // Waits for the completion broadcast, which comes whether registration worked or not.
        idleUntil(completed::get);
        // The stored flag, false when missing, tells whether the token reached the server.
        return PreferenceManager.getDefaultSharedPreferences(app).getBoolean("sentTokenToServer", false);
    }

    @Test
    public void registrationSubscribesAndTellsTheScreen() throws Exception {
        assertTrue(register());
        // The first GcmPubSub log line shows the subscription to the global topic.
        assertEquals("subscribed to /topics/global", ShadowLog.getLogsForTag("GcmPubSub").get(0).msg);
    }

    @Test
    public void registrationWithoutPlayServicesFailsButStillTells() throws Exception {
        ShadowPlayServices.result = ConnectionResult.SERVICE_MISSING;
        // Without Play Services completion is still broadcast and the flag is stored, but as
        // false.
        assertFalse(register());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).contains("sentTokenToServer"));
    }

    @Test
    public void tokenRefreshRegistersAgain() {
        // A token refresh only starts RegistrationIntentService again.
        Robolectric.buildService(MyInstanceIDListenerService.class, new Intent()).create().startCommand(0, 1);
        assertEquals(RegistrationIntentService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void firstRunCreatesTheUserAndLaterRunsUpdateIt() throws Exception {
        Robolectric.buildActivity(ChatScene.class).setup();
        idleUntil(() -> CurrentUser.get(app).getJwt() != null);
        String jwt = CurrentUser.get(app).getJwt();
        String regId = CurrentUser.get(app).getGcmRegId();
        // The first run creates a user on the server, which records the device's registration id
        // under the new jwt.
        assertEquals(regId, server.getRegIds().get(jwt));

        String token = AppHost.stranger("old-id");
        // A second user made over HTTP is written in as the stored jwt, as if saved by an earlier
        // run, before the process is restarted.
        app.getSharedPreferences("IXMELOR_WHATSUP_USER", Context.MODE_PRIVATE).edit().putString("jwt", token).commit();
        AppHost.newProcess();
        Robolectric.buildActivity(ChatScene.class).setup();
        // The next launch updates that stored user with the current registration id instead of
        // creating a new user, so the server still holds two.
        idleUntil(() -> regId.equals(server.getRegIds().get(token)));
        assertEquals(2, server.getRegIds().size());
        // The registration id is also written back to the user preferences, which is waited for on
        // its own.
        idleUntil(() -> app.getSharedPreferences("IXMELOR_WHATSUP_USER", Context.MODE_PRIVATE).getString("regId", "").equals(regId));
        assertEquals(token, CurrentUser.get(app).getJwt());
    }

    /** Starts MyGcmListenerService with a push's data, as Play Services does. */
    private Notification push(String action, String msg) {
        // action and msg go in as the strings a push carries.
        Intent data = new Intent().putExtra("from", "100000000001").putExtra("action", action).putExtra("msg", msg);
        Robolectric.buildService(MyGcmListenerService.class, data).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Only id 0 is read, so every event is checked under that id; it is null when nothing was
        // posted, and cancelAll clears it so the next push starts from none.
        Notification n = shadowOf(nm).getNotification(0);
        nm.cancelAll();
        return n;
    }

    @Test
    public void eventsInTheBackgroundPostNotifications() {
        // Action 0 is a new match, 1 a message with its text, and 2 the match leaving.
        assertEquals("Found a new match", push("0", null).extras.getString(Notification.EXTRA_TITLE));
        Notification message = push("1", "hi there");
        assertEquals("Your match says", message.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("hi there", message.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Your match just left", push("2", null).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void eachSwitchTurnsItsNotificationOff() {
        CurrentUser.NotificationSettings settings = CurrentUser.get(app).getNotificationSettings();
        // Each switch turns off only its own event: with new-match off, messages still notify, and
        // so on down the list.
        settings.setNewMatchToggle(false);
        assertNull(push("0", null));
        assertNotEquals(null, push("1", "hi"));
        settings.setNewMessageToggle(false);
        assertNull(push("1", "hi"));
        assertNotEquals(null, push("2", null));
        settings.setChateeLeftToggle(false);
        assertNull(push("2", null));
    }

    private String lastHit() {
        java.util.List<ShadowLog.LogItem> hits = ShadowLog.getLogsForTag("Tracker");
        return hits.get(hits.size() - 1).msg;
    }

    @Test
    public void notificationTapsAreTrackedAndAClickOpensTheChat() throws Exception {
        // Firing the content intent, as a tap does, logs a clicked hit and opens ChatScene in a
        // new task, which starting an activity from outside one requires.
        push("1", "hi").contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(lastHit().contains("action=clicked, category=notification, label=new_message"));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(ChatScene.class.getName(), opened.getComponent().getClassName());
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // Firing the delete intent, as a swipe away does, only logs a deleted hit and opens
        // nothing.
        push("2", null).deleteIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(lastHit().contains("action=deleted, category=notification, label=chatroom_closed"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
