/*
 * Turns a tournament list JSON response into Tournament objects. parse finds the list under the
 * data key in either of two shapes, and parseTournamentsArray walks it in order.
 * parseSingleTournament copies each field across, converting the date and deriving the registered
 * and turn-based flags.
 */
package com.jb.hive.bga.tournament;

import com.jb.hive.bga.JsonConstants;

import java.util.ArrayList;
import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

class TournamentParser {

    private Tournament parseSingleTournament(JSONObject tournamentJsonObj) {
        Tournament tournament = new Tournament();
        tournament.setId((String) tournamentJsonObj.get(JsonConstants.ID));
        tournament.setChampionshipName((String) tournamentJsonObj.get(TournamentConstants.CHAMPIONSHIP_NAME));
        String date = (String) tournamentJsonObj.get(TournamentConstants.DATE);
        if (date != null) {
            // The date arrives as seconds in a string, and multiplying by 1000 gives the
            // milliseconds Date expects, so "1600000000" becomes 1600000000000 ms. A missing date
            // leaves the field null.
            tournament.setDate(new Date(Long.parseLong(date) * 1000L));
        }
        tournament.setPlayersRegistered((String) tournamentJsonObj.get(TournamentConstants.PLAYERS_REGISTERED));
        tournament.setPrestige((String) tournamentJsonObj.get(TournamentConstants.PRESTIGE));

        // Each flag compares with equals called on the constant, so a missing field yields false
        // rather than an exception.
        boolean registered = TournamentConstants.PLAYER_STATUS_REGISTERED.equals(tournamentJsonObj.get(TournamentConstants.PLAYER_STATUS));
        tournament.setRegistered(registered);
        tournament.setTurnBased(TournamentConstants.TURN_BASED_TIME_PROFILE.equals(tournamentJsonObj.get(TournamentConstants.TIME_PROFILE)));

        return tournament;
    }

    @NotNull
    private ArrayList<Tournament> parseTournamentsArray(JSONArray tournamentsArray) {
        if (tournamentsArray == null) {
            return new ArrayList<>();
        }
        ArrayList<Tournament> tournaments = new ArrayList<>();
        for (int i = 0; i < tournamentsArray.size(); ++i) {
            JSONObject tournamentJsonObj = (JSONObject) tournamentsArray.get(i);
            Tournament tournament = parseSingleTournament(tournamentJsonObj);
            if (tournament != null) {
                tournaments.add(tournament);
            }
        }

        return tournaments;
    }

    /**
     * The data value is either the array itself or an object holding it under the list key. A
     * missing list in that object yields an empty result.
     */
    public ArrayList<Tournament> parse(JSONObject obj) {
        Object dataObj = obj.get(JsonConstants.DATA);
        JSONArray tournamentsArray;
        if (dataObj instanceof JSONArray) {
            tournamentsArray = (JSONArray) dataObj;
        } else {
            tournamentsArray = (JSONArray) ((JSONObject) dataObj).get(JsonConstants.LIST);
        }

        return parseTournamentsArray(tournamentsArray);
    }
}
