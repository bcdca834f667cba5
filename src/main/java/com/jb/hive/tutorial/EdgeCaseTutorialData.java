/*
 * Two-step tutorial. Both steps start from the same two-move helper board (LADYBUG, MOSQUITO) and
 * add pawns around the box south of the first white box, each add passing the trailing true flag,
 * with two adds aimed at the south-west box and two at the south-east box. Step 0 marks one
 * hand-picked option two boxes south of the first white box and forbids that same box. Step 1
 * instead puts a white pillbug on that box, marks nothing and forbids the box directly south of
 * the first white box. Every getter treats any nonzero step as step 1.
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

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class EdgeCaseTutorialData extends TutorialData {

	private static EdgeCaseTutorialData instance;

	//-----------------
	// Generate
	//-----------------


	private EdgeCaseTutorialData() {
		//This class is a singleton => private constructor
	}

	public static EdgeCaseTutorialData getInstance() {
		if (instance == null) {
			instance = new EdgeCaseTutorialData();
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
			currentBoard = TestUtils.createBoardWith2Moves(Race.LADYBUG, Race.MOSQUITO);
			Box whiteSouthBox = Box.FIRST_WHITE_BOX.lazyGet(currentBoard, Directions.SOUTH);
			TestUtils.createAndExecuteAdd(currentBoard, Race.QUEEN, Color.WHITE, whiteSouthBox, true);
			TestUtils.createAndExecuteAdd(currentBoard, Race.QUEEN, Color.BLACK,
					whiteSouthBox.lazyGet(currentBoard, Directions.NORTH_WEST), true);
			TestUtils.createAndExecuteAdd(currentBoard, Race.MOSQUITO, Color.WHITE,
					whiteSouthBox.lazyGet(currentBoard, Directions.SOUTH_EAST), true);
			Box whiteSouthWestBox = whiteSouthBox.lazyGet(currentBoard, Directions.SOUTH_WEST);
			TestUtils.createAndExecuteAdd(currentBoard, Race.GRASSHOPPER, Color.WHITE, whiteSouthWestBox, true);
			// Second add on the south-west box, made after the white grasshopper.
			TestUtils.createAndExecuteAdd(currentBoard, Race.BEETLE, Color.BLACK, whiteSouthWestBox, true);
			// Same box that received the white mosquito above.
			TestUtils.createAndExecuteAdd(currentBoard, Race.BEETLE, Color.BLACK,
					whiteSouthBox.lazyGet(currentBoard, Directions.SOUTH_EAST), true);
			// The box step 0 marks as its option; in this step a pawn occupies it.
			Box whiteSouthSouthBox = Box.FIRST_WHITE_BOX.lazyGet(currentBoard, Directions.SOUTH).lazyGet(currentBoard, Directions.SOUTH);
			TestUtils.createAndExecuteAdd(currentBoard, Race.PILLBUG, Color.WHITE, whiteSouthSouthBox, true);

		} else {
			currentBoard = TestUtils.createBoardWith2Moves(Race.LADYBUG, Race.MOSQUITO);
			Box whiteSouthBox = Box.FIRST_WHITE_BOX.lazyGet(currentBoard, Directions.SOUTH);
			TestUtils.createAndExecuteAdd(currentBoard, Race.QUEEN, Color.WHITE, whiteSouthBox, true);
			// Added to the same box as the white queen, right after her.
			TestUtils.createAndExecuteAdd(currentBoard, Race.BEETLE, Color.BLACK, whiteSouthBox, true);
			TestUtils.createAndExecuteAdd(currentBoard, Race.QUEEN, Color.BLACK,
					whiteSouthBox.lazyGet(currentBoard, Directions.NORTH_WEST), true);
			TestUtils.createAndExecuteAdd(currentBoard, Race.ANT, Color.BLACK,
					whiteSouthBox.lazyGet(currentBoard, Directions.NORTH_EAST), true);
			TestUtils.createAndExecuteAdd(currentBoard, Race.MOSQUITO, Color.BLACK,
					whiteSouthBox.lazyGet(currentBoard, Directions.SOUTH_EAST), true);
			Box whiteSouthWestBox = whiteSouthBox.lazyGet(currentBoard, Directions.SOUTH_WEST);
			TestUtils.createAndExecuteAdd(currentBoard, Race.GRASSHOPPER, Color.BLACK, whiteSouthWestBox, true);
			TestUtils.createAndExecuteAdd(currentBoard, Race.BEETLE, Color.WHITE, whiteSouthWestBox, true);
			// Second add on the south-east box, after the black mosquito.
			TestUtils.createAndExecuteAdd(currentBoard, Race.BEETLE, Color.WHITE,
					whiteSouthBox.lazyGet(currentBoard, Directions.SOUTH_EAST), true);

			// No coup is created in this branch; exactly one box is stored and marked as an
			// option, with no destinations computed.
			Set<Box> possibleDestinations = new HashSet<Box>();
			possibleDestinations.add(Box.FIRST_WHITE_BOX.lazyGet(currentBoard, Directions.SOUTH)
					.lazyGet(currentBoard, Directions.SOUTH));
			Coup.setAndMarkCurrentOptions(possibleDestinations);
		}

		return currentBoard;
	}

	@Override
	public String getCurrentStepDescription(Resources resources) {
		if (getCurrentStep() != 0) {
			return resources.getString(R.string.edge_case_tuto_2);
		}
		return resources.getString(R.string.edge_case_tuto_1);
	}

	@Override
	public List<Box> getForbiddenBoxes(Board currentBoard) {
		List<Box> forbiddenBoxes = new ArrayList<Box>();
		if (getCurrentStep() != 0) {
			// Step 1 forbids the box holding the white queen.
			forbiddenBoxes.add(Box.FIRST_WHITE_BOX.lazyGet(currentBoard, Directions.SOUTH));
		} else {
			// Step 0 forbids the same box it marks as its only option.
			forbiddenBoxes.add(Box.FIRST_WHITE_BOX.lazyGet(currentBoard, Directions.SOUTH).lazyGet(currentBoard, Directions.SOUTH));
		}

		return forbiddenBoxes;
	}
}
