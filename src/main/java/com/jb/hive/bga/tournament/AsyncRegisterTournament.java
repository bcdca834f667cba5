/*
 * Runs a tournament register or unregister GET request, with the URL supplied by the caller to
 * execute. On success it restarts the loading screen with the upcoming list and closes the calling
 * screen.
 */
package com.jb.hive.bga.tournament;

import android.app.Activity;
import android.content.Intent;

import com.jb.hive.bga.AsyncHttpGet;

class AsyncRegisterTournament extends AsyncHttpGet {
    AsyncRegisterTournament(Activity activity) {
        super(activity);
    }

    @Override
    public void handleSuccessSpecific() {
        Activity ourActivity = getCallingActivity();
        // With no calling activity there is nothing to start from, so the refresh is skipped.
        if (ourActivity == null) {
            return;
        }

        // Reload the upcoming tournaments so the registration state is refreshed
        Intent intent = new Intent(ourActivity, PrepareTournamentActivity.class);
        intent.putExtra(PrepareTournamentActivity.TOURNAMENT_URL_INTENT_VALUE, TournamentConstants.UPCOMING_TOURNAMENT_URL);
        ourActivity.startActivity(intent);
        ourActivity.finish();
    }
}
