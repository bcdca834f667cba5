/*
 * Tracks one colour's side of a game. addPawn and removePawn keep three things in step: the pawn
 * set, the count per race and the queen reference. The count also numbers new pawns as they
 * arrive. getNotCompleteRaceMap subtracts these counts from each race's maximum to give what is
 * still in hand. The localisation boxes and AI sets hold no logic of their own: other code writes
 * them through setters and reads them back, and the two update methods reset the pillbug or
 * mosquito group together.
 */
package com.jb.hive.game;

import com.jb.hive.android.settings.ExpansionsSettings;
import com.jb.hive.utils.Box;
import com.jb.hive.utils.Race;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * The pawns of one color: those on the board, the count of each race still in hand, the boxes of
 * the queen, pillbug and mosquito, and the sets PositionEvaluator computes for the AI.
 */
public class PlayerPawns {
    /**
     * A hash set, so membership relies on Pawn's equals and hashCode; removePawn uses this
     * membership to decide whether to touch the counts.
     */
    private final Set<Pawn> pawns = new HashSet<>();
    /**
     * A race that has never been placed has no key; getNumber reads a missing key as 0.
     */
    private final Map<Race, Integer> nbOnBoardByRace = new HashMap<>();
    /**
     * Races in play for this game, read once when the pawns are created (in Race order).
     */
    private final Set<Race> racesInGame;
    /**
     * Written only by addPawn and removePawn, and separate from queenLocalisation, which changes
     * only through its setter.
     */
    private Pawn queen;
    private Box queenLocalisation;
    private Box pillbugLocalization;
    private Box mosquitoLocalization;

    // Written by PositionEvaluator, read by the AI. All start empty.
    private Set<Pawn> movablePawns = new HashSet<>();
    private Set<Pawn> pinningPawns = new HashSet<>();
    private Set<Pawn> pinnedPawns = new HashSet<>();
    private Set<Pawn> oneMoveBlockingPawns = new HashSet<>();
    private Set<Box> toBeAttackedQueenLiberties = new HashSet<>();
    private Set<Box> reachableByDirectDropQueenLiberties = new HashSet<>();
    private Set<Box> allPossibleDestinations = new HashSet<>();
    private Set<Box> fullyPossibleDestinations = new HashSet<>();
    private Set<Box> pillbugDiscardingBoxes = new HashSet<>();
    private Set<Box> mosquitoDiscardingBoxes = new HashSet<>();
    private Set<Pawn> pillbugMovableOwnNeighbors = new HashSet<>();
    private Set<Pawn> pillbugMovableOpponentNeighbors = new HashSet<>();
    private Set<Pawn> mosquitoMovableOwnNeighbors = new HashSet<>();
    private Set<Pawn> mosquitoMovableOpponentNeighbors = new HashSet<>();
    private boolean mosquitoNextToPillbug;
    private boolean queenThxToPillbugUnbeatable;
    private boolean queenThxToMosquitoUnbeatable;

    public PlayerPawns() {
        // Fixed when the pawns are created, so a later change to the expansion settings does not
        // change which races this game counts.
        racesInGame = ExpansionsSettings.computeNonCompleteRaceAtStartOfGame();
    }

    /**
     * Puts the pawn on the board side of this color. A pawn without rank gets the next one of its
     * race, so the n-th ant placed is ant n.
     */
    public void addPawn(Pawn pawn) {
        pawns.add(pawn);
        // With two ants on the board, adding a third gives nb = 3, and an unranked third ant
        // becomes ant 3.
        final int nb = getNumber(pawn.getRace()) + 1;
        nbOnBoardByRace.put(pawn.getRace(), nb);
        // A pawn that already has a rank of 1 or more keeps it, but the race count still rises.
        if (pawn.getIndexForThisRaceAndColor() < 1) {
            pawn.setIndexForThisRaceAndColor(nb);
        }
        if (Race.QUEEN == pawn.getRace()) {
            queen = pawn;
        }
    }

    public void removePawn(Pawn pawn) {
        // Removing a pawn that is not in the set changes nothing, so the count never drops for an
        // unknown pawn.
        if (!pawns.remove(pawn)) {
            return;
        }
        // Lowering the count does not renumber the pawns still on the board.
        nbOnBoardByRace.put(pawn.getRace(), getNumber(pawn.getRace()) - 1);
        if (pawn.equals(queen)) {
            queen = null;
        }
    }

