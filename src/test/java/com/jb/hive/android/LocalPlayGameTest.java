package com.jb.hive.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;

import com.jb.hive.ai.Computer;
import com.jb.hive.ai.Level;
import com.jb.hive.game.Coup;
import com.jb.hive.game.GameHistory;
import com.jb.hive.game.TipUtils;
import com.jb.hive.utils.Box;
import com.jb.hive.utils.Color;
import com.jb.hive.utils.Directions;
import com.jb.hive.utils.Race;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/**
 * Games on the board screen, opened from the start screen: against the computer, between two
 * players on one device, and with a hint asked by a long press.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalPlayGameTest extends PlayScreenTestBase {

    @Test
    public void humanPlacesAndTheComputerAnswers() throws InterruptedException {
        final LocalPlayActivity activity = startVsAi();
        assertEquals(Level.BEGINNER, Computer.getInstance().getLevel());
        assertEquals(Color.BLACK, Computer.getColor());

        // The first pawn goes straight to the middle.
        tapReserve(Color.WHITE, Race.QUEEN);
        assertEquals("1. wQ", GameHistory.getGameNotation().trim());
        letComputerPlay(activity);
        assertEquals(2, GameHistory.getNumbersOfCoupPlayed());
        assertEquals(Color.BLACK, GameHistory.getLastCoup().getPawn().getColor());
        assertEquals(activity.getString(R.string.white_in_turn), title(activity));

        // Refused taps leave the board as it was: the black strip is not white's, and a box that
        // is not marked drops the chosen pawn.
        tapReserve(Color.BLACK, Race.ANT);
        assertEquals(activity.getString(R.string.wait_for_your_turn), ShadowToast.getTextOfLatestToast());
        tapReserve(Color.WHITE, Race.ANT);
        assertEquals(Race.ANT, Coup.getCurrentCoup().getPawn().getRace());
        tapBox(40, 40);
        assertNull(Coup.getCurrentCoup().getPawn());
        assertEquals(2, GameHistory.getNumbersOfCoupPlayed());

        // A reserve pawn, then a marked box.
        tapReserve(Color.WHITE, Race.ANT);
        final Box spot = Coup.getCurrentCoupOptions().iterator().next();
        tapBox(spot.getX(), spot.getY());
        assertEquals(Race.ANT, spot.getFirstPawn().getRace());
        assertEquals(3, GameHistory.getNumbersOfCoupPlayed());
        letComputerPlay(activity);
        assertEquals(4, GameHistory.getNumbersOfCoupPlayed());
    }

    @Test
    public void movingIntoTheLastGapWinsAndCountsInTheStatistics() throws InterruptedException {
        prefs().edit().putString("ONGOING_GAME_NOTATION", NEAR_END).putString("ONGOING_GAME_COMPUTER_COLOR", "BLACK").commit();
        final LocalPlayActivity activity = startVsAi();
        assertEquals(10, GameHistory.getNumbersOfCoupPlayed());

        // Tapping the ant marks where it may go; the gap next to the black queen is one of them.
        tapBox(50, 56);
        assertTrue(box(51, 49).containsAnOption());
        tapBox(51, 49);
        assertEquals(Race.ANT, box(51, 49).getFirstPawn().getRace());
        frame(activity);

        assertTrue(ParentPlayActivity.getBoard().isGameOver());
        assertEquals(activity.getString(R.string.congrats_white), title(activity));
        assertEquals(1, prefs().getInt("BEGINNERWIN", 0));
        // Further taps only repeat the result.
        tapReserve(Color.BLACK, Race.ANT);
        assertEquals(activity.getString(R.string.congrats_white), ShadowToast.getTextOfLatestToast());
        // A finished game makes way for a new one without asking.
        shadowOf(activity).clickMenuItem(R.id.restart);
        assertEquals(0, GameHistory.getNumbersOfCoupPlayed());
        assertFalse(ParentPlayActivity.getBoard().isGameOver());
    }

    @Test
    public void twoPlayersShareTheDevice() throws InterruptedException {
        final LocalPlayActivity activity = startVsAi();
        shadowOf(activity).clickMenuItem(R.id.autoplay);
        assertEquals(Level.AUTOPLAY, Computer.getInstance().getLevel());

        tapReserve(Color.WHITE, Race.SPIDER);
        letComputerPlay(activity);
        assertEquals(1, GameHistory.getNumbersOfCoupPlayed());
        tapReserve(Color.BLACK, Race.GRASSHOPPER);
        final Box spot = Coup.getCurrentCoupOptions().iterator().next();
        tapBox(spot.getX(), spot.getY());
        letComputerPlay(activity);
        final String[] coups = GameHistory.getGameNotation().split("\n");
        assertEquals("1. wS1", coups[0]);
        assertTrue(coups[1].startsWith("2. bG1 "));
        assertEquals(activity.getString(R.string.white_in_turn), title(activity));
    }

    @Test
    public void longPressGivesAHintAtTheHintLevel() throws InterruptedException {
        final LocalPlayActivity activity = startVsAi();
        tapReserve(Color.WHITE, Race.QUEEN);
        letComputerPlay(activity);
        final Box black = GameHistory.getLastCoup().getDestinationBox();

        // Without a hint level a long press does nothing.
        longPress();
        assertFalse(TipUtils.isTipOngoing());

        shadowOf(activity).clickMenuItem(R.id.tip_difficult);
        assertEquals(Level.DIFFICULT, TipUtils.getTipLevel());
        longPress();
        letComputerPlay(activity);
        assertTrue(TipUtils.isTipOngoing());
        assertEquals(3, GameHistory.getNumbersOfCoupPlayed());
        assertEquals(activity.getString(R.string.accept_hint), title(activity));
        assertEquals(Level.BEGINNER, Computer.getInstance().getLevel());
        // A tap elsewhere is refused while the hint waits.
        tapBox(black.getX(), black.getY());
        assertEquals(activity.getString(R.string.handle_hint_before_play), ShadowToast.getTextOfLatestToast());
        assertTrue(TipUtils.isTipOngoing());

        // Tapping the hinted box takes the hint as the player's move; the computer answers.
        final Box hinted = TipUtils.getTipDestinationBox();
        tapBox(hinted.getX(), hinted.getY());
        assertFalse(TipUtils.isTipOngoing());
        letComputerPlay(activity);
        assertEquals(4, GameHistory.getNumbersOfCoupPlayed());

        // The menu's Undo drops a waiting hint.
        longPress();
        letComputerPlay(activity);
        assertTrue(TipUtils.isTipOngoing());
        shadowOf(activity).clickMenuItem(R.id.undo);
        assertFalse(TipUtils.isTipOngoing());
        assertEquals(4, GameHistory.getNumbersOfCoupPlayed());
        assertEquals(activity.getString(R.string.white_in_turn), title(activity));
    }

    private static void longPress() {
        final float x = DrawUtils.firstBoxX + 5;
        final float y = DrawUtils.firstBoxY - 60;
        touch(ParentPlayActivity.fightView, MotionEvent.ACTION_DOWN, x, y);
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        touch(ParentPlayActivity.fightView, MotionEvent.ACTION_UP, x, y);
        idle();
    }

    @Test
    public void aTapPicksTheHexagonUnderTheFinger() {
        startVsAi();
        final float w = DrawUtils.hexWidth, h = DrawUtils.hexHeight, s = DrawUtils.hexSide;
        // Middles of the six edges of a hexagon, clockwise from the top left one.
        final float[][] edges = {{s / 2, h / 4}, {w / 2, 0}, {w - s / 2, h / 4}, {w - s / 2, 3 * h / 4}, {w / 2, h}, {s / 2, 3 * h / 4}};
        final Box target = box(50, 50);
        for (final Directions direction : Directions.values()) {
            target.lazyGet(ParentPlayActivity.getBoard(), direction);
        }
        for (final boolean viewFromWhite : new boolean[]{true, false}) {
            DrawUtils.setViewFromWhite(viewFromWhite);
            for (final float[] edge : edges) {
                // A fifth of the way from an edge to the middle: inside, close to the neighbour.
                final float x = DrawUtils.firstBoxX + DrawUtils.computeXMiddleOfBox(50) - w / 2 + edge[0] + (w / 2 - edge[0]) / 5;
                final float y = DrawUtils.firstBoxY + DrawUtils.computeYMiddleOfBox(50) - h / 2 + edge[1] + (h / 2 - edge[1]) / 5;
                tap(ParentPlayActivity.fightView, x, y);
                assertSame("from white " + viewFromWhite + " near edge " + edge[0] + "," + edge[1], target, FightView.pressedBox);
            }
        }
    }
}
