package com.jb.hive.stubs.site;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in of the board-game site: one table. Its status is written as the site writes it:
 * "setup" while created, "asyncopen"/"open" when open, "asyncplay"/"play" once started,
 * "finished" at the end.
 */
public class Table {

    public final String id;
    public final String adminId;
    public final boolean async;
    public String gameServer = "1";
    public String status = "setup";
    public String presentation = "";
    /** Option id to value, both strings: 100-103 (expansions, tournament opening), 200 (time), 201 (rating), 204. */
    public final Map<String, String> options = new LinkedHashMap<>();
    /** Ids of the seated players, in the order they sat; the first one plays white. */
    public final List<String> players = new ArrayList<>();
    /** Ids of invited players who have not answered yet. */
    public final List<String> invited = new ArrayList<>();
    /** Ids of players who left a started game. */
    public final List<String> zombies = new ArrayList<>();
    /** Id of the player to move, null before the start. */
    public String activePlayerId;
    public boolean overTime;
    /** The game's record, kept by the game's handlers (one entry per notification packet). */
    public final List<Map<String, Object>> moves = new ArrayList<>();
    /** The table's chat: maps with "player_name" and "text". */
    public final List<Map<String, Object>> chat = new ArrayList<>();

    public Table(String id, String adminId, boolean async) {
        this.id = id;
        this.adminId = adminId;
        this.async = async;
        options.put("100", "1");
        options.put("101", "1");
        options.put("102", "1");
        options.put("103", "1");
        options.put("201", "0");
        options.put("200", async ? "15" : "1");
    }

    public boolean isOpen() {
        return "open".equals(status) || "asyncopen".equals(status);
    }

    public boolean isStarted() {
        return status.contains("play");
    }

    public boolean seats(String playerId) {
        return players.contains(playerId) || invited.contains(playerId);
    }
}
