/*
 * A Coup is one turn: a pawn, the box it leaves (null when the pawn is added from the reserve) and
 * the box it lands on, while a null pawn is a pass. Static state holds the coup the player is
 * building, its highlighted option boxes and the last computer coup. execute places the pawn,
 * keeps the player's queen, pillbug and mosquito locations current, records the coup in
 * GameHistory and changes the turn. undo reverses those steps, and undoLastCoup pops GameHistory
 * and takes a computer reply back together with the coup before it.
 */
package com.jb.hive.game;

import com.jb.hive.ai.PositionEvaluator;
import com.jb.hive.android.BgaPlayActivity;
import com.jb.hive.android.TutorialActivity;
import com.jb.hive.utils.Box;
import com.jb.hive.utils.Color;
import com.jb.hive.utils.Race;

import java.util.Set;

public class Coup {
    private static Coup currentCoup = new Coup();
    private static Coup lastComputerCoup = new Coup();
    private static Set<Box> currentCoupOptions;
    private boolean computerMade;
    private Pawn pawn;
    private Box startBox;
    private Box destinationBox;
    private Set<Pawn> impactedPawns;

    public static void clearCurrentCoup() {
        // The boxes marked by setAndMarkCurrentOptions are unmarked before the coup is replaced,
        // so no stale highlights remain.
        Box.removeOptions(currentCoupOptions);

        currentCoup = new Coup();
        // last computer coup must be kept if we are in TipUtils mode
        if (!TipUtils.isTipOngoing())
            lastComputerCoup = new Coup();
    }

    public static void executeCurrentCoup(Board board) {
        // With animationIgnored false the coup is added to history and the turn changes, and the
        // current coup is cleared afterwards.
        currentCoup.execute(board, false);
        clearCurrentCoup();
    }

    public static Coup getCurrentCoup() {
        return currentCoup;
    }

    public static Set<Box> getCurrentCoupOptions() {
        return currentCoupOptions;
    }

    public static Coup getLastComputerCoup() {
        return lastComputerCoup;
    }

    public static boolean isQueenMove(Coup lastCoup) {
        return lastCoup.getPawn().getRace() == Race.QUEEN && lastCoup.getStartBox() != null; // real move (not after add)
    }

    public static void setAndMarkCurrentOptions(Set<Box> options) {
        Box.markBoxAsOptions(options);
        // The set is kept so clearCurrentCoup can unmark the same boxes later.
        currentCoupOptions = options;
    }

    public static void setCurrentCoup(Coup currentCoup) {
        Coup.currentCoup = currentCoup;
    }

    public static void setLastComputerCoup(Coup lastComputerCoup) {
        Coup.lastComputerCoup = lastComputerCoup;
    }

    public static void undoLastCoup(Board board) {
        // After the board is rolled back, the last-moved pawns are recomputed from the new last
        // coup for the player not in turn, movable pawns are refreshed, and any online coup
        // awaiting confirmation is dropped.
        undoLastCoup(board, false);
        GameHistory.updateForbiddenToMovePawn(board.getColorInTurn().getOtherColor());
        PositionEvaluator.updateMovableAndBlockingPawns(board, null);
        BgaPlayActivity.resetToBeConfirmedCoup();
    }

    private static void undoLastCoup(Board board, boolean butDontChangeTurn) {
        // When the only coup so far is the computer's opening, it is not undone on its own unless
        // a tip is running.
        final boolean computerHasPlayed = GameHistory.getNumbersOfCoupPlayed() == 1 && GameHistory.isLastCoupComputerMade();

        if (GameHistory.isEmpty() || computerHasPlayed && !TipUtils.isTipOngoing()) {
            return;
        }

        final Coup lastCoup = GameHistory.pollLastCoup();

        if (lastCoup.isPass()) {
            // The pass is popped without changing the turn, then the coup before it is undone with
            // the turn kept as well.
            undoLastCoup(board, true); // a pass is undone together with the coup before it
        } else {
            lastCoup.undo(board, butDontChangeTurn);
        }
    }

    boolean isComputerMade() {
        return computerMade;
    }

    /**
     * Computed once and cached: the pawns next to the destination, plus those next to the start
     * box for a move, plus the moved pawn itself. Later calls return the cached set even if the
     * board has changed.
     */
    Set getImpactedPawns(Board board) {
        if (impactedPawns != null) {
            return impactedPawns;
        }

        impactedPawns = this.destinationBox.getNotEmptyNeighborsContent(board);

        if (startBox != null) {
            impactedPawns.addAll(startBox.getNotEmptyNeighborsContent(board));
        }

        impactedPawns.add(this.pawn);

        return impactedPawns;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Coup coup = (Coup) o;

        // Coups with different destinations are never equal. If either coup has a start box, the
        // start boxes must be the same object. Two adds to the same box are equal when their races
        // match, whatever the pawns' colors.
        if (!destinationBox.equals(coup.destinationBox)) return false;
        if (!(startBox == null) || !(coup.startBox == null)) {
            return startBox == coup.startBox;
        } else {
            return pawn.getRace() == coup.pawn.getRace();
        }
    }

    public void execute(Board board, boolean animationIgnored) {
        execute(board, animationIgnored, board.getColorInTurn());
    }

