/*
 * Gathers the SharedPreferences keys used by the settings code, for example CARBON_EDITION, which
 * ExpansionsSettings reads as a boolean. The stored key strings differ from some constant names;
 * changing a string leaves values saved under the old key unread.
 */
package com.jb.hive.android.settings;

public interface SettingsConstant {

	String NB_ON_CREATE = "nbOnCreate";
	
	String PASSWORD = "BGAPW";
	
	//Hive generic settings
	String SHOW_POSSIBLE_DESTINATIONS = "showPossibleDestinations";
	String EXPLAIN_INVALID_MOVES = "explainInvalidMoves";
	String SCREEN_ROTATION = "screenRotation";
	String AUTO_PLAY = "autoplay";
	String ACTION_BAR_VISIBLE = "actionBarVisible";

	//Computer color
	String COMPUTER_COLOR = "computerColor";
	
	//Computer level
	String COMPUTER_LEVEL = "computerLevel";
	String COMPUTER_LEVEL_NO_AUTOPLAY = "computerLevel_noAutoplay";
	String TIP_LEVEL = "tipLevel";
	
	/**
	 * The stored key is "viewFromWhite" even though the constant is VIEW_FROM.
	 */
	String VIEW_FROM = "viewFromWhite";
	
	String CURRENT_WORLD_RANKING = "CURRENT_WORLD_RANKING";
	String CURRENT_RANK = "CURRENT_RANK";
	
	String ELO_RATING = "ELO_RATING";
	
	String BACKGROUND = "background";
	
	//Hive tournament rules
	String TOURNAMENT_RULES = "tournamentRules";
	
	String SHOULD_SHOW_ANNOUNCEMENT = "anncar";
	String SHOULD_ASK_TO_OPEN_TUTORIAL = "tutorial";
	String SHOULD_ASK_TO_REVIEW = "review";
	String CARBON_EDITION = "carbon";
	
	String ARENA_MODE = "ARENA_MODE";

	String ONGOING_GAME_COMPUTER_COLOR = "ONGOING_GAME_COMPUTER_COLOR";
	String ONGOING_GAME_NOTATION = "ONGOING_GAME_NOTATION";
	
	String TURN_BASED_TIME_LIMIT = "TBTL";
	String REAL_TIME_TIME_LIMIT = "RTTL";
	
	String LOGIN = "login";
	String TOURNAMENT_TOPIC = "TOURNAMENT_TOPIC";
}
