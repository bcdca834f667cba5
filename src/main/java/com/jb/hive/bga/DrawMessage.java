/*
 * Builds a draw message that holds only the player name read from the JSON's args object, which
 * must be present.
 */
package com.jb.hive.bga;

import org.json.simple.JSONObject;

public class DrawMessage extends PlayerSpecificMessage {

    public static BgaMessage parse(JSONObject json) {
        PlayerSpecificMessage bgaMessage = new DrawMessage();

        JSONObject args = (JSONObject) json.get(JsonConstants.ARGS);

        final String player_name = (String) args.get(JsonConstants.PLAYER_NAME);
        bgaMessage.setPlayerName(player_name);

        return bgaMessage;
    }

}
