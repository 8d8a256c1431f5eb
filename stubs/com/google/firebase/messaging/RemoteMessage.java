/*
 * Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging.RemoteMessage). The real
 * library needs the Google Play services app of the phone, which these machines lack. A push
 * message: its data (key/value pairs) and its sender (e.g. "/topics/global", null when unknown).
 */
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final String from;
    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this(null, data);
    }

    public RemoteMessage(String from, Map<String, String> data) {
        this.from = from;
        this.data = Collections.unmodifiableMap(new HashMap<>(data));
    }

    public Map<String, String> getData() {
        return data;
    }

    public String getFrom() {
        return from;
    }
}
