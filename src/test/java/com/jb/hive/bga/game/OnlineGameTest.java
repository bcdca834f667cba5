/*
 * Robolectric tests that drive an online game from the lobby through the loading screen to the
 * game screen, then check both what the app shows and what the test site's Table recorded. Helpers
 * move between activities by choosing menu items and following each started activity in turn, and
 * read the newest packet a table holds. The opponent acts by calling GameHandlers on site.state
 * directly, and the app picks those actions up on a reload through the refresh menu item. A test
 * builds its tables before the login or lobby visit that lists them.
 */
package com.jb.hive.bga.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;

import com.jb.hive.android.BgaPlayActivity;
import com.jb.hive.android.ParentPlayActivity;
import com.jb.hive.android.ReviewGameActivity;
import com.jb.hive.android.settings.ExpansionsSettings;
import com.jb.hive.bga.AsyncGetNotationForArchivedTables;
import com.jb.hive.bga.BgaTable;
import com.jb.hive.bga.LoadBgaGameActivity;
import com.jb.hive.bga.LobbyActivity;
import com.jb.hive.bga.NotificationHistoryResponse;
import com.jb.hive.bga.OnlineScreensTestBase;
import com.jb.hive.bga.PrepareLobbyActivity;
import com.jb.hive.bga.chat.ChatActivity;
import com.jb.hive.bga.chat.ChatMessage;
import com.jb.hive.bga.time.ShowTimeSettings;
import com.jb.hive.game.AddUtils;
import com.jb.hive.game.Board;
import com.jb.hive.game.Coup;
import com.jb.hive.game.Pawn;
import com.jb.hive.stubs.site.Answers;
import com.jb.hive.stubs.site.GameHandlers;
import com.jb.hive.stubs.site.Table;
import com.jb.hive.utils.Box;
import com.jb.hive.utils.Color;
import com.jb.hive.utils.Race;
import com.jb.hiveandroid.R;

