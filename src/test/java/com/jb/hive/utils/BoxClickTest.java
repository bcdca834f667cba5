/*
 * Taps on the board of a Robolectric-built LocalPlayActivity, with the static board reset and the
 * computer set to AUTOPLAY. A pawn is picked from the reserve with AddUtils.add, and a tap on an
 * offered box places it. Selecting a pawn marks its destinations, and a second tap moves it and
 * passes the turn. Refused taps are recognised by the text of the latest toast.
 */
package com.jb.hive.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jb.hive.ai.Computer;
import com.jb.hive.ai.Level;
import com.jb.hive.android.LocalPlayActivity;
import com.jb.hive.android.ParentPlayActivity;
import com.jb.hive.game.AddUtils;
import com.jb.hive.game.Board;
import com.jb.hive.game.Coup;
import com.jb.hive.game.Pawn;
import com.jb.hiveandroid.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;

/**
 * Taps on the board of the play screen (Box.onClick), two players on one device.
 */
@RunWith(RobolectricTestRunner.class)
public class BoxClickTest {
    private LocalPlayActivity activity;
    private Board board;

    @Before
    public void openPlayScreen() {
        activity = Robolectric.buildActivity(LocalPlayActivity.class).setup().get();
        Computer.getInstance().setLevel(Level.AUTOPLAY);
        ParentPlayActivity.clearBoard();
        board = ParentPlayActivity.getBoard();
    }

    private Box at(int dx, int dy) {
        return Box.lazyGet(board, Box.INDEX_1_FIRST_WHITE_BOX + dx, Box.INDEX_2_FIRST_WHITE_BOX + dy);
    }

    private void assertToast(int stringId) {
        // Only the newest toast is compared, so each refusal has to be checked before the next
        // tap.
        assertEquals(activity.getString(stringId), ShadowToast.getTextOfLatestToast());
    }

    /**
     * A reserve pawn picked as the reserve view does, then a tap on one of the boxes offered.
     */
    private void place(Race race, Color color, Box box) {
        AddUtils.add(board, race, color, AddUtils.computeAddableFreeSpots(board, color));
        if (!box.isEmpty()) {
            return; // the first pawn of a game goes at once
        }
        // The box must carry the option mark that add set, or the tap would not place the pawn.
        assertTrue(box.containsAnOption());
        box.onClick(activity);
        assertEquals(race, box.getFirstPawn().getRace());
    }

    @Test
    public void tapsSelectAPawnAndMoveIt() {
        place(Race.ANT, Color.WHITE, Box.FIRST_WHITE_BOX);
        place(Race.QUEEN, Color.BLACK, Box.FIRST_BLACK_BOX);
        assertFalse(at(1, 1).containsAnOption());
        // white has no queen yet, and black's pawns are not white's
        Box.FIRST_WHITE_BOX.onClick(activity);
        assertToast(R.string.queen_before_moving);
        Box.FIRST_BLACK_BOX.onClick(activity);
        assertToast(R.string.not_your_piece);
        // Neither refused tap leaves a pawn selected.
        assertNull(Coup.getCurrentCoup().getPawn());

        place(Race.QUEEN, Color.WHITE, at(0, 2));
        place(Race.ANT, Color.BLACK, at(0, -4));
        // the white ant now holds the queen to the hive
        Box.FIRST_WHITE_BOX.onClick(activity);
        assertToast(R.string.piece_cannot_move);

        final Pawn queen = at(0, 2).getFirstPawn();
        at(0, 2).onClick(activity);
        assertEquals(queen, Coup.getCurrentCoup().getPawn());
        final HashSet<Box> options = new HashSet<>(queen.getPossibleDestinations());
        // The queen at (0,2) touches only the white ant at (0,0), so its one-step slides that keep
        // contact are (-1,1) and (1,1).
        assertEquals(new HashSet<>(java.util.Arrays.asList(at(-1, 1), at(1, 1))), options);
        assertTrue(at(1, 1).containsAnOption());
        at(1, 1).onClick(activity);
        assertEquals(queen, at(1, 1).getFirstPawn());
        assertTrue(at(0, 2).isEmpty());
        // After the move the other destination is no longer marked.
        assertFalse(at(-1, 1).containsAnOption());
        assertEquals(Color.BLACK, board.getColorInTurn());
    }
}
