/*
 * Covers the saved-games screen. Before each test the board screen starts with seeded preferences
 * and a two-coup game restored from notation. The game is saved through the play menu's save
 * dialog, and LoadActivity is built from the intent of the menu's load item. The first test lists,
 * loads and deletes a save; the second plants a version 1 database named "game" beforehand and
 * expects the save to migrate it.
 */
package com.jb.hive.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.jb.hive.game.GameHistory;
import com.jb.hive.notation.NotationDeserialization;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Saved games: saved from the play menu, listed, loaded into review and deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class LoadActivityTest {

    /**
     * Two coups, white queen then black queen, so the saved entry ends with "Moves: 2".
     */
    private static final String TWO_COUPS = "1. wQ\n2. bQ \\wQ\n";

    private LocalPlayActivity play;

    @Before
    public void startGameWithTwoCoups() {
        final Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences(LocalPlayActivity.class.getSimpleName(), Context.MODE_PRIVATE).edit()
                .putString("computerLevel", "AUTOPLAY").putString("tutorial", "false").putBoolean("anncar", false).commit();
        play = Robolectric.buildActivity(LocalPlayActivity.class).setup().get();
        // Restoring after setup replaces the game the new screen began with.
        NotationDeserialization.getInstance().restoreGame(TWO_COUPS);
    }

    private void saveFromPlayMenu() {
        shadowOf(play).clickMenuItem(R.id.save);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the work posted by the save finish before the load screen is opened.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private LoadActivity openLoadScreen(final ParentPlayActivity from) {
        shadowOf(from).clickMenuItem(R.id.load);
        final Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(LoadActivity.class, intent).setup().get();
    }

    /** Clicks the button at the given index of the button row under the list (0 load, 1 delete). */
    private static void clickButton(final LoadActivity load, final int index) {
        // The third child of load_parent is the button row.
        final ViewGroup parent = load.findViewById(R.id.load_parent);
        ((ViewGroup) parent.getChildAt(2)).getChildAt(index).performClick();
    }

    @Test
    public void savedGameIsListedLoadedInReviewAndDeleted() {
        saveFromPlayMenu();
        LoadActivity load = openLoadScreen(play);
        ListView list = load.findViewById(R.id.game_list_view);
        // One save gives exactly one row.
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(((String) list.getAdapter().getItem(0)).endsWith("\nMoves: 2"));

        // Clearing the history first means the count of 2 below can only come from loading the
        // save.
        GameHistory.clear();
        // A row is selected first, because the load and delete buttons act on the selection.
        shadowOf(list).performItemClick(0);
        clickButton(load, 0);
        final Intent review = shadowOf(load).getNextStartedActivity();
        assertEquals(ReviewGameActivity.class.getName(), review.getComponent().getClassName());
        assertEquals(2, GameHistory.getNumbersOfCoupPlayed());
        // The review screen must start from the intent the load button produced.
        Robolectric.buildActivity(ReviewGameActivity.class, review).setup();

        shadowOf(list).performItemClick(0);
        clickButton(load, 1);
        // A fresh screen rereads the saved games, so the deletion shows as an empty list.
        load = Robolectric.buildActivity(LoadActivity.class).setup().get();
        list = load.findViewById(R.id.game_list_view);
        assertEquals(0, list.getAdapter().getCount());
    }

    /** A database of version 1 (games without computer colour) is migrated, whichever screen opens it first. */
    @Test
    public void savingOnVersionOneDatabaseMigratesIt() {
        final Context context = RuntimeEnvironment.getApplication();
        // The file sits at the same database path, "game", that the app opens.
        final SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("game"), null);
        // The version 1 table has no computer colour column.
        old.execSQL("CREATE TABLE `Game` (`name` TEXT NOT NULL, `notation` TEXT, `level` TEXT, PRIMARY KEY(`name`))");
        final ContentValues row = new ContentValues();
        row.put("name", "old game");
        row.put("notation", TWO_COUPS);
        old.insert("Game", null, row);
        // Version 1 makes the next open of this file see an older schema and migrate it.
        old.setVersion(1);
        old.close();

        saveFromPlayMenu();
        final ListView list = openLoadScreen(play).findViewById(R.id.game_list_view);
        // The old row and the new save are both listed, so the migration kept the old row.
        assertEquals(2, list.getAdapter().getCount());
    }
}
