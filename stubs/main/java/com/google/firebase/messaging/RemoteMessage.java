// Stand-in for Firebase messaging's com.google.firebase.messaging.RemoteMessage (not served by any registry).
package com.google.firebase.messaging;

import java.util.Map;

/**
 * A message received from Firebase Cloud Messaging. This stand-in carries data messages: a caller
 * builds one from its data map, and such a message has no sender and no notification part.
 */
public final class RemoteMessage {

    private final Map<String, String> mData;

    public RemoteMessage(Map<String, String> data) {
        mData = data;
    }

    /** The sender; null for a message made here. */
    public String getFrom() {
        return null;
    }

    /** The message's data payload. */
    public Map<String, String> getData() {
        return mData;
    }

    /** The notification part; null, as a data message has none. */
    public Notification getNotification() {
        return null;
    }

    /** The notification part of a message; messages made here have none. */
    public static class Notification {

        private Notification() {
        }

        public String getBody() {
            return null;
        }
    }
}
