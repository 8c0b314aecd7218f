/*
 * Represents one chat message, created locally with the current time or parsed from server JSON.
 * It also formats its send time for display.
 */
package com.ixmelor.app.im.whatsup.page.chat;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class Message
{
    private static final String DB_NAME = "WU_MESSAGES";
    /**
     * Server timestamps are parsed as GMT-5 wall time, and DATE_FORMAT_LOCAL prints that instant
     * in the device zone. For example, 13:05:00 from the server shows as 1:05 PM on a device set
     * to GMT-5.
     */
    private static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
    private static final DateFormat DATE_FORMAT_LOCAL = new SimpleDateFormat("h:mm a", Locale.ENGLISH);

    public final boolean IS_MINE;
    public final String MSG;
    private final Date SENT;

    static
    {
        DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("GMT-5"));
        DATE_FORMAT_LOCAL.setTimeZone(TimeZone.getDefault());
    }

    public Message(boolean isMine, String msg)
    {
        this(isMine, msg, new Date());
    }

    private Message(boolean isMine, String msg, Date sent)
    {
        this.IS_MINE = isMine;
        this.MSG = msg;
        SENT = sent;
    }

    public String getTimeString()
    {
        return DATE_FORMAT_LOCAL.format(SENT);
    }

    /**
     * Throws when isMine, msg or sent is missing, or when sent doesn't match yyyy-MM-dd HH:mm:ss;
     * getMessages logs and skips such entries.
     */
    public static Message getMessageFromJObject(JSONObject obj) throws JSONException, ParseException
    {
        boolean isMine = obj.getBoolean("isMine");
        String msg = obj.getString("msg");
        Date sent = DATE_FORMAT.parse(obj.getString("sent"));

        return new Message(isMine, msg, sent);
    }

}
