/*
 * Exercises the online screens end to end against the SiteStandIn site set up in
 * OnlineScreensTestBase, with alice, bob and carol fresh for each test. Tests seed tables directly
 * in site.state and move between screens with follow and nextStarted, which wait for background
 * work. They then check both what the screens show and the site's state after the app's requests.
 * The cases cover a refused login and saved credentials, an unreachable site, expired sessions,
 * the lobby lists, table creation with menu options, quitting, declining and joining tables, and
 * notification extras that are routed after login.
 */
package com.jb.hive.bga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.jb.hive.android.StartActivity;
import com.jb.hive.android.settings.ExpansionsSettings;
import com.jb.hive.bga.tournament.PrepareTournamentActivity;
import com.jb.hive.stubs.site.Account;
import com.jb.hive.stubs.site.Table;
import com.jb.hive.utils.Race;
import com.jb.hiveandroid.R;

import java.io.IOException;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The online screens from the start screen's online button to the lobby, against the site stand-in:
 * login, lobby lists, creating, joining, declining and quitting tables, notification extras.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineLobbyTest extends OnlineScreensTestBase {

    /**
     * Creates an async table owned by admin and sets it to asyncopen. Each joining account then
     * joins in argument order; with none, the table keeps only its admin.
     */
    private Table table(Account admin, Account... joining) throws Exception {
        Table table = site.state.createTable(admin, true);
        table.status = "asyncopen";
        for (Account account : joining) {
            site.state.join(account, table);
        }
        return table;
    }

    @Test
    public void loginRefusesWrongPasswordThenRemembersTheAccount() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Called directly with a null view in place of the online button's click.
        start.onLine(null);
        LoginActivity login = follow(LoginActivity.class);
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_form).getVisibility());
        ((EditText) login.findViewById(R.id.login)).setText("alice");
        ((EditText) login.findViewById(R.id.password)).setText("wrong");
        login.signIn(null);
        // Sign-in finishes in the background, so the test polls until the refusal text appears.
        waitUntil(() -> text(login, R.id.login_message).equals(login.getString(R.string.login_refused)));
        assertFalse(login.isFinishing());
        // A refused login leaves the static login response null.
        assertNull(LoginActivity.getLoginResponse());

        ((EditText) login.findViewById(R.id.password)).setText("alicepw");
        login.signIn(null);
        nextStarted(PrepareLobbyActivity.class);
        assertTrue(login.isFinishing());
        // The stored login name is the site's "Alice", not the typed "alice".
        assertEquals("Alice", LoginActivity.getLoginName());
        assertEquals(alice.id, LoginActivity.getLoginResponse().getUser());

        // Next time the saved credentials log in at once.
        LoginActivity.setLoginResponse(null);
        start.onLine(null);
        follow(LoginActivity.class);
        nextStarted(PrepareLobbyActivity.class);
        assertEquals("Alice", LoginActivity.getLoginName());
    }

    @Test
    public void unreachableSiteGivesNetworkError() throws IOException {
        saveCredentials("alice", "alicepw");
        // With the site stopped before the start screen, login must show the network error and
        // keep the form visible.
        site.stop();
        Robolectric.buildActivity(StartActivity.class).setup().get().onLine(null);
        LoginActivity login = follow(LoginActivity.class);
        waitUntil(() -> text(login, R.id.login_message).equals(login.getString(R.string.login_network_error)));
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_form).getVisibility());
    }

    @Test
    public void expiredSessionLogsInAgainAndLostSiteFailsPushSwitch() throws IOException {
        loginToLobby();
        // Dropping every session on the site makes the app's session invalid, so reopening the
        // lobby has to pass through LoginActivity again.
        site.state.sessions.clear();
        launch(PrepareLobbyActivity.class, new Intent());
        follow(LoginActivity.class);
        follow(PrepareLobbyActivity.class);
        LobbyActivity lobby = follow(LobbyActivity.class);

        site.stop();
        // Toggling push notifications while the site is down must end in the
        // settings_changed_error toast.
        lobby.onOptionsItemSelected(new RoboMenuItem(R.id.push_notification_activated));
        waitUntil(() -> lobby.getString(R.string.settings_changed_error).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void lobbyListsTurnsOpenTablesInvitationsAndRanking() throws Exception {
        // The assertions expect alice's table with bob joined on alice's turn, and the reverse
        // pairing on bob's turn.
        Table aliceToMove = table(alice, bob);
        Table bobToMove = table(bob, alice);
        Table carolsOpen = table(carol);
        Table invitation = table(bob);
        // An invitation is bob's table with alice's id in its invited list.
        invitation.invited.add(alice.id);

        LobbyActivity lobby = loginToLobby();
        Intent intent = lobby.getIntent();
        assertEquals(List.of(aliceToMove.id), ids(intent, PrepareLobbyActivity.ON_TURN_INTENT_VALUE));
        assertEquals(List.of(bobToMove.id), ids(intent, PrepareLobbyActivity.NOT_ON_TURN_INTENT_VALUE));
        // carol's table and bob's invitation, each with a single player, make two open entries.
        assertEquals(2, ids(intent, PrepareLobbyActivity.OPEN_INTENT_VALUE).size());
        assertEquals("ELO: 150", lobby.getSupportActionBar().getTitle().toString());
        assertEquals("World ranking: 1", lobby.getSupportActionBar().getSubtitle().toString());

        ListView list = lobby.findViewById(R.id.open_table_list_view);
        // All four tables are in the list, whether in play, open or an invitation.
        assertEquals(4, list.getAdapter().getCount());
        assertTrue(tap(lobby, aliceToMove.id).contains(lobby.getString(R.string.game_started_your_turn)));
        assertTrue(tap(lobby, bobToMove.id).contains(lobby.getString(R.string.game_started_opponent_turn)));
        // Another player's open table has an empty header and shows the join button.
        assertTrue(tap(lobby, carolsOpen.id).isEmpty());
        assertTrue(lobby.findViewById(R.id.join_button).getVisibility() == View.VISIBLE);
        assertTrue(tap(lobby, invitation.id).contains(lobby.getString(R.string.pending_your_approval)));
        // Tapping an invitation opens a dialog for alice to answer.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void createdTableCarriesMenuOptionsAndStartsWhenJoined() throws Exception {
        LobbyActivity lobby = loginToLobby();
        // Each menu item and the MOSQUITO expansion set options for the next table; the numeric
        // option keys checked below are expected to carry them.
        lobby.onOptionsItemSelected(new RoboMenuItem(R.id.four_moves_per_day));
        lobby.onOptionsItemSelected(new RoboMenuItem(R.id.elo_rating));
        lobby.onOptionsItemSelected(new RoboMenuItem(R.id.tournament_rules_for_new_game));
        ExpansionsSettings.setIsInGame(Race.MOSQUITO, true);
        lobby.createNewAsyncTable(null);
        // The positive answer leads to CreateTableActivity, which sends the table to the site and
        // then returns to PrepareLobbyActivity.
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        follow(CreateTableActivity.class);
        nextStarted(PrepareLobbyActivity.class);

        // alice owns no other table here, so index 0 is the new async table and index 1 later the
        // real-time one.
        Table created = site.state.tablesOf(alice.id).get(0);
        assertEquals("asyncopen", created.status);
        assertEquals("13", created.options.get("200"));
        assertEquals("1", created.options.get("201"));
        assertEquals("2", created.options.get("103"));
        assertEquals("1", created.options.get("100"));
        assertEquals("2", created.options.get("101"));
        // Refreshing rebuilds the lobby from the site's current tables.
        LobbyActivity listed = refresh(LobbyActivity.class);
        assertEquals(List.of(created.id), ids(listed.getIntent(), PrepareLobbyActivity.OPEN_INTENT_VALUE));
        assertTrue(tap(listed, created.id).contains(listed.getString(R.string.waiting_for_an_opponent_to_join)));

        // bob joins on the site's side, and the table moves to alice's on-turn list.
        site.state.join(bob, created);
        LobbyActivity started = refresh(LobbyActivity.class);
        assertEquals(List.of(created.id), ids(started.getIntent(), PrepareLobbyActivity.ON_TURN_INTENT_VALUE));

        started.createNewRealtimeTable(null);
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        // The real-time button carries REAL_TIME_INTENT_VALUE set to true, and the resulting table
        // is not async, with status "open" rather than "asyncopen".
        assertTrue(follow(CreateTableActivity.class).getIntent().getBooleanExtra(CreateTableActivity.REAL_TIME_INTENT_VALUE, false));
        nextStarted(PrepareLobbyActivity.class);
        Table realTime = site.state.tablesOf(alice.id).get(1);
        assertFalse(realTime.async);
        assertEquals("open", realTime.status);
        assertEquals("1", realTime.options.get("200"));
    }

    @Test
    public void quitOwnTableDeclineInvitationJoinOpenTable() throws Exception {
        Table own = table(alice);
        Table invitation = table(bob);
        invitation.invited.add(alice.id);
        Table carolsOpen = table(carol);

        LobbyActivity lobby = loginToLobby();
        tap(lobby, own.id);
        // Tapping one's own table offers quit and hides join.
        assertEquals(View.VISIBLE, lobby.findViewById(R.id.quit_table_button).getVisibility());
        assertEquals(View.GONE, lobby.findViewById(R.id.join_button).getVisibility());
        lobby.quitTable(null);
        // The request runs in the background, so the test waits until the site no longer holds the
        // table.
        waitUntil(() -> !site.state.tables.containsKey(own.id));
        nextStarted(PrepareLobbyActivity.class);

        lobby = refresh(LobbyActivity.class);
        tap(lobby, invitation.id);
        // The negative answer declines: alice leaves the invited list while bob's table stays
        // asyncopen.
        answerDialog(DialogInterface.BUTTON_NEGATIVE);
        waitUntil(() -> invitation.invited.isEmpty());
        assertEquals("asyncopen", invitation.status);
        nextStarted(PrepareLobbyActivity.class);

        lobby = refresh(LobbyActivity.class);
        tap(lobby, carolsOpen.id);
        assertEquals(View.VISIBLE, lobby.findViewById(R.id.join_button).getVisibility());
        lobby.joinSelectedTable((View) null);
        nextStarted(PrepareLobbyActivity.class);
        assertEquals("asyncplay", carolsOpen.status);
        // Joining carol's table puts it in asyncplay, with carol first and alice second among the
        // players.
        assertEquals(List.of(carol.id, alice.id), carolsOpen.players);
    }

    @Test
    public void notificationExtrasOpenTheTableOrTheTournamentsAfterLogin() throws Exception {
        Table ongoing = table(bob, alice);
        saveCredentials("alice", "alicepw");
        // A notification url with a table query; after login the lobby is expected to open that
        // table through LoadBgaGameActivity.
        launch(StartActivity.class, new Intent().putExtra("url", "https://boardgamearena.com/1/hive?table=" + ongoing.id));
        // The chain is prepare, login (no session yet), prepare again, then the lobby.
        follow(PrepareLobbyActivity.class);
        follow(LoginActivity.class);
        follow(PrepareLobbyActivity.class);
        follow(LobbyActivity.class);
        Intent game = nextStarted(LoadBgaGameActivity.class);
        assertEquals(ongoing.id, ((BgaTable) game.getSerializableExtra("TABLE_OBJECT")).getId());

        // Clearing the response makes the tournament path log in as well; it ends at
        // PrepareTournamentActivity with a tournament_url containing status=future.
        LoginActivity.setLoginResponse(null);
        launch(StartActivity.class, new Intent().putExtra("tournament", "1"));
        follow(PrepareLobbyActivity.class);
        follow(LoginActivity.class);
        follow(PrepareLobbyActivity.class);
        assertTrue(nextStarted(PrepareTournamentActivity.class).getStringExtra("tournament_url").contains("status=future"));
    }
}
