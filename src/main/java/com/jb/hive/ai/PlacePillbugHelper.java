/*
 * Decides whether the side to move should place its pillbug next to its own queen, and where.
 * choosePillbugPlacements gathers the safe boxes. On a one-in-six dice throw it keeps them
 * unchecked; otherwise it keeps them only if one box covers all the others and enough movable
 * enemy pawns can reach them. Each kept box becomes a placement coup, and a null result tells the
 * caller to search normally.
 */
package com.jb.hive.ai;

import com.jb.hive.game.Board;
import com.jb.hive.game.Coup;
import com.jb.hive.game.Pawn;
import com.jb.hive.utils.Box;
import com.jb.hive.utils.Color;
import com.jb.hive.utils.Race;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Random;
import java.util.Set;

class PlacePillbugHelper
{

    /**
     * Safe boxes are empty neighbors of the player's queen whose occupied neighbors all have a
     * first pawn of the player's color; the queen needs at least 3 empty neighbors.
     */
    static Set findSafePillbugBoxes(Board board, Color playerTurnToPlay)
    {
        // If pillbug is on the board, returns null (no safe box)
        if (!board.getPlayerPawns(playerTurnToPlay).getNotCompleteRace().contains(Race.PILLBUG))
        {
            return null;
        }

        // If queen has at most 2 empty neighbors, returns null (no safe box)
        Box queenBox = board.getPlayerPawns(playerTurnToPlay).getQueenLocalisation();
        Collection<Box> emptyNeighbors = queenBox.getEmptyNeighbors(board);
        if (emptyNeighbors.size() <= 2)
        {
            return null;
        }

        Set safeBoxes = new HashSet();
        nextEmptyBox:
        for (Box emptyBox : emptyNeighbors)
        {
            Collection<Box> neighborsEmptyBox = emptyBox.getNotEmptyNeighbors(board);
            for (Box neighborEmptyBox : neighborsEmptyBox)
            {
                Pawn pawnNeighborEmptyBox = neighborEmptyBox.getFirstPawn();
                Color colorPawnNeighborEmptyBox = pawnNeighborEmptyBox.getColor();
                if (colorPawnNeighborEmptyBox != playerTurnToPlay) continue nextEmptyBox;
            }
            safeBoxes.add(emptyBox);
        }
        return safeBoxes;
    }

    private static Set<Coup> computePillbugPlacing(Set<Box> safeBoxes, Color playerTurnToPlay)
    {
        Set<Coup> coups = new HashSet<>();
        for (Box safeBox : safeBoxes)
        {
            Coup pillbugPlacing = new Coup();
            pillbugPlacing.setPawn(new Pawn(Race.PILLBUG, playerTurnToPlay, null));
            pillbugPlacing.setDestinationBox(safeBox);
            coups.add(pillbugPlacing);
        }
        return coups;
    }

    private static double computeRemoveAddPossibilities(Board board, Set<Box> boxesDestinations, Box centralMiddle, Color playerTurnToPlay)
    {
       // One or three boxes are scored through the covering middle box; two are scored one by one,
       // the second ignoring ants so an ant is not counted twice. isPillbugPlacementViable refuses
       // larger sets, and an empty set finds no middle box, so it never reaches the default
       // branch.
       switch (boxesDestinations.size())
        {
            case 1:
            case 3:
                return computeRemoveAddPossibilities(board, centralMiddle, playerTurnToPlay, false);
            case 2:
                double score = 0;
                boolean alreadyAnt = false;
                for (Box boxDestination : boxesDestinations)
                {
                    score += computeRemoveAddPossibilities(board, boxDestination, playerTurnToPlay, alreadyAnt);
                    alreadyAnt = true;
                }
                return score;
            default:
                throw new IllegalArgumentException("Illegal value for possibleAddNextToQueen.size: " + boxesDestinations.size());
        }
    }

    static boolean isPillbugPlacementViable(Board board, Set boxesDestinations, Color playerTurnToPlay)
    {
        if(boxesDestinations.size() > 3)
        {
            return false;
        }

        Box possibleMiddle = findBoxCoveringAll(board, boxesDestinations);

        if(possibleMiddle == null)
        {
            return false;
        }

        double removeAddScore = computeRemoveAddPossibilities(board, boxesDestinations, possibleMiddle, playerTurnToPlay);

        // A score of at least 1 means an enemy pawn that is not a pinnable ant, or two pinnable
        // ants, can reach the scored boxes.
        return (removeAddScore >= 1);
    }

    static Set choosePillbugPlacements(Board board, Color playerTurnToPlay)
    {
        Set<Box> safeBoxes = findSafePillbugBoxes(board, playerTurnToPlay);
        if (safeBoxes == null || safeBoxes.isEmpty())
        {
            return null;
        }

        // A roll of 0 out of 6 places the pillbug without checking viability.
        if(!throwDice() && !isPillbugPlacementViable(board, safeBoxes, playerTurnToPlay))
        {
            return null;
        }
        else
        {
            return computePillbugPlacing(safeBoxes, playerTurnToPlay);
        }
    }

    private static boolean throwDice()
    {
        return (new Random().nextInt(6) == 0);
    }

    private static double computeRemoveAddPossibilities(Board board, Box boxDestination, Color playerTurnToPlay, boolean alreadyAnt)
    {
        Color enemyColor = playerTurnToPlay.getOtherColor();

        double removeAddCount = 0;

        Collection<Pawn> movableEnemyPawns = board.getPlayerPawns(enemyColor).getMovablePawns();
        for (Pawn enemyPawn : movableEnemyPawns)
        {
            // we avoid ant if it has already been counted
            if((alreadyAnt && Race.ANT == enemyPawn.getRace()))
            {
                continue;
            }

            // we don't take into account pinning pawns else it leads to instable state
            if(board.getPlayerPawns(enemyColor).getPinningPawns().contains(enemyPawn))
            {
                continue;
            }

            Collection<Box> enemyPawnDestinations = enemyPawn.getPossibleDestinations();
            if(enemyPawnDestinations.contains(boxDestination))
            {
                // we avoid suppressing a second ant that could be used as a pin if first ant has been removed
                if(Race.ANT == enemyPawn.getRace() && enemyPawn.isPinnable(board, true))
                {
                    // A pinnable ant counts half, so two reach 1; any other qualifying pawn sets
                    // the count to 1 and ends the scan, overriding earlier halves.
                    removeAddCount += 0.5;
                }
                else // if first ant was already counted or is not pinnable or is not an ant at all
                {
                    removeAddCount = 1;
                    break;
                }
            }
        }
        return removeAddCount;
    }

    static Box findBoxCoveringAll(Board board, Set boxesDestinations)
    {
        for(Iterator iterator = boxesDestinations.iterator(); iterator.hasNext();)
        {
            Box middleBox = (Box)iterator.next();
            Set<Box> middleBoxNeighbors = middleBox.getEmptyNeighbors(board);
            // A candidate covers all when its empty neighbors plus itself hold every box; the
            // first such box in iteration order is returned.
            middleBoxNeighbors.add(middleBox);
            if(middleBoxNeighbors.containsAll(boxesDestinations))
            {
                return middleBox;
            }
        }
        return null;
    }

}
