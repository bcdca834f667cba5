/*
 * Supplies a five-step pillbug tutorial: one board per step, plus per-step lists of forbidden
 * boxes and of box pairs to link. Each step starts from a beetle/spider opening and puts a white
 * pillbug south of FIRST_WHITE_BOX. It adds a black queen north-west of the pillbug, a black ant
 * north-east and a white queen south-east. Step 0 marks the pillbug's destinations after making a
 * coup current, step 1 marks them without one, and step 3 stacks a black beetle on the white
 * queen. The last step has a computer coup move a black spider south of the pillbug.
 * getForbiddenBoxes and the link methods find the pillbug box again from the board they receive,
 * so they depend on the layout built here.
 */
package com.jb.hive.tutorial;

import android.content.res.Resources;

import com.jb.hive.game.Board;
import com.jb.hive.game.Coup;
import com.jb.hive.game.Pawn;
import com.jb.hive.testscriptcreation.TestUtils;
import com.jb.hive.utils.Box;
import com.jb.hiveandroid.R;

import java.util.ArrayList;
import java.util.List;

import static com.jb.hive.utils.Box.FIRST_WHITE_BOX;
import static com.jb.hive.utils.Color.BLACK;
import static com.jb.hive.utils.Color.WHITE;
import static com.jb.hive.utils.Directions.NORTH_EAST;
import static com.jb.hive.utils.Directions.NORTH_WEST;
import static com.jb.hive.utils.Directions.SOUTH;
import static com.jb.hive.utils.Directions.SOUTH_EAST;
import static com.jb.hive.utils.Directions.SOUTH_WEST;
import static com.jb.hive.utils.Race.ANT;
import static com.jb.hive.utils.Race.BEETLE;
import static com.jb.hive.utils.Race.PILLBUG;
import static com.jb.hive.utils.Race.QUEEN;
import static com.jb.hive.utils.Race.SPIDER;

public final class PillbugTutorialData extends TutorialData {
    /**
     * Created on the first getInstance call and shared, so every caller sees the same step
     * counter.
     */
    private static PillbugTutorialData instance;

    /**
     * Private, so instances only come from getInstance.
     */
    private PillbugTutorialData() {
    }

    public static PillbugTutorialData getInstance() {
        if (instance == null) {
            instance = new PillbugTutorialData();
        }
        return instance;
    }

    @Override
    public Board getCurrentBoard() {
        switch (getCurrentStep()) {
            case 0: {
                Board board = TestUtils.createBoardWith2Moves(BEETLE, SPIDER);
                Box upperBox = FIRST_WHITE_BOX.lazyGet(board, SOUTH);
                TestUtils.createAndExecuteAdd(board, PILLBUG, WHITE, upperBox, true);
                TestUtils.createAndExecuteAdd(board, QUEEN, BLACK, upperBox.lazyGet(board, NORTH_WEST), true);
                TestUtils.createAndExecuteAdd(board, ANT, BLACK, upperBox.lazyGet(board, NORTH_EAST), true);
                TestUtils.createAndExecuteAdd(board, QUEEN, WHITE, upperBox.lazyGet(board, SOUTH_EAST), true);

                // Only step 0 makes a coup current, with the pillbug box as its start, before
                // marking.
                Coup currentCoup = new Coup();
                currentCoup.setStartBox(upperBox);
                Coup.setCurrentCoup(currentCoup);

                board.markAndGetPossibleDestinations(upperBox.getFirstPawn());
                return board;
            }
            case 1: {
                Board board = TestUtils.createBoardWith2Moves(BEETLE, SPIDER);
                Box middleBox = FIRST_WHITE_BOX.lazyGet(board, SOUTH);
                TestUtils.createAndExecuteAdd(board, PILLBUG, WHITE, middleBox, true);
                TestUtils.createAndExecuteAdd(board, QUEEN, BLACK, middleBox.lazyGet(board, NORTH_WEST), true);
                TestUtils.createAndExecuteAdd(board, ANT, BLACK, middleBox.lazyGet(board, NORTH_EAST), true);
                TestUtils.createAndExecuteAdd(board, QUEEN, WHITE, middleBox.lazyGet(board, SOUTH_EAST), true);

                // Step 1 marks the destinations without a current coup; this is also the only step
                // for which the link methods return pairs.
                board.markAndGetPossibleDestinations(middleBox.getFirstPawn());
                return board;
            }
            case 2: {
                Board board = TestUtils.createBoardWith2Moves(BEETLE, SPIDER);
                Box middleBox = FIRST_WHITE_BOX.lazyGet(board, SOUTH);
                TestUtils.createAndExecuteAdd(board, PILLBUG, WHITE, middleBox, true);
                TestUtils.createAndExecuteAdd(board, QUEEN, BLACK, middleBox.lazyGet(board, NORTH_WEST), true);
                TestUtils.createAndExecuteAdd(board, ANT, BLACK, middleBox.lazyGet(board, NORTH_EAST), true);
                TestUtils.createAndExecuteAdd(board, QUEEN, WHITE, middleBox.lazyGet(board, SOUTH_EAST), true);

                // Step 2 has the same layout as step 1 but marks nothing; getForbiddenBoxes adds
                // FIRST_WHITE_BOX for this step.
                return board;
            }
            case 3: {
                Board board = TestUtils.createBoardWith2Moves(BEETLE, SPIDER);
                Box middleBox = FIRST_WHITE_BOX.lazyGet(board, SOUTH);
                TestUtils.createAndExecuteAdd(board, PILLBUG, WHITE, middleBox, true);
                TestUtils.createAndExecuteAdd(board, QUEEN, BLACK, middleBox.lazyGet(board, NORTH_WEST), true);
                TestUtils.createAndExecuteAdd(board, ANT, BLACK, middleBox.lazyGet(board, NORTH_EAST), true);
                Box upperBox = middleBox.lazyGet(board, SOUTH_EAST);
                TestUtils.createAndExecuteAdd(board, QUEEN, WHITE, upperBox, true);
                // The black beetle goes into the same box as the white queen, leaving two pieces
                // there; step 3 forbids that box.
                TestUtils.createAndExecuteAdd(board, BEETLE, BLACK, upperBox, true);

                return board;
            }
            default: {
                Board board = TestUtils.createBoardWith2Moves(BEETLE, SPIDER);
                Box pillbugBox = FIRST_WHITE_BOX.lazyGet(board, SOUTH);
                TestUtils.createAndExecuteAdd(board, PILLBUG, WHITE, pillbugBox, true);
                Box blackQueenBox = pillbugBox.lazyGet(board, NORTH_WEST);
                TestUtils.createAndExecuteAdd(board, QUEEN, BLACK, blackQueenBox, true);
                TestUtils.createAndExecuteAdd(board, ANT, BLACK, pillbugBox.lazyGet(board, NORTH_EAST), true);
                TestUtils.createAndExecuteAdd(board, QUEEN, WHITE, pillbugBox.lazyGet(board, SOUTH_EAST), true);

                // The computer moves the black spider below the pillbug
                Coup computerCoup = new Coup();
                // The coup is flagged as made by the computer.
                computerCoup.setComputerMade(true);
                Box spiderBox = blackQueenBox.lazyGet(board, NORTH_WEST);
                // The coup's pawn is a new Pawn object built for a black spider at the box
                // north-west of the black queen, not one fetched from that box.
                computerCoup.setPawn(new Pawn(SPIDER, BLACK, spiderBox));
                computerCoup.setStartBox(spiderBox);
                computerCoup.setDestinationBox(pillbugBox.lazyGet(board, SOUTH));
                // The coup is executed straight on the board, so the returned board already shows
                // the spider south of the pillbug.
                computerCoup.execute(board, false);
                return board;
            }
        }
    }

