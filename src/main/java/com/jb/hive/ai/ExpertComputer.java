/*
 * Chooses the computer's move at the expert levels. findBestCoup and findAllBestCoups both go
 * through findBestCoups. It takes attack moves when a win is available next turn, then pillbug
 * placements from PlacePillbugHelper. Otherwise it runs an alpha-beta search in which max and min
 * call each other, playing each candidate on the shared board and undoing it afterwards. The root
 * call of max gathers the equally best coups into currentBestCoups, so that field is cleared
 * before each search and read right after it, and a near-certain loss falls back to the
 * difficult-level picker.
 */
package com.jb.hive.ai;

import androidx.annotation.NonNull;

import com.jb.hive.game.Board;
import com.jb.hive.game.Coup;
import com.jb.hive.game.GameHistory;
import com.jb.hive.game.Pawn;
import com.jb.hive.utils.Box;
import com.jb.hive.utils.Color;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class ExpertComputer
{
    /**
     * Coups tied for the best root score in the latest search; only max with root true adds to it,
     * and it is shared by every call on the singleton.
     */
    private Set<Coup> currentBestCoups = new HashSet<>();

    private static final ExpertComputer ourInstance = new ExpertComputer();

    private ExpertComputer()
    {
    }



    /**
     * Penalty carried down as howBadThisState for one root candidate: moving again the pawn the
     * previous coup moved costs -0.99, unless the destination touches the opponent's queen;
     * anything else costs 0.
     */
    private double computePenalty(Board board, Coup lastPlayedCoup, Coup candidateCoup, Color color)
    {
        if(lastPlayedCoup != null && lastPlayedCoup.getStartBox() != null && candidateCoup.getPawn().equals(lastPlayedCoup.getPawn()))
        {
            Box laPlaceABouger = board.getPlayerPawns(color.getOtherColor()).getQueenLocalisation();
            if(laPlaceABouger != null && laPlaceABouger.isNeighborFrom(board, candidateCoup.getDestinationBox()) )
            {
                return 0.;
            }
            return -0.99;
        }

        return 0.;
    }

    /**
     * Maximizer has no candidate moves: a win if the opponent's queen is surrounded, otherwise
     * near Integer.MIN_VALUE and less bad the more that queen is covered, e.g. 4 occupied
     * neighbors gives Integer.MIN_VALUE + 4.
     */
    private double computeScore_NoRelevantMovesForAi(Board board, Color playerTurnToPlay)
    {
        if (board.isQueenCheckMate(playerTurnToPlay.getOtherColor()))
        {
            return Integer.MAX_VALUE;
        }
        else
        {
            Box queen = board.getPlayerPawns(playerTurnToPlay.getOtherColor()).getQueenLocalisation();
            return Integer.MIN_VALUE + queen.getNotEmptyNeighbors(board).size();
        }
    }

    /**
     * Minimizer has no candidate moves: if the maximizer's queen is not surrounded,
     * Integer.MAX_VALUE less the minimizer's empty queen neighbors (2 gives MAX_VALUE - 2); both
     * queens surrounded gives 1; only the maximizer's gives Integer.MIN_VALUE.
     */
    private double computeScore_NoRelevantMovesForHuman(Board board,  Color playerTurnToPlay)
    {
        if(!board.isQueenCheckMate(playerTurnToPlay.getOtherColor()))
        {
            Box queenBox = board.getPlayerPawns(playerTurnToPlay).getQueenLocalisation();

            if(queenBox == null)
            {
                throw new IllegalStateException("This should never happen! Human Opponent cannot play and has not played its queen!");
            }

            return Integer.MAX_VALUE - queenBox.getEmptyNeighbors(board).size();
        }
        else if(board.isQueenCheckMate(playerTurnToPlay))
        {
            return 1.;
        }
        else
        {
            return Integer.MIN_VALUE;
        }
    }

    private List<Coup> findBestCoups(Board board, Color playerTurnToPlay, Coup lastCoup, boolean failNow)
    {
        Set bestCoups;

        if(QueenScoreHelper.isWinningNextTurn(board, playerTurnToPlay))
        {
            bestCoups = RelevantMovesPicker.getInstance().computeAttackMoves(board, playerTurnToPlay,false);
        }
        else
        {
            Set<Coup> possiblePillbugPlacing = PlacePillbugHelper.choosePillbugPlacements(board, playerTurnToPlay);
            if(possiblePillbugPlacing != null && !possiblePillbugPlacing.isEmpty())
            {
                bestCoups = possiblePillbugPlacing;
            }
            else
            {
                currentBestCoups.clear();

                double bestScore = max(board, Integer.MIN_VALUE, Integer.MAX_VALUE, Computer.getInstance().getLevel().getDepth(),
                        playerTurnToPlay, lastCoup, 0., failNow,true);

                // The no-move loss scores built from Integer.MIN_VALUE fall at or below this
                // threshold, so such a search hands over to the difficult-level picker.
                if (bestScore <= -5.36870912E08)
                {
                    bestCoups = lastChanceDifficultLevel(board);
                }
                else
                {
                    bestCoups = currentBestCoups;
                }
            }
        }

        return new ArrayList<>(bestCoups);
    }

    public static ExpertComputer getInstance()
    {
        return ourInstance;
    }

    @NonNull
    private Set<Coup> lastChanceDifficultLevel(Board board)
    {
        // The level is DIFFICULT only for the Computer.findBestCoups call and is put back
        // afterwards; pawn data is refreshed from the board first.
        Level previousLevel = Computer.getInstance().getLevel();

        Computer.getInstance().setLevel(Level.DIFFICULT);
        GameHistory.updateForbiddenToMovePawn(Computer.getColor().getOtherColor()); // we forbid Human to move previous pawn

        PositionEvaluator.updateMovableAndBlockingPawns(board, null);

        Set<Coup> bestCoups = new HashSet<>(Computer.getInstance().findBestCoups(board));
        Computer.getInstance().setLevel(previousLevel);
        return bestCoups;
    }

    private double max(Board board, double alpha, double beta, int depth, Color playerTurnToPlay, Coup lastPlayedCoup, double howBadThisState, boolean failNow, boolean root)
    {
        if(QueenScoreHelper.isWinningNextTurn(board, playerTurnToPlay))
        {
            return Integer.MAX_VALUE;
        }

        if (depth == 0)
        {
            final Color colorOfComputer = Computer.getColor();
            final Color colorOfOpponent = colorOfComputer.getOtherColor();
            // Leaf value: the opponent's position score, negated, plus the root candidate's
            // penalty.
            return -PositionEvaluator.computePositionScore(board, colorOfOpponent) + howBadThisState;
        }

        Set<Coup> possibleCoups = RelevantMovesPicker.getInstance().computeCandidateMoves(board,playerTurnToPlay);

        if(possibleCoups.isEmpty())
        {
            return computeScore_NoRelevantMovesForAi(board, playerTurnToPlay);
        }

        Set<Pawn> previousMovablePawnsBlack = board.getPlayerPawns(Color.BLACK).getMovablePawns();
        Set<Pawn> previousMovablePawnsWhite = board.getPlayerPawns(Color.WHITE).getMovablePawns();

        if (root)
        {
            // Root candidates are ordered best-first by Computer.evaluateCoups, so strong moves
            // raise alpha early and prune more below.
            possibleCoups = sortRelevantCoups(board, playerTurnToPlay, possibleCoups);
            PositionEvaluator.updateMovableAndBlockingPawns(board, previousMovablePawnsBlack, previousMovablePawnsWhite, null);
        }

        double bestScore = Integer.MIN_VALUE;
        for (Coup candidateCoup : possibleCoups)
        {
            if(root)
            {
                howBadThisState = computePenalty(board, lastPlayedCoup, candidateCoup, playerTurnToPlay);
            }

            candidateCoup.execute(board, true, playerTurnToPlay);
            PositionEvaluator.updateMovableAndBlockingPawns(board, previousMovablePawnsBlack, previousMovablePawnsWhite, candidateCoup);
            double score = min(board, playerTurnToPlay.getOtherColor(), alpha, beta, depth - 1, howBadThisState, failNow);
            candidateCoup.undo(board, true);

            if(root)
            {
                // Each root candidate joins currentBestCoups on a score equal to the best so far
                // and replaces the set on a higher one.
                if(score >= bestScore)
                {
                    // We empty the currentBestCoups when a strictly better score is found.
                    if(score > bestScore)
                    {
                        currentBestCoups.clear();
                    }

                    currentBestCoups.add(candidateCoup);
                }
            }

            bestScore = Math.max(bestScore, score);
            alpha = Math.max(bestScore, alpha);

            // A strict alpha > beta always stops; a tie stops only with failNow. At the root beta
            // is Integer.MAX_VALUE, so with failNow the first coup scoring Integer.MAX_VALUE ends
            // the scan and is left alone in currentBestCoups.
            if (alpha >= beta && (alpha > beta || failNow))
            {
                break;
            }
        }

        return bestScore;
    }

    private double min(Board board, Color playerTurnToPlay, double alpha, double beta, int depth, double howBadThisState, boolean failNow)
    {
        if(QueenScoreHelper.isWinningNextTurn(board, playerTurnToPlay))
        {
            return Integer.MIN_VALUE;
        }

        if (depth == 0)
        {
            final Color colorOfComputer = Computer.getColor();
            // Leaf value is the computer's own position score plus the root penalty, mirroring the
            // leaf in max.
            return PositionEvaluator.computePositionScore(board, colorOfComputer) + howBadThisState;
        }

        Set<Coup> possibleCoups = RelevantMovesPicker.getInstance().computeCandidateMoves(board,playerTurnToPlay);

        if(possibleCoups.isEmpty())
        {
            return computeScore_NoRelevantMovesForHuman(board, playerTurnToPlay);
        }

        Set<Pawn> previousMovablePawnsBlack = board.getPlayerPawns(Color.BLACK).getMovablePawns();
        Set<Pawn> previousMovablePawnsWhite = board.getPlayerPawns(Color.WHITE).getMovablePawns();

        double inverseBestScore = Integer.MAX_VALUE;
        for (Coup candidateCoup : possibleCoups)
        {
            candidateCoup.execute(board, true, playerTurnToPlay);
            PositionEvaluator.updateMovableAndBlockingPawns(board, previousMovablePawnsBlack, previousMovablePawnsWhite, candidateCoup);
            double score = max(board, alpha, beta, depth - 1, playerTurnToPlay.getOtherColor(), null, howBadThisState,failNow,false);
            candidateCoup.undo(board, true);

            inverseBestScore = Math.min(inverseBestScore, score);
            beta = Math.min(beta, inverseBestScore);

            // On a tie with failNow, Integer.MIN_VALUE is returned instead of the real value, so
            // the root candidate under test is not added as a tie; without failNow the scan goes
            // on and equal candidates are all kept.
            if (alpha >= beta)
            {
                if (alpha > beta)
                {
                    return inverseBestScore;
                }
                if (failNow)
                {
                    return Integer.MIN_VALUE;
                }
            }
        }
        return inverseBestScore;
    }

    private Set<Coup> sortRelevantCoups(Board board, Color playerTurnToPlay, Set<Coup> relevantCoups)
    {
        Computer computer = Computer.getInstance();

        // evaluateCoups returns scores in ascending order; its descending view copied into a
        // LinkedHashSet puts the highest first, keeps list order within a score and drops repeats.
        TreeMap<Double, List<Coup>> evaluatedCoups = computer.evaluateCoups(board, playerTurnToPlay, new ArrayList<>(relevantCoups));

        Set<Coup> sortedCoups = new LinkedHashSet<>();
        Map<Double, List<Coup>> descendingCoups = evaluatedCoups.descendingMap();
        for (Map.Entry<Double, List<Coup>> coupsScore : descendingCoups.entrySet())
        {
            sortedCoups.addAll(coupsScore.getValue());
        }

        return sortedCoups;
    }

    /**
     * Best neighborhood score for the pawn, from its current box or any reachable destination less
     * 1; e.g. current 2 and a destination worth 4 gives 3.
     */
    double scorePawnSurroundings(Board board, Pawn pawn)
    {
        Color playerColor = pawn.getColor();
        Set<Box> neighboursBox = pawn.getLocalisation().getNeighbors(board);
        double score = QueenScoreHelper.computeNeighborhoodScore(board, playerColor, neighboursBox);

        // We retrieve the best scoring destination neighborhood
        for (Box possibleDestination : pawn.getPossibleDestinations())
        {
            neighboursBox = possibleDestination.getNeighbors(board);
            double newScore = QueenScoreHelper.computeNeighborhoodScore(board, playerColor, neighboursBox) - 1;
            if (newScore > score)
            {
                score = newScore;
            }
        }

        return score;
    }

    Coup findBestCoup(Board board, Color playerTurnToPlay, Coup lastPlayedCoup)
    {
        List<Coup> bestCoups = findBestCoups(board, playerTurnToPlay, lastPlayedCoup,true);
        // When coups tie, which comes first follows the iteration order of the set they were
        // gathered in.
        return bestCoups.get(0);
    }

    List findAllBestCoups(Board board, Color playerTurnToPlay, Coup lastPlayedCoup)
    {
        // failNow false lets every equally scoring root coup be gathered, not just the first.
        return findBestCoups(board, playerTurnToPlay, lastPlayedCoup,false);
    }
}
