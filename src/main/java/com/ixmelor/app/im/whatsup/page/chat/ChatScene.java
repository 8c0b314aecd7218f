/*
 * Runs the chat screen. On every resume it asks the server for the user's chatroom state, then
 * drives one status button and a message list from that state, and it listens for chat events sent
 * as ordered broadcasts. Every state change goes through updateChatroomState, which writes the
 * shared Chatroom status and rewrites the button. Incoming messages, sent messages and fetched
 * history all land in alMessages, the same list MsgAdapter reads. Receivers are registered in
 * onResume and removed in onPause, so events are handled only while the screen is in front.
 */
package com.ixmelor.app.im.whatsup.page.chat;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.ixmelor.app.im.whatsup.Log;
import com.ixmelor.app.im.whatsup.Manifest;
import com.ixmelor.app.im.whatsup.Misc;
import com.ixmelor.app.im.whatsup.R;
import com.ixmelor.app.im.whatsup.WhatsUp;
import com.ixmelor.app.im.whatsup.analytics.ga.AnalyticsApplication;
import com.ixmelor.app.im.whatsup.gcm.Action;
import com.ixmelor.app.im.whatsup.gcm.QuickstartPreferences;
import com.ixmelor.app.im.whatsup.gcm.RegistrationIntentService;
import com.ixmelor.app.im.whatsup.network.NetworkRequest;
import com.ixmelor.app.im.whatsup.page.feedback.FeedbackScene;
import com.ixmelor.app.im.whatsup.page.help.HelpScene;
import com.ixmelor.app.im.whatsup.user.CurrentUser;
import com.ixmelor.app.im.whatsup.widget.alertdialog.ActionResponseListener;
import com.ixmelor.app.im.whatsup.widget.alertdialog.InfoConfirmListener;
import com.ixmelor.app.im.whatsup.widget.alertdialog.WUAlertDialog;

import io.fabric.sdk.android.Fabric;

