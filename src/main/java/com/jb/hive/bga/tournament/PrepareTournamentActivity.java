/*
 * Loading screen that fetches a tournament list from the URL passed in its intent, parses it, and
 * forwards the sorted list to TournamentActivity before closing itself. The URL it was given
 * decides both the sort direction and whether registration is offered. The intent extra keys
 * declared here are shared with TournamentActivity and AsyncRegisterTournament.
 */
package com.jb.hive.bga.tournament;

import android.app.Activity;
import android.content.Intent;

import com.jb.hive.android.SecondaryActivity;
import com.jb.hive.bga.AsyncHttpGet;
import com.jb.hiveandroid.R;

import java.util.ArrayList;
import java.util.Collections;

import org.json.simple.JSONObject;

public class PrepareTournamentActivity extends SecondaryActivity {

    public static final String TOURNAMENT_URL_INTENT_VALUE = "tournament_url";
    public static final String TOURNAMENTS_INTENT_VALUE = "tournaments";
    public static final String REGISTRATION_OPEN_INTENT_VALUE = "registrationOpen";

    /**
     * Kept so the response handler can tell which list was requested.
     */
    private String tournamentsUrl;

    @Override
    protected void configureLayout() {
        layoutId = R.layout.activity_prepare_tournament;
        parentId = R.id.prepare_tournament_parent;
    }

    @Override
    protected void setupViews() {
        tournamentsUrl = (String) getIntent().getSerializableExtra(TOURNAMENT_URL_INTENT_VALUE);
        new AsyncGetUpcomingTournaments(this).execute(tournamentsUrl);
    }

    public class AsyncGetUpcomingTournaments extends AsyncHttpGet {
        AsyncGetUpcomingTournaments(Activity activity) {
            super(activity);
        }

        @Override
        public void handleSuccess(JSONObject value) {
            final ArrayList<Tournament> tournaments = new TournamentParser().parse(value);
            Intent intent = new Intent(PrepareTournamentActivity.this, TournamentActivity.class);
            // Only the upcoming list allows registration, and it is sorted by start date ascending
            // with the soonest first. Any other list is sorted newest first through reverseOrder.
            boolean registrationOpen = TournamentConstants.UPCOMING_TOURNAMENT_URL.equals(tournamentsUrl);
            if (registrationOpen) {
                Collections.sort(tournaments);
            } else {
                Collections.sort(tournaments, Collections.reverseOrder());
            }
            intent.putExtra(TOURNAMENTS_INTENT_VALUE, tournaments);
            intent.putExtra(REGISTRATION_OPEN_INTENT_VALUE, registrationOpen);
            PrepareTournamentActivity.this.startActivity(intent);
            PrepareTournamentActivity.this.finish();
        }
    }
}
