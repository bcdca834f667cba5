package com.jb.hive.bga.tournament;

import java.util.ArrayList;
import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

class TournamentParser {

    private Tournament parseSingleTournament(JSONObject o) {
        Tournament tournament = new Tournament();
        tournament.setId((String) o.get("id"));
        tournament.setChampionshipName((String) o.get(TournamentConstants.CHAMPIONSHIP_NAME));
        String date = (String) o.get(TournamentConstants.DATE);
        // A missing date stays null, which compareTo treats as equal to any tournament.
        if (date != null) {
            // The date is given in seconds and Date expects milliseconds. For example, "90"
            // becomes 90000 ms.
            tournament.setDate(new Date(Long.parseLong(date) * 1000L));
        }
        tournament.setPlayersRegistered((String) o.get(TournamentConstants.PLAYERS_REGISTERED));
        tournament.setPrestige((String) o.get(TournamentConstants.PRESTIGE));

        // Putting the constant first means a missing player_status gives false instead of
        // throwing.
        boolean registered = TournamentConstants.PLAYER_STATUS_REGISTERED.equals(o.get(TournamentConstants.PLAYER_STATUS));
        tournament.setRegistered(registered);
        tournament.setTurnBased(TournamentConstants.TURN_BASED_TIME_PROFILE.equals(o.get(TournamentConstants.TIME_PROFILE)));

        return tournament;
    }

    @NotNull
    private ArrayList<Tournament> parseTournamentsArray(JSONArray finishedTournamentsArray) {
        // A missing list yields an empty result rather than null.
        if (finishedTournamentsArray == null) {
            return new ArrayList<>();
        }
        ArrayList<Tournament> currentTournaments = new ArrayList<>();
        for (int i = 0; i < finishedTournamentsArray.size(); ++i) {
            // Each element must be a JSON object, or the cast throws.
            JSONObject o = (JSONObject) finishedTournamentsArray.get(i);
            Tournament tournament = parseSingleTournament(o);
            if (tournament != null) {
                currentTournaments.add(tournament);
            }
        }

        return currentTournaments;
    }

    /**
     * data is either the tournament array itself or an object holding it under list. A missing
     * data key throws NullPointerException.
     */
    public ArrayList<Tournament> parse(JSONObject obj) {
        Object dataObj = obj.get("data");
        JSONArray finishedTournamentsArray;
        if (dataObj instanceof JSONArray) {
            finishedTournamentsArray = (JSONArray) dataObj;
        } else {
            finishedTournamentsArray = (JSONArray) ((JSONObject) dataObj).get("list");
        }

        return parseTournamentsArray(finishedTournamentsArray);
    }
}
