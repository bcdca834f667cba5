/*
 * Scores how free one player's pieces are. computeTotalMovability adds a per-pawn movability score
 * to a penalty for that player's pinned ants touching one of the player's own immobile ants. Both
 * read the movable and pinned pawn sets held in the board's player data, so those sets must be
 * current before either is called.
 */
package com.jb.hive.ai;

import com.jb.hive.game.Board;
import com.jb.hive.game.Pawn;
import com.jb.hive.utils.Box;
import com.jb.hive.utils.Color;
import com.jb.hive.utils.Race;

import java.util.Collection;
import java.util.Set;

public class MovabilityScoreHelper
{
    static double computeMovabilityScore(Board board, Color color)
    {
        Set<Pawn> movablePawns = board.getPlayerPawns(color).getMovablePawns();
        Box queenBox = board.getPlayerPawns(color.getOtherColor()).getQueenLocalisation();

        double movabilityScore = 0;

        for(Pawn pawn: board.getPlayerPawns(color).getPawns())
        {
            if(Race.QUEEN == pawn.getRace())
            {
                continue;
            }

            double cost;

            // Each non-queen pawn adds 1/8 if movable, 0 if stuck beside the opponent's queen but
            // off the boxes both queens touch, else -1/8; ants count twice, so a movable ant adds
            // 0.25.
            if(movablePawns.contains(pawn))
            {
                cost = 1./8;
            }
            else if(queenBox != null && queenBox.isNeighborFrom(board, pawn.getLocalisation()) &&
                    !board.getQueensCommonNeighbors().contains(pawn.getLocalisation()))
            {
                cost = 0;
            }
            else
            {
                cost = -1./8;
            }

            movabilityScore += cost;

            if(Race.ANT == pawn.getRace())
            {
                movabilityScore += cost;
            }
        }

        return movabilityScore;
    }

    static double computeTotalMovability(Board board, Color color)
    {
        return computeMovabilityScore(board, color) + computeAntPinPenalty(board, color);
    }

    static double computeAntPinPenalty(Board board, Color color)
    {
        double pinnedAntPenalty = 0;


        for(Pawn pinnedPawn : board.getPlayerPawns(color).getPinnedPawns())
        {
            if(Race.ANT != pinnedPawn.getRace())
            {
                continue;
            }

            Collection<Box> notEmptyNeighbors = pinnedPawn.getLocalisation().getNotEmptyNeighbors(board);
            for(Box neighbor : notEmptyNeighbors)
            {
                // Only boxes holding a single pawn are checked; each matching immobile own ant
                // costs -1 per pinned ant it touches.
                if(neighbor.getPawns().size() > 1)
                {
                    continue;
                }

                Pawn protectingAnt = neighbor.getFirstPawn();
                if(Race.ANT == protectingAnt.getRace() && protectingAnt.getColor() == color
                        && ! board.getPlayerPawns(color).getMovablePawns().contains(protectingAnt))
                {
                    neighbor.getNotEmptyNeighbors(board).remove(pinnedPawn.getLocalisation());
                    pinnedAntPenalty += -1;
                }
            }
        }

        return pinnedAntPenalty;
    }
}
