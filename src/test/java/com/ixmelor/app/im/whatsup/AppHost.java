/*
 * Stands in for the phone's surroundings in Robolectric tests: start runs a local ChatServer,
 * points the HTTP proxy port at it and resets the app's in-memory state, the Play Services answer
 * and the captured log. idleUntil and settle run the main looper so answers to the app's requests
 * get handled. http and stranger play a second phone on the same server, and deliverPushes pulls
 * the pushes queued for a registration id and feeds each to MyGcmListenerService. start must come
 * first, as the other helpers read server.
 */
package com.ixmelor.app.im.whatsup;

import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.ixmelor.app.im.whatsup.gcm.MyGcmListenerService;
import com.ixmelor.app.im.whatsup.page.chat.Chatroom;
import com.ixmelor.app.im.whatsup.user.CurrentUser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

import chatserver.ChatServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * What Android and Play Services do around the app, for the tests and the start command: the
 * replacement server behind the proxy settings, the main looper run until an answer arrives, and
 * pushes delivered from the server's queue to MyGcmListenerService.
 */
public final class AppHost {
    /**
     * The latest server from start; http builds its URLs from its port, so a helper called before
     * start throws a NullPointerException.
     */
    public static ChatServer server;

    /** Starts the server on server.port (a free one by default) and a fresh app process state. */
    public static ChatServer start(int latestVersion) throws Exception {
        // A server.port system property fixes the port; without it 0 is passed, which gives a free
        // one. latestVersion goes to the server, and the tests pass 3 to leave the app up to date
        // and 4 to make it outdated.
        server = new ChatServer(Integer.getInteger("server.port", 0), latestVersion);
        // Only the proxy port is set here; the host is not set, and http reads it from
        // http.proxyHost as it already stands.
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        // Each test begins like a freshly launched app: no user or chat status in memory, Play
        // Services reported present, and no log lines left from earlier tests for the Tracker
        // checks to match.
        newProcess();
        ShadowPlayServices.result = ConnectionResult.SUCCESS;
        ShadowLog.clear();
        return server;
    }

    /** Forgets what the app holds in memory, as a restart of its process does. */
    public static void newProcess() throws Exception {
        // The cached user sits in a private static field, so reflection is used to clear it;
        // passing null as the target works because the field is static. Tests call this after
        // changing stored preferences to see that the next CurrentUser.get picks them up.
        Field user = CurrentUser.class.getDeclaredField("_user");
        user.setAccessible(true);
        user.set(null, null);
        // The chat status is dropped too, as a restarted process would not hold it.
        Chatroom.setStatus(null);
    }

    /**
     * A condition polled by idleUntil; if it throws, for instance from an HTTP call to the server,
     * the exception ends the wait at once.
     */
    public interface Check {
        boolean done() throws Exception;
    }

    /** Runs the main looper, where Volley's answers arrive, until the check passes. */
    public static void idleUntil(Check check) throws Exception {
        // 500 rounds with a 20 ms sleep give about ten seconds, plus the time the checks take,
        // before the wait fails.
        for (int i = 0; i < 500; i++) {
            // Idling first runs what is queued on the main thread, such as Volley responses posted
            // from its network threads, and only then is the check evaluated.
            shadowOf(Looper.getMainLooper()).idle();
            if (check.done()) return;
            // The sleep gives background threads, the app's requests and the server, time to
            // finish before the next round.
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** Lets answers that nothing on screen waits for arrive. */
    public static void settle() throws Exception {
        // Idle, wait half a second, then idle again so answers posted during the wait are handled;
        // nothing is checked, so an answer slower than that is left unhandled.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A plain HTTP request to the server, as another phone's app would make it. */
    public static String http(String path, String... params) throws Exception {
        StringBuilder form = new StringBuilder();
        // params are read as name, value pairs, so an odd count throws on the last name; only
        // values are URL-encoded, and a trailing & stays on the body, e.g. ("token", "a b") gives
        // token=a+b&.
        for (int i = 0; i < params.length; i += 2) {
            form.append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8")).append('&');
        }
        // Every path is put under /android/whatsup on the server's own port, so /gcm/pull.php is
        // requested as /android/whatsup/gcm/pull.php.
        URL url = new URL("http://" + System.getProperty("http.proxyHost") + ":" + server.getPort() + "/android/whatsup" + path);
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        // With output on, writing the form makes the request a POST whose body is the form.
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        // The whole reply is read as UTF-8 text; an error status of 400 or more makes
        // getInputStream throw, so a failing server call fails the test.
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** Creates a second user over plain HTTP and gives its token. */
    public static String stranger(String regId) throws Exception {
        // Registers as app version 3 with the given GCM id and returns the jwt field of the JSON
        // reply; tests then use that token as the stranger in join, send and leave calls.
        return new JSONObject(http("/model/user/create.php", "gcm_reg_id", regId, "app_version", "3")).getString("jwt");
    }

    /** Hands the device's queued pushes, each as GCM delivers it, to MyGcmListenerService. */
    public static int deliverPushes(String regId) throws Exception {
        // The reply is a JSON array with one data object per push queued for that id.
        JSONArray pushes = new JSONArray(http("/gcm/pull.php", "reg_id", regId));
        for (int i = 0; i < pushes.length(); i++) {
            Intent intent = new Intent();
            JSONObject data = pushes.getJSONObject(i);
            // Every key of the push becomes a string extra, the shape in which GCM hands data to
            // the listener service.
            for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
                String key = keys.next();
                intent.putExtra(key, data.getString(key));
            }
            // A new service is built, created and started for each push, as Android starts the
            // listener once per message.
            Robolectric.buildService(MyGcmListenerService.class, intent).create().startCommand(0, 1);
        }
        // Idling afterwards lets what the service queued on the main thread run before the count
        // is returned.
        shadowOf(Looper.getMainLooper()).idle();
        // The count lets a test assert how many pushes arrived, e.g. one new-match push after a
        // stranger joins.
        return pushes.length();
    }
}
