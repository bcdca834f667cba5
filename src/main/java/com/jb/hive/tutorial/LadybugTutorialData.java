/*
 * Two-step ladybug tutorial. Step 0 builds a queen-against-queen helper board, adds a white
 * ladybug south of the first white box and a black ant, and labels the first white box "1" and the
 * first black box "2". It records the ladybug's box as the start of the current coup and leaves
 * marking to TutorialUtils.markPossibleDestinationsAndAddText. Any other step surrounds the first
 * white box with pawns, adds a black ladybug last and marks its destinations through the board.
 * The description getter uses the same zero/nonzero split.
 */
package com.jb.hive.tutorial;

import android.content.res.Resources;

import com.jb.hive.game.Board;
import com.jb.hive.game.Coup;
import com.jb.hive.testscriptcreation.TestUtils;
import com.jb.hive.utils.Box;
import com.jb.hive.utils.Color;
import com.jb.hive.utils.Directions;
import com.jb.hive.utils.Race;
import com.jb.hiveandroid.R;

public final class LadybugTutorialData extends TutorialData {

	private static LadybugTutorialData instance;

	//-----------------
	// Generate
	//-----------------

	private LadybugTutorialData() {
		//This class is a singleton => private constructor
	}

	public static LadybugTutorialData getInstance() {
		if (instance == null) {
			instance = new LadybugTutorialData();
		}
		return instance;
	}


	//-----------------
	// Get
	//-----------------


	@Override
	public int getTotalNumberOfSteps() {
		// Fixed count: step 0 and step 1.
		return 2;
	}

	@Override
	public Board getCurrentBoard() {
		Board currentBoard;
		// Any nonzero step takes this branch, not only 1.
		if (getCurrentStep() != 0) {
			currentBoard = TestUtils.createBoardWith2Moves(Race.BEETLE, Race.QUEEN);
			TestUtils.createAndExecuteAdd(currentBoard, Race.GRASSHOPPER, Color.WHITE,
					Box.FIRST_WHITE_BOX.lazyGet(currentBoard, Directions.NORTH_EAST), true);
			TestUtils.createAndExecuteAdd(currentBoard, Race.SPIDER, Color.WHITE,
					Box.FIRST_WHITE_BOX.lazyGet(currentBoard, Directions.NORTH_WEST), true);

			TestUtils.createAndExecuteAdd(currentBoard, Race.ANT, Color.BLACK,
					Box.FIRST_WHITE_BOX.lazyGet(currentBoard, Directions.SOUTH_EAST), true);
			TestUtils.createAndExecuteAdd(currentBoard, Race.QUEEN, Color.BLACK,
					Box.FIRST_WHITE_BOX.lazyGet(currentBoard, Directions.SOUTH_WEST), true);
			TestUtils.createAndExecuteAdd(currentBoard, Race.ANT, Color.WHITE,
					Box.FIRST_WHITE_BOX.lazyGet(currentBoard, Directions.SOUTH_WEST).lazyGet(currentBoard, Directions.SOUTH), true);
			TestUtils.createAndExecuteAdd(currentBoard, Race.BEETLE, Color.WHITE,
					Box.FIRST_WHITE_BOX.lazyGet(currentBoard, Directions.SOUTH_EAST).lazyGet(currentBoard, Directions.SOUTH), true);

			//Ladybug is here to move
			Box ladybugBox = Box.FIRST_WHITE_BOX.lazyGet(currentBoard, Directions.SOUTH_WEST).lazyGet(currentBoard, Directions.NORTH_WEST);
			// Added after all the surrounding pawns, so its destinations are computed on the
			// complete board.
			TestUtils.createAndExecuteAdd(currentBoard, Race.LADYBUG, Color.BLACK, ladybugBox, true);

			Coup coup = new Coup();
			coup.setStartBox(ladybugBox);
			Coup.setCurrentCoup(coup);

			// Marks the ladybug's reachable boxes; the returned collection is not used.
			currentBoard.markAndGetPossibleDestinations(ladybugBox.getFirstPawn());
		} else {
			currentBoard = TestUtils.createBoardWith2Moves(Race.QUEEN, Race.QUEEN);
			Box whiteSouthBoxForLadybug = Box.FIRST_WHITE_BOX.lazyGet(currentBoard, Directions.SOUTH);
			TestUtils.createAndExecuteAdd(currentBoard, Race.LADYBUG, Color.WHITE, whiteSouthBoxForLadybug, true);
			TestUtils.createAndExecuteAdd(currentBoard, Race.ANT, Color.BLACK,
					Box.FIRST_BLACK_BOX.lazyGet(currentBoard, Directions.NORTH_WEST), true);

			// The labels are set on the static first boxes directly, not on boxes looked up from
			// this board, and before the helper marks destinations.
			Box.FIRST_WHITE_BOX.setText("1");
			Box.FIRST_BLACK_BOX.setText("2");

			Coup coup = new Coup();
			coup.setStartBox(whiteSouthBoxForLadybug);
			Coup.setCurrentCoup(coup);

			// Marking, and any text the helper adds, starts from the ladybug's box, which is also
			// the coup's start box.
			TutorialUtils.markPossibleDestinationsAndAddText(currentBoard, whiteSouthBoxForLadybug);
		}

		return currentBoard;
	}

	@Override
	public String getCurrentStepDescription(Resources resources) {
		if (getCurrentStep() != 0) {
			return resources.getString(R.string.ladybug_tuto_2);
		}
		return resources.getString(R.string.ladybug_tuto_1);
	}
}
