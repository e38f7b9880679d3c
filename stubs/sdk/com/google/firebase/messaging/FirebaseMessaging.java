/*
 * Stand-in for FirebaseMessaging of the Firebase Cloud Messaging SDK, which no registry here serves.
 * Written from its caller: HomeActivity subscribes to its country's topic. No push service is
 * reached; the instance keeps the topics subscribed to.
 */
package com.google.firebase.messaging;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public final class FirebaseMessaging {
    private static FirebaseMessaging instance;

    public final Set<String> topics = new CopyOnWriteArraySet<>();

    private FirebaseMessaging() {
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public void subscribeToTopic(String topic) {
        topics.add(topic);
    }
}
