/*
 * Scores one player's queen, mostly from sets stored on the board by PositionEvaluator. Outcomes
 * are checked in a fixed order: queen not placed, surrounded, protected by a pillbug or mosquito,
 * one move from being surrounded, free to move. Otherwise the score sums liberties reachable by a
 * direct drop, opponent blocking pawns, and a neighbourhood score. The three very large negative
 * constants make loss-level outcomes outweigh every ordinary score.
 */
package com.jb.hive.ai;

import com.jb.hive.game.Board;
import com.jb.hive.game.Pawn;
import com.jb.hive.game.PlayerPawns;
import com.jb.hive.utils.Box;
import com.jb.hive.utils.Color;
import com.jb.hive.utils.SetUtils;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

class QueenScoreHelper {

	private static final int DEFENSIVE_BONUS = 1;

	/**
	 * Equals −268435456; the win constant is −536870912 and the surrounded constant is
	 * −1073741824, which gives the order surrounded < win < draw.
	 */
	private static final int IN_NEXT_TURN_DRAW = -0b1 << 28;

	private static final int IN_NEXT_TURN_WIN = -0b1 << 29;

	private static final int NOT_ON_THE_GAME_QUEEN_POINTS = 10;

	private static final int SURROUNDED_QUEEN_POINTS = -0b1 << 30;

	/**
	 * Looks at the queen of attackerColor's opponent, which must be placed, since its location is
	 * used without a null check. The queen needs exactly one empty neighbour, plus either an
	 * attacker blocking pawn or a direct-drop liberty.
	 */
	static boolean isQueenOneStepFromSurrounded(Board board, Color attackerColor) {
		int freeNeighborsCount = board.getPlayerPawns(attackerColor.getOtherColor()).getQueenLocalisation()
				.getEmptyNeighbors(board.getGrid()).size();
		if (freeNeighborsCount != 1)
			return false;
		if (!board.getPlayerPawns(attackerColor).getOneMoveBlockingPawns().isEmpty())
			return true;
		if (!board.getPlayerPawns(attackerColor.getOtherColor()).getReachableByDirectDropQueenLiberties().isEmpty())
			return true;
		return false;
	}

	static boolean isWinningNextTurn(Board board, Color colorForEvaluation) {
		if (!isQueenOneStepFromSurrounded(board, colorForEvaluation))
			return false;
		return !queensShareEmptyNeighbors(board);
	}

	static int countDirectDropQueenLiberties(Board board, Color queenColor) {
		return board.getPlayerPawns(queenColor).getReachableByDirectDropQueenLiberties().size();
	}

	/**
	 * Counts the to-be-attacked liberties that the pawns can reach, then caps the result at the
	 * pawn count and at 2. For example, 3 pawns reaching 1 such liberty give min(min(1,3),2) = 1.
	 */
	private static int computePointsForGivenOneMoveBlockingPawns(Board board, Color queenColor,
			Set<Pawn> oneMoveBlockingPawns) {
		Set oneMoveBlockingPawnsLiberties = new HashSet();
		for (Pawn pawn : oneMoveBlockingPawns)
			oneMoveBlockingPawnsLiberties.addAll(pawn.getPossibleDestinations());
		return Math.min(
				Math.min(
						SetUtils.buildIntersection(oneMoveBlockingPawnsLiberties,
								board.getPlayerPawns(queenColor).getToBeAttackedQueenLiberties())
								.size(),
				oneMoveBlockingPawns.size()), 2);
	}

	/**
	 * Below EXPERT the base is a flat 10. A pinnable queen loses 1 when isPinnable(board, true)
	 * holds, otherwise 0.5.
	 */
	private static double computeQueenPointsMovableCase(Board board, Pawn queen, boolean isPinnable) {
		double result = Computer.getInstance().getLevel().ordinal() < Level.EXPERT.ordinal() ? NOT_ON_THE_GAME_QUEEN_POINTS
				: ExpertComputer.getInstance().scorePawnSurroundings(board, queen);
		if (isPinnable)
			result -= queen.isPinnable(board, true) ? 1 : 0.5;
		return result;
	}

	/**
	 * Each empty neighbour adds 2, and 1 more if it is promising. A movable lone pawn that is not
	 * shared by both queens adds 2 when it starts a chain or continues one, which requires being
	 * adjacent and connected to the previous one. Anything else resets the chain. The iteration
	 * order is that of the set passed in.
	 */
	static double computeNeighborhoodScore(Board board, Color queenColor, Set queenNeighbors) {
		double result = 0;
		// Chain of connected movable neighbors; any other neighbor breaks it
		Box lastMovablePawnLocalisation = null;
		for (Iterator iterator = queenNeighbors.iterator(); iterator.hasNext();) {
			Box pawnLocalisation = (Box) iterator.next();
			if (pawnLocalisation.isEmpty()) {
				result += 2;
				if (isPromisingEmptyBox(board, pawnLocalisation, queenColor))
					result += 1;
				lastMovablePawnLocalisation = null;
				continue;
			}
			Pawn pawn = pawnLocalisation.getFirstPawn();
			if (pawnLocalisation.getPawns().size() != 1
					|| !board.getPlayerPawns(queenColor).getMovablePawns().contains(pawn)
					|| board.getQueensCommonNeighbors().contains(pawnLocalisation)) {
				lastMovablePawnLocalisation = null;
				continue;
			}
			if (lastMovablePawnLocalisation == null) {
				result += 2;
				lastMovablePawnLocalisation = pawnLocalisation;
			} else if (!Box.hasNeighborsNotConnectedTogether(board, lastMovablePawnLocalisation, pawnLocalisation)
					&& lastMovablePawnLocalisation.isNeighborFrom(board, pawnLocalisation)) {
				result += 2;
				lastMovablePawnLocalisation = pawnLocalisation;
			} else
				lastMovablePawnLocalisation = null;
		}
		return result;
	}

