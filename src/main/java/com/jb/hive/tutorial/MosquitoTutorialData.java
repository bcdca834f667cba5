/*
 * Builds the board and text for each step of a three-step mosquito tutorial, chosen by the
 * inherited step counter. Each board starts from two queens placed by TestUtils, then adds pieces
 * around FIRST_WHITE_BOX. It then makes a Coup current whose start box holds the piece being
 * shown, and marks that piece's possible destinations. getCurrentBoard and
 * getCurrentStepDescription switch on the same step value, so step 0, step 1 and any other value
 * each pair one board with one text.
 */
package com.jb.hive.tutorial;

import android.content.res.Resources;

import com.jb.hive.game.Board;
import com.jb.hive.game.Coup;
import com.jb.hive.testscriptcreation.TestUtils;
import com.jb.hive.utils.Box;
import com.jb.hiveandroid.R;

import static com.jb.hive.utils.Box.FIRST_WHITE_BOX;
import static com.jb.hive.utils.Color.BLACK;
import static com.jb.hive.utils.Color.WHITE;
import static com.jb.hive.utils.Directions.SOUTH;
import static com.jb.hive.utils.Directions.SOUTH_WEST;
import static com.jb.hive.utils.Race.ANT;
import static com.jb.hive.utils.Race.BEETLE;
import static com.jb.hive.utils.Race.MOSQUITO;
import static com.jb.hive.utils.Race.QUEEN;
import static com.jb.hive.utils.Race.SPIDER;

public final class MosquitoTutorialData extends TutorialData {
    /**
     * Created on the first getInstance call and reused afterwards, so the step counter it inherits
     * carries over between callers.
     */
    private static MosquitoTutorialData instance;

    /**
     * Private, so getInstance is the only way to obtain an object.
     */
    private MosquitoTutorialData() {
    }

    public static MosquitoTutorialData getInstance() {
        if (instance == null) {
            instance = new MosquitoTutorialData();
        }
        return instance;
    }

    @Override
    public Board getCurrentBoard() {
        // Every call builds a new board from scratch, so the result depends only on the current
        // step and not on earlier boards.
        switch (getCurrentStep()) {
            case 0: {
                Board board = TestUtils.createBoardWith2Moves(QUEEN, QUEEN);
                Box spiderBox = FIRST_WHITE_BOX.lazyGet(board, SOUTH_WEST);
                TestUtils.createAndExecuteAdd(board, SPIDER, WHITE, spiderBox, true);
                TestUtils.createAndExecuteAdd(board, BEETLE, BLACK, FIRST_WHITE_BOX.lazyGet(board, SOUTH), true);

                // South of the spider puts the white mosquito next to the spider and, one step
                // south-west of the beetle's box, next to the black beetle too.
                Box mosquitoBox = spiderBox.lazyGet(board, SOUTH);
                TestUtils.createAndExecuteAdd(board, MOSQUITO, WHITE, mosquitoBox, true);

                // Only the start box is set on the coup, and the list returned by
                // markAndGetPossibleDestinations is dropped; what the step uses is the marking
                // left on the board.
                Coup currentCoup = new Coup();
                currentCoup.setStartBox(mosquitoBox);
                Coup.setCurrentCoup(currentCoup);
                board.markAndGetPossibleDestinations(mosquitoBox.getFirstPawn());

                return board;
            }
            case 1: {
                Board board = TestUtils.createBoardWith2Moves(QUEEN, QUEEN);
                Box spiderBox = FIRST_WHITE_BOX.lazyGet(board, SOUTH_WEST);
                TestUtils.createAndExecuteAdd(board, SPIDER, WHITE, spiderBox, true);
                TestUtils.createAndExecuteAdd(board, BEETLE, BLACK, FIRST_WHITE_BOX.lazyGet(board, SOUTH), true);

                Box mosquitoBox = spiderBox.lazyGet(board, SOUTH);
                TestUtils.createAndExecuteAdd(board, MOSQUITO, WHITE, mosquitoBox, true);

                // Step 1 repeats the step 0 layout, then adds a black mosquito directly south of
                // the white one; the black mosquito's destinations are the ones marked.
                Box otherMosquitoBox = mosquitoBox.lazyGet(board, SOUTH);
                TestUtils.createAndExecuteAdd(board, MOSQUITO, BLACK, otherMosquitoBox, true);

                Coup currentCoup = new Coup();
                currentCoup.setStartBox(otherMosquitoBox);
                Coup.setCurrentCoup(currentCoup);
                board.markAndGetPossibleDestinations(otherMosquitoBox.getFirstPawn());

                return board;
            }
            default: {
                Board board = TestUtils.createBoardWith2Moves(QUEEN, QUEEN);
                Box spiderBox = FIRST_WHITE_BOX.lazyGet(board, SOUTH_WEST);
                TestUtils.createAndExecuteAdd(board, SPIDER, WHITE, spiderBox, true);
                // The black mosquito is stacked on top of the white spider
                TestUtils.createAndExecuteAdd(board, MOSQUITO, BLACK, spiderBox, true);
                TestUtils.createAndExecuteAdd(board, BEETLE, BLACK, FIRST_WHITE_BOX.lazyGet(board, SOUTH), true);
                // The white ant goes south of the spider stack and is the only piece added after
                // the stack.
                Box whiteAntBox = spiderBox.lazyGet(board, SOUTH);
                TestUtils.createAndExecuteAdd(board, ANT, WHITE, whiteAntBox, true);

                // The stack's box is the start box, and the pawn that getFirstPawn returns from
                // that two-piece box is the one whose destinations are marked.
                Coup currentCoup = new Coup();
                currentCoup.setStartBox(spiderBox);
                Coup.setCurrentCoup(currentCoup);
                board.markAndGetPossibleDestinations(spiderBox.getFirstPawn());

                return board;
            }
        }
    }

    @Override
    public String getCurrentStepDescription(Resources resources) {
        // The cases mirror getCurrentBoard, so a step's text always matches its board.
        switch (getCurrentStep()) {
            case 0:
                return resources.getString(R.string.mosquito_tuto_1);
            case 1:
                return resources.getString(R.string.mosquito_tuto_2);
            default:
                return resources.getString(R.string.mosquito_tuto_3);
        }
    }

    @Override
    public int getTotalNumberOfSteps() {
        // Three steps: cases 0 and 1 plus the default branch.
        return 3;
    }
}