    /**
     * Execute this coup on the passed board.<br>
     * Take care of the add pawn case and the move pawn one.<br>
     * <b><u>This coup belongs to the player of the passed color!</u></b>
     */
    public void execute(Board board, boolean animationIgnored, Color playerInTurn) {
        execute(board, animationIgnored, playerInTurn, false);
    }

    public void execute(Board board, boolean animationIgnored, Color playerInTurn, boolean dontAskConfirmation) {
        if (BgaPlayActivity.isBgaGameOnGoing() && !dontAskConfirmation) {
            // Only one coup at a time may await confirmation in an online game.
            if (BgaPlayActivity.isWaitingForCoupConfirmation()) {
                throw new IllegalArgumentException(BgaPlayActivity.getToBeConfirmedCoup() + " should be empty otherwise it has been already executed!");
            }
            BgaPlayActivity.setToBeConfirmedCoup(this);
        }

        if (computerMade) {
            Coup.setLastComputerCoup(this);
        }

        // Runs before the pawn is placed so the queen, pillbug or mosquito location points to the
        // destination box.
        updateSpecialRaceLocalisation(board, false);

        getPawn().setLocalisation(getDestinationBox());
        this.destinationBox.addPawn(getPawn());

        // A move takes the pawn off its start box; with no start box, or an empty one, the pawn is
        // treated as new and joins the player's pawn set.
        if (getStartBox() != null && !getStartBox().isEmpty()) {
            getStartBox().pollFirstPawn();
        } else {
            board.getPlayerPawns(getPawn().getColor()).addPawn(getPawn());

        }

        // Passing the player in turn lets GameHistory see when the moved pawn belongs to the other
        // color, meaning the opponent's pillbug moved it.
        GameHistory.updateLastMoved(playerInTurn, this);

        // With animation ignored or a tutorial being built, the board changes but the coup is not
        // added to history and the turn does not change.
        if (!animationIgnored && !TutorialActivity.isTutorialBuildOngoing()) {
            GameHistory.addToHistory(this);
            board.changeTurn();
        }
    }

    public Box getDestinationBox() {
        return destinationBox;
    }

    public Pawn getPawn() {
        return pawn;
    }

    public Box getStartBox() {
        return startBox;
    }

    @Override
    public int hashCode() {
        // Matches equals: the start box is hashed when present, and for an add the race is hashed,
        // in both cases combined with the destination.
        Object startClass = this.startBox;
        if (startClass == null) {
            startClass = this.pawn.getRace();
        }

        int result = startClass.hashCode();
        result = 31 * result + this.destinationBox.hashCode();
        return result;
    }

    public boolean isPass() {
        return this.getPawn() == null;
    }

    public boolean isTricky(Board board) {
        // A coup is tricky when its start box, or its destination, has neighbors that are not
        // connected together.
        return this.startBox != null && this.startBox.hasNeighborsNotConnectedTogether(board) || this.destinationBox.hasNeighborsNotConnectedTogether(board);
    }

    public void setComputerMade(boolean computerMade) {
        this.computerMade = computerMade;
    }

    public void setDestinationBox(Box destinationBox) {
        this.destinationBox = destinationBox;
    }

    public void setPawn(Pawn pawn) {
        this.pawn = pawn;
    }

    public void setStartBox(Box startBox) {
        this.startBox = startBox;
    }

    @Override
    public String toString() {
        return "Coup{" + "pawn=" + pawn + ", startBox=" + startBox + ", destinationBox=" + destinationBox + '}';
    }

    public void undo(Board board) {
        undo(board, false);
    }

    /**
     * Undoes this coup.
     */
    public void undo(Board board, boolean computerAlreadyUndoLastCoup) {
        // For an undo the tracked race location goes back to the start box, which is null for an
        // add.
        updateSpecialRaceLocalisation(board, true);

        // Removes the pawn from its destination box before it goes back to its start box or leaves
        // the player's set.
        getDestinationBox().pollFirstPawn();

        if (getStartBox() != null) {
            this.startBox.addPawn(getPawn());
            getPawn().setLocalisation(getStartBox());
        } else {
            board.getPlayerPawns(getPawn().getColor()).removePawn(getPawn());
        }

        // Undoing a computer coup also undoes the coup before it without turn changes, so the turn
        // stays with the human. Example: White moves and the computer answers as Black; undoing
        // both leaves White in turn. During a tip only the computer's coup is undone, and the turn
        // changes back.
        if (computerMade) {
            if (TipUtils.isTipOngoing()) {
                TipUtils.setTipDestinationBox(null);
                board.changeTurn();
            } else {
                undoLastCoup(board, true);
            }

        } else if (!computerAlreadyUndoLastCoup) {
            board.changeTurn();
        }
    }

    private void updateSpecialRaceLocalisation(Board board, boolean undo) {
        // Only the pillbug, mosquito and queen have their locations tracked in PlayerPawns; other
        // races are ignored here.
        Box undoOrRedo = undo ? this.startBox : this.destinationBox;
        switch (getPawn().getRace()) {
            case PILLBUG:
                board.getPlayerPawns(getPawn().getColor()).setPillbugLocalization(undoOrRedo);
                break;
            case MOSQUITO:
                board.getPlayerPawns(getPawn().getColor()).setMosquitoLocalization(undoOrRedo);
                break;
            case QUEEN:
                board.getPlayerPawns(getPawn().getColor()).setQueenLocalisation(undoOrRedo);
                break;
        }
    }
}
