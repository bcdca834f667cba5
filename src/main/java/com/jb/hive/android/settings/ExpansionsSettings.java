/*
 * Keeps, in static state, which expansion bugs are in play and whether the carbon edition is on,
 * loads both from SharedPreferences, and derives the races available at the start of a game. Until
 * initializeSavedConfiguration or setIsInGame fills the map, isInGame reports false for each
 * expansion and the start-of-game set leaves them all out.
 */
package com.jb.hive.android.settings;

import android.content.SharedPreferences;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.jb.hive.android.ParentPlayActivity;
import com.jb.hive.android.R;
import com.jb.hive.utils.Race;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class ExpansionsSettings  {
	
	private static final String TAG = "ExpansionsSettings";
	private static final Set<Race> expansionBugs;
	
	private static Map<Race, Boolean> expansionsInGame = new HashMap<>();
	private static boolean carbon;
	
	private static boolean expansionsEnable = true;
	
	static {
		expansionBugs = new LinkedHashSet<>();
		expansionBugs.add(Race.LADYBUG);
		expansionBugs.add(Race.MOSQUITO);
		expansionBugs.add(Race.PILLBUG);
	}

	/**
	 * Adds each race that is not an expansion, plus each expansion whose map entry is true,
	 * keeping Race.values() order through the LinkedHashSet.
	 */
	public static Set<Race> computeNonCompleteRaceAtStartOfGame() {
		Set<Race> nonExpansionRaces = new LinkedHashSet<>();
		
		for (Race race : Race.values()) {
			if (! expansionBugs.contains(race)) {
				nonExpansionRaces.add(race);
			} else {
				Boolean isInGame = expansionsInGame.get(race);
				if (isInGame != null && isInGame) {
					nonExpansionRaces.add(race);
				}
			}
		}
		
		return nonExpansionRaces;
	}

	public static int computeNumberOfExpansionBugsInGame() {
		// Counts true entries only, so races stored as false count zero; setIsInGame can store any
		// race, so the count covers the whole map.
		return (int) expansionsInGame.values().stream().filter(inGame -> inGame).count();
	}
	public static Set<Race> getExpansionBugs() {
		return expansionBugs;
	}
	
	public static void initializeSavedConfiguration(SharedPreferences settings) {
		
		for (Race expansionBug : expansionBugs) {
			boolean inGame = SettingsUtils.getBooleanPreference(settings, expansionBug.getFullName());
			expansionsInGame.put(expansionBug, inGame);
		}
		ExpansionsSettings.carbon = SettingsUtils.getBooleanPreference(settings, SettingsConstant.CARBON_EDITION);
		// Player pawns are rebuilt only when no game has started, so a game in progress keeps its
		// pieces.
		if (! ParentPlayActivity.getBoard().isGameStarted()) {
			ParentPlayActivity.getBoard().resetPlayerPawns();
		}
	}
	
	public static boolean isCarbon() {
		return carbon;
	}
	public static boolean isInGame(Race race) {
		Boolean inGame = expansionsInGame.get(race);
		// A race missing from the map, such as any race before the configuration is loaded, is
		// logged and treated as not in game.
		if (inGame == null) {
			Log.d(TAG, "The expansion " + race + " is not present in the expansionsInGame map.");
			return false;
		}
		return inGame;
	}

	public static void onPrepareOptionsMenu(Menu menu) {
		MenuItem expansions = menu.findItem(R.id.expansions);
		expansions.setVisible(expansionsEnable);
	}
	
	public static void setCarbon(boolean carbon) {
		ExpansionsSettings.carbon = carbon;
	}

	public static void setIsInGame(Race race, boolean inGame) {
		expansionsInGame.put(race, inGame);
	}

}
