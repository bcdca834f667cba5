package com.jb.hive.bga.arena;

/**
 * Constants related to Arena mode
 */
public interface ArenaConstants {
    String ARENA_RANKING_URL = "https://boardgamearena.com/gamepanel?game=hive&section=rankings";

    String CANCEL_MATCHMAKING_TURNBASED_ARENA_MODE = "https://boardgamearena.com/lobby/lobby/cancelMatchmaking.html?game=79&gamemode=async";
    String REQUEST_MATCHMAKING_TURNBASED_ARENA_MODE = "https://boardgamearena.com/lobby/lobby/requestMatchmaking.html?game=79&gamemode=async&ranking=arena";
    /**
     * Returns the arena tables to play, in order. Each entry of the response
     * holds the field "pta_table_id".
     */
    String GET_ARENA_TABLES_IN_ORDER = "https://boardgamearena.com/lobby/lobby/getArenaTableToPlay.html?game=79";

    String ARENA_FAQ_URL = "https://boardgamearena.com/faq?anchor=faq_arena_whatisarena";

    /**
     * Key read from each entry of the GET_ARENA_TABLES_IN_ORDER response; entries where it is
     * missing or not a string are skipped.
     */
    String TABLE_ID = "pta_table_id";

}