    @Override
    public String getCurrentStepDescription(Resources resources) {
        // The cases mirror getCurrentBoard, so each step's text matches its board.
        switch (getCurrentStep()) {
            case 0:
                return resources.getString(R.string.pillbug_tuto_1);
            case 1:
                return resources.getString(R.string.pillbug_tuto_2);
            case 2:
                return resources.getString(R.string.pillbug_tuto_3);
            case 3:
                return resources.getString(R.string.pillbug_tuto_4);

            default:
                return resources.getString(R.string.pillbug_tuto_5);
        }
    }

    @Override
    public int getTotalNumberOfSteps() {
        // Five steps: cases 0 to 3 plus the default branch.
        return 5;
    }

    @Override
    public List<Box> getForbiddenBoxes(Board board) {
        // A new list on each call; it stays empty for steps 0 and 1 and for any step value not
        // listed below.
        List<Box> boxList = new ArrayList<>();
        // This uses the same offset as getCurrentBoard, so it names the pillbug's box only on a
        // board built by this class.
        Box pillbugBox = FIRST_WHITE_BOX.lazyGet(board, SOUTH);
        switch (getCurrentStep()) {
            case 2:
                // FIRST_WHITE_BOX is the box directly north of the pillbug.
                boxList.add(FIRST_WHITE_BOX);
                break;
            case 3:
                // This is the white queen's box, which in step 3 also holds the black beetle.
                boxList.add(pillbugBox.lazyGet(board, SOUTH_EAST));
                break;
            case 4:
                // This is the box where the computer's spider move ends in the last board.
                boxList.add(pillbugBox.lazyGet(board, SOUTH));
                break;
        }
        return boxList;
    }

    @Override
    public List<Box[]> getUndirectedLinkedBoxesList(Board board) {
        // Only step 1 has links; every other step gets a new empty list.
        if (getCurrentStep() != 1) {
            return new ArrayList<>();
        }
        ArrayList<Box[]> lockedLinks = new ArrayList<>();

        Box pillbugBox = FIRST_WHITE_BOX.lazyGet(board, SOUTH);
        // Three undirected pairs join the pillbug box to its north-west (black queen), north-east
        // (black ant) and south-east (white queen) neighbours.
        addLinkedBoxes(lockedLinks, pillbugBox, pillbugBox.lazyGet(board, NORTH_WEST));
        addLinkedBoxes(lockedLinks, pillbugBox, pillbugBox.lazyGet(board, NORTH_EAST));
        addLinkedBoxes(lockedLinks, pillbugBox, pillbugBox.lazyGet(board, SOUTH_EAST));

        return lockedLinks;
    }

    @Override
    public List<Box[]> getDirectedLinkedBoxesList(Board board) {
        if (getCurrentStep() != 1) {
            return new ArrayList<>();
        }

        ArrayList<Box[]> lockedLinks = new ArrayList<>();

        Box pillbugBox = FIRST_WHITE_BOX.lazyGet(board, SOUTH);
        Box secondQueenBox = pillbugBox.lazyGet(board, SOUTH);
        // Each pair starts at the pillbug box, so both directed links point from the pillbug to
        // its south and south-west neighbours.
        addLinkedBoxes(lockedLinks, pillbugBox, secondQueenBox);
        addLinkedBoxes(lockedLinks, pillbugBox, pillbugBox.lazyGet(board, SOUTH_WEST));
        return lockedLinks;
    }

    /**
     * Stores the two boxes as a two-element array in argument order, which is what gives direction
     * to pairs in the directed list.
     */
    public void addLinkedBoxes(List<Box[]> lockedLinks, Box firstBox, Box otherBox) {
        lockedLinks.add(new Box[]{firstBox, otherBox});
    }
}