    private int getNumber(Race race) {
        final Integer nb = nbOnBoardByRace.get(race);
        return nb == null ? 0 : nb;
    }

    /**
     * Null when no pawn of this race was ever placed.
     */
    public Integer getNbOf(Race race) {
        return nbOnBoardByRace.get(race);
    }

    public Set<Pawn> getPawns() {
        return pawns;
    }

    /**
     * A new set of the boxes next to a stack topped by one of these pawns (occupied ones included).
     */
    public Set<Box> getNeighbors(Box[][] grid) {
        final Set<Box> neighbors = new HashSet<>();
        for (Pawn pawn : pawns) {
            // Only a pawn at the top of its stack contributes its box's neighbours. A pawn covered
            // by another pawn adds nothing on its own account.
            if (pawn.equals(pawn.getLocalisation().getFirstPawn())) {
                neighbors.addAll(pawn.getLocalisation().getNeighbors(grid));
            }
        }
        return neighbors;
    }

    /**
     * The races with pawns still in hand.
     */
    public Set<Race> getNotCompleteRace() {
        // A new set each call, so the caller can change it without affecting this object.
        return new HashSet<>(getNotCompleteRaceMap().keySet());
    }

    /**
     * Pawns left in hand per race, in Race order, only for races with at least one.
     */
    public Map<Race, Integer> getNotCompleteRaceMap() {
        final Map<Race, Integer> res = new LinkedHashMap<>();
        for (Race race : racesInGame) {
            // For example, a race allowed 3 pawns with 1 on the board gives 2 left. With 3 on the
            // board it gives 0 and the race is left out. A race not in racesInGame never appears,
            // whatever its count.
            final int left = race.getMaxAllowed() - getNumber(race);
            if (left > 0) {
                res.put(race, left);
            }
        }
        return res;
    }

    public Pawn getQueen() {
        return queen;
    }

    public Box getQueenLocalisation() {
        return queenLocalisation;
    }

    public void setQueenLocalisation(Box queenLocalisation) {
        this.queenLocalisation = queenLocalisation;
    }

    public Box getPillbugLocalization() {
        return pillbugLocalization;
    }

    public void setPillbugLocalization(Box pillbugLocalization) {
        this.pillbugLocalization = pillbugLocalization;
    }

    public Box getMosquitoLocalization() {
        return mosquitoLocalization;
    }

    public void setMosquitoLocalization(Box mosquitoLocalization) {
        this.mosquitoLocalization = mosquitoLocalization;
    }

    /**
     * No pillbug power for this color: its sets are emptied.
     */
    public void updateNoPillbug() {
        // Replaces the sets instead of clearing them, so a set already handed out through a getter
        // keeps its old contents. The flags are left unchanged.
        pillbugDiscardingBoxes = new HashSet<>();
        pillbugMovableOwnNeighbors = new HashSet<>();
        pillbugMovableOpponentNeighbors = new HashSet<>();
    }

    /**
     * No mosquito acting as pillbug for this color: its sets are emptied.
     */
    public void updateNoMosquito() {
        // Unlike updateNoPillbug, this also resets a flag, mosquitoNextToPillbug, along with the
        // three sets.
        mosquitoNextToPillbug = false;
        mosquitoDiscardingBoxes = new HashSet<>();
        mosquitoMovableOwnNeighbors = new HashSet<>();
        mosquitoMovableOpponentNeighbors = new HashSet<>();
    }

    public Set<Pawn> getMovablePawns() {
        return movablePawns;
    }

    /**
     * Stores the caller's set itself, not a copy, so later changes the caller makes to that set
     * show here. The other setters below work the same way.
     */
    public void setMovablePawns(Set<Pawn> movablePawns) {
        this.movablePawns = movablePawns;
    }

    public Set<Pawn> getPinningPawns() {
        return pinningPawns;
    }

    public void setPinningPawns(Set<Pawn> pinningPawns) {
        this.pinningPawns = pinningPawns;
    }

    public Set<Pawn> getPinnedPawns() {
        return pinnedPawns;
    }

    public void setPinnedPawns(Set<Pawn> pinnedPawns) {
        this.pinnedPawns = pinnedPawns;
    }

    public Set<Pawn> getOneMoveBlockingPawns() {
        return oneMoveBlockingPawns;
    }

