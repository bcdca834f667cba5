/*
 * Entry screen that offers online play through LoginActivity with auto-login, or a local game
 * against the computer. setupViews first checks the launching intent's extras. A "url" extra
 * containing "table=" is forwarded to PrepareLobbyActivity, and a "tournament" key sends the
 * upcoming tournament URL there. In both cases this screen finishes, so back does not return to
 * it.
 */
package com.jb.hive.android;

import android.content.Intent;
import android.view.View;

import com.jb.hive.bga.LoginActivity;
import com.jb.hive.bga.PrepareLobbyActivity;
import com.jb.hive.bga.tournament.PrepareTournamentActivity;
import com.jb.hive.bga.tournament.TournamentConstants;

public class StartActivity extends SecondaryActivity {

    private final String URL_KEY = "url";
    public final static String NOTIF_URL_INTENT_VALUE = "url";

    @Override
    protected void configureLayout() {
        this.layoutId = R.layout.activity_start;
        this.parentId = R.id.start_parent;
    }

    @Override
    protected void setupViews() {
        if (this.getIntent().getExtras() == null) {
            return;
        }
        // Keys are checked in the bundle's iteration order, and the first match that starts an
        // activity wins. A url without "table=" is ignored, and the loop goes on.
        for (String key : this.getIntent().getExtras().keySet()) {
            if (URL_KEY.equals(key)) {
                final String bgaUrlValue = (String) this.getIntent().getExtras().get(key);
                if (bgaUrlValue != null) {
                    if (bgaUrlValue.contains("table=")) {
                        // Open directly BGA board
                        final Intent prepareBgaTableIntent = new Intent(this, PrepareLobbyActivity.class);
                        prepareBgaTableIntent.putExtra(URL_KEY, bgaUrlValue);
                        startActivity(prepareBgaTableIntent);
                        finish();
                        return;
                    }
                }
            } else if ("tournament".equals(key)) {
                final String tournamentUrl = TournamentConstants.UPCOMING_TOURNAMENT_URL;
                final Intent prepareLobbyIntent = new Intent(this, PrepareLobbyActivity.class);
                prepareLobbyIntent.putExtra(PrepareTournamentActivity.TOURNAMENT_URL_INTENT_VALUE, tournamentUrl);
                startActivity(prepareLobbyIntent);
                finish();
                return;
            }
        }
    }

    public void onLine(final View aView) {
        final Intent myIntent = new Intent(this, LoginActivity.class);
        // Asks the next screen to log in automatically.
        myIntent.putExtra(LoginActivity.AUTO_LOGIN_INTENT_VALUE, true);
        this.startActivity(myIntent);
    }

    public void vsAi(final View aView) {
        // Opens local play; LocalPlayActivity decides there whether to restore a saved game.
        final Intent myIntent = new Intent(this, LocalPlayActivity.class);
        this.startActivity(myIntent);
    }
}
