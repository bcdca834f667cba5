/*
 * Prepares the placement of a new pawn from a player's reserve. computeAddableFreeSpots works out
 * the legal boxes, and add loads a new pawn into the shared current Coup; on an empty board it
 * executes the placement at once, otherwise it marks the boxes as options for the player to pick.
 */
package com.jb.hive.game;

import com.jb.hive.utils.Box;
import com.jb.hive.utils.Color;
import com.jb.hive.utils.Race;

import java.util.HashSet;
import java.util.Set;

public class AddUtils {
    public static void add(Board board, Race race, Color color, Set<Box> freeSpotsWhereAddable) {
        Coup.clearCurrentCoup();
        Coup.getCurrentCoup().setPawn(new Pawn(race, color, null));
        // On an empty board the spots from computeAddableFreeSpots hold only FIRST_WHITE_BOX, so
        // the first iterator element is that box and no choice is offered.
        if (board.getAllPawns().size() < 1) {
            Coup.getCurrentCoup().setDestinationBox(freeSpotsWhereAddable.iterator().next());
            Coup.executeCurrentCoup(board);
            return;
        }

        Coup.setAndMarkCurrentOptions(freeSpotsWhereAddable);
    }

    public static boolean mustQueenBeAdded(Board board, Color color) {
        // True when the player already has three or more pawns placed and none of them is a queen.
        return !board.isQueenOnTheGame(color) && board.getPlayerPawns(color).getPawns().size() > 2;
    }

    public static Set<Box> computeAddableFreeSpots(Board board, Color color) {
        Set<Box> res = new HashSet<>();
        if (board.getAllPawns().size() < 1) {
            res.add(Box.FIRST_WHITE_BOX);
        } else if (board.getAllPawns().size() == 1) {
            res.addAll(Box.FIRST_WHITE_BOX.getNeighbors(board));
        } else {
            final PlayerPawns playerPawns = board.getPlayerPawns(color);
            final PlayerPawns opponentPawns = board.getOpponentPawns(color);
            // From the second placement on, a box qualifies if it touches one of the player's own
            // pawns; removeNeighboringBoxes then drops boxes touching any opponent pawn and every
            // occupied box.
            res = playerPawns.getNeighbors(board.getGrid());
            board.removeNeighboringBoxes(opponentPawns, res);
        }

        return res;
    }
}
