/*
 * Holds the setup and helpers shared by the online screen tests. Before each test, a SiteStandIn
 * site is started, the static login response and ConnectionHandler are reset, and the accounts
 * alice, bob and carol are looked up; after each test the site is stopped. The helpers build
 * activities with Robolectric and wait for background work by polling while idling the main
 * looper. They also save login preferences, tap rows of the lobby list, answer dialogs, and set up
 * started games directly in the site's state.
 */
package com.jb.hive.bga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.jb.hive.android.StartActivity;
import com.jb.hive.stubs.site.Account;
import com.jb.hive.stubs.site.GameHandlers;
import com.jb.hive.stubs.site.SiteStandIn;
import com.jb.hive.stubs.site.Table;
import com.jb.hiveandroid.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * What the online screen tests share: the site stand-in with its accounts, a fresh login state,
 * moving through the screens, the lobby's rows, dialogs and started games on the site.
 */
public abstract class OnlineScreensTestBase {

    /** White queen on the first box, black queen beside it (site x 1, y 0), white to play. */
    protected static final String[] QUEENS = {"1", "0", "0", "12", "1", "0"};

    /**
     * Created again for each test in startSite; tests read and change site.state directly.
     */
    protected SiteStandIn site;
    protected Account alice;
    protected Account bob;
    protected Account carol;

    @Before
    public void startSite() throws IOException {
        site = SiteStandIn.start();
        // The login response is static and outlives a test, so it is cleared here.
        LoginActivity.setLoginResponse(null);
        ConnectionHandler.reset();
        alice = site.state.accountByLogin("alice");
        bob = site.state.accountByLogin("bob");
        carol = site.state.accountByLogin("carol");
    }

    @After
    public void stopSite() throws IOException {
        site.stop();
    }

    // ---- moving through the screens ----

    protected static void waitUntil(BooleanSupplier condition) {
        // Polls for up to 15 seconds. Each round idles the main looper so posted callbacks run,
        // checks the condition, then sleeps 20 ms so background threads can progress. The
        // condition is checked once more after the deadline passes, and only then does the test
        // fail.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupted sleep ends the test with an unchecked exception, since the helper
                // declares none.
                throw new IllegalStateException(e);
            }
        }
    }

    /** The next activity started by any screen, waiting for background tasks. */
    protected static Intent nextStarted(Class<?> expected) {
        // The one-element array lets the lambda keep the intent it found, because captured locals
        // must be effectively final.
        final Intent[] next = new Intent[1];
        // Reads from the application's shadow, so an activity started by any screen is seen. Each
        // read consumes one intent, so intents are taken in start order.
        waitUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        // Fails if a different screen was started first.
        assertEquals(expected.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    protected static <T extends Activity> T launch(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    protected static <T extends Activity> T follow(Class<T> screen) {
        // Waits for the next started intent, which must be for that class, and builds the screen
        // from it the way the system would launch it.
        return launch(screen, nextStarted(screen));
    }

    protected static void saveCredentials(String login, String password) {
        // Written to preferences named after LoginActivity's canonical name, under the keys login
        // and BGAPW; commit() stores them before the next screen reads them.
        RuntimeEnvironment.getApplication().getSharedPreferences(LoginActivity.class.getCanonicalName(), Context.MODE_PRIVATE)
                .edit().putString("login", login).putString("BGAPW", password).commit();
    }

    /** Logs alice in with saved credentials from the start screen and opens the lobby. */
    protected static LobbyActivity loginToLobby() {
        saveCredentials("alice", "alicepw");
        Robolectric.buildActivity(StartActivity.class).setup().get().onLine(null);
        follow(LoginActivity.class);
        follow(PrepareLobbyActivity.class);
        return follow(LobbyActivity.class);
    }

    protected static <T extends LobbyActivity> T refresh(Class<T> lobby) {
        // Relaunching PrepareLobbyActivity with an empty intent reloads the site's tables and
        // leads to a new lobby screen of the given class.
        launch(PrepareLobbyActivity.class, new Intent());
        return follow(lobby);
    }

    /** Taps the lobby row of the table and returns its header. */
    protected static String tap(LobbyActivity lobby, String tableId) {
        ListView list = lobby.findViewById(R.id.open_table_list_view);
        // Finds the row by BgaTable id. getView builds a fresh row view, which is clicked and
        // whose header is read.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (tableId.equals(((BgaTable) list.getAdapter().getItem(i)).getId())) {
                View row = list.getAdapter().getView(i, null, list);
                list.performItemClick(row, i, i);
                return ((TextView) row.findViewById(R.id.bga_table_header)).getText().toString();
            }
        }
        // Fails the test if no row holds that table id.
        throw new AssertionError("no row for table " + tableId);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    protected static String dialogMessage() {
        TextView message = dialog().findViewById(android.R.id.message);
        // Returns an empty string when the dialog has no message view.
        return message == null ? "" : message.getText().toString();
    }

    protected static void answerDialog(int button) {
        dialog().getButton(button).performClick();
        // Idles so that work posted by the button runs before the caller checks anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // ---- the site's side ----

    /** A started game, the first account white, with the given tokens (id, x, y) played in turn. */
    protected Table game(Account white, Account black, boolean async, String... tokens) throws Exception {
        // The white account creates the table, which gets the open status matching async before
        // black joins it. Tokens come in triples of id, x and y, so QUEENS gives two moves.
        Table table = site.state.createTable(white, async);
        table.status = async ? "asyncopen" : "open";
        site.state.join(black, table);
        for (int i = 0; i < tokens.length; i += 3) {
            GameHandlers.playToken(site.state, table, tokens[i], tokens[i + 1], tokens[i + 2], false);
        }
        return table;
    }

    protected static List<String> ids(Intent lobby, String extra) {
        List<String> ids = new ArrayList<>();
        // The extra holds an ArrayList of BgaTable, which is cast unchecked.
        for (BgaTable table : (ArrayList<BgaTable>) lobby.getSerializableExtra(extra)) {
            ids.add(table.getId());
        }
        return ids;
    }
}
