/*
 * Builds a BgaTable from a table-info response, but only when the data status equals the FINISHED
 * constant. It copies the game server, id, players and the ladybug, mosquito and pillbug flags,
 * and marks the table started and async. It returns null for null input, for a missing data object
 * and for any other status. Past the status check, the result, player array and options objects
 * are read without null checks.
 */
package com.jb.hive.bga.finishedtables;

import com.jb.hive.bga.BgaTable;
import com.jb.hive.bga.JsonConstants;
import com.jb.hive.bga.Player;

import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class RecentlyFinishedBgaTableParser
{
    /**
     * Returns true only when the option's "value" equals the given string. A missing value or a
     * value of another type gives false.
     */
    private boolean convertToBoolean(
            JSONObject option,
            String booleanValue)
    {
        Object value = option.get("value");
        return booleanValue.equals(value);
    }

    private Player parsePlayerInFinishedTable(JSONObject playerJsonObj)
    {
        Player player = new Player();
        // The player_id and name values are cast to String, so values of another type throw.
        player.setId((String) playerJsonObj.get("player_id"));
        player.setName((String) playerJsonObj.get(JsonConstants.NAME));
        return player;
    }

    private List<Player> parsePlayersInFinishedTable(JSONArray playersArray)
    {
        List<Player> lstPlayers = new ArrayList<Player>();
        for (int i = 0; i < playersArray.size(); ++i)
        {
            Player player = parsePlayerInFinishedTable(
                    (JSONObject) playersArray.get(i));
            lstPlayers.add(player);
        }
        return lstPlayers;
    }

    public BgaTable parseSingleTable_retrievedWithTableInfo(JSONObject result)
    {
        if (result == null)
        {
            return null;
        }

        JSONObject resultDataJsonObj = (JSONObject) result.get(JsonConstants.DATA);
        if (resultDataJsonObj == null)
        {
            return null;
        }

        Object status = resultDataJsonObj.get(JsonConstants.STATUS);
        // Calling equals on the constant means a missing status simply fails the check.
        if (!JsonConstants.FINISHED.equals(status))
        {
            // game not in finished status
            return null;
        }

        BgaTable table = new BgaTable();
        table.setStarted(true); // finished = started
        table.setGameServer((String) resultDataJsonObj.get(JsonConstants.GAME_SERVER));
        table.setId((String) resultDataJsonObj.get(JsonConstants.ID));

        JSONObject resultJsonObj = (JSONObject) resultDataJsonObj.get("result");
        JSONArray playersArray = (JSONArray) resultJsonObj.get("player");
        // Players keep the order of the result's player array.
        List<Player> players = parsePlayersInFinishedTable(playersArray);
        table.setPlayers(players);

        JSONObject optionsJsonObj = (JSONObject) resultDataJsonObj.get(
                JsonConstants.OPTIONS);
        JSONObject ladybugOptionJsonObj = (JSONObject) optionsJsonObj.get(
                JsonConstants.LADYBUG);
        // Each expansion flag is true only when its option value equals the Hive-specific "on"
        // constant.
        boolean ladybug = convertToBoolean(ladybugOptionJsonObj, JsonConstants.ON_FOR_HIVE_SPECIFIC_OPTIONS);
        JSONObject mosquitoOptionJsonObj = (JSONObject) optionsJsonObj.get(
                JsonConstants.MOSQUITO);
        boolean mosquito = convertToBoolean(mosquitoOptionJsonObj, JsonConstants.ON_FOR_HIVE_SPECIFIC_OPTIONS);
        JSONObject pillbugOptionJsonObj = (JSONObject) optionsJsonObj.get(
                JsonConstants.PILLBUG);
        boolean pillbug = convertToBoolean(pillbugOptionJsonObj, JsonConstants.ON_FOR_HIVE_SPECIFIC_OPTIONS);
        table.setLadybug(ladybug);
        table.setMosquito(mosquito);
        table.setPillbug(pillbug);

        table.setAsync(true);

        return table;
    }

}
