/*
 * Picks the computer's move (a Coup) in Hive. computeBestCoup calls findBestCoups, which builds
 * candidates according to how many of the computer's pawns are already placed (none, one, two, or
 * more), or hands off to ExpertComputer once the level is EXPERT or above and both queens are on
 * the board. Unless the level is BEGINNER, evaluateCoups then plays each candidate on the board,
 * scores it with PositionEvaluator and undoes it, and the level decides which score group to keep.
 * chooseAmongBestCoups either picks a blocking beetle move or a random coup from that group. The
 * static color, the singleton's level and bestScoreFound are state shared between these calls, and
 * color and level must be set before a search runs.
 */
package com.jb.hive.ai;

import androidx.annotation.NonNull;

import com.jb.hive.android.ParentPlayActivity;
import com.jb.hive.android.settings.ChosenSettings;
import com.jb.hive.android.settings.ColorSetting;
import com.jb.hive.android.settings.ExpansionsSettings;
import com.jb.hive.game.AddUtils;
import com.jb.hive.game.Board;
import com.jb.hive.game.Coup;
import com.jb.hive.game.GameHistory;
import com.jb.hive.game.Pawn;
import com.jb.hive.game.PlayerPawns;
import com.jb.hive.utils.Box;
import com.jb.hive.utils.Color;
import com.jb.hive.utils.Race;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;

public class Computer {
    /**
     * Created eagerly when the class loads, and getInstance always returns this object.
     */
    private final static Computer instance = new Computer();
    /**
     * Static rather than per instance; both findBestCoups and computeBestCoup read it, so setColor
     * or setColorFromSetting must run first.
     */
    private static Color color;
    private Level level;
    private Level levelDifferentFromAutoplay;

    /**
     * Written only by findBestCoups, on the path that scores candidates; it holds the highest
     * score from the last such search. computeBestCoup reads it after calling findBestCoups.
     */
    private double bestScoreFound;

    private Computer() {

    }

    public static Computer getInstance() {
        return instance;
    }

    /* package private */
    static List pickRandomCoups(List coups, int nbCoups) {
        // Draws up to nbCoups distinct elements at random from a LinkedList copy, so the caller's
        // list is left as it was. With 3 coups and nbCoups 5, the loop empties the copy after
        // three draws and returns those 3; with nbCoups 0 or less it returns an empty list.
        List ret = new ArrayList();

        List alls = new LinkedList(coups);

        for (int i = 0; i < nbCoups; i++) {
            if (alls.isEmpty()) {
                return ret;
            }
            int choosenIndex = new Random().nextInt(alls.size());
            ret.add(alls.get(choosenIndex));
            // Removing the drawn element by its int index stops it from being drawn again.
            alls.remove(choosenIndex);
        }

        return ret;
    }

    private Coup chooseAmongBestCoups(final Board board, List<Coup> coups, Box targetedBox, double currentPositionScore, double bestScorePlayer) {
        // At DIFFICULT, when the current position scores the same as the best candidate and an
        // opponent queen liberty was chosen, it tries to block: it returns the first beetle coup
        // in list order that lands within two beetle steps of that box. Otherwise it picks at
        // random.
        if (Level.DIFFICULT == level
                && currentPositionScore == bestScorePlayer && targetedBox != null) { // tentative de bloquer l'autre
            final Set<Box> boxesReachableIn2Steps = targetedBox.computeBoxesReachableIn2OrLessBeetleSteps(board);
            for (Coup coup : coups) {
                if (Race.BEETLE == coup.getPawn().getRace()) {
                    if (boxesReachableIn2Steps.contains(coup.getDestinationBox())) {
                        return coup;
                    }
                }
            }
        }

        return chooseRandomCoup(coups);
    }

    private Coup chooseRandomCoup(List<Coup> coups) {
        // For the four levels handled in throwDebugException, an empty list raises
        // IllegalArgumentException naming the level. For any other level, Random.nextInt(0) below
        // throws IllegalArgumentException anyway.
        if (coups.isEmpty()) {
            throwDebugException();
        }

        int choosenIndex = new Random().nextInt(coups.size());
        return coups.get(choosenIndex);
    }

