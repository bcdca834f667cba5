/*
 * Sends the arena matchmaking request as a plain HTTP GET and, once it succeeds, refreshes the
 * lobby that started it, provided that lobby is the arena one.
 */
package com.jb.hive.bga.arena;

import android.app.Activity;

import com.jb.hive.bga.AsyncHttpGet;

public class AsyncRequestMatchMakingArena extends AsyncHttpGet {

    public AsyncRequestMatchMakingArena(Activity activity) {
        super(activity);
    }

    @Override
    public void handleSuccessSpecific() {
        Activity activity = getCallingActivity();
        if (activity instanceof LobbyInArenaModeActivity) {
            LobbyInArenaModeActivity lobby = (LobbyInArenaModeActivity) activity;
            lobby.refresh();
        }
    }
}
