/*
 * Builds, for each step of a twelve-step tutorial, a prepared game board with any highlighted
 * options, plus the step's description text. getCurrentBoard switches on the inherited current
 * step. It starts from a TestUtils helper board and adds pawns at boxes reached by walking
 * directions from the first black or first white box. Many steps then record a start box as the
 * current coup through the static Coup setter and mark destinations or options. Step 11 is the
 * board-less slide: currentSlideContainsNoBoard reports it, getCurrentBoard returns null for it,
 * and its description comes from the default branch.
 */
package com.jb.hive.tutorial;

import android.content.res.Resources;

import com.jb.hive.game.AddUtils;
import com.jb.hive.game.Board;
import com.jb.hive.game.Coup;
import com.jb.hive.testscriptcreation.TestUtils;
import com.jb.hive.utils.Box;
import com.jb.hive.utils.Color;
import com.jb.hive.utils.Directions;
import com.jb.hive.utils.Race;
import com.jb.hiveandroid.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class BaseGameTutorialData extends TutorialData {

	/**
	 * Created by the first getInstance call and returned by every later call.
	 */
	private static BaseGameTutorialData instance;
	/**
	 * Step indices run from 0 to 11: getCurrentBoard builds boards for steps 0 to 10, and step 11
	 * has no board.
	 */
	private final int totalNumberOfSteps = 12;

	//-----------------
	// Generate
	//-----------------


	private BaseGameTutorialData() {
		//This class is a singleton => private constructor
	}

	/**
	 * Lazy singleton access; unlike the other tutorials' getInstance, the declared return type is
	 * the TutorialData base.
	 */
	public static TutorialData getInstance() {
		if (instance == null) {
			instance = new BaseGameTutorialData();
		}
		return instance;
	}


	//-----------------
	// Get
	//-----------------


	@Override
	public int getTotalNumberOfSteps() {
		return totalNumberOfSteps;
	}

	@Override
	public Board getCurrentBoard() {
		// Each call builds a new board from scratch, so the returned board never carries changes
		// made to a previous one; coup and option settings go through static Coup and Box calls
		// instead.
		switch (getCurrentStep()) {
		case 0:
			// Step 0 starts from the helper board parameterised with GRASSHOPPER and NORTH, then
			// adds a black ant north and a black beetle south-east of the first black box, both
			// passing the trailing true flag.
			Board currentBoard = TestUtils.createBoardWithOnlyOneLibertyForBlackQueen(Race.GRASSHOPPER, Directions.NORTH);
			TestUtils.createAndExecuteAdd(currentBoard, Race.ANT, Color.BLACK,
					Box.FIRST_BLACK_BOX.lazyGet(currentBoard, Directions.NORTH), true);
			TestUtils.createAndExecuteAdd(currentBoard, Race.BEETLE, Color.BLACK,
					Box.FIRST_BLACK_BOX.lazyGet(currentBoard, Directions.SOUTH_EAST), true);

			// Only a start box on the first black box is recorded; this step marks no
			// destinations.
			Coup coup = new Coup();
			coup.setStartBox(Box.FIRST_BLACK_BOX);
			Coup.setCurrentCoup(coup);

			return currentBoard;
		case 1:
			// Step 1 is the bare two-move helper board, with no coup and no marks.
			return TestUtils.createBoardWith2Moves(Race.BEETLE, Race.GRASSHOPPER);
		case 2:
			currentBoard = TestUtils.createBoardWith2Moves(Race.QUEEN, Race.QUEEN);
			TestUtils.createAndExecuteAdd(currentBoard, Race.ANT, Color.WHITE,
					Box.FIRST_BLACK_BOX.lazyGet(currentBoard, Directions.NORTH_WEST));
			TestUtils.createAndExecuteAdd(currentBoard, Race.ANT, Color.BLACK,
					Box.FIRST_WHITE_BOX.lazyGet(currentBoard, Directions.SOUTH_EAST));
			TestUtils.createAndExecuteAdd(currentBoard, Race.GRASSHOPPER, Color.WHITE,
					Box.FIRST_WHITE_BOX.lazyGet(currentBoard, Directions.SOUTH_WEST));

			// Computed after the three extra pawns are placed, so every free spot where black can
			// add depends on their positions; the spots are stored and marked in one call.
			Coup.setAndMarkCurrentOptions(AddUtils.computeAddableFreeSpots(currentBoard, Color.BLACK));

			return currentBoard;
		case 3:
			// Step 3 places four extra pawns and sets no coup or marks.
			currentBoard = TestUtils.createBoardWith2Moves(Race.ANT, Race.GRASSHOPPER);
			TestUtils.createAndExecuteAdd(currentBoard, Race.QUEEN, Color.BLACK,
					Box.FIRST_BLACK_BOX.lazyGet(currentBoard, Directions.NORTH_WEST));
			TestUtils.createAndExecuteAdd(currentBoard, Race.SPIDER, Color.BLACK,
					Box.FIRST_BLACK_BOX.lazyGet(currentBoard, Directions.NORTH_EAST));
			TestUtils.createAndExecuteAdd(currentBoard, Race.ANT, Color.WHITE,
					Box.FIRST_WHITE_BOX.lazyGet(currentBoard, Directions.SOUTH_EAST));
			TestUtils.createAndExecuteAdd(currentBoard, Race.BEETLE, Color.WHITE,
					Box.FIRST_WHITE_BOX.lazyGet(currentBoard, Directions.SOUTH));
			return currentBoard;
		case 4:
			// Step 4 has the same opening as step 2 but only the two ants, and nothing is marked.
			currentBoard = TestUtils.createBoardWith2Moves(Race.QUEEN, Race.QUEEN);
			TestUtils.createAndExecuteAdd(currentBoard, Race.ANT, Color.WHITE,
					Box.FIRST_BLACK_BOX.lazyGet(currentBoard, Directions.NORTH_WEST));
			TestUtils.createAndExecuteAdd(currentBoard, Race.ANT, Color.BLACK,
					Box.FIRST_WHITE_BOX.lazyGet(currentBoard, Directions.SOUTH_EAST));
			return currentBoard;
		case 5:
			currentBoard = TestUtils.createBoardWith2Moves(Race.QUEEN, Race.SPIDER);
			// Step 5: the white queen placed here is the pawn whose destinations get marked below.
			Box whiteQueenBox = Box.FIRST_WHITE_BOX.lazyGet(currentBoard, Directions.SOUTH_WEST);
			TestUtils.createAndExecuteAdd(currentBoard, Race.QUEEN, Color.WHITE, whiteQueenBox);
			TestUtils.createAndExecuteAdd(currentBoard, Race.ANT, Color.BLACK,
					Box.FIRST_WHITE_BOX.lazyGet(currentBoard, Directions.SOUTH));

			coup = new Coup();
			coup.setStartBox(whiteQueenBox);
			Coup.setCurrentCoup(coup);

			// Marks the queen's reachable boxes on this board; the returned collection is not
			// used.
			currentBoard.markAndGetPossibleDestinations(whiteQueenBox.getFirstPawn());

			return currentBoard;
		case 6:
			currentBoard = TestUtils.createBoardWith2Moves(Race.ANT, Race.GRASSHOPPER);
			TestUtils.createAndExecuteAdd(currentBoard, Race.QUEEN, Color.BLACK,
					Box.FIRST_BLACK_BOX.lazyGet(currentBoard, Directions.NORTH_WEST));
			TestUtils.createAndExecuteAdd(currentBoard, Race.SPIDER, Color.BLACK,
					Box.FIRST_BLACK_BOX.lazyGet(currentBoard, Directions.NORTH_EAST));
			// Step 6 follows the same pattern as step 5, with a white beetle as the moving pawn.
			Box beetleBox = Box.FIRST_WHITE_BOX.lazyGet(currentBoard, Directions.NORTH_EAST);
			TestUtils.createAndExecuteAdd(currentBoard, Race.BEETLE, Color.WHITE, beetleBox);
			TestUtils.createAndExecuteAdd(currentBoard, Race.QUEEN, Color.WHITE,
					Box.FIRST_WHITE_BOX.lazyGet(currentBoard, Directions.SOUTH_EAST));

			coup = new Coup();
			coup.setStartBox(beetleBox);
			Coup.setCurrentCoup(coup);

			currentBoard.markAndGetPossibleDestinations(beetleBox.getFirstPawn());

			return currentBoard;
		case 7:
			currentBoard = TestUtils.createBoardWith2Moves(Race.QUEEN, Race.QUEEN);
			Box startBox = Box.FIRST_BLACK_BOX.lazyGet(currentBoard, Directions.NORTH);
			TestUtils.createAndExecuteAdd(currentBoard, Race.GRASSHOPPER, Color.BLACK, startBox);
			// The white beetle goes onto the first black box itself rather than onto a neighbour.
			TestUtils.createAndExecuteAdd(currentBoard, Race.BEETLE, Color.WHITE, Box.FIRST_BLACK_BOX);
			TestUtils.createAndExecuteAdd(currentBoard, Race.SPIDER, Color.BLACK,
					Box.FIRST_BLACK_BOX.lazyGet(currentBoard, Directions.NORTH_EAST));
			TestUtils.createAndExecuteAdd(currentBoard, Race.ANT, Color.WHITE,
					Box.FIRST_BLACK_BOX.lazyGet(currentBoard, Directions.NORTH_WEST));

			// The coup and the marked destinations both belong to the black grasshopper added above.
			coup = new Coup();
			coup.setStartBox(startBox);
			Coup.setCurrentCoup(coup);

			currentBoard.markAndGetPossibleDestinations(startBox.getFirstPawn());

			return currentBoard;
		case 8:
			// Step 8 writes labels before the helper marks destinations from the first black box.
			currentBoard = TestUtils.createBoardWith2Moves(Race.SPIDER, Race.GRASSHOPPER);
			Box blackSouthEastBox = Box.FIRST_BLACK_BOX.lazyGet(currentBoard, Directions.SOUTH_EAST);
			TestUtils.createAndExecuteAdd(currentBoard, Race.QUEEN, Color.BLACK, blackSouthEastBox);
			Box blackSouthWestBox = Box.FIRST_BLACK_BOX.lazyGet(currentBoard, Directions.SOUTH_WEST);
			TestUtils.createAndExecuteAdd(currentBoard, Race.ANT, Color.WHITE, blackSouthWestBox);

			coup = new Coup();
			coup.setStartBox(Box.FIRST_BLACK_BOX);
			Coup.setCurrentCoup(coup);

			// "1" goes on the two northern neighbours of the first black box. "2" goes one box
			// further out: north-east of the queen's box and north-west of the ant's box.
			Box.FIRST_BLACK_BOX.lazyGet(currentBoard, Directions.NORTH_EAST).setText("1");
			Box.FIRST_BLACK_BOX.lazyGet(currentBoard, Directions.NORTH_WEST).setText("1");
			blackSouthEastBox.lazyGet(currentBoard, Directions.NORTH_EAST).setText("2");
			blackSouthWestBox.lazyGet(currentBoard, Directions.NORTH_WEST).setText("2");

			TutorialUtils.markPossibleDestinationsAndAddText(currentBoard, Box.FIRST_BLACK_BOX);
			return currentBoard;
		case 9:
			// Step 9 computes destinations straight from the ant's race rather than through
			// markAndGetPossibleDestinations, so the set can be filtered before anything is
			// marked.
			currentBoard = TestUtils.createBoardWith2Moves(Race.QUEEN, Race.SPIDER);
			TestUtils.createAndExecuteAdd(currentBoard, Race.QUEEN, Color.WHITE,
					Box.FIRST_WHITE_BOX.lazyGet(currentBoard, Directions.SOUTH_WEST));
			// The coup and destinations below are for the black ant added on the next line.
			startBox = Box.FIRST_WHITE_BOX.lazyGet(currentBoard, Directions.SOUTH);
			TestUtils.createAndExecuteAdd(currentBoard, Race.ANT, Color.BLACK, startBox);

			coup = new Coup();
			coup.setStartBox(startBox);
			Coup.setCurrentCoup(coup);

			// Mark possible destinations
			Set<Box> possibleDestinations = startBox.getFirstPawn().getRace()
					.computePossibleDestinations(currentBoard, startBox.getFirstPawn().getLocalisation());
			// Two neighbours of startBox are dropped from the computed set, so they stay unmarked
			// even if reachable. Removing a box that is not in the set does nothing.
			possibleDestinations.remove(startBox.lazyGet(currentBoard, Directions.SOUTH));
			possibleDestinations.remove(startBox.lazyGet(currentBoard, Directions.SOUTH_EAST));

			// Marking runs only after both removals, so this call never flags the removed boxes.
			Box.markBoxAsOptions(possibleDestinations);
			return currentBoard;
		case 10:
			// Step 10 computes no destinations; its single option is flagged by hand.
			currentBoard = TestUtils.createBoardWith2Moves(Race.QUEEN, Race.SPIDER);
			Box blackSpiderBox = Box.FIRST_BLACK_BOX.lazyGet(currentBoard, Directions.NORTH_EAST);
			TestUtils.createAndExecuteAdd(currentBoard, Race.SPIDER, Color.BLACK, blackSpiderBox);
			Box blackAntBox = blackSpiderBox.lazyGet(currentBoard, Directions.SOUTH_EAST);
			TestUtils.createAndExecuteAdd(currentBoard, Race.ANT, Color.BLACK, blackAntBox);

			Box whiteSouthEastBox = Box.FIRST_WHITE_BOX.lazyGet(currentBoard, Directions.SOUTH_EAST);
			TestUtils.createAndExecuteAdd(currentBoard, Race.GRASSHOPPER, Color.WHITE, whiteSouthEastBox);

			TestUtils.createAndExecuteAdd(currentBoard, Race.SPIDER, Color.BLACK,
					whiteSouthEastBox.lazyGet(currentBoard, Directions.NORTH_EAST));

			// The coup starts from the black ant. The one box flagged below, south-east of the
			// first black box, is the same box getForbiddenBoxes lists for step 10.
			coup = new Coup();
			coup.setStartBox(blackAntBox);
			Coup.setCurrentCoup(coup);

			//Mark possible destinations
			Box.FIRST_BLACK_BOX.lazyGet(currentBoard, Directions.SOUTH_EAST).setIsOption(true);
			return currentBoard;
		default:
			// Reached for step 11 and for any step outside 0 to 10.
			return null;
		}
	}

	@Override
	public String getCurrentStepDescription(Resources resources) {
		// Step n maps to main_tuto_(n+1); the default covers step 11 and any other value, so this
		// method always returns a string.
		switch (getCurrentStep()) {
		case 0:
			return resources.getString(R.string.main_tuto_1);
		case 1:
			return resources.getString(R.string.main_tuto_2);
		case 2:
			return resources.getString(R.string.main_tuto_3);
		case 3:
			return resources.getString(R.string.main_tuto_4);
		case 4:
			return resources.getString(R.string.main_tuto_5);
		case 5:
			return resources.getString(R.string.main_tuto_6);
		case 6:
			return resources.getString(R.string.main_tuto_7);
		case 7:
			return resources.getString(R.string.main_tuto_8);
		case 8:
			return resources.getString(R.string.main_tuto_9);
		case 9:
			return resources.getString(R.string.main_tuto_10);
		case 10:
			return resources.getString(R.string.main_tuto_11);
		default:
			return resources.getString(R.string.main_tuto_12);
		}
	}

	@Override
	public boolean currentSlideContainsNoBoard() {
		// True only for the last step, the one getCurrentBoard returns null for.
		return getCurrentStep() == 11;
	}

	@Override
	public List<Box> getForbiddenBoxes(Board currentBoard) {
		// A new list on every call; it is empty for every step except 10.
		List<Box> forbiddenBoxList = new ArrayList<Box>();
		if (getCurrentStep() == 10) {
			// Looked up on the board passed in, so the caller must pass the board built for step
			// 10.
			forbiddenBoxList.add(Box.FIRST_BLACK_BOX.lazyGet(currentBoard, Directions.SOUTH_EAST));
		}
		return forbiddenBoxList;
	}
}
