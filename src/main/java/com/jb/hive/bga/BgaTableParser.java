/*
 * Turns the site's table JSON into BgaTable objects. parseTable reads one table: it rejects
 * non-Hive games and tables without a parsed player list. It then copies the id, the players,
 * flags derived from status, the admin flag, bug and rule options, Elo mode, timing and
 * presentation. parseTableList walks every table under the data and tables objects, parses each
 * one, and keeps only async tables that pass the joinability and arena filters.
 */
package com.jb.hive.bga;

import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONObject;

class BgaTableParser {

    /**
     * True only when the option value equals the expected string; a missing option (null) or a
     * non-String value gives false.
     */
    private boolean convertToBoolean(Object object, String expectedString) {
        return expectedString.equals(object);
    }

    BgaTable parseTable(JSONObject tableJson) {
        // If not the right game - return null
        String gameName = (String) tableJson.get(JsonConstants.GAME_NAME);

        if (!JsonConstants.HIVE.equalsIgnoreCase(gameName)) {
            return null;
        }

        // If no players found - return null
        PlayerParser playerParser = new PlayerParser();
        List<Player> playerList = playerParser.parsePlayers(tableJson);

        if (playerList == null) {
            return null;
        }

        BgaTable bgaTable = new BgaTable();

        bgaTable.setId((String) tableJson.get(JsonConstants.ID));

        bgaTable.setPlayers(playerList);

        String status = (String) tableJson.get(JsonConstants.STATUS);
        bgaTable.setStatus(status);
        // Both flags come from substrings of the status text, so the status must be present; a
        // null status throws NullPointerException here.
        bgaTable.setAsync(status.contains(JsonConstants.ASYNC));
        boolean started = status.contains(JsonConstants.PLAY);
        bgaTable.setStarted(started);

        // The game server is recorded only for started tables; otherwise it stays null.
        if (started) {
            bgaTable.setGameServer((String) tableJson.get(JsonConstants.GAME_SERVER));
        }

        bgaTable.setCancelled(JsonConstants.CANCEL_STATUS.equals(tableJson.get(JsonConstants.CANCEL)));

        String adminId = (String) tableJson.get(JsonConstants.ADMIN_ID);
        // The user is admin when the login response's user equals the table's admin id; a missing
        // admin id makes the comparison false.
        bgaTable.setAdmin(LoginActivity.getLoginResponse().getUser().equals(adminId));

        // The options must be a JSON object; if they are absent, the get calls below throw
        // NullPointerException.
        JSONObject globalOptions = (JSONObject) tableJson.get(JsonConstants.OPTIONS);

        // Bug expansions
        bgaTable.setLadybug(convertToBoolean(globalOptions.get(JsonConstants.LADYBUG), JsonConstants.ON_FOR_HIVE_SPECIFIC_OPTIONS));
        bgaTable.setMosquito(convertToBoolean(globalOptions.get(JsonConstants.MOSQUITO), JsonConstants.ON_FOR_HIVE_SPECIFIC_OPTIONS));
        bgaTable.setPillbug(convertToBoolean(globalOptions.get(JsonConstants.PILLBUG), JsonConstants.ON_FOR_HIVE_SPECIFIC_OPTIONS));

        // Standard game options
        bgaTable.setTournamentRule(convertToBoolean(globalOptions.get(JsonConstants.TOURNAMENT_RULE), JsonConstants.ON_FOR_HIVE_SPECIFIC_OPTIONS));

        final Object eloMode = globalOptions.get(JsonConstants.ELO_RATED);
        // The Elo option "0" means rated and "2" means arena, so an arena table is never rated.
        bgaTable.setRated(convertToBoolean(eloMode, JsonConstants.ON_FOR_GENERAL_BGA_OPTIONS));
        bgaTable.setArenaMode(JsonConstants.ARENA_MODE.equals(eloMode));

        // One of 0,1,2,9,10,...
        bgaTable.setTimingOption((String) globalOptions.get(JsonConstants.TIMING));
        bgaTable.setSecondsPerPlayer((String) globalOptions.get(JsonConstants.SECONDS_PER_PLAYER));

        bgaTable.setPresentation((String) tableJson.get(JsonConstants.PRESENTATION));

        return bgaTable;
    }

    /**
     * Returns null for a null argument, a missing data or tables object, or any value of the wrong
     * JSON type (the ClassCastException is caught). Otherwise it returns a list that may be empty,
     * in the map's value order.
     */
    ArrayList parseTableList(JSONObject tablesAsJson, boolean joinableGamesOnly) {
        if (tablesAsJson == null)
            return null;

        try {
            JSONObject tableData = (JSONObject) tablesAsJson.get(JsonConstants.DATA);

            if (tableData == null)
                return null;

            tableData = (JSONObject) tableData.get(JsonConstants.TABLES);

            if (tableData == null)
                return null;

            ArrayList<BgaTable> bgaTables = new ArrayList<>();

            for (Object object : tableData.values()) {
                JSONObject jsonTable = (JSONObject) object;
                BgaTable bgaTable = parseTable(jsonTable);

                if (bgaTable != null) {
                    // For the list of joinable tables, full tables without the user are skipped.
                    if (joinableGamesOnly) {
                        // If it is for the to-join games
                        if (bgaTable.hasEnoughPlayers() && !bgaTable.isLoginPlayerInGame()) {
                            continue;
                        }
                    }

                    // Arena tables still waiting for an opponent are skipped unless the user is
                    // already in them.
                    if (bgaTable.isArenaMode() && !bgaTable.hasEnoughPlayers() && !bgaTable.isLoginPlayerInGame()) {
                        continue;
                    }
    
                    // Real-time tables are dropped; only async tables are returned.
                    if (bgaTable.isAsync()) {
                        bgaTables.add(bgaTable);
                    }
                }
            }

            return bgaTables;
        } catch (ClassCastException cce) {
            return null;
        }
    }
}