    @NonNull
    private List<Coup> computeAllAddOptions(final Board board, Color color) {
        PlayerPawns myPlayerPawns = board.getPlayerPawns(color);
        final Set<Race> myNotCompleteRace;
        if (AddUtils.mustQueenBeAdded(board, color)) {
            myNotCompleteRace = new HashSet<>();
            myNotCompleteRace.add(Race.QUEEN);
        } else {
            myNotCompleteRace = myPlayerPawns.getNotCompleteRace();
        }

        return computePossibleAdd(board, color, myNotCompleteRace);
    }

    private List<Coup> computeAllMoveOptions(final Board board, final Color color) {
        PlayerPawns myPlayerPawns = board.getPlayerPawns(color);
        // One coup per pair of movable pawn and reachable box, with the start box taken from the
        // pawn's current location.
        final Set<Pawn> myMovablePawns = myPlayerPawns.getMovablePawns();
        List<Coup> moveCoups = new ArrayList<>();
        for (Pawn pawnToMove : myMovablePawns) {
            for (Box possibleDestinationBox : pawnToMove.getPossibleDestinations()) {
                Coup coup = new Coup();
                coup.setStartBox(pawnToMove.getLocalisation());
                coup.setPawn(pawnToMove);
                coup.setDestinationBox(possibleDestinationBox);
                moveCoups.add(coup);
            }
        }
        return moveCoups;
    }

    private List<Coup> computeAllPossibleCoupsFirstMove(Board board, Color colorPawn) {
        // On the computer's first placement, levels below DIFFICULT keep every race the expansions
        // allow. Higher levels leave out ant, spider and mosquito.
        final Set<Race> nonCompleteRace = ExpansionsSettings.computeNonCompleteRaceAtStartOfGame();
        final Set<Race> nonCompleteRaceForComp;
        if (getInstance().getLevel().ordinal() < Level.DIFFICULT.ordinal()) {
            // This is the same set object, so the removals below change it too, and the later
            // mosquito check reads the changed set.
            nonCompleteRaceForComp = nonCompleteRace;
        } else {
            nonCompleteRaceForComp = new HashSet<>();
            for (Race race : nonCompleteRace) {
                if (race != Race.ANT
                        && race != Race.SPIDER
                        && race != Race.MOSQUITO) {
                    nonCompleteRaceForComp.add(race);
                }
            }
        }

        // Tournament rules forbid opening with the queen.
        if (ParentPlayActivity.isTournamentRules()) {
            nonCompleteRaceForComp.remove(Race.QUEEN);
        }

        // Black answers white's opening: a white mosquito rules out pillbug and beetle, and a
        // white pillbug brings the mosquito back if the expansions include it.
        if (Color.BLACK == colorPawn) {
            if (board.getPlayerPawns(Color.WHITE).getMosquitoLocalization() != null) {
                nonCompleteRaceForComp.remove(Race.PILLBUG);
                nonCompleteRaceForComp.remove(Race.BEETLE);
            }

            if (board.getPlayerPawns(Color.WHITE).getPillbugLocalization() != null) {
                if (nonCompleteRace.contains(Race.MOSQUITO)) {
                    nonCompleteRaceForComp.add(Race.MOSQUITO);
                }
            }
        }

        if (Color.BLACK == colorPawn) {
            // Black has a single fixed spot, worked out from the board orientation and the view
            // setting. White uses whatever spots AddUtils reports.
            return computePossibleAdd(colorPawn, nonCompleteRaceForComp, Box.computeFirstBlackBox(board, ParentPlayActivity.orientation, ChosenSettings.getViewFromSetting().computeViewFromWhite()));
        }

        return computePossibleAdd(board, colorPawn, nonCompleteRaceForComp);
    }

