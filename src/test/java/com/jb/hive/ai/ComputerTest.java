/*
 * Each test builds a position by adding pawns at offsets from the first white box. It then either
 * runs the computer as black through the board's own entry point, waiting on the main looper until
 * it stops thinking, or calls the scoring helper directly. The board lives in ParentPlayActivity,
 * so clearBoard must be followed by getBoard to refresh the field before a new position is built.
 * Offsets use doubled rows: (0, -2) is north of (0, 0) and (1, -1) is the neighbor between them on
 * the east side.
 */
package com.jb.hive.ai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jb.hive.android.LocalPlayActivity;
import com.jb.hive.android.ParentPlayActivity;
import com.jb.hive.game.Board;
import com.jb.hive.game.Coup;
import com.jb.hive.game.GameHistory;
import com.jb.hive.testscriptcreation.TestUtils;
import com.jb.hive.utils.Box;
import com.jb.hive.utils.Color;
import com.jb.hive.utils.Race;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The computer's move, started as the play screen starts it (Board, then
 * ComputerThinkingAsyncTask).
 */
@RunWith(RobolectricTestRunner.class)
public class ComputerTest {
    private LocalPlayActivity activity;
    private Board board;

    @Before
    public void openPlayScreen() {
        activity = Robolectric.buildActivity(LocalPlayActivity.class).setup().get();
        Computer.getInstance().setLevel(Level.AUTOPLAY);
        shadowOf(Looper.getMainLooper()).idle();
        // Clearing after the looper is idle means each test starts from an empty board, whatever
        // the screen did while starting.
        ParentPlayActivity.clearBoard();
        board = ParentPlayActivity.getBoard();
    }

    /**
     * at(0, -2) is the box north of at(0, 0); an odd dx needs an odd dy so that x + y stays even.
     */
    private Box at(int dx, int dy) {
        return Box.lazyGet(board, Box.INDEX_1_FIRST_WHITE_BOX + dx, Box.INDEX_2_FIRST_WHITE_BOX + dy);
    }

    private void put(Race race, Color color, int dx, int dy) {
        TestUtils.createAndExecuteAdd(board, race, color, at(dx, dy), true);
    }

    private void setUpMiddleGame() {
        ParentPlayActivity.clearBoard();
        board = ParentPlayActivity.getBoard();
        put(Race.QUEEN, Color.WHITE, 0, 0);
        put(Race.ANT, Color.WHITE, 0, 2);
        put(Race.SPIDER, Color.WHITE, 1, 1);
        put(Race.QUEEN, Color.BLACK, 0, -2);
        put(Race.ANT, Color.BLACK, 0, -4);
        put(Race.BEETLE, Color.BLACK, -1, -3);
        put(Race.GRASSHOPPER, Color.BLACK, 1, -3);
    }

    /**
     * Plays the computer (black) as FightView does, and returns its coup.
     */
    private Coup computerPlays(Level level) throws InterruptedException {
        Computer.getInstance().setLevel(level);
        Computer.setColor(Color.BLACK);
        // The turn and the movable and blocking pawns are set before the board is asked to play,
        // so the computer reads a position where black is to move.
        board.setBlackTurn(true);
        PositionEvaluator.updateMovableAndBlockingPawns(board, null);
        board.makeComputerPlayIfHeIsOnTurnAndGameNotOver(activity, activity.getResources().getConfiguration().orientation, null);
        waitForComputer();
        return GameHistory.getLastCoup();
    }

    private static void waitForComputer() throws InterruptedException {
        // This waits at most 12000 rounds of 10 ms, about two minutes. Each round idles the main
        // looper so that the work the thinking task posts can run, and the assertion below fails
        // if it is still thinking.
        for (int i = 0; i < 12000 && ComputerThinkingAsyncTask.isComputerThinking(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertFalse(ComputerThinkingAsyncTask.isComputerThinking());
    }

    @Test
    public void everyLevelPlaysALegalMove() throws InterruptedException {
        for (Level level : new Level[] {Level.BEGINNER, Level.EASY, Level.MEDIUM, Level.DIFFICULT, Level.EXPERT,
                Level.EXPERT_PLUS}) {
            setUpMiddleGame();
            // The legal coups are collected before the computer plays, because its move changes
            // the board; contains relies on Coup's equals.
            final List legalCoups = Computer.getInstance().collectAllCoups(board, Color.BLACK);
            final Coup coup = computerPlays(level);
            assertTrue(level + " played " + coup, legalCoups.contains(coup));
            // The moved or added pawn must end up on top of its destination's stack.
            assertEquals(coup.getPawn(), coup.getDestinationBox().getFirstPawn());
            assertEquals(Color.WHITE, board.getColorInTurn());
        }
        // the computer's first pawn as black goes next to white's
        ParentPlayActivity.clearBoard();
        board = ParentPlayActivity.getBoard();
        // With a single white pawn, black's first pawn must touch FIRST_WHITE_BOX; isNeighborFrom
        // checks the offset against the six directions.
        put(Race.SPIDER, Color.WHITE, 0, 0);
        final Coup first = computerPlays(Level.EXPERT);
        assertTrue(Box.FIRST_WHITE_BOX.isNeighborFrom(board, first.getDestinationBox()));
    }

    /** Three movable white ants in a row round white's queen: each link of the chain counts. */
    @Test
    public void everyLinkOfAChainRoundTheQueenCounts() {
        put(Race.QUEEN, Color.WHITE, 0, 0);
        put(Race.ANT, Color.WHITE, -1, -1);
        put(Race.ANT, Color.WHITE, -1, 1);
        put(Race.ANT, Color.WHITE, 0, 2);
        put(Race.ANT, Color.BLACK, 1, 1);
        put(Race.QUEEN, Color.BLACK, 2, 2);
        // The movable and blocking pawns are refreshed before the score is read, just as
        // computerPlays does before a move.
        PositionEvaluator.updateMovableAndBlockingPawns(board, null);
        // 2 for each ant, none for the black ant, 2 for each of the two empty neighbors
        assertEquals(10, QueenScoreHelper.computeNeighborhoodScore(board, Color.WHITE, at(0, 0).getNeighbors(board)), 0);
    }

    /**
     * White's queen has one liberty left, which the black ant reaches.
     */
    @Test
    public void theComputerTakesAWinningMove() throws InterruptedException {
        for (Level level : new Level[] {Level.MEDIUM, Level.DIFFICULT, Level.EXPERT}) {
            ParentPlayActivity.clearBoard();
            board = ParentPlayActivity.getBoard();
            put(Race.QUEEN, Color.WHITE, 0, 0);
            put(Race.ANT, Color.WHITE, 1, 1);
            put(Race.BEETLE, Color.WHITE, 0, 2);
            put(Race.GRASSHOPPER, Color.WHITE, -1, 1);
            put(Race.QUEEN, Color.BLACK, 0, -2);
            put(Race.ANT, Color.BLACK, 1, -1);
            put(Race.ANT, Color.BLACK, 0, -4);
            final Coup coup = computerPlays(level);
            // Around white's queen only (-1, -1) is empty; the other neighbors are the black queen
            // (0, -2), a black ant (1, -1), and white pawns at (1, 1), (0, 2) and (-1, 1). Each
            // level must fill that box.
            assertEquals(level.toString(), at(-1, -1), coup.getDestinationBox());
            // Both checks confirm that the sixth neighbor is now filled and that the game ends
            // with white's queen surrounded.
            assertTrue(board.isGameOver());
            assertTrue(board.isQueenCheckMate(Color.WHITE));
        }
    }
}
