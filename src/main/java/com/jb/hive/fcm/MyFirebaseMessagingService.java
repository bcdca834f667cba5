/*
 * Receives Firebase Cloud Messaging callbacks: incoming messages are handed to the base class
 * only, and each newly issued token is saved through FcmSharedPreferenceManager so getDeviceToken
 * can return it later.
 */
package com.jb.hive.fcm;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
    }

    @Override
    public void onNewToken(String token) {
        FcmSharedPreferenceManager.saveDeviceToken(getApplicationContext(),token);
    }
}
