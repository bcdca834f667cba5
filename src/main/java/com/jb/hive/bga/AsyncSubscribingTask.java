/*
 * Runs the login with a chosen subscription flag and reports the outcome to the lobby screen that
 * started it, if that screen is still alive.
 */
package com.jb.hive.bga;

import android.app.Activity;

import java.lang.ref.WeakReference;

public class AsyncSubscribingTask extends AsyncLoginTask {

    /**
     * Held weakly, so a running task does not keep a closed lobby screen in memory.
     */
    private final WeakReference<Activity> lobbyActivityWeakReference;
    private final boolean subscribing;

    AsyncSubscribingTask(String email, String password, String deviceToken, boolean subscribing, LobbyActivity lobbyActivity) {
        super(email, password, deviceToken);
        lobbyActivityWeakReference = new WeakReference<>(lobbyActivity);
        this.subscribing = subscribing;
    }

    @Override
    boolean isSubscribing() {
        return subscribing;
    }


    @Override
    protected void onPostExecute(final Boolean success) {
        // success may be null after a network or parse failure. It is passed on as is, together
        // with the requested flag.
        LobbyActivity lobbyActivity = (LobbyActivity) AsyncHttpGet.getActivityIfAlive(lobbyActivityWeakReference);

        if (null != lobbyActivity) {
            lobbyActivity.handleSubscriptionResult(success, subscribing);

        }
    }
}
