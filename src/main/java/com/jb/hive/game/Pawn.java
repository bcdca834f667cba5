/*
 * Holds one pawn's color, race and box, plus destination sets that other code assigns. A pawn can
 * move only when three checks pass: it is not covered in its box, it is not the pawn GameHistory
 * records as just moved by the opponent's pillbug, and the board stays connected without it.
 * Connectivity is judged only from the groups of empty boxes around the pawn's box and whether
 * those groups lie inside rings. Pinning checks are passed on to the pawn's box.
 */
package com.jb.hive.game;

import com.jb.hive.utils.Box;
import com.jb.hive.utils.Color;
import com.jb.hive.utils.Race;

import java.util.HashSet;
import java.util.Set;

public class Pawn {
    /**
     * Sentinel held by BGA_Index until setBgaIndex assigns a real index.
     */
    public static int BGA_INDEX_DEFAULT_VALUE = -1;

    private Color color;
    private Race race;
    private Box localisation;
    private Set<Box> attackDestinations = new HashSet<>();
    private Set<Box> possibleDestinations = new HashSet<>();
    /**
     * Stays -1 until setIndexForThisRaceAndColor assigns it.
     */
    private int indexForThisRaceAndColor = -1;
    private int BGA_Index = BGA_INDEX_DEFAULT_VALUE;

    public Pawn(Race race, Color color, Box localisation) {
        this.color = color;
        this.race = race;
        this.localisation = localisation;
    }

    /**
     * Jumping races always pass. Any other race passes only when its own color's pawn set lists it
     * among the own neighbors that a pillbug or a mosquito can move.
     */
    private boolean canJump(Board board) {
        boolean result = true;
        if (!getRace().isJumpingRace()) {
            result = board.getPlayerPawns(getColor()).getPillbugMovableOwnNeighbors().contains(this) || board.getPlayerPawns(getColor()).getMosquitoMovableOwnNeighbors().contains(this);
        }
        return result;
    }

    /**
     * When the box also holds other pawns, it stays occupied after this pawn leaves, so the result
     * stays true and no group check is done.
     */
    private boolean isBoardConnexWithoutThis(Board board) {
        boolean result = true;
        if (getLocalisation().getPawns().size() <= 1) {
            Set<Box> emptyNeighbors = getLocalisation().getEmptyNeighborBoxGroups(board);
            // With two empty groups the pawn joins two sides, so removing it is allowed only if at
            // least one of the groups is part of a ring inside. Zero or one group leaves the
            // result true.
            if (emptyNeighbors.size() == 2) {
                result = false;
                for (Box box : emptyNeighbors) {
                    if (box.isPartOfARingInside(board)) {
                        result = true;
                        break;
                    }
                }
            } else if (emptyNeighbors.size() >= 3) {
                int partsInsideRingsNb = 0;
                for (Box box : emptyNeighbors) {
                    if (box.isPartOfARingInside(board)) {
                        partsInsideRingsNb++;
                    }
                }
                if (partsInsideRingsNb < 2) {
                    result = false;
                }
            }
        }
        return result;
    }

    /**
     * Return ALL NeighborPawns (UNSORTED).
     *
     * @return ALL NeighborPawns
     */
    Set getNeighborPawns(Box[][] boxes) {
        // Takes every pawn in each occupied neighbor box, including pawns stacked under the top
        // one, so the set can hold more pawns than there are neighbor boxes.
        Set<Box> notEmptyNeighbors = localisation.getNotEmptyNeighbors(boxes);
        Set neighborPawns = new HashSet<>();
        for (Box notEmptyNeighbor : notEmptyNeighbors) {
            neighborPawns.addAll(notEmptyNeighbor.getPawns());
        }
        return neighborPawns;
    }

    boolean isCovered() {
        // The pawn counts as covered whenever it is not its box's first pawn.
        return !equals(localisation.getFirstPawn());
    }

    void setLocalisation(Box localisation) {
        this.localisation = localisation;
    }

    public Set<Box> getAttackDestinations() {
        return attackDestinations;
    }

    public int getBgaIndex() {
        return BGA_Index;
    }

    public Color getColor() {
        return color;
    }

    public int getIndexForThisRaceAndColor() {
        return indexForThisRaceAndColor;
    }

    public Box getLocalisation() {
        return localisation;
    }

    public Set<Box> getPossibleDestinations() {
        return possibleDestinations;
    }

    public Race getRace() {
        return race;
    }

    public boolean isCoveredByOpponent() {
        return isCovered() && localisation.getFirstPawn().getColor() != getColor();
    }

    /**
     * The checks short-circuit, so the connectivity test runs last and only for pawns that are
     * uncovered and were not just moved by the opponent's pillbug.
     */
    public boolean isMovable(Board board) {
        // a covered pawn can not move
        return (!isCovered() &&
                // nor a pawn that has just been moved by the opponent's pillbug
                !this.equals(GameHistory.getJustMovedByOpponentPillbugPawn()) &&
                isBoardConnexWithoutThis(board));
    }

    public boolean isPinnable(Board board) {
        return getLocalisation().isPinnable(board);
    }

    public boolean isPinnable(Board board, boolean canCalculateSet) {
        return getLocalisation().isPinnable(board, canCalculateSet);
    }

    public boolean isPinnableInNextTurn(Board board, Color activePlayer) {
        // Only pawns not owned by activePlayer are considered, and the one-argument box pinning
        // check then decides.
        return getColor() != activePlayer && isPinnable(board);
    }

    /**
     * Stores the given set itself, and the getter later returns that same set.
     */
    public void setAttackDestinations(Set<Box> attackDestinations) {
        this.attackDestinations = attackDestinations;
    }

    public void setBgaIndex(int BGA_Index) {
        this.BGA_Index = BGA_Index;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    public void setIndexForThisRaceAndColor(int indexForThisRaceAndColor) {
        this.indexForThisRaceAndColor = indexForThisRaceAndColor;
    }

    public void setPossibleDestinations(Set<Box> possibleDestinations) {
        this.possibleDestinations = possibleDestinations;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("Pawn{");
        sb.append("color=").append(color);
        sb.append(", race=").append(race);
        // The position is printed only when a box is set, so a pawn that is not placed prints only
        // its color and race.
        if (localisation != null) {
            sb.append(", localisation=");
            sb.append("x:").append(localisation.getX());
            sb.append(" y:").append(localisation.getY());
            sb.append("}");
        }
        return sb.toString();
    }
}