    private List<Coup> computeAllPossibleCoupsSecondMove(Board board, final Color colorPawn) {
        // On the second placement, if the queen is still off the board only queen placements are
        // offered. At EXPERT and above, those whose destination x equals FIRST_BLACK_BOX's x are
        // dropped. Once the queen is down, only placements are offered here, not moves.
        if (board.getPlayerPawns(colorPawn).getQueenLocalisation() == null) {
            final Set<Race> myNotCompleteRace = new HashSet<>();
            myNotCompleteRace.add(Race.QUEEN);
            List possibleQueenAdds = computePossibleAdd(board, colorPawn, myNotCompleteRace);
            if (getInstance().getLevel().ordinal() < Level.EXPERT.ordinal()) {
                return possibleQueenAdds;
            }

            // Removing from a copy while iterating the original avoids a
            // ConcurrentModificationException.
            List finalCoups = new ArrayList(possibleQueenAdds);
            for (Object o : possibleQueenAdds) {
                Coup coup = (Coup) o;
                if (Box.FIRST_BLACK_BOX.getX() == coup.getDestinationBox().getX()) {
                    finalCoups.remove(coup);
                }
            }
            return finalCoups;

        } else {
            return computeAllAddOptions(board, colorPawn);
        }
    }

    private List<Coup> computeAllPossibleCoupsThirdMove(Board board, Color colorPawn) {
        // On the third turn every kind of coup is allowed except those Coup.isQueenMove reports.
        List coups = collectAllCoups(board, colorPawn);

        List<Coup> noQueenMoves = new ArrayList<>();
        for (Object o : coups) {
            Coup coup = (Coup) o;
            {
                boolean isQueenMove = Coup.isQueenMove(coup);
                if (!isQueenMove) {
                    noQueenMoves.add(coup);
                }
            }
        }

        return noQueenMoves;
    }

    private List<Coup> computePossibleAdd(Board board, Color color, Set<Race> myNotCompleteRace) {
        // Each spot AddUtils reports as free for this color becomes a destination.
        return computePossibleAdd(color, myNotCompleteRace, AddUtils.computeAddableFreeSpots(board, color));
    }

    static Collection computeSpecialPawnCoups(Board board, Color color) {
        List<Coup> coups = new ArrayList<>();

        // Builds one coup per pair of opponent neighbour and discarding box, for the pillbug first
        // and then the mosquito. The start box is the neighbour's location.
        for (Pawn pillbugOtherPawn : board.getPlayerPawns(color).getPillbugMovableOpponentNeighbors()) {
            for (Box possibleDestinationBox : board.getPlayerPawns(color).getPillbugDiscardingBoxes()) {
                Coup coup = new Coup();
                coup.setStartBox(pillbugOtherPawn.getLocalisation());
                coup.setPawn(pillbugOtherPawn);
                coup.setDestinationBox(possibleDestinationBox);
                coups.add(coup);
            }
        }

        for (Pawn mosquitoOtherPawn : board.getPlayerPawns(color).getMosquitoMovableOpponentNeighbors()) {
            for (Box possibleDestinationBox : board.getPlayerPawns(color).getMosquitoDiscardingBoxes()) {
                Coup coup = new Coup();
                coup.setStartBox(mosquitoOtherPawn.getLocalisation());
                coup.setPawn(mosquitoOtherPawn);
                coup.setDestinationBox(possibleDestinationBox);
                coups.add(coup);
            }
        }

        return coups;
    }

    public static Color getColor() {
        return color;
    }

    public static void setColor(Color color) {
        Computer.color = color;
    }

    public static void setColorFromSetting(ColorSetting colorSetting) {
        // When the color changes between games, the current color is left untouched here.
        if (!colorSetting.isColorChangingBetweenGames()) {
            setColor(colorSetting.computeRealColor());
        }
    }

    private void throwDebugException() {
        // Levels other than these four fall through without throwing, and a null level makes the
        // switch throw NullPointerException.
        switch (level) {
            case DIFFICULT:
                throw new IllegalArgumentException("" + Level.DIFFICULT);
            case MEDIUM:
                throw new IllegalArgumentException("" + Level.MEDIUM);
            case EASY:
                throw new IllegalArgumentException("" + Level.EASY);
            case BEGINNER:
                throw new IllegalArgumentException("" + Level.BEGINNER);
        }
    }