    public void setOneMoveBlockingPawns(Set<Pawn> oneMoveBlockingPawns) {
        this.oneMoveBlockingPawns = oneMoveBlockingPawns;
    }

    public Set<Box> getToBeAttackedQueenLiberties() {
        return toBeAttackedQueenLiberties;
    }

    public void setToBeAttackedQueenLiberties(Set<Box> toBeAttackedQueenLiberties) {
        this.toBeAttackedQueenLiberties = toBeAttackedQueenLiberties;
    }

    public Set<Box> getReachableByDirectDropQueenLiberties() {
        return reachableByDirectDropQueenLiberties;
    }

    public void setReachableByDirectDropQueenLiberties(Set<Box> reachableByDirectDropQueenLiberties) {
        this.reachableByDirectDropQueenLiberties = reachableByDirectDropQueenLiberties;
    }

    public Set<Box> getAllPossibleDestinations() {
        return allPossibleDestinations;
    }

    public void setAllPossibleDestinations(Set<Box> allPossibleDestinations) {
        this.allPossibleDestinations = allPossibleDestinations;
    }

    /**
     * Only a setter exists here for this set; it stores the given set itself.
     */
    public void setFullyPossibleDestinations(Set<Box> fullyPossibleDestinations) {
        this.fullyPossibleDestinations = fullyPossibleDestinations;
    }

    public Set<Box> getPillbugDiscardingBoxes() {
        return pillbugDiscardingBoxes;
    }

    public void setPillbugDiscardingBoxes(Set<Box> pillbugDiscardingBoxes) {
        this.pillbugDiscardingBoxes = pillbugDiscardingBoxes;
    }

    public Set<Box> getMosquitoDiscardingBoxes() {
        return mosquitoDiscardingBoxes;
    }

    public void setMosquitoDiscardingBoxes(Set<Box> mosquitoDiscardingBoxes) {
        this.mosquitoDiscardingBoxes = mosquitoDiscardingBoxes;
    }

    public Set<Pawn> getPillbugMovableOwnNeighbors() {
        return pillbugMovableOwnNeighbors;
    }

    public void setPillbugMovableOwnNeighbors(Set<Pawn> pillbugMovableOwnNeighbors) {
        this.pillbugMovableOwnNeighbors = pillbugMovableOwnNeighbors;
    }

    public Set<Pawn> getPillbugMovableOpponentNeighbors() {
        return pillbugMovableOpponentNeighbors;
    }

    public void setPillbugMovableOpponentNeighbors(Set<Pawn> pillbugMovableOpponentNeighbors) {
        this.pillbugMovableOpponentNeighbors = pillbugMovableOpponentNeighbors;
    }

    public Set<Pawn> getMosquitoMovableOwnNeighbors() {
        return mosquitoMovableOwnNeighbors;
    }

    public void setMosquitoMovableOwnNeighbors(Set<Pawn> mosquitoMovableOwnNeighbors) {
        this.mosquitoMovableOwnNeighbors = mosquitoMovableOwnNeighbors;
    }

    public Set<Pawn> getMosquitoMovableOpponentNeighbors() {
        return mosquitoMovableOpponentNeighbors;
    }

    public void setMosquitoMovableOpponentNeighbors(Set<Pawn> mosquitoMovableOpponentNeighbors) {
        this.mosquitoMovableOpponentNeighbors = mosquitoMovableOpponentNeighbors;
    }

    /**
     * This flag changes only through this setter and updateNoMosquito, which sets it to false.
     */
    public void setMosquitoNextToPillbug(boolean mosquitoNextToPillbug) {
        this.mosquitoNextToPillbug = mosquitoNextToPillbug;
    }

    public boolean isQueenThxToPillbugUnbeatable() {
        return queenThxToPillbugUnbeatable;
    }

    /**
     * The two queen flags change only through their setters. The update methods never reset them.
     */
    public void setQueenThxToPillbugUnbeatable(boolean queenThxToPillbugUnbeatable) {
        this.queenThxToPillbugUnbeatable = queenThxToPillbugUnbeatable;
    }

    public boolean isQueenThxToMosquitoUnbeatable() {
        return queenThxToMosquitoUnbeatable;
    }

    public void setQueenThxToMosquitoUnbeatable(boolean queenThxToMosquitoUnbeatable) {
        this.queenThxToMosquitoUnbeatable = queenThxToMosquitoUnbeatable;
    }
}
