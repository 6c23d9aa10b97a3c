/*
 * Stand-in for Firebase Cloud Messaging's RemoteMessage (Firebase is not served here). A message
 * is read from the extras of the intent that delivers it: "from", "notification_title" and
 * "notification_body", and every other string extra as the data payload.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }

    private final String from;
    private final Map<String, String> data = new HashMap<String, String>();
    private Notification notification;

    public RemoteMessage(Bundle extras) {
        from = extras.getString("from");
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            // Unlike Firebase, keys starting with google. or gcm. also land in the data map.
            if (value instanceof String && !key.equals("from") && !key.startsWith("notification_")) {
                data.put(key, (String) value);
            }
        }
        if (extras.containsKey("notification_title") || extras.containsKey("notification_body")) {
            notification = new Notification(extras.getString("notification_title"),
                    extras.getString("notification_body"));
        }
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }
}
