package com.jb.hive.testscriptcreation;

import androidx.annotation.NonNull;

import com.jb.hive.ai.PositionEvaluator;
import com.jb.hive.game.Board;
import com.jb.hive.game.Coup;
import com.jb.hive.game.Pawn;
import com.jb.hive.utils.Box;
import com.jb.hive.utils.Color;
import com.jb.hive.utils.Directions;
import com.jb.hive.utils.Race;

import java.util.HashSet;
import java.util.Set;

public class TestUtils {
    private TestUtils() {
    }

    @NonNull
    public static Coup createAndExecuteAdd(Board board, Race race, Color color, Box destinationBox) {
        return createAndExecuteAdd ( board, race, color, destinationBox, false );
    }

    @NonNull
    public static Coup createAndExecuteCoup(Board board, Pawn pawn, Box destinationBox, boolean heavyCalculation) {
        return createAndExecuteCoup ( board, pawn, destinationBox , heavyCalculation, false );
    }

    @NonNull
    public static Coup createAndExecuteMove(Board board, Box startBox, Box destinationBox) {
        // Moves the pawn returned by getFirstPawn of startBox to destinationBox, without heavy
        // calculation and with the turn set to that pawn's color.
        Pawn pawn = startBox.getFirstPawn ();
        return createAndExecuteCoup( board, pawn, destinationBox );
    }

    /**
     * @param race Pawn to ad on black box
     * @return the board with 1 move
     */
    public static Board createBoardWith1Move(Race race) {
        // 1- create a board with one move
        Board board = new Board(100);
        createAndExecuteAdd ( board,race,  Color.BLACK, Box.FIRST_BLACK_BOX);
        return board;
    }

    /**
     *
     * @param race1 Pawn to ad on black box
     * @param race2 Pawn to ad on white box
     * @return the board with 2 moves
     */
    public static Board createBoardWith2Moves(Race race1, Race race2) {
        // 1- create a board with two moves
        Board board = new Board(100);
        createAndExecuteAdd ( board,race1,  Color.BLACK, Box.FIRST_BLACK_BOX);
        createAndExecuteAdd ( board,race2,  Color.WHITE, Box.FIRST_WHITE_BOX);
        return board;
    }

    public static Board createBoardWithOnlyOneLibertyForBlackQueen() {
        return createBoardWithOnlyOneLibertyForBlackQueen(Race.ANT, Directions.NORTH );
    }

    /**
     * @return the coups with for each the pawn's race is the one filtered
     */
    public static Set<Coup> filterCoupWithRace(Set<Coup> setOfCoups, Race race) {
        Set<Coup> filteredCoups = new HashSet<>();
        // Builds a new set, leaving the input unchanged. An empty input gives an empty result.
        for (Coup coup: setOfCoups) {
            if (race == coup.getPawn().getRace()) {
                filteredCoups.add(coup);
            }
        }
        return filteredCoups;
    }

    @NonNull
    public static Coup createAndExecuteAdd(Board board, Race race, Color color, Box destinationBox, boolean heavyCalculation) {
        // The pawn starts with no localisation, which makes the coup an add onto the given box.
        Pawn pawn = new Pawn(race, color, null);
        return createAndExecuteCoup ( board, pawn, destinationBox , heavyCalculation);
    }

    @NonNull
    public static Coup createAndExecuteCoup(Board board, Pawn pawn, Box destinationBox, boolean heavyCalculation, boolean invertColor) {
        Coup coup = new Coup();
        coup.setPawn(pawn);
        // A pawn with no localisation gets no start box, so the coup acts as an add.
        if (pawn.getLocalisation()!=null) {
            coup.setStartBox(pawn.getLocalisation());
        }
        coup.setDestinationBox(destinationBox);
        // The board's turn is forced to the pawn's color, so the coup is executed whoever was to
        // play. With invertColor, the opposite side's turn is forced instead.
        boolean colorSetAsBlack = Color.BLACK==pawn.getColor();
        if (!invertColor) {
            board.setBlackTurn(colorSetAsBlack);
        } else {
            board.setBlackTurn(!colorSetAsBlack);
        }
        coup.execute ( board, heavyCalculation );

        // Movable and blocking pawns are recomputed after execution only with heavyCalculation.
        if (heavyCalculation) {
            PositionEvaluator.updateMovableAndBlockingPawns ( board , coup );
        }

        return coup;
    }

    /**
     *
     * @param race the race used for all pawns except the queens
     * @return the board with a white pawn of that race in each box around the black queen except for NORTH and SOUTH directions
     */
    public static Board createBoardWithOnlyOneLibertyForBlackQueen(Race race) {
        return createBoardWithOnlyOneLibertyForBlackQueen(race, Directions.NORTH );
    }

    /**
     *  The surrounding pawns are ants.
     * @param excludeDirection the board is filled with pawns excluding this direction and SOUTH
     * @return the board with the two queens and white ants around the black queen
     */
    public static Board createBoardWithOnlyOneLibertyForBlackQueen(Directions excludeDirection) {
        return createBoardWithOnlyOneLibertyForBlackQueen(Race.ANT, excludeDirection );
    }

    /**
     *
     * @param race the same race is used for all pawns except the queen
     * @param excludeDirection the board is filled with that race except for this direction and SOUTH
     * @return the board with the two queens and white pawns of that race around the black queen
     */
    public static Board createBoardWithOnlyOneLibertyForBlackQueen(Race race, Directions excludeDirection) {
        // The black queen goes on FIRST_BLACK_BOX and the white queen on FIRST_WHITE_BOX, added in
        // that order.
        Board board=createBoardWith2Moves ( Race.QUEEN, Race.QUEEN);
        for (Directions simulatedDirection: Directions.values()) {
            // SOUTH is always skipped as well as excludeDirection. When excludeDirection is SOUTH,
            // only that one direction is left without an added pawn.
            if (excludeDirection.equals ( simulatedDirection ) || Directions.SOUTH.equals( simulatedDirection ) ) {
                continue;
            }
            Box currentBox = Box.FIRST_BLACK_BOX.lazyGet ( board.getGrid (), simulatedDirection );
            // Each white pawn is added with heavyCalculation, so movable and blocking pawns are
            // updated after every add.
            createAndExecuteAdd ( board, race, Color.WHITE, currentBox, true );
        }
        return board;
    }

    @NonNull
    public static Coup createAndExecuteCoup(Board board, Pawn pawn, Box destinationBox) {
        return createAndExecuteCoup ( board, pawn, destinationBox, false );
    }
}
