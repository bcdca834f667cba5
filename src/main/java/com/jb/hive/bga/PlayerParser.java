package com.jb.hive.bga;

import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONObject;

/**
 * Reads the players of a table: "players" maps each player id to
 * {"id":"84","fullname":"bob","rank":"1450","zombie":"0","arena_points":"1.5"}.
 */
class PlayerParser {

    /**
     * Numbers may come as JSON numbers or as strings; anything else gives null.
     */
    private static Long toLong(Object value) {
        if (value instanceof Long) {
            return (Long) value;
        }
        if (value instanceof String) {
            try {
                return (long) Double.parseDouble((String) value);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    private Player parsePlayer(JSONObject playerJson) {
        Player player = new Player();
        player.setId((String) playerJson.get(JsonConstants.ID));
        player.setName((String) playerJson.get(JsonConstants.FULL_NAME));
        player.setRank(toLong(playerJson.get(JsonConstants.RANK)));
        player.setZombie("1".equals(playerJson.get(JsonConstants.ZOMBIE)));
        Object arenaPoints = playerJson.get(JsonConstants.ARENA_POINTS);
        if (arenaPoints != null) {
            player.setArenaPoints(arenaPoints.toString());
        }
        return player;
    }

    /**
     * Null when the table has no "players" object.
     */
    List<Player> parsePlayers(JSONObject tableJson) {
        Object players = tableJson.get(JsonConstants.PLAYERS);
        if (!(players instanceof JSONObject)) {
            return null;
        }
        List<Player> playerList = new ArrayList<>();
        for (Object playerJson : ((JSONObject) players).values()) {
            playerList.add(parsePlayer((JSONObject) playerJson));
        }
        return playerList;
    }
}