    /* package private */
    List collectAllCoups(Board board, Color color) {
        // Gathers placements, then moves, then pillbug and mosquito coups. canPlay tests the same
        // three sources.
        List all = new ArrayList();
        all.addAll(computeAllAddOptions(board, color));
        all.addAll(computeAllMoveOptions(board, color));
        all.addAll(computeSpecialPawnCoups(board, color));

        return all;
    }

    /* package private */
    TreeMap evaluateCoups(Board board, Color colorPawn, List coups) {
        // Groups coups by score in ascending order, and coups with exactly equal scores share one
        // list.
        TreeMap sortedCoups = new TreeMap();
        PlayerPawns blackPlayerPawns = board.getPlayerPawns(Color.BLACK);
        // The movable sets are read once, before any coup is tried, and passed in for every
        // candidate.
        Set<Pawn> blackPawnsAtStart = blackPlayerPawns.getMovablePawns();

        PlayerPawns whitePlayerPawns = board.getPlayerPawns(Color.WHITE);
        Set<Pawn> whitePawnsAtStart = whitePlayerPawns.getMovablePawns();

        for (Object coup1 : coups) {
            Coup coup = (Coup) coup1;
            // Each execute is matched by an undo at the end of the loop body, so every coup is
            // scored from the same starting position.
            coup.execute(board, true);

            PositionEvaluator.updateMovableAndBlockingPawns(board, blackPawnsAtStart, whitePawnsAtStart, coup);

            double score = PositionEvaluator.computePositionScore(board, colorPawn);
            if (sortedCoups.get(score) == null) {
                sortedCoups.put(score, new ArrayList());
            }

            ((List) sortedCoups.get(score)).add(coup);

            coup.undo(board, true);
        }

        return sortedCoups;
    }

    public boolean canPlay(final Board board, Color color) {
        // A finished game counts as playable, and no coups are generated for it.
        if (board.isGameOver()) {
            return true;
        }

        return !computeAllAddOptions(board, color).isEmpty()
                || !computeAllMoveOptions(board, color).isEmpty()
                || !computeSpecialPawnCoups(board, color).isEmpty();
    }

    /* package private */
    Coup computeBestCoup(final Board board) {
        PlayerPawns opponentPlayerPawns = board.getPlayerPawns(color.getOtherColor());
        Set<Box> queenLiberties = opponentPlayerPawns.getToBeAttackedQueenLiberties();

        Box targetedBox = null;
        if (queenLiberties != null && !queenLiberties.isEmpty()) {
            // Which liberty becomes the target depends on the set's iteration order.
            targetedBox = queenLiberties.iterator().next();
        }

        // Scored from the computer's side; chooseAmongBestCoups compares this value with
        // bestScoreFound.
        double currentPositionScore = PositionEvaluator.computePositionScore(board, color);

        return chooseAmongBestCoups(board, findBestCoups(board), targetedBox, currentPositionScore, bestScoreFound);
    }

