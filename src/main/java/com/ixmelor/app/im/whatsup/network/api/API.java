/*
 * Builds every endpoint URL from one base address, so changing SITE_BASE moves all requests at
 * once; two of the URLs are format templates that are filled in with String.format by
 * NetworkRequest.
 */
package com.ixmelor.app.im.whatsup.network.api;

/**
 * This class represents the server api
 */
public class API {

    private static final String SITE_BASE = "http://chatservice.example/android/whatsup";
    public static final String FEEDBACK = SITE_BASE + "/model/feedback/send.php";
    /**
     * The %d is filled with the app version number, 3, in NetworkRequest.checkForUpdate.
     */
    public static final String CHECK_UPDATE = SITE_BASE + "/update.php?version=%d";

    public static class User {

        public static final String CREATE = SITE_BASE + "/model/user/create.php";
        public static final String UPDATE = SITE_BASE + "/model/user/update.php";

    }

    public static class Chatroom {

        public static final String JOIN = SITE_BASE + "/model/chatroom/join.php";
        public static final String LEAVE = SITE_BASE + "/model/chatroom/leave.php";
        public static final String SEND = SITE_BASE + "/model/chatroom/send.php";
        /**
         * STATUS and GET_MESSAGES carry the JWT as a %s query value.
         */
        public static final String STATUS = SITE_BASE + "/model/chatroom/status.php?token=%s";
        public static final String GET_MESSAGES = SITE_BASE + "/model/chatroom/message.php?token=%s";

    }

}
