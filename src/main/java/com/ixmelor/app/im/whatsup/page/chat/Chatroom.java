/*
 * Holds the chatroom status in one static field shared by every caller; it is null until first
 * set.
 */
package com.ixmelor.app.im.whatsup.page.chat;

public class Chatroom
{
    private static Status status;

    public static Status getCurrentStatus()
    {
        return status;
    }

    public static void setStatus(Status s)
    {
        status = s;
    }

    public enum Status
    {
        Default, Waiting, Chatting, Closed, Loading
    }
}