	/**
	 * Pinning blockers count half. For example, 2 points from non-pinning pawns and 2 from pinning
	 * pawns give 2 + 1 = 3.
	 */
	static double computeOneMoveBlockingScore(Board board, Color queenColor) {
		Set<Pawn> oneMoveBlockingPawns = board.getPlayerPawns(queenColor.getOtherColor()).getOneMoveBlockingPawns();
		Set pinningPawns = board.getPlayerPawns(queenColor.getOtherColor()).getPinningPawns();
		Set notPinningBlockingPawns = new HashSet();
		Set pinningBlockingPawns = new HashSet();
		for (Pawn pawn : oneMoveBlockingPawns)
			if (pinningPawns.contains(pawn))
				pinningBlockingPawns.add(pawn);
			else
				notPinningBlockingPawns.add(pawn);
		return computePointsForGivenOneMoveBlockingPawns(board, queenColor, notPinningBlockingPawns)
				+ computePointsForGivenOneMoveBlockingPawns(board, queenColor, pinningBlockingPawns) * 0.5;
	}

	static double computeQueenScore(Board board, Color queenColor, Color colorForEvaluation) {
		PlayerPawns pawns = board.getPlayerPawns(queenColor);
		Pawn Queen = pawns.getQueen();
		if (Queen == null)
			return NOT_ON_THE_GAME_QUEEN_POINTS;
		if (board.isQueenCheckMate(queenColor))
			return SURROUNDED_QUEEN_POINTS;

		boolean isQueenUnbeatable = pawns.isQueenThxToPillbugUnbeatable()
				|| pawns.isQueenThxToMosquitoUnbeatable();

		// At EXPERT and above, a protected queen scores 8.5 if the opponent can cover its
		// protected boxes in one move, otherwise 10.
		if (isQueenUnbeatable && Computer.getInstance().getLevel().ordinal() >= Level.EXPERT.ordinal()) {

			Set unbeatableBoxes = collectUnbeatableQueenLocalisations(pawns);
			if (Box.canCoverInOneMove(board, unbeatableBoxes, queenColor.getOtherColor()))
				return 8.5;

			return 10.0;
		}
		// Only for the opposing queen: a draw penalty when both queens have equal empty-neighbour
		// sets, otherwise a win-level penalty.
		if ((queenColor != colorForEvaluation) && isQueenOneStepFromSurrounded(board, colorForEvaluation))
			return queensShareEmptyNeighbors(board) ? IN_NEXT_TURN_DRAW : IN_NEXT_TURN_WIN;

		// The movable-case score is used only when the queen has destinations and is either not
		// pinnable or belongs to the evaluating colour.
		if (!Queen.getPossibleDestinations().isEmpty()) {
			boolean isPinnable = Queen.isPinnable(board);
			if (!isPinnable || (queenColor == colorForEvaluation))
				return computeQueenPointsMovableCase(board, Queen, isPinnable);
		}

		return 0 - countDirectDropQueenLiberties(board, queenColor)
				- computeOneMoveBlockingScore(board, queenColor) + computeNeighborhoodScore(board,
						Queen.getColor(), Queen.getLocalisation().getNeighbors(board));
	}

	/**
	 * See also isQueenUnbeatable in computeQueenScore
	 * @param pawns the pawns of the player whose queen is unbeatable
	 */
	static Set collectUnbeatableQueenLocalisations(PlayerPawns pawns) {
		// Both flags together give only the queen's box. A single flag adds the pillbug's or
		// mosquito's box. With neither flag set, it throws.
		Set unbeatableBoxes = new HashSet();
		unbeatableBoxes.add(pawns.getQueenLocalisation());
		if (pawns.isQueenThxToMosquitoUnbeatable() && pawns.isQueenThxToPillbugUnbeatable())
			return unbeatableBoxes;
		if (pawns.isQueenThxToPillbugUnbeatable()) {
			unbeatableBoxes.add(pawns.getPillbugLocalization());
			return unbeatableBoxes;
		}

		if (pawns.isQueenThxToMosquitoUnbeatable()) {
			unbeatableBoxes.add(pawns.getMosquitoLocalization());
			return unbeatableBoxes;
		}
		throw new IllegalArgumentException("Queen is not unbeatable we should not have entered here!");
	}

	static boolean isPromisingEmptyBox(Board board, Box emptyBox, Color queenColor) {
		// A box is promising only if it has at least 5 occupied neighbours, is not shared by both
		// queens, and no opponent pawn can reach it.
		if (emptyBox.getNotEmptyNeighbors(board.getGrid()).size() < 5)
			return false;
		if (board.getQueensCommonNeighbors().contains(emptyBox))
			return false;
		if (board.getPlayerPawns(queenColor.getOtherColor()).getAllPossibleDestinations().contains(emptyBox))
			return false;
		return true;
	}

	/**
	 * True when both queens' empty-neighbour sets are equal, for instance when each has just the
	 * same single empty box. Both queens must be placed.
	 */
	static boolean queensShareEmptyNeighbors(Board board) {
		return board.getPlayerPawns(Color.BLACK).getQueenLocalisation().getEmptyNeighbors(board.getGrid())
				.equals(board.getPlayerPawns(Color.WHITE).getQueenLocalisation().getEmptyNeighbors(board.getGrid()));
	}
}
