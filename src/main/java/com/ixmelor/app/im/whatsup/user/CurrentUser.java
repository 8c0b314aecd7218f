/*
 * Holds the signed-in user's token, GCM registration id and three notification toggles as one
 * process-wide instance backed by a private SharedPreferences file. get loads that instance from
 * the file once and afterwards only refreshes its Context. Changes to the token and id are
 * persisted by save, while each toggle setter writes its own key immediately.
 */
package com.ixmelor.app.im.whatsup.user;

import android.content.Context;
import android.content.SharedPreferences;

public class CurrentUser {
    private static final String DB_NAME = "IXMELOR_WHATSUP_USER";

    /**
     * Created on the first get call and reused for the rest of the process, so later calls never
     * reread the file.
     */
    private static CurrentUser _user;

    private String gcmRegId;
    private String jwt;

    private final NotificationSettings settings;

    /**
     * Replaced on every get call; save and the toggle setters write through whichever Context was
     * passed last.
     */
    private Context ctx;

    private CurrentUser(String jwt, String gcmRegId, boolean newMatch, boolean newMessage, boolean chateeLeft) {
        this.jwt = jwt;
        this.gcmRegId = gcmRegId;

        this.settings = new NotificationSettings(newMatch, newMessage, chateeLeft);
    }

    public static CurrentUser get(Context ctx) {
        if(_user == null) {
            SharedPreferences sf = ctx.getSharedPreferences(DB_NAME, Context.MODE_PRIVATE);
            String jwt = sf.getString("jwt", null);
            String regId = sf.getString("regId", null);
            // Toggles missing from the file default to true, so all three notification kinds show
            // until the user turns one off; jwt and regId default to null.
            boolean newMatch = sf.getBoolean("newMatch", true);
            boolean newMsg = sf.getBoolean("newMessage", true);
            boolean chateeLeft = sf.getBoolean("chateeLeft", true);
            _user = new CurrentUser(jwt, regId, newMatch, newMsg, chateeLeft);
        }

        _user.ctx = ctx;
        return _user;
    }

    /**
     * Writes only jwt and regId, because the toggles are stored by their own setters. apply queues
     * the disk write asynchronously, and the in-memory fields are already current.
     */
    public void save() {
        SharedPreferences.Editor edit = ctx.getSharedPreferences(DB_NAME, Context.MODE_PRIVATE).edit();
        edit.putString("jwt", jwt);
        edit.putString("regId", gcmRegId);
        edit.apply();
    }

    public String getGcmRegId() {
        return gcmRegId;
    }
    /**
     * Changes memory only; the value is lost on process restart unless save is called afterwards.
     */
    public void setGcmRegId(String gcmRegId) {
        this.gcmRegId = gcmRegId;
    }

    public String getJwt() {
        return jwt;
    }
    public void setJwt(String jwt) {this.jwt = jwt;}

    public NotificationSettings getNotificationSettings() {
        return settings;
    }

    /**
     * Non-static so that the setters can reach the outer instance's ctx and DB_NAME.
     */
    public class NotificationSettings {
        private boolean newMatch;
        private boolean newMessage;
        private boolean chateeLeft;

        public NotificationSettings(boolean nMatch, boolean newMsg, boolean chateeLeft) {
            this.newMatch = nMatch;
            this.newMessage = newMsg;
            this.chateeLeft = chateeLeft;
        }

        /**
         * Updates the field and persists just this key right away, so no save call is needed; the
         * other two setters follow the same pattern.
         */
        public void setNewMatchToggle(boolean b) {
            this.newMatch = b;
            SharedPreferences.Editor edit = ctx.getSharedPreferences(DB_NAME, Context.MODE_PRIVATE).edit();
            edit.putBoolean("newMatch", newMatch);
            edit.apply();
        }
        public void setNewMessageToggle(boolean b) {
            this.newMessage = b;
            SharedPreferences.Editor edit = ctx.getSharedPreferences(DB_NAME, Context.MODE_PRIVATE).edit();
            edit.putBoolean("newMessage", newMessage);
            edit.apply();
        }
        public void setChateeLeftToggle(boolean b) {
            this.chateeLeft = b;
            SharedPreferences.Editor edit = ctx.getSharedPreferences(DB_NAME, Context.MODE_PRIVATE).edit();
            edit.putBoolean("chateeLeft", this.chateeLeft);
            edit.apply();
        }

        public boolean showNewMatch() { return newMatch; }
        public boolean showNewMessage() { return newMessage; }
        public boolean showChateeLeft() { return chateeLeft; }
    }

}
