/*
 * Translates between the app's Hive moves and the server's token-played messages. Positions are
 * converted between board box indices and the server's two coordinates, and each pawn gets a
 * numeric token from its race, its color and the expansions in play. Tokens in use live in one
 * static set shared by all callers: restoreBgaToken rebuilds it from a board, clearBgaTokenInUse
 * empties it, and convertToAndroidCoup adds to it. Token ranges shift with the number of expansion
 * bugs in game, so ExpansionsSettings must match the current game whenever any of this runs.
 */
package com.jb.hive.bga;

import com.jb.hive.android.settings.ExpansionsSettings;
import com.jb.hive.game.Board;
import com.jb.hive.game.Coup;
import com.jb.hive.game.Pawn;
import com.jb.hive.game.PlayerPawns;
import com.jb.hive.utils.Box;
import com.jb.hive.utils.Color;
import com.jb.hive.utils.Race;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class BgaAndroidConverter {
	/**
	 * Matches the ranges below: 1 queen, 2 beetles, 2 spiders, 3 grasshoppers and 3 ants make 11
	 * white tokens, numbered 1 to 11.
	 */
	private static int numberOfStandardPiecesPerColor = 11;
	private static final int FIRST_EXPANSION_INDEX = 12;
	private static final int FIRST_BLACK_INDEX_WHEN_NO_EXPANSION = 12;
	private static Set<Integer> bgaTokenInUse = new HashSet<>();
	/**
	 * Inclusive white token ranges for each standard race. A black token is the white token plus
	 * the last white index. For example, with no expansions a black queen is 1+11=12 and black
	 * ants are 20 to 22.
	 */
	private static Map<Race, int[]> bgaIndexPerRace = new LinkedHashMap<>();
	static {
		bgaIndexPerRace.put(Race.QUEEN, new int[] {1, 1});
		bgaIndexPerRace.put(Race.BEETLE, new int[] {2, 3});
		bgaIndexPerRace.put(
				Race.SPIDER,
				new int[] {4, 5});
		bgaIndexPerRace.put(Race.GRASSHOPPER, new int[] {6, 8});
		bgaIndexPerRace.put(Race.ANT, new int[] {9, 11});}

	private BgaAndroidConverter() {}

	public static void clearBgaTokenInUse() {
		bgaTokenInUse.clear();
	}

	// Tokens below the first black index belong to white.
	private static Color colorOfPawnWithToken(int token) {
		if (token < computeFirstBlackIndex()) {
			return Color.WHITE;
		} else {
			return Color.BLACK;
		}
	}

	/**
	 * Each expansion bug in game moves black up by one. With two in game, white uses 1 to 13 and
	 * black starts at 14.
	 */
	private static int computeFirstBlackIndex() {
		return ExpansionsSettings.computeNumberOfExpansionBugsInGame() + FIRST_BLACK_INDEX_WHEN_NO_EXPANSION;
	}

	/**
	 * Gives the lowest token for the pawn's race and color. Further pawns of that race take the
	 * next free token through findNextAvailable.
	 */
	private static int computeFirstTokenForThisRaceAndColor(Pawn pawn) {
		Race race = pawn.getRace();
		int token = 0;
		if (ExpansionsSettings.getExpansionBugs().contains(race)) {
			token = findExpansionToken(race);
		} else {
			token = bgaIndexPerRace.get(race)[0];
		}
		if (Color.BLACK == pawn.getColor()) {
			token += computeLastWhiteIndex();
		}
		return token;
	}

	private static int computeLastWhiteIndex() {
		return computeFirstBlackIndex() - 1;
	}

	/**
	 * A pawn already bound to a token keeps it. Otherwise it gets the first token of its race's
	 * range that is not in the in-use set; for example, with white ant 9 in use, the next white
	 * ant gets 10. This method does not add the token to the set.
	 */
	private int computeToken(Pawn pawn) {
		if (Pawn.BGA_INDEX_DEFAULT_VALUE != pawn.getBgaIndex()) {
			return pawn.getBgaIndex();
		}
		return findNextAvailable(computeFirstTokenForThisRaceAndColor(pawn));
	}

	/**
	 * Walks the expansion bugs in settings order, counting earlier ones that are in game. With the
	 * list [A, B, C] and only A and C in game, C gets 12+1=13. A race missing from the list
	 * throws.
	 */
	private static int findExpansionToken(Race race) {
		int token = 0;
		for (Race expansionBug : ExpansionsSettings.getExpansionBugs()) {
			if (expansionBug == race) {
				token += FIRST_EXPANSION_INDEX;
				return token;
			}
			if (ExpansionsSettings.isInGame(expansionBug)) {
				token += 1;
			}
		}
		throw new IllegalArgumentException("Input is not an expansion: " + race);
	}

	private int findNextAvailable(int token) {
		while (bgaTokenInUse.contains(token)) {
			token++;
		}
		return token;
	}

	/**
	 * Checks the standard ranges first. Otherwise it counts the excess over 11 down by one for
	 * each in-game expansion bug until it reaches zero. With [A, B] both in game, token 13 gives
	 * an excess of 2: A brings it to 1 and B to 0, so B is returned, matching findExpansionToken.
	 */
	private Race findRaceFromToken(int token) {
		for (Map.Entry<Race, int[]> raceTokens : bgaIndexPerRace.entrySet()) {
			int[] range = raceTokens.getValue();
			if (token >= range[0] && token <= range[1]) {
				return raceTokens.getKey();
			}
		}
		int differenceFromStandardRaces = token - numberOfStandardPiecesPerColor;
		for (Race expansionBug : ExpansionsSettings.getExpansionBugs()) {
			if (ExpansionsSettings.isInGame(expansionBug)) {
				differenceFromStandardRaces -= 1;
			}
			if (differenceFromStandardRaces == 0) {
				return expansionBug;
			}
		}
		throw new IllegalArgumentException("No race matching this token:" + token);
	}

	private static BgaAndroidConverter ourInstance = new BgaAndroidConverter();

	public static BgaAndroidConverter getInstance() {
		if (null == ourInstance) {
			ourInstance = new BgaAndroidConverter();
		}
		return ourInstance;
	}

	/**
	 * Each pawn's token is the first token for its race and color plus its index within that race
	 * minus one; the second white beetle, for example, gets 2+1=3. The token is both recorded in
	 * the set and written onto the pawn.
	 */
	public static void restoreBgaToken(Board board) {
		bgaTokenInUse.clear();
		for (Color color : Color.values()) {
			PlayerPawns pawns = board.getPlayerPawns(color);
			for (Pawn pawn : pawns.getPawns()) {
				int expectedToken = computeFirstTokenForThisRaceAndColor(pawn) + (pawn.getIndexForThisRaceAndColor() - 1);
				bgaTokenInUse.add(expectedToken);
				pawn.setBgaIndex(expectedToken);
			}

		}
	}

	/**
	 * Matches on the token alone. Race and color only appear in the exception message.
	 */
	private Pawn searchPawn(PlayerPawns pawns, Race race, Color color, int index) {
		for (Pawn pawn : pawns.getPawns()) {
			if (pawn.getBgaIndex() == index) {
				return pawn;
			}
		}
		throw new IllegalArgumentException(
				"No pawn found for this criteria: " + race + " " + color + "  " + index);
	}

	TokenPlayedMessage createTokenPlayedMessage(Coup coup) {
		TokenPlayedMessage tokenPlayedMessage = new TokenPlayedMessage();

		// A coup with a start box moves a pawn already on the board; a coup without one places a
		// new pawn.
		boolean moveOrPlacement = coup.getStartBox() != null;
		tokenPlayedMessage.setMove(moveOrPlacement);

		// Coordinates are taken relative to the first white box. For an offset of 2 rows and 4
		// columns, x=(-4-2)/2=-3 and y=-2. convertToAndroidCoup reverses this: 4 columns from
		// y-2x=-2+6 and 2 rows from -y.
		int initialRow = Box.INDEX_1_FIRST_WHITE_BOX, initialColumn = Box.INDEX_2_FIRST_WHITE_BOX;
		int differenceX = coup.getDestinationBox().getX() - initialRow;
		int differenceY = coup.getDestinationBox().getY() - initialColumn;
		int x = (-differenceY - differenceX) / 2;
		int y = -differenceX;

		tokenPlayedMessage.setX("" + x);
		tokenPlayedMessage.setY("" + y);

		tokenPlayedMessage.setId("" + computeToken(coup.getPawn()));
		return tokenPlayedMessage;
	}

	/**
	 * Appends the table id as a query parameter after the message's string form.
	 */
	public String computeGetParameter(Coup coup, String tableId) {
		TokenPlayedMessage tokenPlayedMessage = createTokenPlayedMessage(coup);
		return tokenPlayedMessage.toString() + "&table=" + tableId;
	}

	public Coup convertToAndroidCoup(Board board, TokenPlayedMessage tokenPlayedMessage) {
		Coup androidCoup = new Coup();

		// Compute destination box
		int x = Integer.parseInt(tokenPlayedMessage.getX());
		int y = Integer.parseInt(tokenPlayedMessage.getY());
		x = y - x * 2;
		Box destinationBox = Box.lazyGet(
					board,
					-y + Box.INDEX_1_FIRST_WHITE_BOX,
					x + Box.INDEX_2_FIRST_WHITE_BOX);
		androidCoup.setDestinationBox(destinationBox);
		// compute pawn (new or existing)
		int token = Integer.parseInt(tokenPlayedMessage.getId());
		// Color comes from the token range. Black tokens are shifted back by the last white index,
		// so the same race lookup serves both colors.
		Color color = colorOfPawnWithToken(token);
		int tokenToBeDecoded = token;
		if (Color.BLACK == color) {
			tokenToBeDecoded -= computeLastWhiteIndex();
		}
		Race race = findRaceFromToken(tokenToBeDecoded);
		Pawn pawn;
		// A known token means an existing pawn moving from its current box. An unknown token
		// creates a pawn with no box and records the token as in use.
		if (bgaTokenInUse.contains(token)) {
			// existing token: bound to a pawn on the board
			PlayerPawns pawns = board.getPlayerPawns(color);
			pawn = searchPawn(pawns, race, color, token);
			androidCoup.setStartBox(pawn.getLocalisation());
		} else {
			// new pawn to be created
			pawn = new Pawn(race, color, null);
			pawn.setBgaIndex(token);
			bgaTokenInUse.add(token);
		}
		androidCoup.setPawn(pawn);
		return androidCoup;
	}
}
