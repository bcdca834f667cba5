/*
 * Recomputes, for both players, the move-related state that the position score reads, and stores
 * it on the board and on each player's pawn records. updateMovableAndBlockingPawns runs in phases:
 * first the two queens' shared neighbours and the ant's reach from an empty box north of the hive;
 * then, per colour, pinning and movable pawns; then pillbug and mosquito power, which needs both
 * colours' movable sets; and finally queen liberties, destinations and one-move blocking pawns.
 * computePositionScore only reads these stored sets, so the update has to run first.
 */
package com.jb.hive.ai;

import com.jb.hive.game.Board;
import com.jb.hive.game.Coup;
import com.jb.hive.game.GameHistory;
import com.jb.hive.game.MoveUtils;
import com.jb.hive.game.Pawn;
import com.jb.hive.utils.Box;
import com.jb.hive.utils.Color;
import com.jb.hive.utils.Directions;
import com.jb.hive.utils.Race;
import com.jb.hive.utils.SetUtils;

import java.util.HashSet;
import java.util.Set;

public final class PositionEvaluator {

	/**
	 * Passes each player's currently stored movable-pawn set as the two sets given to MoveUtils.
	 */
	public static void updateMovableAndBlockingPawns(Board board, Coup coup) {
		updateMovableAndBlockingPawns(board, board.getPlayerPawns(Color.BLACK).getMovablePawns(), board
				.getPlayerPawns(Color.WHITE).getMovablePawns(), coup);
	}

	/**
	 * Returns null when neither queen is placed. Otherwise it clears the board's hard-to-reach set
	 * so the ant computation can fill it again. It adds the start box itself to the result and
	 * drops any hard-to-reach box the ant reached anyway. It then grows the hard-to-reach region
	 * outward with expandHardToReachBoxes.
	 */
	static Set computeNormalAntDestinations(Board board) {
		Box board_box = findEmptyBox(board);
		if (board_box == null)
			return null;
		board.setHardToReachButNotInsideARingBoxes(null);
		Set result = Race.ANT.computePossibleDestinationsRaceSpecific(board, board_box);
		result.add(board_box);
		// A box behind a gate may still be reached another way.
		board.getHardToReachButNotInsideARingBoxes().removeAll(result);
		expandHardToReachBoxes(board, result);
		return result;
	}

	/**
	 * Both queen scores are taken with the opponent as the evaluating colour, and the result is
	 * colour's queen score minus the other queen's score. The level comes from the global Computer
	 * instance. Below EXPERT only the queen difference counts; at EXPERT and above, the two
	 * movability scores are added as a further difference.
	 */
	static double computePositionScore(Board board, Color color) {
		Color opponentColor = color.getOtherColor();
		double score = QueenScoreHelper.computeQueenScore(board, color, opponentColor)
				- QueenScoreHelper.computeQueenScore(board, color.getOtherColor(), opponentColor);
		if (Computer.getInstance().getLevel().ordinal() < Level.EXPERT.ordinal())
			return score;
		return score + (MovabilityScoreHelper.computeMovabilityScore(board, color)
				- MovabilityScoreHelper.computeMovabilityScore(board, color.getOtherColor()));
	}

