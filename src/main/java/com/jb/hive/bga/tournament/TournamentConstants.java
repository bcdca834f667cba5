/*
 * Endpoints of the tournament site, plus the JSON field names and values that TournamentParser
 * reads from a tournament list response.
 */
package com.jb.hive.bga.tournament;

public interface TournamentConstants {

    String TOURNAMENT_ROOT_URL = "https://boardgamearena.com/tournament/tournament";
    /**
     * Register, unregister and details URLs are completed by appending the tournament id, as in
     * REGISTER_URL + id.
     */
    String REGISTER_URL = TOURNAMENT_ROOT_URL + "/register.html?id=";
    String UNREGISTER_URL = TOURNAMENT_ROOT_URL + "/unregister.html?id=";
    String TOURNAMENT_DETAILS_URL = "https://boardgamearena.com/#!tournament?id=";

    /**
     * The three list queries differ in their status filter. PrepareTournamentActivity compares the
     * requested URL to UPCOMING_TOURNAMENT_URL by string equality, so callers must pass this exact
     * constant.
     */
    String UPCOMING_TOURNAMENT_URL = "https://boardgamearena.com/tournamentlist/tournamentlist/getTournaments.html?time=0&prestige=0&gamecateg=3&status=future&game=79&tournament_i_registered=0";
    String ONGOING_TOURNAMENT_URL = "https://boardgamearena.com/tournamentlist/tournamentlist/getTournaments.html?time=0&prestige=0&gamecateg=3&status=progress&game=79&tournament_i_registered=0&full=true";
    String FINISHED_TOURNAMENT_URL = "https://boardgamearena.com/tournamentlist/tournamentlist/getTournaments.html?time=0&prestige=0&gamecateg=3&status=finished&game=79&tournament_i_registered=0&full=true";

    String TIME_PROFILE = "time_profile";
    String TURN_BASED_TIME_PROFILE = "21";
    String CHAMPIONSHIP_NAME = "championship_name";
    String DATE = "date";
    String PLAYERS_REGISTERED = "registered";
    String PLAYER_STATUS = "player_status";
    String PLAYER_STATUS_REGISTERED = "active";
    String PRESTIGE = "prestige";
}
