/*
 * Works out which pawns of one color may move, either by testing every pawn of that color or by
 * reusing that color's previous set and rechecking only the pawns the latest coup affects.
 */
package com.jb.hive.game;

import androidx.annotation.NonNull;

import com.jb.hive.utils.Color;

import java.util.HashSet;
import java.util.Set;

public class MoveUtils {

    /**
     * When fullUpdate is false, the previous set is chosen by color: BLACK uses
     * blackLastMovablePawns, any other color uses nonBlackLastMovablePawns.
     */
    public static Set<Pawn> computeMovablePawns(Board board, Color color, boolean fullUpdate, Set<Pawn> blackLastMovablePawns, Set<Pawn> nonBlackLastMovablePawns, Coup coup) {
        if (fullUpdate) {
            return fullUpdate(board, color);
        } else {
            return smartUpdate(board, color, Color.BLACK == color?blackLastMovablePawns: nonBlackLastMovablePawns, coup);
        }
    }

    @NonNull
    private static Set<Pawn> fullUpdate(Board board, Color color) {
        Set<Pawn> movablePawns = new HashSet<>();
        for (Pawn pawn : board.getPlayerPawns(color).getPawns()) {
            if (pawn.isMovable(board)) {
                movablePawns.add(pawn);
            }
        }
        return movablePawns;
    }

    private static Set<Pawn> smartUpdate(Board board, Color color, Set<Pawn> lastMovablePawns, Coup coup) {
        // Works on a copy, so the caller's previous set is left unchanged, and pawns the coup does
        // not affect keep their earlier status.
        Set<Pawn> movablePawns = new HashSet<>(lastMovablePawns);
        for (Pawn pawn : (Set<Pawn>) coup.getImpactedPawns(board)) {
            // Affected pawns of the other color are skipped, because they never belong in this
            // color's set.
            if (color != pawn.getColor()) {
                continue;
            }
            if (pawn.isMovable(board)) {
                movablePawns.add(pawn);
            } else {
                movablePawns.remove(pawn);
            }
        }
        return movablePawns;
    }
}