	public static void updateMovableAndBlockingPawns(Board board, Set<Pawn> blackMovablePawns,
			Set<Pawn> whiteMovablePawns, Coup coup) {
		updateQueensCommonNeighbors(board);
		Set normalAntDestinations = computeNormalAntDestinations(board);
		board.setNormalAntDestinations(normalAntDestinations);
		// A null coup is handled as a tricky one.
		boolean isCoupTricky = coup == null || coup.isTricky(board);
		for (Color color : Color.values()) {
			// Both unbeatable flags are cleared here because the pillbug and mosquito updates
			// below only ever set them to true.
			board.getPlayerPawns(color).setQueenThxToPillbugUnbeatable(false);
			board.getPlayerPawns(color).setQueenThxToMosquitoUnbeatable(false);

			updatePinningPawns(board, color);
			
			// While a player's queen is off the board, none of that player's pawns is movable.
			if (board.isQueenOnTheGame(color))
				board.getPlayerPawns(color).setMovablePawns(
						MoveUtils.computeMovablePawns(board, color, isCoupTricky, blackMovablePawns, whiteMovablePawns, coup));
			else
				board.getPlayerPawns(color).setMovablePawns(new HashSet());
		}
		// Runs as a separate loop because a pillbug or mosquito neighbour of either colour is
		// checked against its owner's movable set, and both sets must be filled by the loop above.
		for (Color color : Color.values()) {
			if (board.isQueenOnTheGame(color)) {
				updatePillbugPower(board, color);
				updatePillbugPower_forMosquito(board, color);
			} else {
				board.getPlayerPawns(color).updateNoPillbug();
				board.getPlayerPawns(color).updateNoMosquito();
			}
		}
		// For each colour, the opponent's direct-drop liberties are stored before its
		// to-be-attacked liberties, since computeToBeAttackedQueenLiberties removes them.
		// Destinations are computed next because they intersect with those liberties. Blocking
		// pawns come last because they read the resulting attack destinations.
		for (Color color : Color.values()) {
			board.getPlayerPawns(color).setOneMoveBlockingPawns(new HashSet());
			Set set = computeReachableByDirectDropQueenLiberties(board, color.getOtherColor());
			board.getPlayerPawns(color.getOtherColor()).setReachableByDirectDropQueenLiberties(set);
			set = computeToBeAttackedQueenLiberties(board, color.getOtherColor());
			board.getPlayerPawns(color.getOtherColor()).setToBeAttackedQueenLiberties(set);
			updatePossibleDestinationsForAllPawns(board, color, normalAntDestinations);
			updateOneMoveBlockingPawn(board, color);
		}
	}

	/**
	 * Keeps each pawn that has at least one attack destination, except the queen and a pawn alone
	 * on a box next to the opponent queen. A pawn on a stack of two next to the queen is still
	 * kept.
	 */
	private static void updateOneMoveBlockingPawn(Board board, Color color) {
		Set OneMoveBlockingPawns = new HashSet();
		for (Pawn pawn : board.getPlayerPawns(color).getPawns()) {
			if (pawn.getAttackDestinations().isEmpty())
				continue;
			Set pawnDestinations = pawn.getPossibleDestinations();
			Box opponentQueenLocalisation = board.getPlayerPawns(color.getOtherColor()).getQueenLocalisation();
			boolean isNeighborOfOpponentQueen = opponentQueenLocalisation == null ? false : opponentQueenLocalisation
					.getNeighbors(board.getGrid()).contains(pawn.getLocalisation());
			boolean isAloneNextToOpponentQueen = isNeighborOfOpponentQueen && pawn.getLocalisation().getPawns().size() <= 1;
			Set queenToBeAttackedLiberties = board.getPlayerPawns(color.getOtherColor())
					.getToBeAttackedQueenLiberties();
			boolean fullBlockingPawn = Race.QUEEN != pawn.getRace() && !isAloneNextToOpponentQueen;
			if (fullBlockingPawn)
				OneMoveBlockingPawns.add(pawn);
		}
		board.getPlayerPawns(color).setOneMoveBlockingPawns(OneMoveBlockingPawns);
	}

