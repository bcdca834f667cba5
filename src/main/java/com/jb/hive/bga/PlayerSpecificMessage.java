package com.jb.hive.bga;

/**
 * A message sent by or about one player, known by name.
 */
public abstract class PlayerSpecificMessage extends BgaMessage {

    private String playerName;

    public PlayerSpecificMessage() {
    }

    public PlayerSpecificMessage(String playerName) {
        this.playerName = playerName;
    }

    public String getPlayerName() {
        return playerName;
    }

    public void setPlayerName(String playerName) {
        this.playerName = playerName;
    }
}
