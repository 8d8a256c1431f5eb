/*
 * Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging.FirebaseMessaging). The
 * real library needs the Google Play services app of the phone, which these machines lack.
 * subscribeToTopic records the topic; whoever plays the server reads the subscribed topics
 * (getSubscribedTopics) and hands its messages to the app's FirebaseMessagingService.
 */
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private final Set<String> topics = new LinkedHashSet<>();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public void subscribeToTopic(String topic) {
        topics.add(topic);
    }

    /** Sujets auxquels l'application s'est abonnée. */
    public static Set<String> getSubscribedTopics() {
        return Collections.unmodifiableSet(new LinkedHashSet<>(INSTANCE.topics));
    }
}