	/**
	 * A pillbug counts only when its box holds exactly one pawn and that pawn is not the one the
	 * opponent's pillbug just moved. Both neighbour sets are always written, and they stay empty
	 * when the pillbug does not count.
	 */
	private static void updatePillbugPower(Board board, Color color) {
		Box pillbugLocalisation = board.getPlayerPawns(color).getPillbugLocalization();
		Set movablePillbugNeighbors = new HashSet();
		Set pillbugMovableOwnNeighbor = new HashSet();
		boolean isPillbugAttachedToHive = pillbugLocalisation != null && pillbugLocalisation.getPawns().size() == 1;
		boolean isPillbugJustMoved = isPillbugAttachedToHive
				&& pillbugLocalisation.getFirstPawn().equals(GameHistory.getJustMovedByOpponentPillbugPawn());

		if (isPillbugAttachedToHive && !isPillbugJustMoved) {
			Set discardingBoxes = pillbugLocalisation.computePillbugDiscardingBoxes(board);
			board.getPlayerPawns(color).setPillbugDiscardingBoxes(discardingBoxes);
			if (!discardingBoxes.isEmpty()) {
				Box queenLocalisation = board.getPlayerPawns(color).getQueenLocalisation();
				// Sets the queen-unbeatable flag only when discarding boxes exist and the queen
				// sits alone on a box next to the pillbug.
				if (queenLocalisation != null && queenLocalisation
						.isNeighborFrom(board, pillbugLocalisation)
						&& queenLocalisation.getPawns().size() == 1)
					board.getPlayerPawns(color).setQueenThxToPillbugUnbeatable(true);
				for (Directions direction : Directions.values()) {
					Box prevDirectionNeighbor = pillbugLocalisation.lazyGet(board, direction.getPrevDirection());
					Box nextDirectionNeighbor = pillbugLocalisation.lazyGet(board, direction.getNextDirection());
					// Skips a direction when both flanking boxes hold stacks of more than one
					// pawn.
					if (prevDirectionNeighbor.getPawns().size() > 1 && nextDirectionNeighbor.getPawns().size() > 1)
						continue;
					Box directionNeighbor = pillbugLocalisation.lazyGet(board, direction);
					if (!Race.canApplyPillbugPower(board, directionNeighbor))
						continue;
					Pawn pawn = directionNeighbor.getFirstPawn();
					Color ownerColor = pawn.getColor();
					// A neighbour is kept only if its owner's movable set contains it. It then
					// goes to the own or opponent set according to its colour.
					if (!board.getPlayerPawns(ownerColor).getMovablePawns().contains(pawn))
						continue;
					if (ownerColor == color)
						pillbugMovableOwnNeighbor.add(pawn);
					else
						movablePillbugNeighbors.add(pawn);
				}
			}
		}
		board.getPlayerPawns(color).setPillbugMovableOpponentNeighbors(movablePillbugNeighbors);
		board.getPlayerPawns(color).setPillbugMovableOwnNeighbors(pillbugMovableOwnNeighbor);
	}

	private static void updatePillbugPower_forMosquito(Board board, Color color) {
		Set movableMosquitoOwnNeighbors = new HashSet();
		Set mosquitoMovableOpponentNeighbors = new HashSet();
		Box mosquitoLocalisation =
		board.getPlayerPawns(color).getMosquitoLocalization();
		// The mosquito must sit on a box holding at most one pawn and must not be the pawn just
		// moved by an opponent pillbug. It then counts only when it is next to a pillbug of either
		// colour that is alone on its box.
		boolean isMosquitoAttached = mosquitoLocalisation!= null &&
		mosquitoLocalisation.getPawns().size() <= 1; boolean isMosquitoJustMoved
		= isMosquitoAttached &&mosquitoLocalisation.getFirstPawn().equals(
		GameHistory.getJustMovedByOpponentPillbugPawn()); boolean
		isMosquitoNextToPillbug = false; if (isMosquitoAttached &&
		!isMosquitoJustMoved) { boolean isPurpleMosquitoNeighborOfBlackPillbug
		= mosquitoLocalisation.isNeighborFrom(board,board.getPlayerPawns(Color.BLACK).getPillbugLocalization())&&
		board.getPlayerPawns(Color.BLACK).getPillbugLocalization().
		getPawns().size()==1; boolean isPurpleMosquitoNeighborOfWhitePillbug =
		mosquitoLocalisation.isNeighborFrom(board,
			    board.getPlayerPawns(Color.WHITE).getPillbugLocalization())
		&& board.getPlayerPawns(Color.WHITE).getPillbugLocalization().getPawns().size() ==
		1; isMosquitoNextToPillbug = isPurpleMosquitoNeighborOfBlackPillbug ||
		isPurpleMosquitoNeighborOfWhitePillbug; } 
		board.getPlayerPawns(color).setMosquitoNextToPillbug(isMosquitoNextToPillbug);

		// From here the code mirrors the pillbug loop, with the mosquito's box as the centre and
		// mosquito-specific setters.
		if (isMosquitoNextToPillbug) {
			Set discardingBoxes = mosquitoLocalisation.computePillbugDiscardingBoxes(board);
			board.getPlayerPawns(color).setMosquitoDiscardingBoxes(discardingBoxes);
			if (!discardingBoxes.isEmpty()) {
				Box queenLocalisation = board.getPlayerPawns(color).getQueenLocalisation();
				if (queenLocalisation != null && queenLocalisation
						.isNeighborFrom(board, mosquitoLocalisation)
						&& queenLocalisation.getPawns().size() == 1)
					board.getPlayerPawns(color).setQueenThxToMosquitoUnbeatable(true);
				for (Directions direction : Directions.values()) {
					Box prevDirectionNeighbor = mosquitoLocalisation.lazyGet(board, direction.getPrevDirection());
					Box nextDirectionNeighbor = mosquitoLocalisation.lazyGet(board, direction.getNextDirection());
					if (prevDirectionNeighbor.getPawns().size() > 1 && nextDirectionNeighbor.getPawns().size() > 1)
						continue;
					Box directionNeighbor = mosquitoLocalisation.lazyGet(board, direction);
					if (!Race.canApplyPillbugPower(board, directionNeighbor))
						continue;
					Pawn pawn = directionNeighbor.getFirstPawn();
					Color ownerColor = pawn.getColor();
					if (!board.getPlayerPawns(ownerColor).getMovablePawns().contains(pawn))
						continue;
					if (ownerColor == color)
						movableMosquitoOwnNeighbors.add(pawn);
					else
						mosquitoMovableOpponentNeighbors.add(pawn);
				}
			}
		}
		board.getPlayerPawns(color).setMosquitoMovableOpponentNeighbors(mosquitoMovableOpponentNeighbors);
		board.getPlayerPawns(color).setMosquitoMovableOwnNeighbors(movableMosquitoOwnNeighbors);
	}

