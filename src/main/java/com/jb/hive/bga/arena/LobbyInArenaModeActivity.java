/*
 * Reuses the whole lobby screen and changes two points: the challenge button is hidden after the
 * base setup, and table creation becomes a matchmaking request whose success refreshes this lobby.
 */
package com.jb.hive.bga.arena;

import android.os.Bundle;
import android.view.View;

import com.jb.hive.bga.LobbyActivity;

/**
 * Same as lobby, but hides the challenge button and requests arena
 * matchmaking.
 */
public class LobbyInArenaModeActivity extends LobbyActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (challengeAFriendButton != null) {
            challengeAFriendButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void startAsyncTableCreation() {
        new AsyncRequestMatchMakingArena(this).execute(ArenaConstants.REQUEST_MATCHMAKING_TURNBASED_ARENA_MODE);
    }
}
