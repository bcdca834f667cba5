package com.jb.hive.utils;

import androidx.annotation.NonNull;

import com.jb.hive.game.Board;
import com.jb.hive.game.GameHistory;
import com.jb.hive.game.Pawn;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Set;

/**
 * Represent a pawn race, and its ability.
 * Provide access to the race's algorithm.
 */
public enum Race {
    ANT("ANT", 3, false) {
        // Unlike the default, the pawn stays on its box while its destinations are computed.
        @Override
        Set computeDestinationsFromTopPawn(Board board, Box box, Pawn topPawn) {
            return computePossibleDestinationsRaceSpecific(board, box);
        }

        @Override
        public Set<Box> computePossibleDestinationsRaceSpecific(Board board, Box box) {
            // On the first computation for this board the whole reachable area is explored;
            // afterwards the ant destinations already known by the board are reused.
            if (board.getHardToReachButNotInsideARingBoxes() == null) {
                board.setHardToReachButNotInsideARingBoxes(new HashSet<Box>());
            } else {
                // With no neighbour reachable by sliding, the ant cannot move and this empty set
                // is returned.
                Set<Box> reachableWithoutFlying = box.getEmptyNeighborsReachableWithoutFlying(board);
                if (reachableWithoutFlying.isEmpty()) {
                    return reachableWithoutFlying;
                }
                Set<Box> possiblePositions = new HashSet<>();
                boolean anyNotHardToReach = false;
                // Neighbours outside the known ant destinations are explored on their own; add
                // returns false for a box already collected, so no area is explored twice.
                for (Box boxAround : reachableWithoutFlying) {
                    if (board.getNormalAntDestinations().contains(boxAround)) {
                        anyNotHardToReach = true;
                    } else {
                        if (possiblePositions.add(boxAround)) {
                            possiblePositions.addAll(getEmptyNeighborsReachableWithoutFlyingAndIterate(board, boxAround, false));
                        }
                    }
                }
                // None of the slide-reachable neighbours is a known destination, so only the
                // separately explored area counts.
                if (!anyNotHardToReach) {
                    return possiblePositions;
                } else {
                    // Known destinations plus the explored area, minus the empty neighbours of
                    // this box that it cannot slide into.
                    Set<Box> result = new HashSet<>(board.getNormalAntDestinations());
                    result.addAll(possiblePositions);
                    Set<Box> hardToReachBoxes = box.getEmptyNeighbors(board.getGrid());
                    hardToReachBoxes.removeAll(reachableWithoutFlying);

                    result.removeAll(hardToReachBoxes);
                    return result;
                }
            }

            // First computation: a full search of the area reachable by sliding, self moves
            // included.
            return getEmptyNeighborsReachableWithoutFlyingAndIterate(board, box, true);
        }

    },
    BEETLE("BEETLE", 2, true) {
        @Override
        public Set<Box> computePossibleDestinationsRaceSpecific(Board board, Box box) {
            // Both empty and occupied neighbours, so the beetle can also climb onto a pile.
            return new HashSet<>(box.getFilteredNeighbors(board.getGrid(), true,
                    true));
        }
    },
    GRASSHOPPER("GRASSHOPPER", 3, true) {
        // Unlike the default, the pawn stays on its box while its destinations are computed.
        @Override
        Set computeDestinationsFromTopPawn(Board board, Box box, Pawn topPawn) {
            return computePossibleDestinationsRaceSpecific(board, box);
        }

        @Override
        public Set<Box> computePossibleDestinationsRaceSpecific(Board board, Box box) {
            Set<Box> possibleMoves = new HashSet<>();
            for (Directions dest : Directions.values()) {
                // The grass hopper HAS to jump over a box.
                Box neighborBox = box.getJumpDestination(board.getGrid(), dest);
                // No jump destination exists in this direction.
                if (neighborBox != null) {
                    possibleMoves.add(neighborBox);
                }
            }
            return possibleMoves;
        }
    },
    QUEEN("QUEEN", 1, false) {
        @Override
        public Set<Box> computePossibleDestinationsRaceSpecific(Board board, Box box) {
            return box.getOneStepMoves(board);
        }
    },
    SPIDER("SPIDER", 2, false) {
        @Override
        public Set<Box> computePossibleDestinationsRaceSpecific(Board board,
                                                                Box box) {
            // Three single steps, never going straight back to the previous box.
            Set<Box> possibleMoves = new HashSet<>();
            for (Box nth : box.getOneStepMoves(board)) {
                // Compute the second layer boxes.
                Set<Box> secondLayer = nth.getOneStepMoves(board);
                // Stepping straight back onto the start box is not allowed.
                secondLayer.remove(box);
                for (Box secondLayerBox : secondLayer) {
                    // Compute the third layer boxes.
                    Set<Box> thirdLayer = secondLayerBox.getOneStepMoves(board);
                    thirdLayer.remove(nth);
                    // Paths ending on the same box merge in the set.
                    possibleMoves.addAll(thirdLayer);
                }
            }
            // Remove the input box, since it can be reached again on the third layer.
            // If it is not the case, this instruction is no-op.
            possibleMoves.remove(box);
            return possibleMoves;
        }
    },
    LADYBUG("LADYBUG", 1, true) {
        // The only jumping race that MUST move over two pawns.

        @Override
        public Set<Box> computePossibleDestinationsRaceSpecific(Board board, Box box) {
            Set<Box> oneStepDistantNeighbors = new HashSet<>();
            oneStepDistantNeighbors = box.getFilteredNeighbors(board.getGrid(), false, true);
            Set<Box> twoStepDistantNeighbors = new HashSet<>();
            for (Box oneStepDistantNeighbor : oneStepDistantNeighbors) {
                // The occupied neighbors of the occupied neighbors.
                twoStepDistantNeighbors.addAll(oneStepDistantNeighbor.getFilteredNeighbors(board.getGrid(), false, true));
            }
            // The start box is dropped from the middle layer and from the results, so a path can
            // neither pass through nor end on it.
            twoStepDistantNeighbors.remove(box);
            Set<Box> possibleMoves = new HashSet<>();
            for (Box twoStepDistantNeighbor : twoStepDistantNeighbors) {
                // The empty neighbors reached from there.
                possibleMoves.addAll(twoStepDistantNeighbor.getFilteredNeighbors(board.getGrid(), true, false));
            }
            possibleMoves.remove(box);
            return possibleMoves;
        }
    },
    MOSQUITO("MOSQUITO", 1, true) {
        /*
         * The mosquito moves like any race of its occupied neighbors, except other mosquitoes.
         * On top of the hive it moves like a beetle.
         */

        @Override
        public Set<Box> computePossibleDestinationsRaceSpecific(Board board, Box box) {
            // After the mosquito is lifted, a box that still holds a pawn means it was on top of
            // the hive.
            if (!box.isEmpty()) {
                return BEETLE.computePossibleDestinationsRaceSpecific(board, box);
            }
            Set<Box> occupiedBoxes = box.getNotEmptyNeighbors(board);
            Set<Race> raceSet = new HashSet<>();
            for (Box occupiedBox : occupiedBoxes) {
                // The top pawn of each neighbour decides which race is copied; the set keeps one
                // computation per race.
                Pawn pawn = occupiedBox.getFirstPawn();
                Race neighborRace = pawn.getRace();
                if (MOSQUITO == neighborRace) {
                    continue;
                }
                raceSet.add(neighborRace);
            }

            Set<Box> possibleDestinations = new HashSet<>();
            for (Race race : raceSet) {
                if (ANT == race) {
                    // A temporary ant sits on the box while the ant destinations are computed.
                    Pawn dummyAnt = new Pawn(ANT, Color.BLACK, box);
                    box.addPawn(dummyAnt);
                    possibleDestinations.addAll(race.computePossibleDestinationsRaceSpecific(board, box));
                    box.pollFirstPawn();
                } else {
                    possibleDestinations.addAll(race.computePossibleDestinationsRaceSpecific(board, box));
                }
            }
            return possibleDestinations;
        }

    },
    PILLBUG("PILLBUG", 1, false) {
        // The queen and the pillbug have the same moving rules.
        // The pillbug can move another piece nearby.
        @Override
        public Set<Box> computePossibleDestinationsRaceSpecific(Board board, Box box) {
            return box.getOneStepMoves(board);
        }
    };