	/**
	 * A pawn whose occupied neighbouring boxes hold exactly one pawn, of the other colour, pins
	 * that pawn. For example, a white pawn touching only a black beetle makes the white pawn
	 * pinning and the beetle pinned. Pinned pawns are recorded on the other colour's record.
	 */
	private static void updatePinningPawns(Board board, Color color) {
		Set pinningPawns = new HashSet();
		Set pinnedPawns = new HashSet();
		for (Pawn pawn : board.getPlayerPawns(color).getPawns()) {
			Set neighborPawns = pawn.getLocalisation().getNotEmptyNeighborsContent(board);
			if(neighborPawns.size() == 1) {
				Pawn theNeighbor = (Pawn) neighborPawns.iterator().next();
				if (theNeighbor.getColor() == color.getOtherColor()) {
					pinningPawns.add(pawn);
					pinnedPawns.add(theNeighbor);
				}
			}
		}
		board.getPlayerPawns(color).setPinningPawns(pinningPawns);
		board.getPlayerPawns(color.getOtherColor()).setPinnedPawns(pinnedPawns);
	}
	
	/**
	 * Pawns that are not movable get empty destination and attack sets. Attack destinations are a
	 * pawn's destinations that lie in the opponent's to-be-attacked queen liberties. The
	 * all-destinations union includes pinning pawns, while the fully-possible union leaves them
	 * out.
	 */
	private static void updatePossibleDestinationsForAllPawns(Board board, Color color, Set normalAntDestinations) {
		Set allPossibleDestinations = new HashSet();
		Set fullyPossibleDestinations = new HashSet();
		Set pawnsToMoveSet = board.getPlayerPawns(color).getMovablePawns();
		for (Pawn pawn : board.getPlayerPawns(color).getPawns()) {
			if (!pawnsToMoveSet.contains(pawn)) {
				pawn.setPossibleDestinations(new HashSet());
				pawn.setAttackDestinations(new HashSet());
				continue;
			}
			Set pawnDestinations = pawn.getRace().computePossibleDestinations(board, pawn.getLocalisation());
			pawn.setPossibleDestinations(pawnDestinations);
			pawn.setAttackDestinations(SetUtils.buildIntersection(
					board.getPlayerPawns(color.getOtherColor()).getToBeAttackedQueenLiberties(), pawnDestinations));
			allPossibleDestinations.addAll(pawnDestinations);
			if (!board.getPlayerPawns(color).getPinningPawns().contains(pawn))
				fullyPossibleDestinations.addAll(pawnDestinations);
		}
		board.getPlayerPawns(color).setAllPossibleDestinations(allPossibleDestinations);
		board.getPlayerPawns(color).setFullyPossibleDestinations(fullyPossibleDestinations);
	}
	
