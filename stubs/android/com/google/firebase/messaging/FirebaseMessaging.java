package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;

/**
 * Stand-in for Firebase Messaging's topic subscriptions. Without Google's servers no
 * subscription can be made: every request completes at once, unsuccessful.
 */
public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<Void> subscribeToTopic(String topic) {
        return new Task<>(false);
    }

    public Task<Void> unsubscribeFromTopic(String topic) {
        return new Task<>(false);
    }
}
