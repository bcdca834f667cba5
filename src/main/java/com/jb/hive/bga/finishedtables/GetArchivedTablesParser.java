/*
 * Converts an archived-tables JSON response into FinishedTable objects. parse walks data, then
 * tables. It skips entries that are not JSON objects and entries that parseFinishedTable rejects.
 * The player label comes from comma-separated names: a rank of "1" bolds that name, and a missing
 * or comma-free ranks value makes the whole label italic. End and start are read as numeric
 * strings. The time since the game ended is measured against the device clock.
 */
package com.jb.hive.bga.finishedtables;

import com.jb.hive.bga.HtmlUtils;
import com.jb.hive.bga.JsonConstants;

import java.util.ArrayList;
import java.util.Date;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

class GetArchivedTablesParser
{
    private static String BGA_PLAYER_NAME_SEPARATOR = ",";
    public static final String RANK_FIRST = "1";

    private static String buildGameName(String playerA, String playerB)
    {
        return playerA + "/" + playerB;
    }

    /**
     * Ranks are used only when they contain a comma. Index 0 belongs to the first player and index
     * 1 to the second. For example, ranks "1,2" gives bold A followed by "/B". With null ranks the
     * result is italic "A/B".
     */
    private static String createGameName(
            String playerA,
            String playerB,
            String ranks)
    {
        if (ranks != null && ranks.contains(BGA_PLAYER_NAME_SEPARATOR))
        {

            String[] ranksSplit = ranks.split(BGA_PLAYER_NAME_SEPARATOR);
            return buildGameName(
                    formatPlayerName(playerA, ranksSplit[0]),
                    formatPlayerName(playerB, ranksSplit[1]));
        }
        else
        {
            return HtmlUtils.toItalic(buildGameName(playerA, playerB));
        }
    }

    private static String formatPlayerName(
            String name,
            String rank)
    {
        return RANK_FIRST.equals(rank) ? HtmlUtils.toBold(name) : name;
    }

    /**
     * A value without a comma is returned unchanged and unformatted. With more than two names,
     * only the first two are used.
     */
    private String getGameName(String namesWithPrefix, String ranks)
    {
        if (!namesWithPrefix.contains(BGA_PLAYER_NAME_SEPARATOR))
        {
            return namesWithPrefix;
        }
        else
        {
            String[] names = namesWithPrefix.split(BGA_PLAYER_NAME_SEPARATOR);
            return createGameName(names[0], names[1], ranks);
        }
    }

    private FinishedTable parseFinishedTable(JSONObject jsonObject)
    {
        if (jsonObject == null)
        {
            return null;
        }

        // player_names, the table id, end and start are all required as strings. If any one is
        // missing or has another type, null is returned and parse skips the entry.
        Object playerNamesObj = jsonObject.get("player_names");
        if (!(playerNamesObj instanceof String))
        {
            return null;
        }
        String playerNames = (String) playerNamesObj;

        Object gameIdObj = jsonObject.get(JsonConstants.TABLE_ID);
        if (!(gameIdObj instanceof String))
        {
            return null;
        }
        String gameId = (String) gameIdObj;

        Object finishedObj = jsonObject.get("end");
        if (!(finishedObj instanceof String))
        {
            return null;
        }
        String finished = (String) finishedObj;

        Object startObj = jsonObject.get("start");
        if (!(startObj instanceof String))
        {
            return null;
        }
        String start = (String) startObj;

        // Ranks are optional and only control the bold or italic formatting.
        String ranks = null;
        Object ranksObj = jsonObject.get("ranks");
        if (ranksObj instanceof String)
        {
            ranks = (String) ranksObj;
        }

        FinishedTable finishedTable = new FinishedTable();

        // Any non-null arena_win value marks the table as arena mode, whatever that value is.
        boolean arenaMode = jsonObject.get("arena_win") != null;

        finishedTable.setArenaMode(arenaMode);
        finishedTable.setPlayers(getGameName(playerNames, ranks));
        finishedTable.setTableId(gameId);

        // A non-numeric string throws NumberFormatException, which is not caught in this class.
        long finishedLong = Long.parseLong(finished);
        long startLong = Long.parseLong(start);
        // The current time is converted from milliseconds to seconds to match the timestamps. For
        // example, with now at 1000000 and end at 992800, diff is 7200 s, which gives 2 hours.
        // Partial hours are truncated.
        long diff = (new Date().getTime() / 1000) - finishedLong;
        long hours = diff / 3600;

        finishedTable.setFinished(hours);
        // Duration in seconds, which FinishedTable formats later.
        finishedTable.setDuration(finishedLong - startLong);

        return finishedTable;
    }

    /**
     * Returns an empty list, never null, when data or tables is missing or has the wrong type.
     */
    public ArrayList<FinishedTable> parse(JSONObject result)
    {
        Object dataObj = result.get(JsonConstants.DATA);
        if (!(dataObj instanceof JSONObject))
        {
            return new ArrayList<FinishedTable>();
        }
        JSONObject data = (JSONObject) dataObj;

        Object tablesObj = data.get(JsonConstants.TABLES);
        if (!(tablesObj instanceof JSONArray))
        {
            return new ArrayList<FinishedTable>();
        }

        JSONArray tables = (JSONArray) tablesObj;
        ArrayList<FinishedTable> finishedTables = new ArrayList<FinishedTable>();
        for (int i = 0; i < tables.size(); ++i)
        {
            Object nextObj = tables.get(i);
            if (nextObj instanceof JSONObject)
            {
                JSONObject tableJsonObj = (JSONObject) nextObj;
                FinishedTable finishedTable = parseFinishedTable(tableJsonObj);
                if (finishedTable != null)
                {
                    finishedTables.add(finishedTable);
                }
            }
        }

        return finishedTables;
    }
}