	/**
	 * Returns an empty set when this colour's queen is not placed. If the queen is movable, the
	 * result is its pinning boxes.
	 */
	static Set computeToBeAttackedQueenLiberties(Board board, Color opponentColor) {
		Box opponentQueenLocalisation = board.getPlayerPawns(opponentColor).getQueenLocalisation();
		if (opponentQueenLocalisation == null)
			return new HashSet();
		boolean isYourQueenMovable = board.getPlayerPawns(opponentColor).getMovablePawns().contains(board.getPlayerPawns(opponentColor).getQueen());
		if (isYourQueenMovable)
			return opponentQueenLocalisation.computePinningBoxes(board.getGrid());
		// Removes the boxes shared by both queens, but falls back to every empty neighbour if that
		// leaves nothing. For example, 3 empty neighbours with 1 shared gives 2, while 3 with all
		// shared gives 3. Freeing boxes and direct-drop liberties are then removed.
		Set result = SetUtils.filterBlackListBased(opponentQueenLocalisation.getEmptyNeighbors(board), board.getQueensCommonNeighbors());
		if (result.isEmpty())
			result = opponentQueenLocalisation.getEmptyNeighbors(board);
		result.removeAll(opponentQueenLocalisation.computeFreeingBoxes(board));
		result.removeAll(board.getPlayerPawns(opponentColor).getReachableByDirectDropQueenLiberties());
		return result;
	}

	private static Set computeReachableByDirectDropQueenLiberties(Board board, Color opponentColor) {
		Pawn queen = board.getPlayerPawns(opponentColor).getQueen();
		// Yields an empty set unless the queen is placed, reports isCoveredByOpponent, and the
		// other player's getNotCompleteRace set is non-empty.
		if (queen == null || !queen.isCoveredByOpponent() || board.getPlayerPawns(opponentColor.getOtherColor())
				.getNotCompleteRace().isEmpty())
			return new HashSet();
		Set result = new HashSet();
		nextQueenLiberty : for (Box queenLiberty : board.getPlayerPawns(opponentColor).getQueenLocalisation()
				.getEmptyNeighbors(board)) {
			if (board.getQueensCommonNeighbors().contains(queenLiberty))
				continue;
			// A liberty is rejected as soon as any occupied box next to it has a first pawn of the
			// queen's colour.
			for (Box neighbor : queenLiberty.getNotEmptyNeighbors(board))
				if (opponentColor == neighbor.getFirstPawn().getColor())
					continue nextQueenLiberty;
			result.add(queenLiberty);
		}
		return result;
	}

	/**
	 * Works through a worklist over empty neighbours, marking every newly reached box on the board
	 * before queueing it. This means a box is queued at most once. Boxes already in the ant's
	 * destinations stop the spread, and the processing order does not change the final set.
	 */
	private static void expandHardToReachBoxes(Board board, Set antStuffDestinations) {
		Set pathAcc = new HashSet();
		Set recursiveHardToReachBox = new HashSet(board.getHardToReachButNotInsideARingBoxes());
		while (recursiveHardToReachBox.size() != 0) {
			Box currentHardToReachBox = (Box) recursiveHardToReachBox.toArray()[0];
			pathAcc.add(currentHardToReachBox);
			recursiveHardToReachBox.remove(currentHardToReachBox);
			for (Box neighbor : currentHardToReachBox.getEmptyNeighbors(board)) {
				if (antStuffDestinations.contains(neighbor)
						|| board.getHardToReachButNotInsideARingBoxes().contains(neighbor))
					continue;
				board.addHardToReachBox(neighbor);
				recursiveHardToReachBox.add(neighbor);
			}
		}
	}

