/*
 * Plays a short game with Coup.execute, including a pass recorded as an empty Coup, and writes it
 * with GameHistory.getGameNotation. It then restores the game through NotationDeserialization. The
 * test checks that every pawn's rank, box and stack height, the player in turn and the rewritten
 * notation all match.
 */
package com.jb.hive.notation;

import static org.junit.Assert.assertEquals;

import com.jb.hive.ai.Computer;
import com.jb.hive.ai.Level;
import com.jb.hive.android.ParentPlayActivity;
import com.jb.hive.game.Board;
import com.jb.hive.game.Coup;
import com.jb.hive.game.GameHistory;
import com.jb.hive.game.Pawn;
import com.jb.hive.utils.Box;
import com.jb.hive.utils.Color;
import com.jb.hive.utils.Race;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

/**
 * A game written by GameHistory and read back by NotationDeserialization (as LoadActivity does).
 */
@RunWith(RobolectricTestRunner.class)
public class NotationTest {
    private Board board;

    private Box at(int dx, int dy) {
        return Box.lazyGet(board, Box.INDEX_1_FIRST_WHITE_BOX + dx, Box.INDEX_2_FIRST_WHITE_BOX + dy);
    }

    private Pawn play(Pawn pawn, int dx, int dy) {
        final Coup coup = new Coup();
        coup.setPawn(pawn);
        coup.setStartBox(pawn.getLocalisation());
        coup.setDestinationBox(at(dx, dy));
        coup.execute(board, false);
        return pawn;
    }

    private Pawn add(Race race, Color color, int dx, int dy) {
        // A Pawn made with a null location comes from the reserve, so executing its coup is a
        // placement.
        return play(new Pawn(race, color, null), dx, dy);
    }

    /**
     * Every pawn with its rank, box and height in its stack.
     */
    private static Set<String> position(Board board) {
        final Set<String> res = new TreeSet<>();
        for (Color color : Color.values()) {
            for (Pawn pawn : board.getPlayerPawns(color).getPawns()) {
                int height = 0;
                // The height is the number of pawns the stack's descending iterator yields before
                // this pawn; if the pawn were not in its own box's stack, next would throw
                // NoSuchElementException.
                for (Iterator<Pawn> it = pawn.getLocalisation().getPawns().descendingIterator(); it.next() != pawn; ) {
                    height++;
                }
                // Entries read like "wS1@x,y#h"; the TreeSet makes the comparison independent of
                // pawn order.
                res.add(color.getShortName() + pawn.getRace().getShortName() + pawn.getIndexForThisRaceAndColor() + "@"
                        + pawn.getLocalisation().getX() + "," + pawn.getLocalisation().getY() + "#" + height);
            }
        }
        return res;
    }

    @Test
    public void writtenGameReadsBackToTheSamePosition() {
        Computer.getInstance().setLevel(Level.AUTOPLAY);
        ParentPlayActivity.clearBoard();
        board = ParentPlayActivity.getBoard();
        add(Race.SPIDER, Color.WHITE, 0, 0);
        final Pawn beetle = add(Race.BEETLE, Color.BLACK, 0, -2);
        add(Race.QUEEN, Color.WHITE, 0, 2);
        final Pawn blackQueen = add(Race.QUEEN, Color.BLACK, 1, -3);
        final Pawn ant = add(Race.ANT, Color.WHITE, -1, 3);
        add(Race.ANT, Color.BLACK, 1, -5);
        play(ant, 1, -1);
        play(beetle, 0, 0);
        // white passes, as the play screen records it
        board.changeTurn();
        GameHistory.addToHistory(new Coup());
        play(blackQueen, 2, -2);
        add(Race.ANT, Color.WHITE, -1, 3);

        final String notation = GameHistory.getGameNotation();
        assertEquals("1. wS1\n2. bB1 \\wS1\n3. wQ wS1\\\n4. bQ bB1/\n5. wA1 /wQ\n6. bA1 \\bQ\n7. wA1 bB1-\n"
                + "8. bB1 wS1\n9. PASS\n10. bQ wA1/\n11. wA2 /wQ\n", notation);
        final Set<String> position = position(board);
        final Color inTurn = board.getColorInTurn();

        NotationDeserialization.getInstance().restoreGame(notation);
        assertEquals(position, position(ParentPlayActivity.getBoard()));
        assertEquals(inTurn, ParentPlayActivity.getBoard().getColorInTurn());
        // Writing the restored history again must give the same text, so reading and writing are
        // inverse here.
        assertEquals(notation, GameHistory.getGameNotation());
    }
}
