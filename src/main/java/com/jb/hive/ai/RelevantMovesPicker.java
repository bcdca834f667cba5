/*
 * Proposes a trimmed set of candidate moves (Coup objects) for one color instead of every legal
 * move. computeCandidateMoves is the entry point. It returns an empty set once either queen is
 * checkmated. Otherwise it unions three sources: offensive coups from pickRelevantMoves, aimed at
 * the enemy queen's liberties; defensive coups from findDefendingMoves, which pin, move or free
 * the own queen and guard it; and Computer's special pawn coups. Every helper collects into a
 * HashSet, so equal coups collapse according to Coup's equality. Coups that add a new pawn carry a
 * freshly built Pawn and no start box.
 */
package com.jb.hive.ai;

import com.jb.hive.game.AddUtils;
import com.jb.hive.game.Board;
import com.jb.hive.game.Coup;
import com.jb.hive.game.Pawn;
import com.jb.hive.utils.Box;
import com.jb.hive.utils.Color;
import com.jb.hive.utils.Race;
import com.jb.hive.utils.SetUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class RelevantMovesPicker {
    /**
     * Created eagerly; the private constructor leaves getInstance as the only way to reach it.
     */
    private static RelevantMovesPicker ourInstance = new RelevantMovesPicker();

    private RelevantMovesPicker() {
    }

    public static RelevantMovesPicker getInstance() {
        return ourInstance;
    }

    /**
     * Attack coups and one-move add coups always go in. Moving pawns toward the enemy queen's
     * liberties, and adding a beetle within two steps of them, are tried only when those first two
     * sets gave nothing. Beetle climbs are added last in every case.
     */
    Collection pickRelevantMoves(Board board, Color color) {
        Set<Coup> toBeReturned = new HashSet<>();
        // true restricts the attacking pieces to the currently movable pawns rather than the
        // one-move blocking pawns.
        toBeReturned.addAll(computeAttackMoves(board, color, true));
        // Computed once and shared by the one-move add search and the race-destination fallback.
        Map<Race, Set<Box>> destinationsByRace = computeDestinationsByRace(board, color);
        toBeReturned.addAll(findCoupToAddOneMoveBlockingPawn(board, color, destinationsByRace));
        if (toBeReturned.isEmpty()) {
            toBeReturned.addAll(computeRaceDestinationMoves(board, color, destinationsByRace));
            toBeReturned.addAll(findCoupToAddTwoMoveBlockingPawns(board, color));
        }
        toBeReturned.addAll(computeBeetleMoves(board, color));
        return toBeReturned;
    }

    /**
     * Keeps only destinations that are not empty, that is, a movable beetle climbing onto another
     * pawn.
     */
    Collection computeBeetleMoves(Board board, Color color) {
        Set<Coup> toBeReturned = new HashSet<>();
        for (Pawn pawn : board.getPlayerPawns(color).getMovablePawns()) {
            if (Race.BEETLE == pawn.getRace() && board.getPlayerPawns(color).getMovablePawns().contains(pawn)) {
                for (Box box : pawn.getPossibleDestinations()) {
                    if (!box.isEmpty()) {
                        Coup coup = new Coup();
                        coup.setStartBox(pawn.getLocalisation());
                        coup.setPawn(pawn);
                        coup.setDestinationBox(box);
                        toBeReturned.add(coup);
                    }
                }
            }
        }
        return toBeReturned;
    }

    /**
     * Collects boxes that would free the own queen, then turns them into coups for any movable own
     * pawn that can reach one. Precondition: the queen has a location; findDefendingMoves calls
     * this only when the queen is not null.
     */
    Collection computeQueenFreeingMoves(Board board, Color color) {
        Box queenBox = board.getPlayerPawns(color).getQueenLocalisation();
        Collection<Box> freeingBoxes = new HashSet<>();
        freeingBoxes.addAll(queenBox.computeFreeingBoxes(board));
        Collection<Coup> resultToBeReturned = new HashSet<>();
        // Neighbors come from getNotEmptyNeighbors, so getFirstPawn is used without the null check
        // that findDefenders needs.
        for (Box neighbor : queenBox.getNotEmptyNeighbors(board)) {
            Pawn pawn = neighbor.getFirstPawn();
            if (color == pawn.getColor()) {
                if (board.getPlayerPawns(color).getMovablePawns().contains(pawn)) {
                    // A movable own neighbor that is not an ant and sits alone on its box may
                    // simply step away, so all its moves are offered.
                    if (Race.ANT != pawn.getRace() && neighbor.getPawns().size() == 1)
                        resultToBeReturned.addAll(computeAllMoves(pawn));
                }
                else {
                    // A blocked own neighbor of a jumping race adds the boxes that would free it
                    // too, widening the search by one ring.
                    if (pawn.getRace().isJumpingRace()) {
                        freeingBoxes.addAll(neighbor.computeFreeingBoxes(board));
                    }
                }
            }
        }
        for (Box freeingBox: freeingBoxes) {
            for (Pawn pawn : board.getPlayerPawns(color).getMovablePawns()) {
                if (pawn.getPossibleDestinations().contains(freeingBox)) {
                    Coup coup = new Coup();
                    coup.setStartBox(pawn.getLocalisation());
                    coup.setPawn(pawn);
                    coup.setDestinationBox(freeingBox);
                    resultToBeReturned.add(coup);
                }
            }
        }
        return resultToBeReturned;
    }

    /**
     * Pinning boxes come from every movable enemy pawn except the queen; each own movable pawn
     * able to reach such a box yields one coup per box.
     */
    Set computePinningMoves(Board board, Color color) {
        Set<Box> pinningBoxes = new HashSet<>();
        for (Pawn pawn : board.getPlayerPawns(color.getOtherColor()).getMovablePawns()) {
            if (Race.QUEEN == pawn.getRace())
                continue;

            pinningBoxes.addAll(pawn.getLocalisation().computePinningBoxes(board));
        }
        Set<Coup> resultToBeReturned = new HashSet<>();
        for (Box box : pinningBoxes) {
            for (Pawn pawn : board.getPlayerPawns(color).getMovablePawns()) {
                if (pawn.getPossibleDestinations().contains(box)) {
                    Coup coup = new Coup();
                    coup.setPawn(pawn);
                    coup.setStartBox(pawn.getLocalisation());
                    coup.setDestinationBox(box);
                    resultToBeReturned.add(coup);
                }
            }
        }
        return resultToBeReturned;
    }

    /**
     * Maps each race this color still has to add to the boxes it could go to in order to reach an
     * attacked liberty of the enemy queen. Every such race gets an entry, possibly an empty set,
     * before the loop, so the get on the inner loop never returns null.
     */
    Map computeDestinationsByRace(Board board, Color color) {
        Map<Race, Set<Box>> destinationsByRace = new HashMap<>();
        for (Race race : board.getPlayerPawns(color).getNotCompleteRace()) {
            destinationsByRace.put(race, new HashSet<>());
        }
        for (Box queenLiberty: board.getPlayerPawns(color.getOtherColor()).getToBeAttackedQueenLiberties()) {
            for (Race race : board.getPlayerPawns(color).getNotCompleteRace()) {
                Set<Box> boxes = race.computePossibleDestinationsRaceSpecific(board, queenLiberty);
                destinationsByRace.get(race).addAll(boxes);
            }
        }
        return destinationsByRace;
    }

    Collection computeQueenMoves(Board board, Color color) {
        Pawn queen = board.getPlayerPawns(color).getQueen();
        Set<Coup> coups = new HashSet<>();
        for (Box destination : queen.getPossibleDestinations()) {
            Coup coup = new Coup();
            coup.setStartBox(queen.getLocalisation());
            coup.setPawn(queen);
            coup.setDestinationBox(destination);
            coups.add(coup);
        }
        return coups;
    }

    /**
     * An empty result when either side's queen is already checkmated means the game is over, so
     * there is nothing to search.
     */
    Set computeCandidateMoves(Board board, Color color) {
        for (Color queenColor : Color.values()) {
            if (board.isQueenCheckMate(queenColor))
                return new HashSet<>();
        }
        Set<Coup> candidateMoves = new HashSet<>();
        candidateMoves.addAll(pickRelevantMoves(board, color));
        candidateMoves.addAll(findDefendingMoves(board, color));
        candidateMoves.addAll(Computer.computeSpecialPawnCoups(board, color));
        // With fewer than 3 entries in the player's pawns, every coup that Coup.isQueenMove flags
        // is removed.
        if (board.getPlayerPawns(color).getPawns().size() < 3) {
            candidateMoves = filterOutQueenMove(candidateMoves);
        }
        // Fallback so the caller never gets nothing while moves exist: random coups from the full
        // list, with count 5.
        if (candidateMoves.isEmpty()) {
            candidateMoves.addAll(Computer.pickRandomCoups(Computer.getInstance().collectAllCoups(board,color), 5));
        }
        return candidateMoves;
    }

    /**
     * One coup per possible destination of the pawn, each starting from its current box.
     */
    private Collection<? extends Coup> computeAllMoves(Pawn pawn) {
        Set<Coup> toBeReturned = new HashSet<>();
        for (Box box : pawn.getPossibleDestinations()) {
            Coup coup = new Coup();
            coup.setStartBox(pawn.getLocalisation());
            coup.setPawn(pawn);
            coup.setDestinationBox(box);
            toBeReturned.add(coup);
        }
        return toBeReturned;
    }

    /**
     * Stops after maxMovesAllowed iterations. With 9 destinations and a cap of 6, only the first 6
     * in the destinations' iteration order are kept. Fewer remain if equal coups collapse in the
     * set.
     */
    private Collection<? extends Coup> computeAllMoves(Pawn pawn, int maxMovesAllowed) {
        Set<Coup> toBeReturned = new HashSet<>();
        int count = 0;
        for (Box box : pawn.getPossibleDestinations()) {
            Coup coup = new Coup();
            coup.setStartBox(pawn.getLocalisation());
            coup.setPawn(pawn);
            coup.setDestinationBox(box);
            toBeReturned.add(coup);
            if (++count >= maxMovesAllowed)
                break;
        }
        return toBeReturned;
    }

    Set computeAttackMoves(Board board, Color color, boolean onlyMovablePawns) {
        Set<Coup> toBeReturned = new HashSet<>();
        board.getPlayerPawns(color.getOtherColor()).getToBeAttackedQueenLiberties();
        // The source pawns are either all movable pawns or only the one-move blocking pawns, as
        // chosen by the flag; each contributes its attack destinations.
        for (Pawn pawn : (onlyMovablePawns ? board.getPlayerPawns(color).getMovablePawns() : board.getPlayerPawns(color).getOneMoveBlockingPawns())) {
            for (Box neighbor: pawn.getAttackDestinations()) {
                Coup coup = new Coup();
                coup.setStartBox(pawn.getLocalisation());
                coup.setPawn(pawn);
                coup.setDestinationBox(neighbor);
                toBeReturned.add(coup);
            }
        }
        Pawn enemyQueen = board.getPlayerPawns(color.getOtherColor()).getQueen();
        // When the enemy queen is covered by an opponent pawn, one add coup is offered for every
        // remaining race on every liberty reachable by a direct add. With 2 liberties and 3 races,
        // that gives 6 coups.
        if (enemyQueen != null && enemyQueen.isCoveredByOpponent()) {
            for (Box queenFreeingBox: board.getPlayerPawns(color.getOtherColor()).getReachableByDirectDropQueenLiberties()) {
                for (Race race : board.getPlayerPawns(color).getNotCompleteRace()) {
                    Coup coup = new Coup();
                    coup.setPawn(new Pawn(race, color, queenFreeingBox));
                    coup.setDestinationBox(queenFreeingBox);
                    toBeReturned.add(coup);
                }
            }
        }
        return toBeReturned;
    }

    /**
     * Ants and queens are skipped. Each other movable pawn keeps only those possible destinations
     * that also appear in its race's set from computeDestinationsByRace.
     */
    Collection computeRaceDestinationMoves(Board board, Color color, Map destinationsByRace) {
        Collection<Coup> toBeReturned = new HashSet<>();
        for (Pawn pawn : board.getPlayerPawns(color).getMovablePawns()) {
            Race race = pawn.getRace();
            if (Race.ANT == race || Race.QUEEN == race) {
                continue;
            }
            for (Box box : SetUtils.buildIntersection((Set<Box>) destinationsByRace.get(race), pawn.getPossibleDestinations())) {
                Coup coup = new Coup();
                coup.setStartBox(pawn.getLocalisation());
                coup.setPawn(pawn);
                coup.setDestinationBox(box);
                toBeReturned.add(coup);
            }
        }
        return toBeReturned;
    }

    private Collection<Coup> findCoupToAddTwoMoveBlockingPawns(Board board, Color color) {
        // Only a beetle still waiting to be added can use this, since beetles may climb to close
        // the gap.
        if (! board.getPlayerPawns(color).getNotCompleteRace().contains(Race.BEETLE)) {
            return new HashSet<>();
        }
        Collection<Coup> toBeReturned = new HashSet<>();
        for (Box queenLiberty : board.getPlayerPawns(color.getOtherColor()).getToBeAttackedQueenLiberties()) {
            // Boxes at most two beetle steps from the liberty, kept only if this color may add a
            // pawn there.
            Set<Box> myBoxes = queenLiberty.computeBoxesReachableIn2OrLessBeetleSteps(board);
            for (Box attackerBox : SetUtils.buildIntersection(myBoxes, AddUtils.computeAddableFreeSpots(board, color))) {
                Coup coup = new Coup();
                coup.setPawn(new Pawn(Race.BEETLE, color, null));
                coup.setDestinationBox(attackerBox);
                toBeReturned.add(coup);
            }
        }
        return toBeReturned;
    }

    /**
     * For each race still to add, offers an add coup on every box that is both an addable free
     * spot and in that race's destination set.
     */
    private Set<Coup> findCoupToAddOneMoveBlockingPawn(Board board, Color color, Map<Race, Set<Box>> destinationsByRace) {
        Set<Box> myFreeSpots = AddUtils.computeAddableFreeSpots(board, color);
        Set<Coup> toBeReturned = new HashSet<>();
        for (Map.Entry<Race, Set<Box>> entry : destinationsByRace.entrySet()) {
            for (Box reachableByAddFreeSpot : SetUtils.buildIntersection(entry.getValue(), myFreeSpots)) {
                Coup coup = new Coup();
                coup.setPawn(new Pawn(entry.getKey(), color, null));
                coup.setDestinationBox(reachableByAddFreeSpot);
                toBeReturned.add(coup);
            }
        }
        return toBeReturned;
    }

    /**
     * Gives each own pawn touching the own queen at most 6 moves, to bound how many coups are
     * added.
     */
    private Set<Coup> findDefenderMoves(Board board, Color color) {
        Set<Pawn> defenders = findDefenders(board, color);
        Set<Coup> toBeReturned = new HashSet<>();
        for (Pawn defender : defenders) {
            toBeReturned.addAll(computeAllMoves(defender, 6));
        }
        return toBeReturned;
    }

    private Set<Pawn> findDefenders(Board board, Color color) {
        // getNeighbors may return empty boxes, hence the null check on the first pawn.
        Set<Box> neighbors = board.getPlayerPawns(color).getQueenLocalisation().getNeighbors(board);
        Set<Pawn> toBeReturned = new HashSet<>();
        for (Box neighbor:neighbors) {
            Pawn pawn = neighbor.getFirstPawn();
            if (pawn != null && pawn.getColor() == color) {
                toBeReturned.add(pawn);
            }
        }
        return toBeReturned;
    }

    /**
     * Builds a new set, leaving the argument unchanged.
     */
    private Set<Coup> filterOutQueenMove(Set<Coup> candidateMoves) {
        Set<Coup> toBeReturned = new HashSet<>();
        for (Coup coup : candidateMoves) {
            if (! Coup.isQueenMove(coup))
                toBeReturned.add(coup);
        }
        return toBeReturned;

    }

    private Collection<? extends Coup> findDefendingMoves(Board board, Color color) {
        Set<Coup> toBeReturned = new HashSet<>();
        // Pinning coups are offered whether or not the own queen is on the board.
        toBeReturned.addAll(computePinningMoves(board, color));
        Pawn queen = board.getPlayerPawns(color).getQueen();
        if (queen != null) {
            // A movable queen is moved directly; otherwise coups that free it are searched.
            if (board.getPlayerPawns(color).getMovablePawns().contains(queen)) {
                toBeReturned.addAll(computeQueenMoves(board, color));
            }
            else {
                toBeReturned.addAll(computeQueenFreeingMoves(board, color));
            }
            int emptyNeighbors = board.getPlayerPawns(color).getQueenLocalisation().getEmptyNeighbors(board.getGrid()).size();
            // Exactly one empty neighbor left means the queen is one pawn away from being
            // surrounded, so the pawns next to it also get moves.
            if (emptyNeighbors == 1 ) {
                toBeReturned.addAll(findDefenderMoves(board, color));
            }
        }
        return toBeReturned;
    }
}
