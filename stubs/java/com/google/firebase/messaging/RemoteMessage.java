// Stand-in for com.google.firebase.messaging.RemoteMessage (Firebase Cloud Messaging is not on Maven
// Central): one push, with the sender and the push's data map. Only the members the app uses.
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final String from;
    private final Map<String, String> data;

    public RemoteMessage(String from, Map<String, String> data) {
        this.from = from;
        this.data = data != null ? data : new HashMap<String, String>();
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }
}
