/*
 * Static record of the current game: the coups in play order and a notation text kept as
 * newline-terminated lines, one per coup, plus the last moved pawn and the pawn just moved by the
 * opponent's pillbug. addToHistory appends a coup and its serialized line, and pollLastCoup
 * removes both, keeping them in step. clear resets only the coups and the notation.
 */
package com.jb.hive.game;

import com.jb.hive.android.ParentPlayActivity;
import com.jb.hive.notation.NotationCreator;
import com.jb.hive.utils.Color;

import java.util.Deque;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class GameHistory {
    private static Deque<Coup> coupList = new LinkedList<>();
    private static StringBuilder gameNotation = new StringBuilder();
    private static Pawn justMovedByOpponentPillbugPawn;
    private static Pawn lastMovedPawn;

    static boolean isLastCoupComputerMade() {
        final Coup lastCoup = getLastCoup();
        if (lastCoup == null) {
            return false;
        } else {
            return lastCoup.isComputerMade();
        }
    }

    public static void addToHistory(Coup coup) {
        getCoupList().add(coup);
        // The coup is added first, so its serialization receives a move count that includes it.
        gameNotation.append(NotationCreator.getInstance().serializeCoup(ParentPlayActivity.getBoard(),coup, getNumbersOfCoupPlayed()));
    }

    static Coup pollLastCoup() {
        gameNotation = trimLastLine(gameNotation);
        return getCoupList().pollLast();
    }

    /**
     * Drops the final character, then keeps everything up to and including the previous newline.
     * Example: "1. a\n2. b\n" becomes "1. a\n", and a single line "1. a\n" becomes an empty
     * builder because lastIndexOf returns -1.
     */
    static StringBuilder trimLastLine(StringBuilder sb) {
        final String firstSbPartTrimed = sb.substring(0, sb.length() - 1);
        return new StringBuilder(sb.substring(0, firstSbPartTrimed.lastIndexOf("\n") + 1));
    }

    public static void clear() {
        coupList = new LinkedList<>();
        gameNotation = new StringBuilder();
    }

    /**
     * Walks back from the latest coup, skipping passes and stopping at the first add, and toggles
     * each moved pawn in or out of movings. A pawn leaves the set when its current box equals that
     * coup's start box, and each time the set empties counts as one repeat, up to 2. Example: P X
     * to Y, Q A to B, P Y to X, Q B to A gives {Q}, {Q,P}, {P}, then {}, so the result is 1.
     */
    public static int countSamePositionOccurrences() {
        boolean doom = false;
        int occurrences = 0;
        Iterator<Coup> it = coupList.descendingIterator();
        Set<Pawn> movings = new HashSet<>();
        while (it.hasNext() && !doom) {
            Coup c = it.next();
            Pawn cPawn = c.getPawn();
            if (cPawn == null) {
                continue;
            }
            if (c.getStartBox() == null) {
                break;
            }
            if (c.getStartBox().equals(cPawn.getLocalisation())){ 
                movings.remove(cPawn);
            } else {
                movings.add(cPawn);
            }
            if (movings.size() == 0) occurrences++;
            if (occurrences == 2) doom = true;
        }
        return occurrences;
    }

    static void updateLastMoved(Color lastMoverColor, Coup lastCoup) {
        if (lastCoup == null || lastCoup.getPawn() == null) {
            justMovedByOpponentPillbugPawn = null;
            lastMovedPawn = null;
        } else {
            lastMovedPawn = lastCoup.getPawn();
            // A pawn whose color differs from the mover's was moved by that mover's pillbug, so it
            // is remembered for the next turn.
            if (lastMoverColor != lastCoup.getPawn().getColor())
                justMovedByOpponentPillbugPawn = lastCoup.getPawn();
            else justMovedByOpponentPillbugPawn = null;
        }
    }

    public static Coup findLastCoup(Color color) {
        Iterator<Coup> it = coupList.descendingIterator();
        while (it.hasNext()) {
            Coup coupToTest = it.next();
            if (coupToTest.getPawn() != null && coupToTest.getPawn().getColor() == color) {
                return coupToTest;
            }
        }
        return null;
    }

    public static Deque<Coup> getCoupList() {
        return coupList;
    }

    public static String getGameNotation() {
        return gameNotation.toString();
    }

    public static Pawn getJustMovedByOpponentPillbugPawn() {
        return justMovedByOpponentPillbugPawn;
    }

    public static Coup getLastCoup() {
        if (coupList.isEmpty()) {
            return null;
        }
        return coupList.getLast();
    }

    public static Pawn getLastMovedPawn() {
        return lastMovedPawn;
    }

    public static int getNumbersOfCoupPlayed() {
        return getCoupList().size();
    }

    public static Coup getSecondToLastCoup() {
        int index = coupList.size() - 2;
        if (index < 0) {
            return null;
        }
        // coupList is always a LinkedList, which also implements List, so the cast allows indexed
        // access.
        return ((List<Coup>) coupList).get(index);
    }

    public static void humanizeGame() {
        for (Coup c : coupList) {
            // Once no coup is marked as computer-made, Coup.undo takes coups back one at a time
            // instead of in pairs.
            c.setComputerMade(false);
        }
    }

    public static void humanizeLastCoup() {
        if (getLastCoup() != null) {
            getLastCoup().setComputerMade(false);
        }
    }

    public static boolean isEmpty() {
        return getCoupList().isEmpty();
    }

    public static void updateForbiddenToMovePawn(Color lastmoverColor) {
        // Recomputed from whichever coup is now last, as done after an undo.
        updateLastMoved(lastmoverColor, getLastCoup());
    }
}
