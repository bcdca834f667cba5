/*
 * Marks every possible destination of the first pawn in a given box, then sets the text "3" on
 * each marked box.
 */
package com.jb.hive.tutorial;

import com.jb.hive.game.Board;
import com.jb.hive.utils.Box;

/**
 * Util methods for tutorial
 */

public final class TutorialUtils {
    private TutorialUtils() {
        // Should not be instantiated
    }

    public static void markPossibleDestinationsAndAddText(Board board, Box importantBox) {
        for (Box markedBox : board.markAndGetPossibleDestinations(importantBox.getFirstPawn())) {
            markedBox.setText("" + 3);
        }
    }
}
