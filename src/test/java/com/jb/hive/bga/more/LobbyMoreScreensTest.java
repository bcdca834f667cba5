/*
 * Robolectric tests for the lobby's other screens: finished games and their review, the friends
 * screen, tournaments, arena matchmaking, notification and e-mail settings, and the lobby menu's
 * remaining entries. Each test shapes site.state first (tables, friends, archives, tournaments,
 * packet times). It then drives the app through menu items, list row clicks and dialog answers,
 * following each started activity in turn and checking both the screens and the site's state. The
 * helpers read list rows as text, type into dialogs, build the lobby's options menu outside its
 * toolbar, and backdate a table's packets so screens sort or label them by age.
 */
package com.jb.hive.bga.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.jb.hive.android.ExpansionsActivity;
import com.jb.hive.android.PlayScreenTestBase;
import com.jb.hive.android.ReviewGameActivity;
import com.jb.hive.android.StartActivity;
import com.jb.hive.android.settings.ExpansionsSettings;
import com.jb.hive.bga.CreateTableActivity;
import com.jb.hive.bga.LobbyActivity;
import com.jb.hive.bga.LoginActivity;
import com.jb.hive.bga.OnlineScreensTestBase;
import com.jb.hive.bga.PrepareLobbyActivity;
import com.jb.hive.bga.arena.LobbyInArenaModeActivity;
import com.jb.hive.bga.finishedtables.FinishedTablesActivity;
import com.jb.hive.bga.finishedtables.PrepareFinishedTablesActivity;
import com.jb.hive.bga.friend.ChallengeFriendsActivity;
import com.jb.hive.bga.friend.PrepareChallengeFriendsActivity;
import com.jb.hive.bga.tournament.PrepareTournamentActivity;
import com.jb.hive.bga.tournament.TournamentActivity;
import com.jb.hive.fcm.FcmSharedPreferenceManager;
import com.jb.hive.fcm.MyFirebaseMessagingService;
import com.jb.hive.game.Coup;
import com.jb.hive.game.GameHistory;
import com.jb.hive.stubs.site.Account;
import com.jb.hive.stubs.site.CommunityState;
import com.jb.hive.stubs.site.GameHandlers;
import com.jb.hive.stubs.site.Table;
import com.jb.hive.utils.Color;
import com.jb.hive.utils.Race;
import com.jb.hiveandroid.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/**
 * The lobby's other screens against the site stand-in: finished games and their review, friends,
 * tournaments, arena mode, notification settings and the remaining menu entries.
 */
@RunWith(RobolectricTestRunner.class)
public class LobbyMoreScreensTest extends OnlineScreensTestBase {

    // ---- moving through the screens ----

