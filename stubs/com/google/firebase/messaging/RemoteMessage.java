/*
 * Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging.RemoteMessage). The real
 * library needs the Google Play services app of the phone, which these machines lack. A push
 * message: its data (key/value pairs).
 */
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = Collections.unmodifiableMap(new HashMap<>(data));
    }

    public Map<String, String> getData() {
        return data;
    }
}
