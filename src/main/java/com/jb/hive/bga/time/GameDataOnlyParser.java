/*
 * Reads per-player time totals out of a parsed game-data JSON response. findTimePerPlayer descends
 * into the game state object and hands it to extractTimePerPlayer. That method walks the reflexion
 * totals and converts each value to a Long keyed by the entry's key. Instances come from a lazily
 * created shared instance, while extractTimePerPlayer is static and can be called directly with a
 * game state object.
 */
package com.jb.hive.bga.time;

import com.jb.hive.bga.JsonConstants;
import com.jb.hive.bga.chat.ChatConstants;
import com.jb.hive.bga.chat.ChatMessage;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.text.StringEscapeUtils;
import org.json.simple.JSONObject;

public class GameDataOnlyParser {

    private static GameDataOnlyParser ourInstance;

    private GameDataOnlyParser() {
    }

    /**
     * Accepts values as numeric strings or Longs, so "125" and 125L both map to 125. Any other
     * value type aborts the whole parse with IllegalArgumentException, a non-numeric string throws
     * NumberFormatException, and a missing reflexion or total object fails on the dereference.
     */
    public static Map<String, Long> extractTimePerPlayer(JSONObject jsonObject) {
        JSONObject reflexionObject = (JSONObject) jsonObject.get(GameDataOnlyConstants.REFLEXION);
        JSONObject timePerPlayer = (JSONObject) reflexionObject.get(GameDataOnlyConstants.TOTAL);
        Map<String, Long> playerTimeMap = new HashMap<>();
        for (Map.Entry<String, Object> entry : (Set<Map.Entry<String, Object>>) timePerPlayer.entrySet()) {
            Long playerTime;
            Object time = entry.getValue();
            if (time instanceof String) {
                playerTime = Long.parseLong((String) time);
            } else if (time instanceof Long) {
                playerTime = (Long) time;
            } else {
                throw new IllegalArgumentException("invalid time");
            }
            playerTimeMap.put(entry.getKey(), playerTime);
        }
        return playerTimeMap;
    }

    public static GameDataOnlyParser getInstance() {
        if (ourInstance == null) {
            ourInstance = new GameDataOnlyParser();
        }
        return ourInstance;
    }

    private ChatMessage parseSingleChat(JSONObject jsonObject) {
        String playerName = (String) jsonObject.get(JsonConstants.PLAYER_NAME);
        String text = StringEscapeUtils.unescapeHtml4((String) jsonObject.get(ChatConstants.TEXT));

        return new ChatMessage(playerName, text);
    }

    public Map<String, Long> findTimePerPlayer(JSONObject jsonObject) {
        JSONObject gameState = (JSONObject) jsonObject.get(GameDataOnlyConstants.GAME_STATE);
        return extractTimePerPlayer(gameState);
    }
}