    /** The first line of each row of the screen's list. */
    private static List<String> rows(Activity screen, int listId) {
        // Each row view is made straight from the adapter and cast to TextView, so rows need not
        // be on screen. Only the text before the first line break is kept.
        ListView list = screen.findViewById(listId);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(((TextView) list.getAdapter().getView(i, null, list)).getText().toString().split("\n")[0]);
        }
        return rows;
    }

    private static void select(Activity screen, int listId, int position) {
        ListView list = screen.findViewById(listId);
        // Clicks the row through the list so its item-click listener runs. The position is passed
        // as the row id too.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Types into the latest dialog's field and presses one of its buttons. */
    private static void answerDialog(String text, int button) {
        // The field is found in the dialog window's decor view. The dialog is fetched again for
        // the click, taking whichever dialog is latest at that moment.
        Dialog dialog = dialog();
        PlayScreenTestBase.editText(dialog.getWindow().getDecorView()).setText(text);
        dialog().getButton(button).performClick();
    }

    private static void waitForToast(String text) {
        // Setting changes answer in the background, so the toast is awaited rather than read at
        // once.
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static Menu preparedMenu(LobbyActivity lobby) {
        // Built on a PopupMenu anchored to the lobby's root, inflated from the lobby menu and
        // passed through onPrepareOptionsMenu, so the checks reflect the activity's own state
        // rather than the toolbar's shown menu.
        Menu menu = new PopupMenu(lobby, lobby.findViewById(R.id.lobby_parent)).getMenu();
        lobby.getMenuInflater().inflate(R.menu.lobbymenu, menu);
        lobby.onPrepareOptionsMenu(menu);
        return menu;
    }

    // ---- the site's side ----

    /** Sets the time of every packet of the table to the given seconds ago. */
    private static void playedAgo(Table table, long seconds) {
        for (Map<String, Object> packet : table.moves) {
            // The time is in epoch seconds: now in milliseconds divided by 1000, less the offset.
            // For example, 3 * 3600 puts every packet three hours back.
            packet.put("time", System.currentTimeMillis() / 1000 - seconds);
        }
    }

    private Table finished(Account white, Account black, long endedSecondsAgo) throws Exception {
        Table table = game(white, black, true, QUEENS);
        playedAgo(table, endedSecondsAgo);
        // Only the table's status changes; its QUEENS moves stay as they are.
        table.status = "finished";
        return table;
    }

    /** A turn-based game, arena or not, where bob has played white's first token. */
    private Table bobPlayedFirst(boolean arena) throws Exception {
        // Bob creates the table and alice joins. Option "201" is "2" for arena and "1" otherwise.
        // The first three QUEENS values are played as one token, so alice is left to move.
        Table table = site.state.createTable(bob, true);
        table.options.put("201", arena ? "2" : "1");
        table.status = "asyncopen";
        site.state.join(alice, table);
        GameHandlers.playToken(site.state, table, QUEENS[0], QUEENS[1], QUEENS[2], false);
        return table;
    }

    // ---- the tests ----

    @Test
    public void finishedGamesListedPerPlayerAndOpponentAndReviewedFromTheArchive() throws Exception {
        // Finished games that ended 3, 1 and 50 hours ago, plus an open alice/carol game. Bob is
        // alice's friend, and the alice/bob game has no archive yet.
        Table aliceBob = finished(alice, bob, 3 * 3600);
        Table bobCarol = finished(bob, carol, 3600);
        finished(carol, alice, 50 * 3600);
        game(alice, carol, true, QUEENS);
        site.state.community.friendsOf(alice.id).add(bob.id);
        site.state.community.archivesNotMade.add(aliceBob.id);

        LobbyActivity lobby = loginToLobby();
        lobby.onOptionsItemSelected(new RoboMenuItem(R.id.view_finished_games));
        follow(PrepareFinishedTablesActivity.class);
        FinishedTablesActivity finished = follow(FinishedTablesActivity.class);
        // Alice's list holds only her finished games: bob against carol and the open game are left
        // out.
        assertEquals(List.of("Alice/Bob", "Carol/Alice"), rows(finished, R.id.finished_tables_list_view));
        ListView list = finished.findViewById(R.id.finished_tables_list_view);
        // The second row ended 50 hours ago, shown as 2 days 2 hours.
        assertTrue(((TextView) list.getAdapter().getView(1, null, list)).getText().toString().contains("2 days 2 hours"));

        // The archive is made on the first ask: the message, then the review.
        select(finished, R.id.finished_tables_list_view, 0);
        finished.load(null);
        // The first load reaches an unmade archive, and its dialog comes after the site answers,
        // hence the wait.
        waitUntil(() -> dialog() != null && dialog().isShowing());
        assertEquals(finished.getString(R.string.archive_not_available_yet), dialogMessage());
        // The ladybug left in play by another game does not shift the archive's token ids.
        ExpansionsSettings.setIsInGame(Race.LADYBUG, true);
        // The second load finds the archive and starts the review.
        finished.load(null);
        Intent review = nextStarted(ReviewGameActivity.class);
        assertEquals("Alice/Bob", review.getStringExtra(ReviewGameActivity.SUBTITLE_INTENT_VALUE));
        // Building the review activity from that intent replays the archive. Its coup list holds
        // the two queens, white first.
        Robolectric.buildActivity(ReviewGameActivity.class, review).setup();
        List<Coup> coups = new ArrayList<>(GameHistory.getCoupList());
        assertEquals(2, coups.size());
        assertEquals(Race.QUEEN, coups.get(0).getPawn().getRace());
        assertEquals(Color.WHITE, coups.get(0).getPawn().getColor());
        assertEquals(Race.QUEEN, coups.get(1).getPawn().getRace());
        assertEquals(Color.BLACK, coups.get(1).getPawn().getColor());

        // Any game by its number, from the lobby's menu.
        lobby = refresh(LobbyActivity.class);
        lobby.onOptionsItemSelected(new RoboMenuItem(R.id.view_one_bga_game));
        // The table number is taken from the address typed into the dialog. Bob against carol
        // opens too, though alice did not play it.
        answerDialog("https://boardgamearena.com/table?table=" + bobCarol.id, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Bob/Carol", nextStarted(ReviewGameActivity.class).getStringExtra(ReviewGameActivity.SUBTITLE_INTENT_VALUE));

        // A friend's games against me, then another player's recent games.
        lobby.onOptionsItemSelected(new RoboMenuItem(R.id.view_friends_games));
        follow(PrepareChallengeFriendsActivity.class);
        ChallengeFriendsActivity friends = follow(ChallengeFriendsActivity.class);
        // The friends screen reached this way hides its challenge group. Selecting bob and asking
        // for his games against alice lists only Alice/Bob.
        assertEquals(View.GONE, friends.findViewById(R.id.challenge_group).getVisibility());
        select(friends, R.id.friends_list_view, 0);
        friends.viewGamesAgainstMe(null);
        follow(PrepareFinishedTablesActivity.class);
        assertEquals(List.of("Alice/Bob"), rows(follow(FinishedTablesActivity.class), R.id.finished_tables_list_view));

        friends.findAPlayer(null);
        // Finding carol with the positive button lists all her finished games.
        answerDialog("Carol", DialogInterface.BUTTON_POSITIVE);
        follow(PrepareFinishedTablesActivity.class);
        assertEquals(List.of("Bob/Carol", "Carol/Alice"), rows(follow(FinishedTablesActivity.class), R.id.finished_tables_list_view));
        lobby.onOptionsItemSelected(new RoboMenuItem(R.id.view_friends_games));
        follow(PrepareChallengeFriendsActivity.class);
        friends = follow(ChallengeFriendsActivity.class);
        friends.findAPlayer(null);
        // The lower-case name still finds carol, and the neutral button lists only her games
        // against alice.
        answerDialog("carol", DialogInterface.BUTTON_NEUTRAL);
        follow(PrepareFinishedTablesActivity.class);
        assertEquals(List.of("Carol/Alice"), rows(follow(FinishedTablesActivity.class), R.id.finished_tables_list_view));

        // A lost login asks for a new one before listing.
        LoginActivity.setLoginResponse(null);
        lobby.onOptionsItemSelected(new RoboMenuItem(R.id.view_finished_games));
        follow(PrepareFinishedTablesActivity.class);
        assertEquals(lobby.getString(R.string.new_login_required), ShadowToast.getTextOfLatestToast());
        // The login screen is started with auto_login set to true.
        assertTrue(nextStarted(LoginActivity.class).getBooleanExtra("auto_login", false));
    }

    @Test
    public void friendsListedChallengedAddedByNameAndRemoved() throws Exception {
        site.state.community.friendsOf(alice.id).add(bob.id);
        LobbyActivity lobby = loginToLobby();
        // With bob as a friend, the screen lists him and hides its find-a-player button.
        lobby.challengeAFriend(null);
        follow(PrepareChallengeFriendsActivity.class);
        ChallengeFriendsActivity friends = follow(ChallengeFriendsActivity.class);
        assertEquals(List.of("Bob"), rows(friends, R.id.friends_list_view));
        assertEquals(View.GONE, friends.findViewById(R.id.find_a_player).getVisibility());

        // An unknown name, and a name only beginning another one, add nobody.
        friends.addAFriend(null);
        answerDialog("Nobody", DialogInterface.BUTTON_POSITIVE);
        // The error dialog comes after the site answers. Car is refused though carol exists, so
        // the name must match whole.
        waitUntil(() -> dialogMessage().equals("Nobody does not exist."));
        friends.addAFriend(null);
        answerDialog("Car", DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> dialogMessage().equals("Car does not exist."));

        friends.addAFriend(null);
        // The lower-case name is found, and after the reload the friend is listed as Carol.
        answerDialog("carol", DialogInterface.BUTTON_POSITIVE);
        follow(PrepareChallengeFriendsActivity.class);
        friends = follow(ChallengeFriendsActivity.class);
        assertEquals(List.of("Bob", "Carol"), rows(friends, R.id.friends_list_view));

        // After a removal the list comes back with its challenge buttons.
        select(friends, R.id.friends_list_view, 0);
        // Row 0 is bob, so carol is left, and the challenge buttons are visible again.
        friends.removeAFriend(null);
        follow(PrepareChallengeFriendsActivity.class);
        friends = follow(ChallengeFriendsActivity.class);
        assertEquals(List.of("Carol"), rows(friends, R.id.friends_list_view));
        assertEquals(View.VISIBLE, friends.findViewById(R.id.challenge_group).getVisibility());

        select(friends, R.id.friends_list_view, 0);
        // The challenge goes through the table creation screen, then to the lobby's preparing
        // step. Alice's first table invites carol and has status asyncopen.
        friends.challengeAFriend(null);
        follow(CreateTableActivity.class);
        nextStarted(PrepareLobbyActivity.class);
        Table challenge = site.state.tablesOf(alice.id).get(0);
        assertEquals(List.of(carol.id), challenge.invited);
        assertEquals("asyncopen", challenge.status);
    }

    @Test
    public void tournamentsListedAndUpcomingOnesRegisteredAndUnregistered() {
        // The site's first tournament is listed second among the upcoming ones, so row 1 selects
        // it below.
        CommunityState.Tournament springCup = site.state.community.tournaments.get(0);
        LobbyActivity lobby = loginToLobby();
        lobby.onOptionsItemSelected(new RoboMenuItem(R.id.upcoming_tournaments));
        follow(PrepareTournamentActivity.class);
        TournamentActivity upcoming = follow(TournamentActivity.class);
        assertEquals(List.of("Sunday Blitz", "Hive Spring Cup"), rows(upcoming, R.id.tournament_list_view));

        select(upcoming, R.id.tournament_list_view, 1);
        // Registering reloads the list. The row then carries the registered label, and the same
        // button reads unregister.
        upcoming.register(null);
        follow(PrepareTournamentActivity.class);
        upcoming = follow(TournamentActivity.class);
        assertEquals(List.of(alice.id), springCup.registered);
        ListView list = upcoming.findViewById(R.id.tournament_list_view);
        assertTrue(((TextView) list.getAdapter().getView(1, null, list)).getText().toString().contains(upcoming.getString(R.string.tournament_registered)));
        select(upcoming, R.id.tournament_list_view, 1);
        Button register = upcoming.findViewById(R.id.register_button);
        assertEquals(upcoming.getString(R.string.unregister), register.getText().toString());
        // Pressing it again unregisters and empties the registered list.
        upcoming.register(null);
        follow(PrepareTournamentActivity.class);
        follow(TournamentActivity.class);
        assertTrue(springCup.registered.isEmpty());

        lobby.onOptionsItemSelected(new RoboMenuItem(R.id.ongoing_tournaments));
        follow(PrepareTournamentActivity.class);
        TournamentActivity ongoing = follow(TournamentActivity.class);
        assertEquals(List.of("Hive Winter Open"), rows(ongoing, R.id.tournament_list_view));
        // Ongoing tournaments hide the register button; the finished list holds only the autumn
        // cup.
        assertEquals(View.GONE, ongoing.findViewById(R.id.register_button).getVisibility());
        lobby.onOptionsItemSelected(new RoboMenuItem(R.id.finished_tournaments));
        follow(PrepareTournamentActivity.class);
        assertEquals(List.of("Hive Autumn Cup"), rows(follow(TournamentActivity.class), R.id.tournament_list_view));
    }

    @Test
    public void arenaLobbyAsksForAMatchCancelsItAndOrdersTablesAsTheSite() throws Exception {
        LobbyActivity lobby = loginToLobby();
        lobby.onOptionsItemSelected(new RoboMenuItem(R.id.arena_mode));
        follow(PrepareLobbyActivity.class);
        LobbyInArenaModeActivity arena = follow(LobbyInArenaModeActivity.class);
        // Arena mode opens its own lobby, without the challenge-a-friend button.
        assertEquals(View.GONE, arena.findViewById(R.id.challenge_a_friend).getVisibility());

        arena.createNewAsyncTable(null);
        // The new match request is confirmed in a dialog. After the reload the intent carries one
        // table id under matchmaking.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        follow(PrepareLobbyActivity.class);
        arena = follow(LobbyInArenaModeActivity.class);
        List<String> searching = ids(arena.getIntent(), PrepareLobbyActivity.MATCHMAKING_INTENT_VALUE);
        assertEquals(1, searching.size());
        select(arena, R.id.open_table_list_view, 0);
        assertEquals(View.VISIBLE, arena.findViewById(R.id.quit_table_button).getVisibility());
        // Selecting that table shows the quit button. Quitting removes the table from site.state,
        // then the lobby is prepared again.
        arena.quitTable(null);
        waitUntil(() -> !site.state.tables.containsKey(searching.get(0)));
        nextStarted(PrepareLobbyActivity.class);

        // Two arena games on alice's turn: the one waiting longest comes first, other games after.
        Table other = bobPlayedFirst(false);
        Table[] games = {bobPlayedFirst(true), bobPlayedFirst(true)};
        playedAgo(games[0], 60);
        playedAgo(games[1], 3600);
        arena = refresh(LobbyInArenaModeActivity.class);
        // games[1] has waited an hour and games[0] a minute, so games[1] leads and the non-arena
        // game comes last.
        assertEquals(List.of(games[1].id, games[0].id, other.id), ids(arena.getIntent(), PrepareLobbyActivity.ON_TURN_INTENT_VALUE));
        playedAgo(games[0], 7200);
        arena = refresh(LobbyInArenaModeActivity.class);
        // Backdating games[0] to two hours puts it first.
        assertEquals(List.of(games[0].id, games[1].id, other.id), ids(arena.getIntent(), PrepareLobbyActivity.ON_TURN_INTENT_VALUE));
    }

    @Test
    public void pushSwitchLogsInAgainTournamentSwitchStaysAndTurnEmailsStop() {
        // The service gets a device token before login. Login then sends it to the site and
        // subscribes alice.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("device-1");
        LobbyActivity lobby = loginToLobby();
        assertEquals("device-1", alice.fcmToken);
        assertTrue(alice.pushSubscribed);
        Toolbar toolbar = lobby.findViewById(R.id.lobby_toolbar);
        assertTrue(toolbar.getMenu().findItem(R.id.push_notification_activated).isChecked());

        // Switching push off unsubscribes at the site but keeps the token there, and clears the
        // local flag.
        lobby.onOptionsItemSelected(new RoboMenuItem(R.id.push_notification_activated));
        waitForToast(lobby.getString(R.string.settings_changed_successfuly));
        assertFalse(alice.pushSubscribed);
        assertEquals("device-1", alice.fcmToken);
        assertFalse(FcmSharedPreferenceManager.isPushNoficationActived(lobby));
        // The shown menu follows once the site has answered.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(toolbar.getMenu().findItem(R.id.push_notification_activated).isChecked());

        // Subscribed to the tournament topic on the first lobby; switched off, it stays off.
        assertTrue(preparedMenu(lobby).findItem(R.id.tournament_notification_activated).isChecked());
        lobby.onOptionsItemSelected(new RoboMenuItem(R.id.tournament_notification_activated));
        // The site refuses the topic change and an error toast shows, yet after a refresh the item
        // stays unchecked.
        waitForToast(lobby.getString(R.string.settings_changed_error));
        lobby = refresh(LobbyActivity.class);
        assertFalse(preparedMenu(lobby).findItem(R.id.tournament_notification_activated).isChecked());

        lobby.onOptionsItemSelected(new RoboMenuItem(R.id.unsubscribe_turn_based_email));
        // For turn-based e-mails, the site stores never as alice's myturn preference.
        waitForToast(lobby.getString(R.string.settings_changed_successfuly));
        assertEquals("never", site.state.community.emailPrefs.get(alice.id).get("myturn"));
    }

    @Test
    public void newGameSettingsSurviveTheReloadAndMenuLeadsToExpansionsStartAndLogin() {
        LobbyActivity lobby = loginToLobby();
        lobby.onOptionsItemSelected(new RoboMenuItem(R.id.one_move_per_day));
        lobby.onOptionsItemSelected(new RoboMenuItem(R.id.elo_rating));
        lobby.onOptionsItemSelected(new RoboMenuItem(R.id.tournament_rules_for_new_game));
        // Each choice toggles a setting for new tables, and the settings survive the rebuild: one
        // move per day and tournament rules are checked, elo_rating is unchecked after its toggle,
        // and real-time speed is hidden.
        lobby = refresh(LobbyActivity.class);
        Menu menu = preparedMenu(lobby);
        assertTrue(menu.findItem(R.id.one_move_per_day).isChecked());
        assertFalse(menu.findItem(R.id.elo_rating).isChecked());
        assertTrue(menu.findItem(R.id.tournament_rules_for_new_game).isChecked());
        assertFalse(menu.findItem(R.id.real_time_speed).isVisible());

        // Expansions return to the lobby without starting a local game.
        lobby = refresh(LobbyActivity.class);
        lobby.onOptionsItemSelected(new RoboMenuItem(R.id.expansions_for_new_game));
        ExpansionsActivity expansions = follow(ExpansionsActivity.class);
        // Play on the expansions screen only finishes it; no activity is started after.
        expansions.play(null);
        assertTrue(expansions.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        lobby.onOptionsItemSelected(new RoboMenuItem(R.id.main_menu_from_lobby));
        // Main menu starts StartActivity and finishes the lobby.
        nextStarted(StartActivity.class);
        assertTrue(lobby.isFinishing());

        // Another account: the form, not the saved one.
        lobby = refresh(LobbyActivity.class);
        lobby.onOptionsItemSelected(new RoboMenuItem(R.id.login_from_lobby));
        LoginActivity login = follow(LoginActivity.class);
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_form).getVisibility());
        ((EditText) login.findViewById(R.id.login)).setText("bob");
        ((EditText) login.findViewById(R.id.password)).setText("bobpw");
        // Signing in as bob goes through the lobby, after which the logged-in name is Bob.
        login.signIn(null);
        follow(PrepareLobbyActivity.class);
        follow(LobbyActivity.class);
        assertEquals("Bob", LoginActivity.getLoginName());
    }
}
