package com.google.firebase.messaging;

/**
 * Stand-in for Firebase Messaging's incoming message; the app reads none of its content.
 */
public class RemoteMessage {
}
