/*
 * Holds the game state: both players' pawn sets, the box grid, whose turn it is, the game-over and
 * statistics flags, and three cached box sets that other code fills through setters. Coup.execute
 * and Coup.undo change the board and then call changeTurn, which flips the turn, refreshes movable
 * and blocking pawns through PositionEvaluator and checks whether a queen is surrounded.
 * handleGameOver records statistics and clears the flag, so later calls skip the recording. The
 * computer's move and tips run on a ComputerThinkingAsyncTask, and no task is started while an
 * online game, another computation or a tip is under way.
 */
package com.jb.hive.game;

import android.app.Activity;

import com.jb.hive.ai.Computer;
import com.jb.hive.ai.ComputerThinkingAsyncTask;
import com.jb.hive.ai.Level;
import com.jb.hive.ai.PositionEvaluator;
import com.jb.hive.android.BgaPlayActivity;
import com.jb.hive.statistics.Statistics;
import com.jb.hive.utils.Box;
import com.jb.hive.utils.Color;
import com.jb.hive.utils.Race;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class Board {
    private int size;
    private PlayerPawns blackPawns;
    private PlayerPawns whitePawns;
    private Box[][] grid;
    /**
     * Starts false, so getColorInTurn gives WHITE for the first coup.
     */
    private boolean isBlackTurn = false;
    private boolean gameOver = false;
    private boolean currentGameShouldBeIncludedInStatistics = true;

    // cached data
    private Set<Box> queensCommonNeighbors;
    private Set<Box> normalAntDestinations;
    private Set<Box> hardToReachButNotInsideARingBoxes;

    public Board(int size) {
        queensCommonNeighbors = new HashSet<>();
        normalAntDestinations = new HashSet<>();
        hardToReachButNotInsideARingBoxes = new HashSet<>();
        this.size = size;
        resetPlayerPawns();
        grid = new Box[size][size];
        Box.initializeFirstBoxes(grid);
    }

    /**
     * Stacked pawns share one box, so the set can hold fewer boxes than there are pawns.
     */
    private Set<Box> getAllBoxesWithContent() {
        final Set<Box> res = new HashSet<>();
        for (Pawn p : (Set<Pawn>) getAllPawns()) {
            res.add(p.getLocalisation());
        }
        return res;
    }

    private void handleGameOver() {
        handleGameOver(false);
    }

    private boolean isBlackTurn() {
        return isBlackTurn;
    }

    /**
     * While a tip runs or an online coup awaits confirmation, checkForPossibleGameOver returns
     * without ending the game.
     */
    public static boolean isWaitingForCoupConfirmation() {
        return TipUtils.isTipOngoing() || BgaPlayActivity.isWaitingForCoupConfirmation();
    }

    /**
     * Returns a new Set holding the pawns of both players.
     */
    Set getAllPawns() {
        // The result is a separate set, so callers such as isConnexWithout can remove pawns from
        // it without changing either player's set.
        final Set<Pawn> res = new HashSet<>(blackPawns.getPawns());
        res.addAll(whitePawns.getPawns());
        return res;
    }

    public void addHardToReachBox(Box box) {
        hardToReachButNotInsideARingBoxes.add(box);
    }

    public boolean areBothQueensOnTheBoard() {
        for (Color c : Color.values()) {
            if (getPlayerPawns(c).getQueen() == null) {
                return false;
            }
        }
        return true;
    }

    int getNumberOfPawns(Race race, Color color) {
        Integer num = null;

        switch (color) {
            case WHITE:
                num = whitePawns.getNbOf(race);
                break;
            case BLACK:
                num = blackPawns.getNbOf(race);
                break;
        }

        // getNbOf can return null for a race the player has never placed; that counts as zero.
        return num == null ? 0 : num;
    }

    /**
     * Mutates destinations in place: it removes every box next to a pawn of pawnsToRemove and
     * every box that holds any pawn.
     */
    void removeNeighboringBoxes(PlayerPawns pawnsToRemove, Set destinations) {
        final Set<Box> toBeRemoved = pawnsToRemove.getNeighbors(getGrid());
        for (Pawn p : (Set<Pawn>) getAllPawns()) {
            toBeRemoved.add(p.getLocalisation());
        }
        destinations.removeAll(toBeRemoved);
    }

    public void changeTurn() {
        isBlackTurn = !isBlackTurn;
        PositionEvaluator.updateMovableAndBlockingPawns(this, null);
        checkForPossibleGameOver();
    }

    public void checkForPossibleGameOver() {
        if (isWaitingForCoupConfirmation()) {
            return;
        }
        // Either surrounded queen ends the game through handleGameOver(false), so no draw is
        // recorded from here, even when both queens are surrounded at once.
        if (isQueenCheckMate(Color.BLACK) || isQueenCheckMate(Color.WHITE))
            handleGameOver();
    }

    public Color getColorInTurn() {
        if (isBlackTurn) {
            return Color.BLACK;
        } else {
            return Color.WHITE;
        }
    }

    public Box[][] getGrid() {
        return grid;
    }
    public Set<Box> getNormalAntDestinations() {
        return normalAntDestinations;
    }

    public Set<Box> getHardToReachButNotInsideARingBoxes() {
        return hardToReachButNotInsideARingBoxes;
    }

    public PlayerPawns getOpponentPawns(Color color) {
        PlayerPawns res = null;
        switch (color) {
            case WHITE:
                res = blackPawns;
                break;
            case BLACK:
                res = whitePawns;
        }
        return res;
    }

    public PlayerPawns getPlayerPawns(Color color) {
        PlayerPawns res = null;
        switch (color) {
            case WHITE:
                res = whitePawns;
                break;
            case BLACK:
                res = blackPawns;
        }
        return res;
    }

    public Set<Box> getQueensCommonNeighbors() {
        return queensCommonNeighbors;
    }

    /**
     * The final true argument makes the task a tip instead of a real computer move.
     */
    public void giveTip(Activity activity, int orientation, Integer rotation) {
        if (BgaPlayActivity.isBgaGameOnGoing() || this.isGameOver() || ComputerThinkingAsyncTask.isComputerThinking()
                || TipUtils.isTipOngoing()) {
            return;
        }
        new ComputerThinkingAsyncTask(activity, orientation, rotation, true).execute(this);
    }

    /**
     * Tells whether the pawns still form one connected group once pawnToRemove is lifted. It does
     * a flood fill over neighboring pawns from an arbitrary remaining pawn and compares how many
     * it reached with how many remain. Example: with pawns A-B-C in a line, removing B starts at
     * A, whose only neighbor B is skipped, so 1 pawn is reached out of 2 and the result is false.
     */
    public boolean isConnexWithout(Pawn pawnToRemove) {
        // If other pawns lie under this one on the same box, lifting it leaves the box occupied,
        // so the group cannot split.
        if (pawnToRemove.getLocalisation().getPawns().size() > 1) {
            return true;
        }

        Set<Pawn> allPawnsCopy = getAllPawns();

        if (allPawnsCopy.size() == 1) { // nothing would be left to explore
            return true;
        }

        allPawnsCopy.remove(pawnToRemove);
        Set<Pawn> validatedPawnsPlaces = new HashSet<>();
        Pawn randomPawn = (Pawn) allPawnsCopy.toArray()[0];
        Set<Pawn> pawnsToExplore = new HashSet<>();
        pawnsToExplore.add(randomPawn);
        boolean connex = true;

        Iterator<Pawn> it;
        do {
            it = pawnsToExplore.iterator();
            randomPawn = it.next();
            validatedPawnsPlaces.add(randomPawn);
            pawnsToExplore.remove(randomPawn);
            for (Pawn neigbor : (Set<Pawn>) randomPawn.getNeighborPawns(getGrid())) {
                // The grid still holds pawnToRemove, so it is skipped explicitly to keep the
                // search from crossing through it.
                if (!validatedPawnsPlaces.contains(neigbor) && !neigbor.equals(pawnToRemove)) {
                    pawnsToExplore.add(neigbor);
                }
            }
        } while (pawnsToExplore.size() != 0);

        if (validatedPawnsPlaces.size() != allPawnsCopy.size()) {
            connex = false;
        }
        return connex;
    }

    public boolean isCurrentGameShouldBeIncludedInStatistics() {
        return currentGameShouldBeIncludedInStatistics;
    }

    public boolean isGameOver() {
        return gameOver;
    }

    public boolean isGameStarted() {
        // White moves first, so the game counts as started once White has a pawn on the board.
        return !whitePawns.getPawns().isEmpty();
    }

    public boolean isQueenCheckMate(Color color) {
        PlayerPawns playerPawns = getPlayerPawns(color);
        final Box queenSpot = playerPawns.getQueenLocalisation();
        if (queenSpot == null) {
            return false; // queen not yet on the board
        }

        // The queen is surrounded when all six neighboring boxes of its box are occupied.
        return queenSpot.getNotEmptyNeighbors(grid).size() == 6;
    }

    public boolean isQueenOnTheGame(Color c) {
        int nbOfQueen = getNumberOfPawns(Race.QUEEN, c);
        switch (nbOfQueen) {
            case 0:
                return false;

            case 1:
                return true;
            default:
                // More than one queen of a color is treated as a broken state and throws.
                throw new RuntimeException("cheater!!! you have " + nbOfQueen);
        }
    }

    public boolean isTurn(Color color) {
        // && binds tighter than ||, so this is true when Black is in turn and color is BLACK, or
        // when White is in turn and color is WHITE.
        return isBlackTurn() && color == Color.BLACK || !isBlackTurn() && color == Color.WHITE;
    }

    public void makeComputerPlayIfHeIsOnTurnAndGameNotOver(Activity activity, int orientation, Integer rotation) {
        if (BgaPlayActivity.isBgaGameOnGoing() || Computer.getInstance().getLevel() == Level.AUTOPLAY || !(isTurn(Computer.getColor())) || this.isGameOver()
                || ComputerThinkingAsyncTask.isComputerThinking() || TipUtils.isTipOngoing()) { // AutoPlay computers are just dummies OR if it is modal dialog blocking
            return;
        }
        new ComputerThinkingAsyncTask(activity, orientation, rotation).execute(this);
    }

    /**
     * Marks choices with option and return destinations.
     */
    public Set<Box> markAndGetPossibleDestinations(Pawn destinationPawn) {
        // The pawn's race computes its destinations from the box the pawn occupies now.
        Set<Box> currentlyAllowedDestination = destinationPawn.getRace().computePossibleDestinations(this, destinationPawn.getLocalisation());
        Box.markBoxAsOptions(currentlyAllowedDestination);
        return currentlyAllowedDestination;
    }

    /**
     * Only the pawn sets are replaced; the grid and its boxes are left as they are.
     */
    public void resetPlayerPawns() {
        blackPawns = new PlayerPawns();
        whitePawns = new PlayerPawns();
    }

    public void setBlackTurn(boolean blackTurn) {
        isBlackTurn = blackTurn;
    }

    public void setBoard(Box[][] cases) {
        this.grid = cases;
    }

    public void setCurrentGameShouldBeIncludedInStatistics(boolean current) {
        this.currentGameShouldBeIncludedInStatistics = current;
    }

    public void setGameOver(boolean gameOver) {
        this.gameOver = gameOver;
    }

    public void setHardToReachButNotInsideARingBoxes(Set<Box> hardToReachButNotInsideARingBoxes) {
        this.hardToReachButNotInsideARingBoxes = hardToReachButNotInsideARingBoxes;
    }

    public void setNormalAntDestinations(Set<Box> normalAntDestinations) {
        this.normalAntDestinations = normalAntDestinations;
    }

    public void setQueensCommonNeighbors(Set<Box> queensCommonNeighbors) {
        this.queensCommonNeighbors = queensCommonNeighbors;
    }

    public void handleGameOver(boolean draw) {
        // Statistics are recorded only outside AUTOPLAY, when a computer color is set, and only if
        // this game has not already been recorded.
        if (!(Level.AUTOPLAY == Computer.getInstance().getLevel()) && Computer.getColor() != null &&
                currentGameShouldBeIncludedInStatistics) {
            if (draw) {
                Statistics.updateStatistic(Statistics.GameResult.DRAW);
            } else {
                Statistics.updateStatistic();
            }

            // Clearing the flag stops a second call from counting the same game twice, while
            // gameOver is set in every case.
            setCurrentGameShouldBeIncludedInStatistics(false);
        }
        this.setGameOver(true);
    }
}
