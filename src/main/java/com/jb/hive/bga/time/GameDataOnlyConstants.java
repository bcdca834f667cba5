/*
 * Holds the table-data URL template and the JSON keys read from its response.
 */
package com.jb.hive.bga.time;

public interface GameDataOnlyConstants {
    String GAME_DATA_ONLY_URL = "https://boardgamearena.com/%1$s/hive/hive/gamedataonly.html?table=%2$s";

    String GAME_STATE = "gamestate";
    String REFLEXION = "reflexion";
    String TOTAL = "total";
}