    private boolean jumpingRace;
    private String fullName;
    private int maxAllowed;

    Race(String fullName, int maxAllowed, boolean jumpingRace) {
        this.fullName = fullName;
        this.maxAllowed = maxAllowed;
        this.jumpingRace = jumpingRace;
    }

    /**
     * Tells whether the pillbug power can be applied to the pawn of the given box:
     * the box must hold exactly one pawn, and that pawn must not be the last moved one.
     *
     * @return true if we can apply the pillbug power.
     */
    public static boolean canApplyPillbugPower(Board board, Box boxToMove) {
        // A null last moved pawn means no pawn has moved yet, so nothing is excluded.
        return boxToMove.getPawns().size() == 1 &&
                (GameHistory.getLastMovedPawn() == null || !GameHistory.getLastMovedPawn().equals(boxToMove.getFirstPawn()));
    }

    @NonNull
    public static Set<Box> getEmptyNeighborsReachableWithoutFlyingAndIterate(Board board,
                                                                             Box firstBox,
                                                                             boolean containsSelfMove) {
        Set<Box> possiblePositions = new HashSet<>();
        Queue<Box> pendingBoxesToExplore = new LinkedList<>();
        Set<Box> exploredBoxes = new HashSet<>();
        // The start box is collected first and removed last, so it is never returned even when a
        // path leads back to it.
        pendingBoxesToExplore.add(firstBox);
        possiblePositions.add(firstBox);
        while (!pendingBoxesToExplore.isEmpty()) {
            Box nthBox = pendingBoxesToExplore.poll();
            exploredBoxes.add(nthBox);
            Set<Box> currentMoves = nthBox.getReachableEmptyNeighbors(board, containsSelfMove);
            possiblePositions.addAll(currentMoves);
            // Only boxes not yet explored are queued; a box queued twice before being polled only
            // repeats work.
            pendingBoxesToExplore.addAll(SetUtils.filterBlackListBased(currentMoves,
                    exploredBoxes));

        }
        possiblePositions.remove(firstBox);
        return possiblePositions;
    }