    public List<Coup> findBestCoups(final Board board) {

        // The count of this player's pawns already placed picks the phase: 0, 1, 2, or more.
        int pawnsOnBoard = board.getPlayerPawns(color).getPawns().size();
        List all;
        if (pawnsOnBoard == 0) {
            // This return and the expert return below come before scoring and level filtering, so
            // bestScoreFound is not updated on these paths.
            return computeAllPossibleCoupsFirstMove(board, color);

        } else if ((getInstance().getLevel().ordinal() >= Level.EXPERT.ordinal())
                && board.areBothQueensOnTheBoard()) {
            ExpertComputer expertComputer = ExpertComputer.getInstance();
            return expertComputer.findAllBestCoups(board, color, GameHistory.findLastCoup(color));

        } else if (pawnsOnBoard == 1) {
            all = computeAllPossibleCoupsSecondMove(board, color);

        } else if (pawnsOnBoard == 2) {
            all = computeAllPossibleCoupsThirdMove(board, color);

        } else {
            all = getInstance().collectAllCoups(board, color);
        }

        // Beginners choose uniformly from the unscored candidates.
        if (Level.BEGINNER.equals(level)) {
            return all;
        }

        TreeMap sortedCoups = evaluateCoups(board, color, all);

        // lastEntry holds the highest score.
        Map.Entry lastEntry = sortedCoups.lastEntry();
        bestScoreFound = (double) lastEntry.getKey();
        List bestCoups = (List) lastEntry.getValue();

        switch (level) {
            case MEDIUM:
                // At MEDIUM, when the best score is under 10, the pool is widened by half the top
                // group's size, at least 1. For example, a top group of 4 gives a target of 4 + 2
                // = 6 coups, filled from lower groups.
                if (bestScoreFound < 10) {
                    int keepAroundBest = Math.max(1, bestCoups.size() / 2);
                    bestCoups = keepTopCoup(sortedCoups, bestCoups.size() + keepAroundBest);
                }
                break;
            case EASY:
                // At EASY, the top group is dropped from a copy of the map. The second-best group
                // is taken if only two exist, otherwise the third-best. With a single group the
                // best group is kept.
                TreeMap sortedCoups2 = new TreeMap(sortedCoups);
                sortedCoups2.pollLastEntry();
                if (sortedCoups2.isEmpty()) {
                    break;
                }

                Map.Entry entry2Last = sortedCoups2.pollLastEntry();
                if (sortedCoups2.isEmpty()) {
                    bestCoups = (List) entry2Last.getValue();
                    break;
                }

                Map.Entry entry3Last = sortedCoups2.pollLastEntry();
                bestCoups = (List) entry3Last.getValue();
                break;
        }

        return bestCoups;
    }

    private List<Coup> keepTopCoup(TreeMap<Double, List<Coup>> sortedCoups, int nbOfBestCoupToSave) {
        // This is the map's own list, so addAll below grows the stored top group in place.
        List bestCoups = sortedCoups.get(sortedCoups.lastKey());

        for (Double currentScore : sortedCoups.descendingKeySet()) {
            // The top group is already in bestCoups.
            if (currentScore.equals(sortedCoups.lastKey())) {
                continue;
            }
            List<Coup> coups = sortedCoups.get(currentScore);
            if ((coups.size() + bestCoups.size()) <= nbOfBestCoupToSave) {
                bestCoups.addAll(coups);
            } else {
                // A lower group that would overflow is sampled for the remaining slots. Once the
                // target is reached the count is 0 or less, and later groups add nothing.
                List pick = pickRandomCoups(coups, nbOfBestCoupToSave - bestCoups.size());
                bestCoups.addAll(pick);
            }
        }
        return bestCoups;
    }

    public Level getLevel() {
        return level;
    }

    public Level getLevelDifferentFromAutoplay() {
        return levelDifferentFromAutoplay;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public void setLevelDifferentFromAutoplay(Level levelDifferentFromAutoplay) {
        this.levelDifferentFromAutoplay = levelDifferentFromAutoplay;
    }

    @NonNull
    private List<Coup> computePossibleAdd(Color color, Set<Race> myNotCompleteRace, Box box) {
        // Wraps the single box, for example black's fixed first spot, so the set-based overload
        // can be reused.
        Set<Box> destinationBoxes = new HashSet<>();
        destinationBoxes.add(box);

        return computePossibleAdd(color, myNotCompleteRace, destinationBoxes);
    }

    @NonNull
    private List<Coup> computePossibleAdd(Color color, Set<Race> myNotCompleteRace, Set<Box> destinationBoxes) {
        List<Coup> addCoups = new ArrayList<>();
        for (Race raceToAdd : myNotCompleteRace) {
            for (Box destinationBox : destinationBoxes) {
                Coup coup = new Coup();
                // New pawns get a null location, and their coups leave the start box unset, unlike
                // move coups.
                Pawn pawn = new Pawn(raceToAdd, color, null);
                coup.setPawn(pawn);
                coup.setDestinationBox(destinationBox);
                addCoups.add(coup);
            }
        }
        return addCoups;
    }
}