	/**
	 * Starts at the black queen, or the white queen if black's is absent, and returns null if
	 * neither is placed. It climbs north through the hive and takes the box just north of the top.
	 * If an occupied box lies within 6 steps north-west or north-east of that box, it climbs again
	 * from there; otherwise that box is the result.
	 */
	private static Box findEmptyBox(Board board) {
		Box anchorQueenLocalisation = board.getPlayerPawns(Color.BLACK).getQueenLocalisation();
		if (anchorQueenLocalisation == null)
			anchorQueenLocalisation = board.getPlayerPawns(Color.WHITE).getQueenLocalisation();
		if (anchorQueenLocalisation == null)
			return null;
		Box result = null;
		while (result == null) {
			anchorQueenLocalisation = findNorthernNonEmptyBox(board, anchorQueenLocalisation);
			Box lastSearchedBox = anchorQueenLocalisation.lazyGet(board, Directions.NORTH);
			Box newNorthernNonEmptyBox = validateNonEmptyNorthernBox(board, lastSearchedBox);
			if (newNorthernNonEmptyBox == null)
				result = lastSearchedBox;
			else
				anchorQueenLocalisation = newNorthernNonEmptyBox;
		}
		return result;
	}

	/**
	 * Checks north-west before north-east, so an occupied box in both directions resolves to the
	 * north-west one.
	 */
	private static Box validateNonEmptyNorthernBox(Board board, Box northernEmptyBox) {
		Box result = searchNonEmptyBoxInGivenDirection(board, northernEmptyBox, Directions.NORTH_WEST, 6);
		if (result != null)
			return result;
		result = searchNonEmptyBoxInGivenDirection(board, northernEmptyBox, Directions.NORTH_EAST, 6);
		if (result != null)
			return result;
		return null;
	}

	/**
	 * Repeatedly moves to the first occupied box among north-west, north and north-east, checked
	 * in that order, and stops when all three are empty. The returned box is therefore occupied
	 * and has empty boxes on all three northern sides.
	 */
	private static Box findNorthernNonEmptyBox(Board board, Box anchorQueenLocalisation) {
		Directions[] northernDirections = new Directions[] { Directions.NORTH_WEST, Directions.NORTH, Directions.NORTH_EAST };
		boolean isNothingNewFound = true;
		while (isNothingNewFound) {
			isNothingNewFound = false;
			for (int i = 0; i < northernDirections.length; i++) {
				Box newlyInspectedBox = anchorQueenLocalisation.lazyGet(board, northernDirections[i]);
				if (!newlyInspectedBox.isEmpty()) {
					anchorQueenLocalisation = newlyInspectedBox;
					isNothingNewFound = true;
					break;
				}
			}
		}
		return anchorQueenLocalisation;
	}

	/**
	 * The start box itself is not examined; the first box checked is one step away. It returns
	 * null if all `steps` boxes are empty.
	 */
	private static Box searchNonEmptyBoxInGivenDirection(Board board, Box startBox, Directions direction,
			int steps) {
		Box newlyInspectedBox = startBox;
		for (int i = 0; i < steps; i++) {
			newlyInspectedBox = newlyInspectedBox.lazyGet(board, direction);
			if (newlyInspectedBox.isEmpty())
				continue;
			return newlyInspectedBox;
		}
		return null;
	}

	/**
	 * Holds the boxes adjacent to both queens, or an empty set when either queen is not placed.
	 */
	private static void updateQueensCommonNeighbors(Board board) {
		Set queensCommonNeighbors = new HashSet();
		Box whiteQueenLocalisation = board.getPlayerPawns(Color.WHITE).getQueenLocalisation();
		Box blackQueenLocalisation = board.getPlayerPawns(Color.BLACK).getQueenLocalisation();
		queensCommonNeighbors = whiteQueenLocalisation == null || blackQueenLocalisation == null ? queensCommonNeighbors
				: SetUtils.buildIntersection(whiteQueenLocalisation.getNeighbors(board.getGrid()),
						blackQueenLocalisation.getNeighbors(board.getGrid()));
		board.setQueensCommonNeighbors(queensCommonNeighbors);
	}
	
}
