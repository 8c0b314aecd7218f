/*
 * Drives ChatScene under Robolectric against the local ChatServer from AppHost, started fresh for
 * each test. Tests launch the screen and wait for the user's jwt, then act as the user through
 * clicks, menu items and the drawer, while AppHost's http and stranger play a second phone. Server
 * state is read back through status.php, gcm/pull.php and the server's getters, pushes for the
 * user are delivered by hand with deliverPushes, and analytics hits are read from the Tracker log
 * tag. tearDown stops whichever server the test ended with.
 */
package com.ixmelor.app.im.whatsup;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.ixmelor.app.im.whatsup.gcm.RegistrationIntentService;
import com.ixmelor.app.im.whatsup.network.SessionManager;
import com.ixmelor.app.im.whatsup.page.chat.ChatScene;
import com.ixmelor.app.im.whatsup.page.chat.Chatroom;
import com.ixmelor.app.im.whatsup.page.feedback.FeedbackScene;
import com.ixmelor.app.im.whatsup.page.help.HelpScene;
import com.ixmelor.app.im.whatsup.user.CurrentUser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import chatserver.ChatServer;

import static com.ixmelor.app.im.whatsup.AppHost.deliverPushes;
import static com.ixmelor.app.im.whatsup.AppHost.http;
import static com.ixmelor.app.im.whatsup.AppHost.idleUntil;
import static com.ixmelor.app.im.whatsup.AppHost.stranger;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatSceneTest {
    /**
     * Reassigned by anOutdatedVersionSendsTheUserToTheStore, so tearDown stops the second server
     * too.
     */
    private ChatServer server;
    /**
     * Kept so resume can pause and resume the same activity.
     */
    private ActivityController<ChatScene> controller;
    /**
     * The screen from launch; some tests build their own activity into it instead.
     */
    private ChatScene scene;

    @Before
    public void setUp() throws Exception {
        // With 3 as the latest version the app counts as up to date, as
        // anUpToDateVersionShowsNoDialog checks; only the outdated test restarts the server with
        // 4.
        server = AppHost.start(3);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void launch() throws Exception {
        // setup runs create, start, resume and visible, so the screen has already sent its first
        // requests when this returns.
        controller = Robolectric.buildActivity(ChatScene.class).setup();
        scene = controller.get();
        // The jwt is set only once the server's answer is handled on the main looper, so every
        // test that needs the user waits here first.
        idleUntil(() -> CurrentUser.get(scene).getJwt() != null);
    }

    private String jwt() {
        return CurrentUser.get(scene).getJwt();
    }

    private String buttonText() {
        return ((TextView) scene.findViewById(R.id.btnStart)).getText().toString();
    }

    /**
     * Reads the room status for a token straight from the server; it reads 0 once start has been
     * clicked and 2 once the other side has left.
     */
    private int status(String token) throws Exception {
        return new JSONObject(http("/model/chatroom/status.php", "token", token)).getInt("status");
    }

    /**
     * The adapter of the inner RecyclerView holds the chat; view type 0 is a message the user sent
     * and 1 one from the match, as the send and receive tests show.
     */
    private RecyclerView list() {
        return ((com.malinskiy.superrecyclerview.SuperRecyclerView) scene.findViewById(R.id.recyclerview)).getRecyclerView();
    }

    /** The app's user waits, then a stranger joins and both get the new-match push. */
    private String pairWithStranger() throws Exception {
        scene.findViewById(R.id.btnStart).performClick();
        // Waits until the server holds the user in the waiting state, so the join that follows
        // pairs the two.
        idleUntil(() -> status(jwt()) == 0);
        String other = stranger("stranger-phone");
        // Joining queues a new-match push for both phones; only the user's is delivered here, and
        // the stranger's stays queued for tests that pull it.
        http("/model/chatroom/join.php", "token", other);
        deliverPushes(CurrentUser.get(scene).getGcmRegId());
        // The stranger's token is returned so tests can send and leave as the match.
        return other;
    }

    private void resume() throws Exception {
        // Pause and resume make the screen ask for the room status again; the wait ends when it
        // leaves Loading, after an answer or, as the stopped-server step shows, a failure.
        controller.pause().resume();
        idleUntil(() -> Chatroom.getCurrentStatus() != Chatroom.Status.Loading);
    }

    private String hits() {
        StringBuilder sb = new StringBuilder();
        // One line per analytics hit, so a contains check can match a hit's action, category and
        // label.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Tracker")) sb.append(item.msg).append('\n');
        return sb.toString();
    }

    private AlertDialog latestAlert() {
        // Cast to the support AlertDialog; the latest dialog may be one left from an earlier step
        // of the same test.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling lets the button's handler and what it posts to the main thread finish before the
        // test looks at the result.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void startShowsTheEmptyChatAndRegisters() throws Exception {
        launch();
        assertEquals("WhatsUp", ((Toolbar) scene.findViewById(R.id.toolbar)).getTitle().toString());
        assertNotNull(scene.findViewById(R.id.drawer_layout));
        assertEquals("Click me to start a chat", buttonText());
        assertEquals(View.VISIBLE, scene.findViewById(R.id.btnStart).getVisibility());
        // The User-Agent set by SessionManager.init must start with the app name and version, then
        // Android/.
        assertTrue(SessionManager.getHeaders().get("User-Agent").startsWith("WhatsUp/1.0.3 (WhatsUp) Android/"));
        // Play Services answers SUCCESS by default, so the screen starts RegistrationIntentService
        // as its next service.
        assertEquals(RegistrationIntentService.class.getName(),
                shadowOf(scene).getNextStartedService().getComponent().getClassName());
        // One registration id on the server means the user was created along with its GCM id.
        assertEquals(1, server.getRegIds().size());
    }

    @Test
    public void withoutPlayServicesTheFixDialogShowsAndNothingRegisters() throws Exception {
        // Set before the activity is built, because the screen checks Play Services while it is
        // set up.
        ShadowPlayServices.result = ConnectionResult.SERVICE_MISSING;
        scene = Robolectric.buildActivity(ChatScene.class).setup().get();
        // settle instead of idleUntil, since no answer is expected; it only gives any stray
        // request time to land.
        AppHost.settle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Without Play Services no service starts, no jwt is fetched and the server holds no
        // registration ids.
        assertNull(shadowOf(scene).getNextStartedService());
        assertNull(CurrentUser.get(scene).getJwt());
        assertTrue(server.getRegIds().isEmpty());
    }

    @Test
    public void startButtonFindsAMatch() throws Exception {
        launch();
        scene.findViewById(R.id.btnStart).performClick();
        // The button text changes on the click itself, before the server has answered.
        assertEquals("waiting for a new match...", buttonText());
        idleUntil(() -> status(jwt()) == 0);

        String other = stranger("stranger-phone");
        http("/model/chatroom/join.php", "token", other);
        // Exactly one push, the new-match one, was queued for the user's registration id.
        assertEquals(1, deliverPushes(CurrentUser.get(scene).getGcmRegId()));
        assertEquals("Connect successfully. Say Hi to your new match.", buttonText());
        // The stranger's first queued push carries action 0, the same new-match event the user
        // just got.
        assertEquals("0", new JSONArray(http("/gcm/pull.php", "reg_id", "stranger-phone")).getJSONObject(0).getString("action"));
    }

    @Test
    public void sendPostsMyMessageByButtonAndKeyboard() throws Exception {
        launch();
        pairWithStranger();
        EditText etMsg = (EditText) scene.findViewById(R.id.etMsg);
        // The spaces around the text are trimmed before sending, as the pushed hello shows.
        etMsg.setText(" hello ");
        ((android.view.ViewGroup) etMsg.getParent()).getChildAt(1).performClick();
        etMsg.setText("how are you");
        // The keyboard's send action sends the same way the button does.
        etMsg.onEditorAction(EditorInfo.IME_ACTION_SEND);

        // The field is emptied after each send.
        assertEquals("", etMsg.getText().toString());
        // Both messages are listed as the user's own, view type 0, without waiting for the server.
        assertEquals(2, list().getAdapter().getItemCount());
        assertEquals(0, list().getAdapter().getItemViewType(0));
        // Pushes are gathered over several pulls until three are seen: the new-match push at index
        // 0, then the two messages in the order sent.
        JSONArray pushes = new JSONArray();
        idleUntil(() -> {
            JSONArray got = new JSONArray(http("/gcm/pull.php", "reg_id", "stranger-phone"));
            for (int i = 0; i < got.length(); i++) pushes.put(got.get(i));
            return pushes.length() == 3;
        });
        assertEquals("hello", pushes.getJSONObject(1).getString("msg"));
        assertEquals("how are you", pushes.getJSONObject(2).getString("msg"));
    }

    @Test
    public void blankTextOrNoChatSendsNothing() throws Exception {
        launch();
        EditText etMsg = (EditText) scene.findViewById(R.id.etMsg);
        etMsg.setText("hello");
        // With no chat running, a send leaves the text in the field.
        scene.onSendClicked(null);
        assertEquals("hello", etMsg.getText().toString());

        pairWithStranger();
        // Text of spaces only counts as blank, so nothing is listed even during a chat.
        etMsg.setText("   ");
        scene.onSendClicked(null);
        assertEquals(0, list().getAdapter().getItemCount());
    }

    @Test
    public void eventsInFrontUpdateTheScreenAndStopThere() throws Exception {
        launch();
        String other = pairWithStranger();
        // The match sends over plain HTTP; delivering the push while the screen is in front adds a
        // received message, view type 1.
        http("/model/chatroom/send.php", "token", other, "msg", "hi there");
        deliverPushes(CurrentUser.get(scene).getGcmRegId());
        assertEquals(1, list().getAdapter().getItemCount());
        assertEquals(1, list().getAdapter().getItemViewType(0));
        // The arrival is tracked as an in-app delivered hit, not as a notification one.
        assertTrue(hits().contains("action=delivered, category=in-app, label=new_message"));

        http("/model/chatroom/leave.php", "token", other);
        deliverPushes(CurrentUser.get(scene).getGcmRegId());
        // The left event shows the closed-room text on the button.
        assertEquals("Your match has left the room. Click me to start a new chat.", buttonText());
        assertTrue(hits().contains("label=chatroom_closed"));
        NotificationManager nm = (NotificationManager) scene.getSystemService(Context.NOTIFICATION_SERVICE);
        // No notification is posted, because the screen was in front when the events came.
        assertEquals(0, shadowOf(nm).size());

        // A second installed package gives a context from which to send a broadcast as another
        // app.
        android.content.pm.PackageInfo otherApp = new android.content.pm.PackageInfo();
        otherApp.packageName = "com.example.other";
        shadowOf(scene.getPackageManager()).installPackage(otherApp);
        // Robolectric hands the broadcast to the unexported ChatEvenReceiver too; its switch off keeps it out.
        CurrentUser.get(scene).getNotificationSettings().setNewMatchToggle(false);
        // The broadcast names the chat event action and this app's package, with action 0, a new
        // match.
        Intent fake = new Intent("com.ixmelor.app.im.whatsup.ChatEvent").setPackage(scene.getPackageName()).putExtra("action", 0);
        scene.createPackageContext("com.example.other", 0).sendOrderedBroadcast(fake, null);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The status stays Closed, so the broadcast from the other package did not open a new
        // match on the screen.
        assertEquals(Chatroom.Status.Closed, Chatroom.getCurrentStatus());
    }

    @Test
    public void exitAsksBeforeLeaving() throws Exception {
        launch();
        String other = pairWithStranger();

        shadowOf(scene).clickMenuItem(R.id.action_exit);
        // Cancelling the confirm dialog keeps the chat going.
        click(latestAlert(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Chatroom.Status.Chatting, Chatroom.getCurrentStatus());

        shadowOf(scene).clickMenuItem(R.id.action_exit);
        AlertDialog dialog = latestAlert();
        assertEquals("Are you sure you want to leave?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Confirming puts the button back to its start text at once.
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Click me to start a chat", buttonText());
        // The server then marks the match's room 2 and queues a left push, action 2, behind the
        // stranger's new-match push.
        idleUntil(() -> status(other) == 2);
        assertEquals("2", new JSONArray(http("/gcm/pull.php", "reg_id", "stranger-phone")).getJSONObject(1).getString("action"));
    }

    @Test
    public void resumeTakesTheRoomStatus() throws Exception {
        launch();
        // The user joins over plain HTTP, not through the screen, so only the status read on
        // resume can show Waiting.
        http("/model/chatroom/join.php", "token", jwt());
        resume();
        assertEquals(Chatroom.Status.Waiting, Chatroom.getCurrentStatus());

        String other = stranger("stranger-phone");
        http("/model/chatroom/join.php", "token", other);
        // Messages sent while the screen is paused come back as history on resume, in the order
        // sent.
        http("/model/chatroom/send.php", "token", jwt(), "msg", "mine");
        http("/model/chatroom/send.php", "token", other, "msg", "theirs");
        resume();
        assertEquals("Connect successfully. Say Hi to your new match.", buttonText());
        // The list is waited for on its own until it holds both messages: the user's first, type
        // 0, then the match's, type 1.
        idleUntil(() -> list().getAdapter().getItemCount() == 2);
        assertEquals(0, list().getAdapter().getItemViewType(0));
        assertEquals(1, list().getAdapter().getItemViewType(1));

        // Once the match leaves, the room reads as Closed.
        http("/model/chatroom/leave.php", "token", other);
        resume();
        assertEquals(Chatroom.Status.Closed, Chatroom.getCurrentStatus());

        // Once the user leaves too, the screen goes back to its start text.
        http("/model/chatroom/leave.php", "token", jwt());
        resume();
        assertEquals("Click me to start a chat", buttonText());

        // With the server down the failed status request still ends Loading and leaves the start
        // button text and enabled state as they were.
        server.stop();
        resume();
        assertEquals("Click me to start a chat", buttonText());
        assertTrue(scene.findViewById(R.id.btnStart).isEnabled());
    }

    @Test
    public void historyTimesAreReadAsTheServerSendsThem() throws Exception {
        // The sent time is a server string with no zone.
        JSONObject json = new JSONObject().put("isMine", true).put("msg", "x").put("sent", "2026-01-01 07:30:00");
        SimpleDateFormat local = new SimpleDateFormat("h:mm a", Locale.ENGLISH);
        local.setTimeZone(TimeZone.getDefault());
        // The expected text formats one fixed instant in the device's zone in h:mm a form, so the
        // zoneless string must map to that instant whatever zone the device uses.
        assertEquals(local.format(new Date(1767270600000L)),
                com.ixmelor.app.im.whatsup.page.chat.Message.getMessageFromJObject(json).getTimeString());
    }

    @Test
    public void anOutdatedVersionSendsTheUserToTheStore() throws Exception {
        // The server is restarted with latest version 4, newer than the app, and the field is
        // reassigned so tearDown stops this one.
        server.stop();
        server = AppHost.start(4);
        launch();
        // The update dialog appears only after the server's answer, so it is waited for.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = latestAlert();
        assertEquals("A newer version is out. Please visit Play Store to update.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        // Accepting opens the store page of this package and finishes the screen.
        assertEquals(Uri.parse("market://details?id=com.ixmelor.app.im.whatsup"), shadowOf(scene).getNextStartedActivity().getData());
        assertTrue(scene.isFinishing());
    }

    @Test
    public void anUpToDateVersionShowsNoDialog() throws Exception {
        launch();
        // Resuming and settling give any further answer time to arrive; still no dialog may
        // appear.
        resume();
        AppHost.settle();
        assertNull(ShadowDialog.getLatestDialog());
    }

    /**
     * Runs the drawer item's action directly, as a tap would, without opening the drawer.
     */
    private void drawerItem(int id) {
        ((NavigationView) scene.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
    }

    /** Picks a drawer item that opens one of the app's screens, and gives the intent that opens it. */
    private Intent openFromDrawer(int id, Class<?> screen) throws Exception {
        launch();
        drawerItem(id);
        Intent intent = shadowOf(scene).getNextStartedActivity();
        // The drawer item must start this app's screen by its class name.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void drawerOpensHelpAndThePolicy() throws Exception {
        // HelpScene is built from the very intent the drawer started, and the first text of its
        // page must mention starting a chat.
        Intent help = openFromDrawer(R.id.nav_help, HelpScene.class);
        android.view.ViewGroup page = (android.view.ViewGroup) ((android.view.ViewGroup) Robolectric.buildActivity(HelpScene.class, help)
                .setup().get().findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(((TextView) page.getChildAt(0)).getText().toString().contains("start a chat"));

        drawerItem(R.id.nav_privacy);
        Intent policy = shadowOf(scene).getNextStartedActivity();
        // The privacy item opens the policy page in a viewing app, not in a screen of this app.
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        assertEquals("http://privacy.example/android/whatsup/privacy-policy.html", policy.getDataString());
    }

    @Test
    public void feedbackFormReachesTheServer() throws Exception {
        Intent intent = openFromDrawer(R.id.nav_feedback, FeedbackScene.class);
        FeedbackScene form = Robolectric.buildActivity(FeedbackScene.class, intent).setup().get();
        ((EditText) form.findViewById(R.id.etName)).setText("Ann");
        ((EditText) form.findViewById(R.id.etEmail)).setText("ann@mail.example");
        ((EditText) form.findViewById(R.id.etFeedback)).setText("Nice & easy");
        // The form closes right after the tap, before the server has the entry, so the wait
        // follows.
        form.findViewById(R.id.btnSend).performClick();
        assertTrue(form.isFinishing());
        idleUntil(() -> server.getFeedback().size() == 1);
        // The & in the text checks that the value reaches the server whole.
        assertEquals("Nice & easy", server.getFeedback().get(0).get("feedback"));
        assertEquals("ann@mail.example", server.getFeedback().get(0).get("email"));
    }

    @Test
    public void notificationsItemOpensTheSettingsThatPersist() throws Exception {
        launch();
        drawerItem(R.id.nav_notification);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The message switch starts on and is turned off with a click.
        android.widget.Switch msg = (android.widget.Switch) dialog.findViewById(R.id.switchMsg);
        assertTrue(msg.isChecked());
        msg.performClick();

        // Dropping the in-memory user makes the settings be read again, so the off state must have
        // been stored.
        AppHost.newProcess();
        assertFalse(CurrentUser.get(scene).getNotificationSettings().showNewMessage());
        assertTrue(CurrentUser.get(scene).getNotificationSettings().showNewMatch());
        // A newly built settings dialog shows the switch off as well.
        assertFalse(((android.widget.Switch) new com.ixmelor.app.im.whatsup.page.chat.NotiSettingDialog(scene)
                .findViewById(R.id.switchMsg)).isChecked());
    }

    @Test
    public void backClosesTheDrawerFirst() throws Exception {
        launch();
        DrawerLayout drawer = (DrawerLayout) scene.findViewById(R.id.drawer_layout);
        // Opened without animation, so the drawer is fully open at once.
        drawer.openDrawer(GravityCompat.START, false);
        scene.onBackPressed();
        // Closing is animated, so the looper is advanced 20 ms at a time, 50 times or one second
        // in all, and computeScroll moves the drawer each step.
        for (int i = 0; i < 50; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            drawer.computeScroll();
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // The first back only closes the drawer; the second finishes the screen.
        assertFalse(scene.isFinishing());
        scene.onBackPressed();
        assertTrue(scene.isFinishing());
    }
}
