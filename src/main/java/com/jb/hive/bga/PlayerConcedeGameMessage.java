/*
 * Builds the resignation message from a pushed notification, taking only the resigning player's
 * name from the notification's args object.
 */
package com.jb.hive.bga;

import org.json.simple.JSONObject;

/**
 * A player has resigned the game.
 */
public class PlayerConcedeGameMessage extends PlayerSpecificMessage {

    public static BgaMessage parse(JSONObject json) {
        PlayerSpecificMessage bgaMessage = new PlayerConcedeGameMessage();

        JSONObject args = (JSONObject) json.get(JsonConstants.ARGS);

        // The name may be null when args lacks it; nothing here checks it.
        final String player_name = (String) args.get(JsonConstants.PLAYER_NAME);
        bgaMessage.setPlayerName(player_name);

        return bgaMessage;
    }

}
