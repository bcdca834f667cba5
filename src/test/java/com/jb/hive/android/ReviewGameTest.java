/*
 * Drives ReviewGameActivity through Robolectric and checks the game state that GameHistory and
 * ParentPlayActivity's board hold statically after each menu click. The first test starts from a
 * saved game against the computer and opens the review from the play menu. It then walks undo,
 * redo, start and end, and shows that a coup played during the review blocks redo. The second test
 * restores a notation containing a PASS and checks that undoing and redoing gives back the same
 * notation. Because the state is shared and static, each assertion depends on every click made
 * before it.
 */
package com.jb.hive.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;

import androidx.appcompat.widget.Toolbar;

import com.jb.hive.ai.Computer;
import com.jb.hive.ai.Level;
import com.jb.hive.game.Coup;
import com.jb.hive.game.GameHistory;
import com.jb.hive.notation.NotationDeserialization;
import com.jb.hive.utils.Box;
import com.jb.hive.utils.Color;
import com.jb.hive.utils.Race;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Reviewing a finished game from the board screen's menu: stepping back and forth through its coups.
 */
@RunWith(RobolectricTestRunner.class)
public class ReviewGameTest extends PlayScreenTestBase {

    @Test
    public void reviewStepsThroughTheGame() {
        // commit() writes synchronously, so both values are stored before the play screen is built
        // and reads them.
        prefs().edit().putString("ONGOING_GAME_NOTATION", NEAR_END).putString("ONGOING_GAME_COMPUTER_COLOR", "BLACK").commit();
        final LocalPlayActivity game = startVsAi();
        // Captured before the review starts so that the go_to_the_end step can be compared against
        // the whole game.
        final String notation = GameHistory.getGameNotation();
        shadowOf(game).clickMenuItem(R.id.review);
        final Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(ReviewGameActivity.class.getName(), intent.getComponent().getClassName());
        // Opening the review is expected to finish the play screen.
        assertTrue(game.isFinishing());

        // Robolectric only records the started intent, so the review activity is built from it by
        // hand.
        final ReviewGameActivity review = Robolectric.buildActivity(ReviewGameActivity.class, intent).setup().visible().get();
        idle();
        // Once the looper has idled, the shared Computer instance is expected to be at the
        // AUTOPLAY level during the review.
        assertEquals(Level.AUTOPLAY, Computer.getInstance().getLevel());
        final Menu menu = ((Toolbar) review.findViewById(R.id.my_toolbar)).getMenu();
        assertTrue(menu.findItem(R.id.redo).isVisible() && menu.findItem(R.id.go_to_the_start).isVisible());

        shadowOf(review).clickMenuItem(R.id.undo);
        shadowOf(review).clickMenuItem(R.id.undo);
        // The loaded game has 10 coups: one undo from the end plus one new coup gives 10 below.
        // Two undos therefore leave 8, and one redo brings the count to 9.
        assertEquals(8, GameHistory.getNumbersOfCoupPlayed());
        shadowOf(review).clickMenuItem(R.id.redo);
        assertEquals(9, GameHistory.getNumbersOfCoupPlayed());

        // With coups left to redo, going to the start asks first.
        shadowOf(review).clickMenuItem(R.id.go_to_the_start);
        // The jump waits for the dialog, so the count is unchanged until it is confirmed.
        assertEquals(9, GameHistory.getNumbersOfCoupPlayed());
        confirm(latestDialog());
        assertEquals(0, GameHistory.getNumbersOfCoupPlayed());
        // With 0 coups played, the board reports that the game has not started.
        assertFalse(ParentPlayActivity.getBoard().isGameStarted());

        shadowOf(review).clickMenuItem(R.id.go_to_the_end);
        // All coups are now waiting to be redone, so this jump asks too; afterwards the notation
        // must match the one captured before the review.
        confirm(latestDialog());
        assertEquals(notation, GameHistory.getGameNotation());

        // A coup played during the review ends redo.
        shadowOf(review).clickMenuItem(R.id.undo);
        // Undo takes the count from 10 to 9, and black then places a spider from its reserve.
        tapReserve(Color.BLACK, Race.SPIDER);
        // Any offered box will do, since only the coup count is checked.
        final Box spot = Coup.getCurrentCoupOptions().iterator().next();
        tapBox(spot.getX(), spot.getY());
        assertEquals(10, GameHistory.getNumbersOfCoupPlayed());
        shadowOf(review).clickMenuItem(R.id.redo);
        // Redo after a new coup is refused with a toast, and the undone coup is not replayed.
        assertEquals(review.getString(R.string.game_was_modified), ShadowToast.getTextOfLatestToast());
    }

    /** A pass, undone together with the coup before it, comes back with that coup on redo. */
    @Test
    public void redoReplaysAPass() {
        // The restored notation has five numbered lines, and the fourth coup is a PASS.
        NotationDeserialization.getInstance().restoreGame("1. wQ\n2. bQ \\wQ\n3. wA1 wQ\\\n4. PASS\n5. wA2 wA1\\");
        final String notation = GameHistory.getGameNotation();
        // Built without an intent, so the review works on whatever game GameHistory already holds.
        final ReviewGameActivity review = Robolectric.buildActivity(ReviewGameActivity.class).setup().get();
        // As many redos as undos must return exactly to the restored notation, pass included.
        for (final int itemId : new int[]{R.id.undo, R.id.undo, R.id.redo, R.id.redo}) {
            shadowOf(review).clickMenuItem(itemId);
        }
        assertEquals(notation, GameHistory.getGameNotation());
    }
}