import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatScene extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener
{
    private Tracker mTracker;

    private Toolbar toolbar;
    private DrawerLayout drawer;
    private SuperRecyclerView recyclerView;
    private EditText etMsg;
    private Button btnStartToFindMatch;
    /**
     * The same list instance is handed to MsgAdapter, so any change here must be followed by
     * notifyDataSetChanged for the view to update.
     */
    private ArrayList<Message> alMessages = new ArrayList<>();
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    /**
     * Guards mRegistrationBroadcastReceiver against double registration; onPause resets it so the
     * next onResume registers again.
     */
    private boolean isReceiverRegistered;
    private MsgAdapter adapter;
    private NotiSettingDialog settingDialog;

    /**
     * Handles chat events while the screen is visible. It is registered in onResume with priority
     * 999 and the C2D_MESSAGE permission, so only senders holding that permission reach it.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Broadcasts without an action extra are left untouched: they are neither aborted nor
            // tracked.
            if (!intent.hasExtra("action")) return;

            int action = intent.getIntExtra("action", -1);

            // Every broadcast that has an action is counted as a delivered in-app event; an
            // unknown action is still aborted and sent without a label.
            HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder().setValue(1).setCategory("in-app").setAction("delivered");
            switch (action)
            {
                case Action.NEW_MATCH:
                    builder.setLabel("new_match");
                    updateChatroomState(Chatroom.Status.Chatting);
                    break;

                case Action.MESSAGE:
                    builder.setLabel("new_message");
                    String msg = intent.getStringExtra("msg");

                    // Messages that arrive outside the Chatting state are dropped rather than
                    // shown.
                    if (Chatroom.getCurrentStatus() == Chatroom.Status.Chatting)
                        updateMsgList(new Message(false, msg));

                    break;

                case Action.LEFT:
                    builder.setLabel("chatroom_closed");
                    updateChatroomState(Chatroom.Status.Closed);
                    break;
            }
            // Stops lower-priority receivers of the ordered broadcast from getting this event once
            // this screen has handled it.
            abortBroadcast();
            mTracker.send(builder.build());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Crash reporting and the analytics tracker are set up before the layout, so every later
        // step can use mTracker.
        Fabric.with(this, new Crashlytics());
        mTracker = ((AnalyticsApplication) getApplication()).getDefaultTracker();

        setContentView(R.layout.page_chat);
        WhatsUp.init(this);

        // Order matters: views must be found before listeners attach to them and before init
        // configures the adapter and toolbar.
        findViews();
        setListeners();
        init();
    }


    private void findViews()
    {
        recyclerView = (SuperRecyclerView) findViewById(R.id.recyclerview);
        etMsg = (EditText) findViewById(R.id.etMsg);
        // The start button is looked up inside the recycler view's layout, not in the activity
        // root.
        btnStartToFindMatch = (Button) recyclerView.findViewById(R.id.btnStart);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        settingDialog = new NotiSettingDialog(this);
    }

    private void setListeners()
    {
        etMsg.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                boolean handled = false;
                // Only the keyboard's send action is consumed; any other action returns false so
                // the default handling runs.
                if (actionId == EditorInfo.IME_ACTION_SEND)
                {
                    onSendClicked(null);
                    handled = true;
                }
                return handled;
            }
        });

        btnStartToFindMatch.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The join request gets no callback here. The UI moves to Waiting at once, and a
                // later NEW_MATCH or LEFT event moves it on.
                NetworkRequest.Chatroom.join(ChatScene.this);
                updateChatroomState(Chatroom.Status.Waiting);
            }
        });


        // Listens for the registration-complete broadcast; registerReceiver() adds it and onPause
        // removes it.
        mRegistrationBroadcastReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                boolean sentToken = sharedPreferences.getBoolean(QuickstartPreferences.SENT_TOKEN_TO_SERVER, false);
            }
        };
    }

    private void init()
    {
        btnStartToFindMatch.setAllCaps(false);

        initToolBar();

        adapter = new MsgAdapter(alMessages);

        LinearLayoutManager manager = new LinearLayoutManager(this);
        // Stacking from the end keeps a short conversation at the bottom, next to the input field.
        manager.setStackFromEnd(true);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);

        // Push registration starts only when Misc.checkPlayServices reports that Play services is
        // usable.
        if (Misc.checkPlayServices(this))
        {
            startService(new Intent(this, RegistrationIntentService.class));

            NetworkRequest.registerGCM(this);
        }
    }

    /**
     * Syncs the UI with the server's view of the room, and does nothing when there is no JWT. The
     * button shows Loading during the request. The numeric status maps 0 to Waiting, 1 to Chatting
     * plus a history fetch, -1 to Default and anything else to Closed. Default also sends a leave
     * request through updateChatroomState.
     */
    private void checkChattingStatus()
    {
        if (CurrentUser.get(this).getJwt() == null)
            return;

        // The snapshot is taken before Loading overwrites it, so a failed request can restore the
        // exact previous status, label and enabled flag.
        final Chatroom.Status statusBefore = Chatroom.getCurrentStatus();
        final CharSequence textBefore = btnStartToFindMatch.getText();
        final boolean enabledBefore = btnStartToFindMatch.isEnabled();
        updateChatroomState(Chatroom.Status.Loading);
        NetworkRequest.Chatroom.status(this, new Response.Listener<JSONObject>()
        {
            @Override
            public void onResponse(JSONObject response)
            {
                try
                {
                    int status = response.getInt("status");

                    if (status == 0)
                        updateChatroomState(Chatroom.Status.Waiting);

                    else if (status == 1)
                    {
                        updateChatroomState(Chatroom.Status.Chatting);
                        getMessages();
                    }

                    else if (status == -1)
                        updateChatroomState(Chatroom.Status.Default);

                    else
                        updateChatroomState(Chatroom.Status.Closed);

                } catch (JSONException ex)
                {
                    // A response without an int status is only logged, so the button keeps its
                    // Loading label and stays disabled.
                    Log.e(ex);
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                // Restores directly rather than through updateChatroomState, so no leave request
                // is sent and the message list is not cleared.
                Chatroom.setStatus(statusBefore);
                btnStartToFindMatch.setText(textBefore);
                btnStartToFindMatch.setEnabled(enabledBefore);
            }
        });
    }

    private void initToolBar()
    {
        setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();
        if (ab != null)
        {
            ab.setHomeButtonEnabled(true);
            ab.setTitle(getResources().getString(R.string.app_name));
        }

        // The toggle links the toolbar's navigation icon to the drawer, and syncState makes the
        // icon match the drawer's current open state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();


        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
    }

    @Override
    public void onBackPressed()
    {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back closes an open drawer first; the activity handles back only when the drawer is
        // closed.
        if (drawer.isDrawerOpen(GravityCompat.START))
        {
            drawer.closeDrawer(GravityCompat.START);
        }
        else
        {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        if (id == R.id.action_gift)
        {
        }
        else if (id == R.id.action_exit)
        {
            // Leaving is offered only while Chatting or Waiting. Confirming moves to Default,
            // which clears the messages and tells the server to leave.
            if (Chatroom.getCurrentStatus() == Chatroom.Status.Chatting || Chatroom.getCurrentStatus() == Chatroom.Status.Waiting)
            {
                WUAlertDialog.confirmToDoAction(this, "Are you sure you want to leave?", new ActionResponseListener()
                {
                    @Override
                    public void onPositiveClicked()
                    {
                        updateChatroomState(Chatroom.Status.Default);
                    }

                    @Override
                    public void onNegativeClicked()
                    {

                    }
                });
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The view argument is never read, which lets the keyboard send action call this with null.
     * Input is trimmed, so "  hi  " goes out as "hi" and input made only of spaces is ignored. The
     * message is shown locally before the request is sent, and the field is cleared afterward.
     */
    public void onSendClicked(View view)
    {
        if (Chatroom.getCurrentStatus() != Chatroom.Status.Chatting) return;

        String msg = etMsg.getText().toString().trim();
        if (msg.length() > 0)
        {
            updateMsgList(new Message(true, msg));
            NetworkRequest.Chatroom.send(this, msg);
            etMsg.setText("");
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        mTracker.setScreenName(this.getClass().getName());
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        IntentFilter filter = new IntentFilter("com.ixmelor.app.im.whatsup.ChatEvent");
        // High priority places this receiver ahead of lower-priority ones, so its abortBroadcast
        // can stop them.
        filter.setPriority(999);
        registerReceiver(mMessageReceiver, filter, Manifest.permission.C2D_MESSAGE, null);

        // Both receivers are registered on every resume and unregistered on every pause, which
        // keeps the pairs balanced.
        registerReceiver();

        // Both checks run on each resume, so coming back to the screen refreshes the room state.
        checkVersionUpdate();
        checkChattingStatus();
    }

    /**
     * Asks the server whether an update is needed. If so, it shows an info dialog whose OK opens
     * the store listing and closes this activity. Network errors are ignored.
     */
    private void checkVersionUpdate()
    {
        NetworkRequest.checkForUpdate(new Response.Listener<JSONObject>()
        {
            @Override
            public void onResponse(JSONObject response)
            {
                try
                {
                    if (response.getBoolean("update"))
                    {
                        WUAlertDialog.infoDialog(ChatScene.this, "A newer version is out. Please visit Play Store to update.", new InfoConfirmListener()
                        {
                            @Override
                            public void onOKClicked()
                            {
                                String packageName = getPackageName();
                                try
                                {
                                    // The market URI needs a store app; when none can handle it,
                                    // ActivityNotFoundException falls back to the Play Store web
                                    // page.
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                                } catch (ActivityNotFoundException ignored)
                                {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                                }
                                // Finishing after either launch means the user does not go back to
                                // chatting after acknowledging the update.
                                finish();
                            }
                        });
                    }
                } catch (JSONException e)
                {
                    Log.e(e);
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {

            }
        });
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Both unregister calls rely on onResume having registered the receivers.
        unregisterReceiver(mRegistrationBroadcastReceiver);
        unregisterReceiver(mMessageReceiver);
        isReceiverRegistered = false;
    }

    /**
     * The flag makes repeated calls between pauses register only once.
     */
    private void registerReceiver()
    {
        if (!isReceiverRegistered)
        {
            registerReceiver(mRegistrationBroadcastReceiver, new IntentFilter(QuickstartPreferences.REGISTRATION_COMPLETE));
            isReceiverRegistered = true;
        }
    }

    /**
     * Replaces alMessages with the server history. An entry that fails JSON or date parsing is
     * logged and skipped, so one bad entry doesn't drop the rest. Network errors leave the current
     * list as it is, and nothing is fetched without a JWT.
     */
    private void getMessages()
    {
        if (CurrentUser.get(this).getJwt() == null) return;

        NetworkRequest.Chatroom.getMessages(this, new Response.Listener<JSONArray>()
        {
            @Override
            public void onResponse(JSONArray response)
            {
                alMessages.clear();

                for (int i = 0; response.length() > i; i++)
                {
                    try
                    {
                        alMessages.add(Message.getMessageFromJObject(response.getJSONObject(i)));
                    } catch (JSONException e)
                    {
                        Log.e(e);
                    } catch (ParseException e)
                    {
                        Log.e(e);
                    }
                }

                adapter.notifyDataSetChanged();
                // Scrolls to the newest message, which is at the end of the list.
                recyclerView.getRecyclerView().scrollToPosition(alMessages.size() - 1);
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {

            }
        });
    }


    /**
     * The single place that changes the room state. The button is disabled first and re-enabled
     * only for Closed and Default, the two states where tapping it starts a new chat. Closed and
     * Default also clear the message list, and only Default sends a leave request. The adapter
     * null checks cover calls made before init creates it.
     */
    private void updateChatroomState(Chatroom.Status status)
    {
        btnStartToFindMatch.setEnabled(false);
        Chatroom.setStatus(status);

        if (status == Chatroom.Status.Waiting)
            btnStartToFindMatch.setText("waiting for a new match...");

        else if (status == Chatroom.Status.Chatting)
            btnStartToFindMatch.setText("Connect successfully. Say Hi to your new match.");

        else if (status == Chatroom.Status.Closed)
        {
            btnStartToFindMatch.setText("Your match has left the room. Click me to start a new chat.");
            alMessages.clear();
            if (adapter != null) adapter.notifyDataSetChanged();
            btnStartToFindMatch.setEnabled(true);
        }


        else if (status == Chatroom.Status.Default)
        {
            btnStartToFindMatch.setText("Click me to start a chat");
            alMessages.clear();
            if (adapter != null) adapter.notifyDataSetChanged();
            NetworkRequest.Chatroom.leave(this);
            btnStartToFindMatch.setEnabled(true);

        }

        else if (status == Chatroom.Status.Loading)
            btnStartToFindMatch.setText("Loading...");
    }

    /**
     * Appends one message, refreshes the shared list and scrolls to it; both sent and received
     * messages use this.
     */
    private void updateMsgList(Message msg)
    {
        alMessages.add(msg);

        adapter.notifyDataSetChanged();
        recyclerView.getRecyclerView().scrollToPosition(alMessages.size() - 1);
    }


    @Override
    public boolean onNavigationItemSelected(MenuItem item)
    {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_help)
            startActivity(new Intent(ChatScene.this, HelpScene.class));

        else if (id == R.id.nav_feedback)
            startActivity(new Intent(ChatScene.this, FeedbackScene.class));

        else if (id == R.id.nav_notification)
        {
            // Reuses the single dialog built in findViews and avoids showing it twice.
            if (settingDialog != null && !settingDialog.isShowing())
                settingDialog.show();
        }

        else if (id == R.id.nav_privacy)
        {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("http://privacy.example/android/whatsup/privacy-policy.html"));
            startActivity(i);
        }

        // The drawer closes after any item, including items that open another screen.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
}