    /**
     * Compute the destinations of the top pawn, with the pawn lifted from its box during the computation.
     */
    Set computeDestinationsFromTopPawn(Board board, Box boxToMoveFrom, Pawn topPawn) {
        // Lifting the pawn lets the race rules see the box as it will be once the pawn leaves;
        // pushing it back afterwards leaves the board unchanged.
        boxToMoveFrom.pollFirstPawn();
        Set<Box> possibleMoves = computePossibleDestinationsRaceSpecific(board, boxToMoveFrom);
        boxToMoveFrom.addPawn(topPawn);
        return possibleMoves;
    }

    /**
     * Compute all possible destinations of the pawn at the top of the pile, following the race's own rules.
     *
     * @param boardGraph    The graph board  to the boxes to be traversed.
     */
    public abstract Set<Box> computePossibleDestinationsRaceSpecific(Board boardGraph, Box aBoxToMoveFrom);

    /**
     * Own-race moves plus moves granted by a pillbug or a mosquito; the set merges boxes reachable
     * both ways.
     */
    public Set<Box> computePossibleDestinations(Board board, Box boxToMoveFrom) {
        Pawn topPawn = boxToMoveFrom.getFirstPawn();
        Set<Box> possibleDestinations = new HashSet<>();
        Set<Box> possibleRaceDestinations = computeDestinationsFromTopPawn(board, boxToMoveFrom, topPawn);
        possibleDestinations.addAll(possibleRaceDestinations);
        Set<Box> possibleDestinationsFromPillbug = computeDestinationsWithPillbugPower(board, boxToMoveFrom, topPawn);
        possibleDestinations.addAll(possibleDestinationsFromPillbug);

        return possibleDestinations;
    }

    private Set<Box> computeDestinationsWithPillbugPower(Board board, Box aBox, Pawn topPawn) {
        Set<Box> possibleMoves = new HashSet<>();
        Color aColor = topPawn.getColor();
        // Applies only when the top pawn is listed among its own color's pillbug-movable
        // neighbours, and likewise for the mosquito.
        if (board.getPlayerPawns(aColor).getPillbugMovableOwnNeighbors().contains(topPawn)) {
            possibleMoves.addAll(board.getPlayerPawns(aColor).getPillbugDiscardingBoxes());
        }
        if (board.getPlayerPawns(aColor).getMosquitoMovableOwnNeighbors().contains(topPawn)) {
            possibleMoves.addAll(board.getPlayerPawns(aColor).getMosquitoDiscardingBoxes());
        }
        return possibleMoves;
    }

    public String getFullName() {
        return fullName;
    }

    public int getMaxAllowed() {
        return maxAllowed;
    }

    public String getShortName() {
        // First letter of the full name, e.g. "ANT" gives "A"; letters are unique across the
        // current races, and a new race sharing a letter would clash.
        return "" + fullName.charAt(0);
    }

    public boolean isJumpingRace() {
        return jumpingRace;
    }
}
