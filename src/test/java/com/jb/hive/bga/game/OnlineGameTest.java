package com.jb.hive.bga.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.jb.hive.android.BgaPlayActivity;
import com.jb.hive.android.ParentPlayActivity;
import com.jb.hive.android.StartActivity;
import com.jb.hive.android.settings.ExpansionsSettings;
import com.jb.hive.bga.BgaTable;
import com.jb.hive.bga.ConnectionHandler;
import com.jb.hive.bga.LoadBgaGameActivity;
import com.jb.hive.bga.LobbyActivity;
import com.jb.hive.bga.LoginActivity;
import com.jb.hive.bga.PrepareLobbyActivity;
import com.jb.hive.game.AddUtils;
import com.jb.hive.game.Board;
import com.jb.hive.game.Coup;
import com.jb.hive.game.Pawn;
import com.jb.hive.stubs.site.Account;
import com.jb.hive.stubs.site.GameHandlers;
import com.jb.hive.stubs.site.SiteStandIn;
import com.jb.hive.stubs.site.Table;
import com.jb.hive.utils.Box;
import com.jb.hive.utils.Color;
import com.jb.hive.utils.Race;
import com.jb.hiveandroid.R;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * An online game opened from the lobby against the site stand-in: the position, moves, chat,
 * draws, the end of a game, an opponent over time and the clocks.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineGameTest {

    private SiteStandIn site;
    private Account alice;
    private Account bob;

    @Before
    public void startSite() throws IOException {
        site = SiteStandIn.start();
        LoginActivity.setLoginResponse(null);
        ConnectionHandler.reset();
        alice = site.state.accountByLogin("alice");
        bob = site.state.accountByLogin("bob");
    }

    @After
    public void stopSite() throws IOException {
        site.stop();
    }

    // ---- moving through the screens ----

    private static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static Intent nextStarted(Class<?> expected) {
        final Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(expected.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    private static <T extends Activity> T follow(Class<T> screen) {
        return Robolectric.buildActivity(screen, nextStarted(screen)).setup().get();
    }

    /** Logs alice in from the start screen and opens the lobby. */
    private static LobbyActivity lobby() {
        RuntimeEnvironment.getApplication().getSharedPreferences(LoginActivity.class.getCanonicalName(), Context.MODE_PRIVATE)
                .edit().putString("login", "alice").putString("BGAPW", "alicepw").commit();
        Robolectric.buildActivity(StartActivity.class).setup().get().onLine(null);
        follow(LoginActivity.class);
        follow(PrepareLobbyActivity.class);
        return follow(LobbyActivity.class);
    }

    /** Taps the table in the lobby and follows the loading screen to the game. */
    private static BgaPlayActivity open(LobbyActivity lobby, Table table) {
        ListView list = lobby.findViewById(R.id.open_table_list_view);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (table.id.equals(((BgaTable) list.getAdapter().getItem(i)).getId())) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                follow(LoadBgaGameActivity.class);
                return follow(BgaPlayActivity.class);
            }
        }
        throw new AssertionError("no row for table " + table.id);
    }

    private static BgaPlayActivity open(Table table) {
        return open(lobby(), table);
    }

    /** Chooses a menu item of the game, then follows the reload to the game again. */
    private static BgaPlayActivity reload(BgaPlayActivity game, int menuItem) {
        game.onOptionsItemSelected(new RoboMenuItem(menuItem));
        follow(LoadBgaGameActivity.class);
        return follow(BgaPlayActivity.class);
    }

    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
    }

    private static void menuAndConfirm(Activity game, int menuItem) {
        game.onOptionsItemSelected(new RoboMenuItem(menuItem));
        answer(DialogInterface.BUTTON_POSITIVE);
    }

    // ---- the site's side ----

    /** A started turn-based game, alice white, with the given tokens (id, x, y) played. */
    private Table game(Account white, Account black, boolean async, String... tokens) throws Exception {
        Table table = site.state.createTable(white, async);
        table.status = async ? "asyncopen" : "open";
        site.state.join(black, table);
        for (int i = 0; i < tokens.length; i += 3) {
            GameHandlers.playToken(site.state, table, tokens[i], tokens[i + 1], tokens[i + 2], false);
        }
        return table;
    }

    private static Map<?, ?> lastEntry(Table table) {
        return (Map<?, ?>) ((List<?>) table.moves.get(table.moves.size() - 1).get("data")).get(0);
    }

    private static String lastType(Table table) {
        return (String) lastEntry(table).get("type");
    }

    /** The site's x and y of a board box, as the site numbers the hexes around the first one. */
    private static String[] siteCoordinates(Box box) {
        int dx = box.getX() - Box.INDEX_1_FIRST_WHITE_BOX;
        int dy = box.getY() - Box.INDEX_2_FIRST_WHITE_BOX;
        return new String[]{Integer.toString((-dy - dx) / 2), Integer.toString(-dx)};
    }

    private static Pawn pawnAt(Box box) {
        return box.getFirstPawn();
    }

    private static String text(Activity activity, int id) {
        return String.valueOf(((TextView) activity.findViewById(id)).getText());
    }

    // ---- the jobs ----

    /** White queen on the first box, black queen beside it (site x 1, y 0), white to play. */
    private static final String[] QUEENS = {"1", "0", "0", "12", "1", "0"};

    @Test
    public void openingAGameShowsMovesColourTurnAndClocks() throws Exception {
        Table table = game(alice, bob, true, QUEENS);
        LobbyActivity lobby = lobby();
        // Left over from a game with the mosquito: this table's own options must decode its tokens.
        ExpansionsSettings.setIsInGame(Race.MOSQUITO, true);
        BgaPlayActivity game = open(lobby, table);

        Board board = ParentPlayActivity.getBoard();
        Box first = Box.lazyGet(board, Box.INDEX_1_FIRST_WHITE_BOX, Box.INDEX_2_FIRST_WHITE_BOX);
        assertEquals(Race.QUEEN, pawnAt(first).getRace());
        assertEquals(Color.WHITE, pawnAt(first).getColor());
        Box beside = Box.lazyGet(board, Box.INDEX_1_FIRST_WHITE_BOX, Box.INDEX_2_FIRST_WHITE_BOX - 2);
        assertEquals(Race.QUEEN, pawnAt(beside).getRace());
        assertEquals(Color.BLACK, pawnAt(beside).getColor());
        assertEquals(Color.WHITE, BgaPlayActivity.getAndroidPlayerColor());
        assertEquals(Color.WHITE, board.getColorInTurn());
        assertEquals("72:00:00", text(game, R.id.white_time));
        assertTrue(text(game, R.id.black_time).startsWith("7"));
        assertTrue(BgaPlayActivity.computeGameName().startsWith("Alice/Bob"));
    }

    @Test
    public void playedMoveReachesTheSiteAndTheOpponentsMoveShowsAfterRefresh() throws Exception {
        Table table = game(alice, bob, true, QUEENS);
        BgaPlayActivity game = open(table);
        Board board = ParentPlayActivity.getBoard();

        AddUtils.add(board, Race.ANT, Color.WHITE, AddUtils.computeAddableFreeSpots(board, Color.WHITE));
        Box target = Coup.getCurrentCoupOptions().iterator().next();
        target.onClick(game);
        assertTrue(BgaPlayActivity.isWaitingForCoupConfirmation());
        assertEquals(2, table.moves.size());
        target.onClick(game);
        waitUntil(() -> table.moves.size() == 3);
        Map<?, ?> args = (Map<?, ?>) lastEntry(table).get("args");
        String[] xy = siteCoordinates(target);
        assertEquals("9", args.get("id"));
        assertEquals(xy[0], args.get("x"));
        assertEquals(xy[1], args.get("y"));
        assertEquals(bob.id, table.activePlayerId);
        assertFalse(BgaPlayActivity.isWaitingForCoupConfirmation());

        // Bob places his first ant through the site; alice sees it after a refresh.
        Box bobsSpot = AddUtils.computeAddableFreeSpots(board, Color.BLACK).iterator().next();
        String[] bobsXy = siteCoordinates(bobsSpot);
        GameHandlers.playToken(site.state, table, "20", bobsXy[0], bobsXy[1], false);
        reload(game, R.id.refresh_bga_game);
        Box reloadedSpot = Box.lazyGet(ParentPlayActivity.getBoard(), bobsSpot.getX(), bobsSpot.getY());
        assertEquals(Race.ANT, pawnAt(reloadedSpot).getRace());
        assertEquals(Color.BLACK, pawnAt(reloadedSpot).getColor());
        assertEquals(Color.WHITE, ParentPlayActivity.getBoard().getColorInTurn());
    }
}