import java.util.List;
import java.util.Map;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * An online game opened from the lobby against the site stand-in: the position, moves, chat,
 * draws, the end of a game, an opponent over time and the clocks.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineGameTest extends OnlineScreensTestBase {

    // ---- moving through the screens ----

    /** Taps the table in the lobby and follows the loading screen to the game. */
    private static BgaPlayActivity open(LobbyActivity lobby, Table table) {
        // The loading activity sits between the lobby and the game, so it is followed first and
        // the game screen second.
        tap(lobby, table.id);
        follow(LoadBgaGameActivity.class);
        return follow(BgaPlayActivity.class);
    }

    /**
     * Goes through a fresh login first; use the two-argument form when a lobby is already open, as
     * after backToLobby.
     */
    private static BgaPlayActivity open(Table table) {
        return open(loginToLobby(), table);
    }

    /** Chooses a menu item of the game, then follows the reload to the game again. */
    private static BgaPlayActivity reload(BgaPlayActivity game, int menuItem) {
        // The item must be one whose handling restarts loading, such as refresh or a show-time
        // choice. The screen returned is a new activity, so callers replace their old reference
        // with it.
        game.onOptionsItemSelected(new RoboMenuItem(menuItem));
        follow(LoadBgaGameActivity.class);
        return follow(BgaPlayActivity.class);
    }

    /** Leaves the game for the lobby. */
    private static LobbyActivity backToLobby(Activity game) {
        game.onOptionsItemSelected(new RoboMenuItem(R.id.lobby));
        // The lobby's preparing screen comes before the lobby itself, so it is followed first.
        follow(PrepareLobbyActivity.class);
        return follow(LobbyActivity.class);
    }

    private static void menuAndConfirm(Activity game, int menuItem) {
        // For items that ask to be confirmed, such as offering a draw, resigning or a rematch: the
        // positive button of the dialog they show is pressed.
        game.onOptionsItemSelected(new RoboMenuItem(menuItem));
        answerDialog(DialogInterface.BUTTON_POSITIVE);
    }

    // ---- the site's side ----

    private static Map<?, ?> lastEntry(Table table) {
        // Each packet is a map whose "data" list holds its notifications; the first entry of the
        // newest packet is the one the app's latest action produced. With no moves recorded,
        // size() - 1 is -1 and get throws.
        return (Map<?, ?>) ((List<?>) table.moves.get(table.moves.size() - 1).get("data")).get(0);
    }

    private static String lastType(Table table) {
        // The types the tests expect here include offerDraw, denyDraw, acceptDraw and
        // playerConcedeGame.
        return (String) lastEntry(table).get("type");
    }

    private static Pawn pawnAt(Box box) {
        return box.getFirstPawn();
    }

    // ---- the tests ----

    @Test
    public void openingAGameShowsMovesColourTurnAndClocks() throws Exception {
        // With QUEENS the table starts with both queens on the board and two moves recorded, as
        // these tests check.
        Table table = game(alice, bob, true, QUEENS);
        LobbyActivity lobby = loginToLobby();
        // Left over from a game with the mosquito: this table's own options must decode its tokens.
        ExpansionsSettings.setIsInGame(Race.MOSQUITO, true);
        BgaPlayActivity game = open(lobby, table);

        Board board = ParentPlayActivity.getBoard();
        // Box coordinates step by 2 between neighbours in a column, and a smaller second index is
        // further north, so the second index minus 2 is the box just north of the white queen.
        Box first = Box.lazyGet(board, Box.INDEX_1_FIRST_WHITE_BOX, Box.INDEX_2_FIRST_WHITE_BOX);
        assertEquals(Race.QUEEN, pawnAt(first).getRace());
        assertEquals(Color.WHITE, pawnAt(first).getColor());
        Box beside = Box.lazyGet(board, Box.INDEX_1_FIRST_WHITE_BOX, Box.INDEX_2_FIRST_WHITE_BOX - 2);
        assertEquals(Race.QUEEN, pawnAt(beside).getRace());
        assertEquals(Color.BLACK, pawnAt(beside).getColor());
        // The player colour is that of the logged-in account. Alice is white here because she is
        // the first account passed to game.
        assertEquals(Color.WHITE, BgaPlayActivity.getAndroidPlayerColor());
        assertEquals(Color.WHITE, board.getColorInTurn());
        // The side to move shows the full 72-hour turn-based clock. Only the first digit of
        // black's clock is checked.
        assertEquals("72:00:00", text(game, R.id.white_time));
        assertTrue(text(game, R.id.black_time).startsWith("7"));
        // The game name starts with white's name, a slash, then black's name.
        assertTrue(BgaPlayActivity.computeGameName().startsWith("Alice/Bob"));

        // Before any move the colour comes from the table's page.
        Table fresh = game(bob, alice, true);
        // The second table is made after login, so it reaches the app through the lobby refresh in
        // backToLobby.
        open(backToLobby(game), fresh);
        // Alice is black here because bob is passed first.
        assertEquals(Color.BLACK, BgaPlayActivity.getAndroidPlayerColor());
        assertTrue(BgaPlayActivity.computeGameName().startsWith("Bob/Alice"));
    }

    @Test
    public void archivedHistoryReplaysPassesAndNamesBothPlayers() throws Exception {
        // A tokenPlayed packet template with four slots: move number, token id, the site's x and
        // the player's name. Its second data entry carries reflexion args with an empty total.
        String token = "{\"channel\":\"/table/t1\",\"move_id\":%d,\"data\":[{\"type\":\"tokenPlayed\",\"args\":"
                + "{\"id\":\"%s\",\"x\":\"%s\",\"y\":\"0\",\"player_name\":\"%s\"}},"
                + "{\"args\":{\"reflexion\":{\"total\":{}}}}]},";
        // Two placements, alice's at x 0 and bob's at x 1, then a third packet whose log is the
        // pass message with alice's name filled in.
        String logs = "{\"logs\":[" + String.format(token, 1, "1", "0", "Alice") + String.format(token, 2, "12", "1", "Bob")
                + "{\"channel\":\"/table/t1\",\"move_id\":3,\"data\":[{\"type\":\"message\","
                + "\"log\":\"${player_name} can't move and has to pass\",\"args\":{\"player_name\":\"Alice\"}}]}]}";
        NotificationHistoryResponse archive = NotificationHistoryResponse.parse((JSONObject) new JSONParser().parse(logs), true);
        String[] lines = archive.getSerializedGame().split("\n");
        // One notation line per move: two placements and the pass, whose line is its move number
        // followed by PASS.
        assertEquals(3, lines.length);
        assertEquals("3. PASS", lines[2]);
        // White and black come out as the players of the first and second tokens.
        assertEquals("Alice", archive.getWhitePlayer());
        assertEquals("Bob", archive.getBlackPlayer());
        assertFalse(archive.isOnTurn());
    }

    @Test
    public void playedMoveReachesTheSiteAndTheOpponentsMoveShowsAfterRefresh() throws Exception {
        Table table = game(alice, bob, true, QUEENS);
        BgaPlayActivity game = open(table);
        Board board = ParentPlayActivity.getBoard();

        // Starts placing a white ant on the free spots white may add to; these become the current
        // coup options checked below.
        AddUtils.add(board, Race.ANT, Color.WHITE, AddUtils.computeAddableFreeSpots(board, Color.WHITE));
        // South of the white queen (50, 50), which the site numbers (0, 0); the black queen is north.
        Box target = Box.lazyGet(board, 50, 52);
        assertTrue(Coup.getCurrentCoupOptions().contains(target));
        // The first click selects the spot and waits for confirmation. Nothing reaches the site
        // yet, so the table still holds only its two opening moves.
        target.onClick(game);
        assertTrue(BgaPlayActivity.isWaitingForCoupConfirmation());
        assertEquals(2, table.moves.size());
        // The second click confirms. The wait covers the request reaching the site as a third
        // packet.
        target.onClick(game);
        waitUntil(() -> table.moves.size() == 3);
        Map<?, ?> args = (Map<?, ?>) lastEntry(table).get("args");
        assertEquals("9", args.get("id"));
        // Site coordinates come from the box as x = (50 - boxY) / 2: box (50, 52) gives (50 - 52)
        // / 2 = -1, with y 0 in the queens' column.
        assertEquals("-1", args.get("x"));
        assertEquals("0", args.get("y"));
        // After alice's move the site makes bob the active player.
        assertEquals(bob.id, table.activePlayerId);
        assertFalse(BgaPlayActivity.isWaitingForCoupConfirmation());

        // Bob places his first ant north of his queen, the site's (2, 0); alice sees it after a refresh.
        GameHandlers.playToken(site.state, table, "20", "2", "0", false);
        BgaPlayActivity reloaded = reload(game, R.id.refresh_bga_game);
        board = ParentPlayActivity.getBoard();
        // The site's (2, 0) maps back to box y 50 - 2 * 2 = 46 in the queen's column.
        Box reloadedSpot = Box.lazyGet(board, 50, 46);
        assertEquals(Race.ANT, pawnAt(reloadedSpot).getRace());
        assertEquals(Color.BLACK, pawnAt(reloadedSpot).getColor());
        assertEquals(Color.WHITE, board.getColorInTurn());

        // Moving the ant north of bob's, to the site's (3, 0), sends the same token id, as a move.
        Box.lazyGet(board, target.getX(), target.getY()).onClick(reloaded);
        // The site's x 3 gives box y 50 - 2 * 3 = 44.
        Box destination = Box.lazyGet(board, 50, 44);
        assertTrue(Coup.getCurrentCoupOptions().contains(destination));
        destination.onClick(reloaded);
        destination.onClick(reloaded);
        // Packets four and five are bob's token and this move.
        waitUntil(() -> table.moves.size() == 5);
        args = (Map<?, ?>) lastEntry(table).get("args");
        assertEquals("9", args.get("id"));
        assertEquals("3", args.get("x"));
        assertEquals("0", args.get("y"));
        // The packet is flagged with move true.
        assertEquals(Boolean.TRUE, lastEntry(table).get("move"));
    }

    @Test
    public void chatHistoryShowsAndASentMessageReachesTheSite() throws Exception {
        Table table = game(alice, bob, true, QUEENS);
        // The site keeps chat text HTML-escaped. The toast on opening shows it unescaped, as name,
        // colon, text.
        table.chat.add(Answers.map("player_name", "Bob", "text", "Good luck &amp; have fun"));
        BgaPlayActivity game = open(table);
        assertEquals("Bob: Good luck & have fun", ShadowToast.getTextOfLatestToast());

        game.onOptionsItemSelected(new RoboMenuItem(R.id.chat));
        ChatActivity chat = follow(ChatActivity.class);
        ListView messages = chat.findViewById(R.id.msgview);
        // Only the one message from the history is listed.
        assertEquals(1, messages.getAdapter().getCount());
        ((EditText) chat.findViewById(R.id.msg)).setText("Thanks <3");
        chat.findViewById(R.id.send).performClick();
        // The sent message is listed at once, before the site has it, so the wait below covers its
        // arrival there.
        assertEquals(2, messages.getAdapter().getCount());
        waitUntil(() -> table.chat.size() == 2);
        // The site records the sender as the logged-in account's name.
        assertEquals("Alice", table.chat.get(1).get("player_name"));

        // Leaving the chat goes back through the loading screen, so the game is rebuilt. The chat
        // reopened from it reads the history again, now with both messages, the second one exactly
        // as typed.
        chat.onOptionsItemSelected(new RoboMenuItem(R.id.chat_back));
        follow(LoadBgaGameActivity.class);
        follow(BgaPlayActivity.class).onOptionsItemSelected(new RoboMenuItem(R.id.chat));
        ListView reloaded = follow(ChatActivity.class).findViewById(R.id.msgview);
        assertEquals(2, reloaded.getAdapter().getCount());
        assertEquals("Thanks <3", ((ChatMessage) reloaded.getAdapter().getItem(1)).getMessage());
    }

    @Test
    public void drawOfferDeclineAndAcceptReachTheSite() throws Exception {
        Table table = game(alice, bob, true, QUEENS);
        BgaPlayActivity game = open(table);
        menuAndConfirm(game, R.id.offer_draw);
        // The offer is sent in the background, so the test waits until the site records offerDraw.
        waitUntil(() -> "offerDraw".equals(lastType(table)));

        // Bob declines through GameHandlers. After a reload the app shows the declined message in
        // a dialog.
        GameHandlers.playerEvent(site.state, table, "denyDraw", bob);
        game = reload(game, R.id.refresh_bga_game);
        assertEquals(game.getString(R.string.draw_proposal_declined), dialogMessage());

        GameHandlers.playerEvent(site.state, table, "offerDraw", bob);
        game = reload(game, R.id.refresh_bga_game);
        assertEquals(game.getString(R.string.draw_proposal_long), dialogMessage());
        // Bob's own offer opens a dialog asking alice. The negative button declines it, and the
        // site records denyDraw under alice's name.
        answerDialog(DialogInterface.BUTTON_NEGATIVE);
        waitUntil(() -> "denyDraw".equals(lastType(table)));
        assertEquals("Alice", ((Map<?, ?>) lastEntry(table).get("args")).get("player_name"));

        GameHandlers.playerEvent(site.state, table, "offerDraw", bob);
        game = reload(game, R.id.refresh_bga_game);
        // Accepting bob's third offer finishes the table, with acceptDraw as the last
        // notification.
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> "finished".equals(table.status));
        assertEquals("acceptDraw", lastType(table));
    }

    @Test
    public void nextTableResignRematchAndBackToTheLobby() throws Exception {
        Table first = game(alice, bob, true, QUEENS);
        Table second = game(alice, bob, true, QUEENS);
        BgaPlayActivity game = open(first);

        // next_table passes through the lobby and the loading screen to another open table, here
        // the second one.
        game.onOptionsItemSelected(new RoboMenuItem(R.id.next_table));
        follow(LobbyActivity.class);
        follow(LoadBgaGameActivity.class);
        game = follow(BgaPlayActivity.class);
        // Which table opened is read from the intent extra the loading screen passed on.
        assertEquals(second.id, ((BgaTable) game.getIntent().getSerializableExtra(LoadBgaGameActivity.TABLE_OBJECT)).getId());

        // Resigning finishes the table and records playerConcedeGame.
        menuAndConfirm(game, R.id.resign);
        waitUntil(() -> "finished".equals(second.status));
        assertEquals("playerConcedeGame", lastType(second));

        // A rematch makes a new table and returns to the lobby's preparing screen. It is alice's
        // table at index 2, after the first two, with bob invited and status asyncopen.
        menuAndConfirm(game, R.id.rematch);
        nextStarted(PrepareLobbyActivity.class);
        Table rematch = site.state.tablesOf(alice.id).get(2);
        assertEquals(List.of(bob.id), rematch.invited);
        assertEquals("asyncopen", rematch.status);

        LobbyActivity lobby = backToLobby(open(first));
        assertTrue(((ListView) lobby.findViewById(R.id.open_table_list_view)).getAdapter().getCount() >= 2);
        // The resigned game can be reviewed from the lobby right after playing online.
        new AsyncGetNotationForArchivedTables(lobby, second.id).execute();
        assertEquals("Alice/Bob", nextStarted(ReviewGameActivity.class).getStringExtra(ReviewGameActivity.SUBTITLE_INTENT_VALUE));
    }

    @Test
    public void opponentOverTimeIsAbandonedOrExcludedAndAZombieLetsUsQuit() throws Exception {
        // Here the options "1", "0", "0" are passed in place of QUEENS, and overTime is set on the
        // table so that opening it offers the over-time action.
        Table abandoned = game(alice, bob, true, "1", "0", "0");
        abandoned.overTime = true;
        Table excluded = game(alice, bob, true, "1", "0", "0");
        excluded.overTime = true;
        Table zombie = game(alice, bob, true, QUEENS);
        // Bob is listed as a zombie on the third table.
        zombie.zombies.add(bob.id);

        BgaPlayActivity game = open(abandoned);
        assertEquals(game.getString(R.string.opponent_overtime_action), dialogMessage());
        // The neutral button abandons the game: the site finishes the table and the app shows the
        // cancel toast.
        answerDialog(DialogInterface.BUTTON_NEUTRAL);
        waitUntil(() -> game.getString(R.string.game_cancel_successfully).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("finished", abandoned.status);

        BgaPlayActivity second = open(backToLobby(game), excluded);
        // On the second table the negative button chooses exclusion and the positive one confirms
        // it. The wait needs bob listed as a zombie and the success dialog showing, since both
        // come after the site answers.
        answerDialog(DialogInterface.BUTTON_NEGATIVE);
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> excluded.zombies.contains(bob.id) && ShadowDialog.getLatestDialog().isShowing()
                && second.getString(R.string.opponent_excluded_successfully).equals(dialogMessage()));
        // Confirming the success dialog leads to the table being finished.
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> "finished".equals(excluded.status));

        open(backToLobby(second), zombie);
        // With bob a zombie, opening the third game offers to quit, and accepting finishes it.
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> "finished".equals(zombie.status));
    }

    @Test
    public void timeDisplaySettingIsSavedAndAppliedOnReload() throws Exception {
        // The lobby lists turn-based tables only, so "real-time only" hides the clocks here.
        Table table = game(alice, bob, true, QUEENS);
        BgaPlayActivity game = open(table);
        assertEquals("72:00:00", text(game, R.id.white_time));

        // Each show-time choice reloads the game. With never, the clocks are blank and the menu
        // item is checked.
        game = reload(game, R.id.show_time_never);
        assertEquals("", text(game, R.id.white_time));
        assertTrue(shadowOf(game).getOptionsMenu().findItem(R.id.show_time_never).isChecked());
        game = reload(game, R.id.show_time_only_in_real_time);
        assertEquals("", text(game, R.id.white_time));
        // The choice is kept where LoadBgaGameActivity reads it, so it outlasts the reload.
        assertEquals(ShowTimeSettings.SHOW_TIME_ONLY_IN_REAL_TIME, LoadBgaGameActivity.getShowTimeSettings());
        // With always, the 72-hour clock is shown again.
        game = reload(game, R.id.show_time_always);
        assertEquals("72:00:00", text(game, R.id.white_time));
    }
}
