/*
 * Checks the game rules on the same static board the play screen uses. Each test first resets the
 * board, the computer and the expansion choices in newGame. It then builds a position, either by
 * placements checked against the offered spots (addAs) or by unchecked put, and refreshes the
 * analysis with PositionEvaluator.updateMovableAndBlockingPawns. Finally it asserts on offered
 * spots, movable pawns, destinations, game over and history. Boxes are named as dx, dy offsets
 * from the first white box; a box's six neighbours lie at (0,±2) and (±1,±1), as the asserted
 * contact sets show.
 */
package com.jb.hive.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jb.hive.ai.Computer;
import com.jb.hive.ai.Level;
import com.jb.hive.ai.PositionEvaluator;
import com.jb.hive.android.ParentPlayActivity;
import com.jb.hive.android.settings.ExpansionsSettings;
import com.jb.hive.testscriptcreation.TestUtils;
import com.jb.hive.utils.Box;
import com.jb.hive.utils.Color;
import com.jb.hive.utils.Race;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The rules as the play screen runs them: placing (AddUtils), the destinations PositionEvaluator
 * computes for each insect, pass, end of game, repetition and undo.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    /**
     * Taken from ParentPlayActivity after clearBoard, so every helper works on the board the
     * screen logic reads.
     */
    private Board board;

    @Before
    public void newGame() {
        // Every expansion insect is put in game, so the ladybug, mosquito and pillbug positions
        // below can be built.
        for (Race race : ExpansionsSettings.getExpansionBugs()) {
            ExpansionsSettings.setIsInGame(race, true);
        }
        // One test switches to a BEGINNER computer playing white with tournament rules, so these
        // statics are set back for every test.
        Computer.getInstance().setLevel(Level.AUTOPLAY);
        Computer.setColor(null);
        ParentPlayActivity.setTournamentRules(false);
        // newGame is also called in the middle of expansionInsectsMoveByTheirRules; board is
        // reassigned here, so that test starts each new position from an empty board.
        ParentPlayActivity.clearBoard();
        board = ParentPlayActivity.getBoard();
    }

    /**
     * The box at this offset from the first white box.
     */
    static Box at(Board board, int dx, int dy) {
        // For example, at(board, 0, -2) is the box black's first pawn takes in
        // placingFollowsTheOpeningAndContactRules, since the spots then offered to black are its
        // neighbours.
        return Box.lazyGet(board, Box.INDEX_1_FIRST_WHITE_BOX + dx, Box.INDEX_2_FIRST_WHITE_BOX + dy);
    }

    /**
     * Boxes given as dx, dy pairs.
     */
    static Set<Box> boxes(Board board, int... offsets) {
        final Set<Box> res = new HashSet<>();
        // Offsets are read two at a time, so an odd count throws ArrayIndexOutOfBoundsException on
        // the last one; boxes(board, -1, 1, 0, 2) gives at(-1,1) and at(0,2), and a repeated pair
        // adds nothing to the set.
        for (int i = 0; i < offsets.length; i += 2) {
            res.add(at(board, offsets[i], offsets[i + 1]));
        }
        return res;
    }

    /**
     * Puts a pawn as the tutorials build their boards (no rule check), and updates the analysis.
     */
    static Pawn put(Board board, Race race, Color color, int dx, int dy) {
        // Skipping the rule check lets a test set up both queens and a full ring at once; the turn
        // is then set by hand with setBlackTurn where it matters.
        return TestUtils.createAndExecuteAdd(board, race, color, at(board, dx, dy), true).getPawn();
    }

    /**
     * Plays a move or a placement as the screen does, history and turn change included.
     */
    static Coup play(Board board, Pawn pawn, Box destination) {
        final Coup coup = new Coup();
        coup.setPawn(pawn);
        // For a pawn just created with a null location, the start box is null, which is how
        // passThenSurroundedQueenEndsTheGame places a reserve spider.
        coup.setStartBox(pawn.getLocalisation());
        coup.setDestinationBox(destination);
        coup.execute(board, false);
        return coup;
    }

    private void addAs(Race race, Color color, Box box) {
        // The box must be among the spots offered to that color before the pawn is picked, so an
        // illegal placement fails here rather than being played.
        assertTrue(box + " offered", AddUtils.computeAddableFreeSpots(board, color).contains(box));
        AddUtils.add(board, race, color, AddUtils.computeAddableFreeSpots(board, color));
        // A current coup with a pawn stands for a pawn waiting for a tap, which is simulated by
        // setting the destination and executing; with no pawn, add has already placed it, as it
        // does for the first pawn of a game.
        if (Coup.getCurrentCoup().getPawn() != null) {
            Coup.getCurrentCoup().setDestinationBox(box);
            Coup.executeCurrentCoup(board);
        }
    }

    @Test
    public void placingFollowsTheOpeningAndContactRules() {
        // On an empty board white is offered exactly one spot, the first white box.
        assertEquals(new HashSet<>(Arrays.asList(Box.FIRST_WHITE_BOX)), AddUtils.computeAddableFreeSpots(board, Color.WHITE));
        addAs(Race.SPIDER, Color.WHITE, Box.FIRST_WHITE_BOX);
        assertEquals(Color.BLACK, board.getColorInTurn());
        // Black's first pawn may touch white, so all six neighbours of the white spider are
        // offered.
        assertEquals(Box.FIRST_WHITE_BOX.getNeighbors(board), AddUtils.computeAddableFreeSpots(board, Color.BLACK));
        addAs(Race.ANT, Color.BLACK, Box.FIRST_BLACK_BOX);
        // from now on a new pawn touches its own color only
        assertEquals(boxes(board, -1, 1, 0, 2, 1, 1), AddUtils.computeAddableFreeSpots(board, Color.WHITE));
        assertEquals(boxes(board, -1, -3, 0, -4, 1, -3), AddUtils.computeAddableFreeSpots(board, Color.BLACK));
        addAs(Race.ANT, Color.WHITE, at(board, 0, 2));
        addAs(Race.ANT, Color.BLACK, at(board, 0, -4));
        // Two white placements so far, so the queen is not yet required.
        assertFalse(AddUtils.mustQueenBeAdded(board, Color.WHITE));
        addAs(Race.ANT, Color.WHITE, at(board, 0, 4));
        addAs(Race.ANT, Color.BLACK, at(board, 0, -6));
        // fourth placement without the queen yet: the queen is due
        assertTrue(AddUtils.mustQueenBeAdded(board, Color.WHITE));
        assertEquals(3, board.getPlayerPawns(Color.WHITE).getPawns().size());
        assertEquals(Integer.valueOf(1), board.getPlayerPawns(Color.WHITE).getNotCompleteRaceMap().get(Race.ANT));
        // Indexes count from 1 per race and color: the ant at (0,2) is 1, the one at (0,4) is 2.
        assertEquals(2, at(board, 0, 4).getFirstPawn().getIndexForThisRaceAndColor());
        // no move before one's own queen is placed
        assertTrue(board.getPlayerPawns(Color.WHITE).getMovablePawns().isEmpty());
    }

    @Test
    public void tournamentRuleKeepsTheQueenOutOfTheFirstPlacement() {
        ParentPlayActivity.setTournamentRules(true);
        Computer.getInstance().setLevel(Level.BEGINNER);
        Computer.setColor(Color.WHITE);
        // Asks for white's opening move; the emptiness check stops the loop below from passing
        // with no coups at all.
        final List<Coup> best = Computer.getInstance().findBestCoups(board);
        assertFalse(best.isEmpty());
        for (Coup coup : best) {
            assertTrue(coup.getPawn().getRace() != Race.QUEEN);
            assertEquals(Box.FIRST_WHITE_BOX, coup.getDestinationBox());
        }
    }

    /**
     * Around a hole (1,-1) closed by the hive: the gates, the one-hive rule and a ring.
     */
    @Test
    public void insectsMoveByTheirRules() {
        // The hole (1,-1) has as neighbours (0,0), (0,-2), (1,-3), (2,-2), (2,0) and (1,1), and
        // all six are filled below.
        final Pawn queen = put(board, Race.QUEEN, Color.WHITE, 0, 0);
        put(board, Race.QUEEN, Color.BLACK, 0, -2);
        put(board, Race.ANT, Color.BLACK, 1, -3);
        put(board, Race.ANT, Color.BLACK, 2, -2);
        put(board, Race.ANT, Color.BLACK, 2, 0);
        final Pawn beetle = put(board, Race.BEETLE, Color.WHITE, 1, 1);
        final Pawn ant = put(board, Race.ANT, Color.WHITE, 0, 2);
        final Pawn spider = put(board, Race.SPIDER, Color.WHITE, -1, 3);
        final Pawn grasshopper = put(board, Race.GRASSHOPPER, Color.WHITE, -1, -1);
        // Positions built with put need this call before movable pawns or destinations are read.
        PositionEvaluator.updateMovableAndBlockingPawns(board, null);
        final Set<Pawn> movable = board.getPlayerPawns(Color.WHITE).getMovablePawns();

        // the queen may leave (the hive stays one around the hole) but both ways are gates
        assertTrue(movable.contains(queen));
        assertTrue(queen.getPossibleDestinations().isEmpty());
        // the ant alone holds the spider to the hive
        assertFalse(movable.contains(ant));
        assertEquals(boxes(board, -2, -2, 2, 2), spider.getPossibleDestinations());
        // From (-1,-1) the grasshopper jumps along (+1,-1) over (0,-2) and (1,-3) to (2,-4), and
        // along (+1,+1) over (0,0) and (1,1) to (2,2); no other line starts next to a piece.
        assertEquals(boxes(board, 2, -4, 2, 2), grasshopper.getPossibleDestinations());
        // the beetle climbs, but slides into no gate
        assertEquals(boxes(board, 2, 0, 2, 2, 1, 3, 0, 2, 0, 0), beetle.getPossibleDestinations());

        // the spider gone, the ant goes round the hive, not into the hole
        play(board, spider, at(board, 2, 2));
        PositionEvaluator.updateMovableAndBlockingPawns(board, null);
        final Set<Box> antDestinations = ant.getPossibleDestinations();
        assertTrue(antDestinations.containsAll(boxes(board, -1, 1, -2, -2, 0, -4, 3, -3, 3, 3, 1, 3)));
        assertFalse(antDestinations.contains(at(board, 1, -1)));
        assertFalse(antDestinations.contains(at(board, 0, 4)));
        // (0,4) is left out because it touches the hive only through the ant itself, so it is off
        // the hive once the ant leaves.
        assertEquals(13, antDestinations.size());
    }

    /**
     * A pocket whose way in is a gate: the ant stays out, the piece holding it is pinned.
     */
    @Test
    public void antStaysOutOfAGatedPocket() {
        put(board, Race.QUEEN, Color.BLACK, 0, -2);
        final Pawn ringPawn = put(board, Race.ANT, Color.BLACK, -1, -3);
        put(board, Race.ANT, Color.BLACK, -1, -5);
        put(board, Race.ANT, Color.BLACK, 1, -3);
        put(board, Race.ANT, Color.BLACK, 1, -5);
        put(board, Race.BEETLE, Color.BLACK, 2, -6);
        put(board, Race.BEETLE, Color.BLACK, 2, -8);
        put(board, Race.GRASSHOPPER, Color.BLACK, 1, -9);
        put(board, Race.GRASSHOPPER, Color.BLACK, 0, -8);
        put(board, Race.QUEEN, Color.WHITE, 0, 0);
        final Pawn ant = put(board, Race.ANT, Color.WHITE, 0, 2);
        PositionEvaluator.updateMovableAndBlockingPawns(board, null);
        final Set<Box> destinations = ant.getPossibleDestinations();
        // (0,-6) is the only way into the pocket, and from (-1,-7) the slide to it passes between
        // (-1,-5) and (0,-8), both occupied; so (0,-6), (0,-4) and (1,-7) stay out of reach.
        assertTrue(destinations.containsAll(boxes(board, -1, -7, 0, -10, 1, 1, 3, -7)));
        for (Box pocket : boxes(board, 0, -4, 0, -6, 1, -7)) {
            assertFalse(pocket + " is behind a gate", destinations.contains(pocket));
        }
        assertFalse(board.getPlayerPawns(Color.BLACK).getMovablePawns().contains(ringPawn));
    }

    /**
     * The box north of the ant touches the hive but not the ant's sides: the ant gets there
     * round the hive.
     */
    @Test
    public void antReachesANeighbourTheLongWay() {
        put(board, Race.QUEEN, Color.WHITE, 1, 1);
        put(board, Race.BEETLE, Color.WHITE, 2, 0);
        put(board, Race.BEETLE, Color.BLACK, 2, -2);
        put(board, Race.ANT, Color.BLACK, 1, -3);
        put(board, Race.QUEEN, Color.BLACK, 0, -4);
        final Pawn ant = put(board, Race.ANT, Color.WHITE, 0, 0);
        PositionEvaluator.updateMovableAndBlockingPawns(board, null);
        // (0,-2) touches the black queen and ant, but neither box the ant shares with it, (-1,-1)
        // or (1,-1), is occupied, so the ant can only reach it by going round the hive.
        assertTrue(ant.getPossibleDestinations().containsAll(boxes(board, 0, -2, -1, -3, 0, 2, 1, -1)));
        // (-1,1) touches the hive only through the ant itself.
        assertFalse(ant.getPossibleDestinations().contains(at(board, -1, 1)));
    }

    @Test
    public void expansionInsectsMoveByTheirRules() {
        put(board, Race.QUEEN, Color.WHITE, 0, 0);
        put(board, Race.QUEEN, Color.BLACK, 0, -2);
        final Pawn ladybug = put(board, Race.LADYBUG, Color.WHITE, 0, 2);
        PositionEvaluator.updateMovableAndBlockingPawns(board, null);
        // two steps on top of the hive, one down
        assertEquals(boxes(board, -1, -3, 0, -4, 1, -3, -1, -1, 1, -1), ladybug.getPossibleDestinations());

        newGame();
        put(board, Race.QUEEN, Color.WHITE, 0, 0);
        put(board, Race.QUEEN, Color.BLACK, 0, -2);
        put(board, Race.GRASSHOPPER, Color.BLACK, 1, 1);
        // The mosquito at (0,2) touches the white queen (0,0) and the black grasshopper (1,1): as
        // a grasshopper it jumps over (0,0) and (0,-2) to (0,-4), or over (1,1) to (2,0).
        final Pawn mosquito = put(board, Race.MOSQUITO, Color.WHITE, 0, 2);
        PositionEvaluator.updateMovableAndBlockingPawns(board, null);
        // a step like the queen, or a jump like the grasshopper
        assertEquals(boxes(board, -1, 1, 1, 3, 0, -4, 2, 0), mosquito.getPossibleDestinations());

        newGame();
        final Pawn blackAnt = put(board, Race.ANT, Color.BLACK, -1, 3);
        put(board, Race.QUEEN, Color.WHITE, 0, 0);
        put(board, Race.QUEEN, Color.BLACK, 0, -2);
        put(board, Race.PILLBUG, Color.WHITE, 0, 2);
        board.setBlackTurn(false);
        PositionEvaluator.updateMovableAndBlockingPawns(board, null);
        final PlayerPawns white = board.getPlayerPawns(Color.WHITE);
        assertEquals(new HashSet<>(Arrays.asList(blackAnt)), white.getPillbugMovableOpponentNeighbors());
        // These are the pillbug's four free neighbours; (0,0) holds the white queen and (-1,3) the
        // ant to be thrown.
        assertEquals(boxes(board, -1, 1, 1, 1, 1, 3, 0, 4), white.getPillbugDiscardingBoxes());
        // white throws the black ant, which may then not move on black's turn
        final Coup throwCoup = new Coup();
        throwCoup.setPawn(blackAnt);
        throwCoup.setStartBox(blackAnt.getLocalisation());
        throwCoup.setDestinationBox(at(board, 1, 1));
        assertTrue(Computer.getInstance().canPlay(board, Color.WHITE));
        // The coup moves a black pawn yet counts as white's move, since black is in turn
        // afterwards.
        throwCoup.execute(board, false);
        assertEquals(Color.BLACK, board.getColorInTurn());
        assertEquals(blackAnt, at(board, 1, 1).getFirstPawn());
        assertFalse(board.getPlayerPawns(Color.BLACK).getMovablePawns().contains(blackAnt));
    }

    /**
     * White's queen has one gated liberty that touches black: white must pass; black fills it and
     * wins.
     */
    @Test
    public void passThenSurroundedQueenEndsTheGame() {
        put(board, Race.QUEEN, Color.WHITE, 0, 0);
        put(board, Race.QUEEN, Color.BLACK, 0, -2);
        put(board, Race.ANT, Color.BLACK, 1, -1);
        put(board, Race.ANT, Color.BLACK, 1, 1);
        put(board, Race.BEETLE, Color.BLACK, 0, 2);
        put(board, Race.GRASSHOPPER, Color.BLACK, -1, 1);
        board.setBlackTurn(false);
        PositionEvaluator.updateMovableAndBlockingPawns(board, null);
        // White's queen can only slide to (-1,-1), between (-1,1) and (0,-2), both occupied. That
        // box, the only free one next to white, also touches black, so no placement is legal
        // either.
        assertFalse(Computer.getInstance().canPlay(board, Color.WHITE));
        assertTrue(Computer.getInstance().canPlay(board, Color.BLACK));
        assertFalse(board.isGameOver());

        // changeTurn stands for white's pass; black then places a new spider from the reserve on
        // the queen's last free neighbour.
        board.changeTurn();
        play(board, new Pawn(Race.SPIDER, Color.BLACK, null), at(board, -1, -1));
        assertTrue(board.isQueenCheckMate(Color.WHITE));
        assertTrue(board.isGameOver());
        assertEquals(RuntimeEnvironment.getApplication().getString(com.jb.hive.android.R.string.congrats_black),
                ParentPlayActivity.computeGameOverDisplayString(RuntimeEnvironment.getApplication().getResources()));
    }

    @Test
    public void bothQueensSurroundedIsADraw() {
        put(board, Race.QUEEN, Color.WHITE, 0, 0);
        put(board, Race.QUEEN, Color.BLACK, 0, -2);
        put(board, Race.ANT, Color.WHITE, 1, 1);
        put(board, Race.ANT, Color.WHITE, 0, 2);
        put(board, Race.ANT, Color.WHITE, -1, 1);
        put(board, Race.SPIDER, Color.WHITE, 1, -1);
        put(board, Race.ANT, Color.BLACK, 1, -3);
        put(board, Race.ANT, Color.BLACK, 0, -4);
        put(board, Race.ANT, Color.BLACK, -1, -3);
        final Pawn beetle = put(board, Race.BEETLE, Color.BLACK, -2, -2);
        board.setBlackTurn(true);
        // (-1,-1) is the last free neighbour of both queens, so filling it surrounds both at once
        // and the result is a draw.
        play(board, beetle, at(board, -1, -1));
        assertTrue(board.isGameOver());
        assertEquals(RuntimeEnvironment.getApplication().getString(com.jb.hive.android.R.string.draw),
                ParentPlayActivity.computeGameOverDisplayString(RuntimeEnvironment.getApplication().getResources()));
    }

    @Test
    public void thirdRepetitionAndUndo() {
        put(board, Race.QUEEN, Color.WHITE, 0, 0);
        final Pawn whiteAnt = put(board, Race.ANT, Color.WHITE, 0, 2);
        put(board, Race.QUEEN, Color.BLACK, 0, -2);
        final Pawn blackAnt = put(board, Race.ANT, Color.BLACK, 0, -4);
        board.setBlackTurn(false);
        PositionEvaluator.updateMovableAndBlockingPawns(board, null);
        for (int round = 1; round <= 2; round++) {
            play(board, whiteAnt, at(board, 1, 1));
            play(board, blackAnt, at(board, 1, -3));
            play(board, whiteAnt, at(board, 0, 2));
            play(board, blackAnt, at(board, 0, -4));
            // Each round of four moves returns to the starting position; the count reads 1 after
            // the first round and 2 after the second.
            assertEquals(round, GameHistory.countSamePositionOccurrences());
        }

        // undo: the last move of each side, one by one, turn included
        Coup.undoLastCoup(board);
        assertEquals(blackAnt, at(board, 1, -3).getFirstPawn());
        assertEquals(Color.BLACK, board.getColorInTurn());
        // Two rounds give eight coups, and one undo leaves seven, so the positions set up with put
        // add no coup to this count.
        assertEquals(7, GameHistory.getNumbersOfCoupPlayed());
        assertEquals(1, GameHistory.countSamePositionOccurrences());
        // a computer coup is undone with the player's coup before it
        GameHistory.getLastCoup().setComputerMade(true);
        // Coup 7 (white's ant back to (0,2)) is marked as computer-made, so the undo also takes
        // back coup 6 (black's ant to (1,-3)); seven coups become five, and black is in turn
        // again.
        Coup.undoLastCoup(board);
        assertEquals(whiteAnt, at(board, 1, 1).getFirstPawn());
        assertEquals(blackAnt, at(board, 0, -4).getFirstPawn());
        assertEquals(Color.BLACK, board.getColorInTurn());
        assertEquals(5, GameHistory.getNumbersOfCoupPlayed());
        // One notation line per coup left, so five.
        assertEquals(5, GameHistory.getGameNotation().split("\n").length);
    }
}
