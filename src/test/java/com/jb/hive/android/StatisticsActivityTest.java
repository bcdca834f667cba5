/*
 * Wins a game against the EASY computer by placing pieces straight onto the shared board with
 * TestUtils. It then opens StatisticsActivity from the play menu and reads cells of its table. The
 * table has a header row followed by one row per Level in enum order, so a level's row index is
 * its ordinal plus one. Resetting through the confirmation dialog must return the cells to "-".
 */
package com.jb.hive.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.jb.hive.ai.Level;
import com.jb.hive.game.Board;
import com.jb.hive.testscriptcreation.TestUtils;
import com.jb.hive.utils.Box;
import com.jb.hive.utils.Color;
import com.jb.hive.utils.Directions;
import com.jb.hive.utils.Race;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * A game won against the computer is counted in its level's row; reset clears the table.
 */
@RunWith(RobolectricTestRunner.class)
public class StatisticsActivityTest {

    /**
     * Row 0 is the header, hence ordinal + 1; for example, EASY's row is its ordinal plus one.
     * Cells are read as text and compared as strings such as "1" or "100%".
     */
    private static String cell(final StatisticsActivity activity, final Level level, final int column) {
        final TableLayout table = activity.findViewById(R.id.statistics_table);
        return ((TextView) ((TableRow) table.getChildAt(level.ordinal() + 1)).getChildAt(column)).getText().toString();
    }

    @Test
    public void wonGameShowsInItsLevelRowUntilReset() {
        RuntimeEnvironment.getApplication().getSharedPreferences(LocalPlayActivity.class.getSimpleName(), Context.MODE_PRIVATE).edit()
                .putString("computerLevel", "EASY").putString("computerColor", "BLACK")
                .putString("tutorial", "false").putBoolean("anncar", false).commit();
        final LocalPlayActivity play = Robolectric.buildActivity(LocalPlayActivity.class).setup().get();
        // Starts a fresh game, so the coups added below are the only ones played.
        play.restart(false, false);

        // White surrounds the computer's black queen.
        final Board board = ParentPlayActivity.getBoard();
        TestUtils.createAndExecuteAdd(board, Race.QUEEN, Color.WHITE, Box.FIRST_WHITE_BOX);
        TestUtils.createAndExecuteAdd(board, Race.QUEEN, Color.BLACK, Box.FIRST_BLACK_BOX);
        // Paired by index with the directions below. Only five directions are listed, one short of
        // six neighbours, so the remaining neighbour is expected to be the white queen; the
        // isGameOver assertion confirms the surround.
        final Race[] surrounding = {Race.ANT, Race.ANT, Race.ANT, Race.GRASSHOPPER, Race.GRASSHOPPER};
        final Directions[] directions = {Directions.NORTH, Directions.NORTH_EAST, Directions.SOUTH_EAST, Directions.SOUTH_WEST, Directions.NORTH_WEST};
        for (int ii = 0; ii < directions.length; ++ii) {
            // lazyGet gives the box next to the black queen's first box in each direction.
            TestUtils.createAndExecuteAdd(board, surrounding[ii], Color.WHITE, Box.FIRST_BLACK_BOX.lazyGet(board, directions[ii]));
        }
        assertTrue(board.isGameOver());

        shadowOf(play).clickMenuItem(R.id.statistics);
        final Intent intent = shadowOf(play).getNextStartedActivity();
        final StatisticsActivity statistics = Robolectric.buildActivity(StatisticsActivity.class, intent).setup().get();
        // Column 1 holds 1 for the single won game, column 3 shows "-", and column 4 shows 100%
        // for one win out of one game.
        assertEquals("1", cell(statistics, Level.EASY, 1));
        assertEquals("-", cell(statistics, Level.EASY, 3));
        assertEquals("100%", cell(statistics, Level.EASY, 4));
        // Levels that were not played stay at "-".
        assertEquals("-", cell(statistics, Level.MEDIUM, 1));

        shadowOf(statistics).clickMenuItem(R.id.stats_reset);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the work posted by the positive button before the cells are read again.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("-", cell(statistics, Level.EASY, 1));
        assertEquals("-", cell(statistics, Level.EASY, 4));
    }
}
