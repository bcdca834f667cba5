package com.jb.hive.stubs.site;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in of the board-game site: what the lobby's other screens read besides the tables
 * (friends, tournaments, archives still being made, e-mail settings). Changed under the
 * SiteState's lock, like the tables.
 */
public class CommunityState {

    /** One tournament; its status is written as the site's list filter: future, progress, finished. */
    public static class Tournament {
        public final String id;
        public final String name;
        public String status;
        /** Start, in seconds since the epoch. */
        public long date;
        public boolean turnBased;
        /** Null when the tournament gives no prestige. */
        public String prestige;
        public final List<String> registered = new ArrayList<>();

        public Tournament(String id, String name, String status, long date, boolean turnBased, String prestige) {
            this.id = id;
            this.name = name;
            this.status = status;
            this.date = date;
            this.turnBased = turnBased;
            this.prestige = prestige;
        }
    }

    /** Friend ids per player id. */
    public final Map<String, Set<String>> friends = new HashMap<>();
    public final List<Tournament> tournaments = new ArrayList<>();
    /** Finished tables whose archive is not made yet: asking for it starts making it. */
    public final Set<String> archivesNotMade = new HashSet<>();
    /** E-mail settings per player id, as changeAsyncPrefs sends them. */
    public final Map<String, Map<String, String>> emailPrefs = new HashMap<>();

    /**
     * Some tournaments around now, so that every list has something to show.
     */
    public CommunityState() {
        long now = System.currentTimeMillis() / 1000;
        long day = 24 * 3600;
        tournaments.add(new Tournament("5001", "Hive Spring Cup", "future", now + 3 * day, true, "1"));
        tournaments.add(new Tournament("5002", "Sunday Blitz", "future", now + day, false, null));
        tournaments.add(new Tournament("5003", "Hive Winter Open", "progress", now - 2 * day, true, "2"));
        tournaments.add(new Tournament("5004", "Hive Autumn Cup", "finished", now - 40 * day, true, "1"));
    }

    public Set<String> friendsOf(String playerId) {
        return friends.computeIfAbsent(playerId, id -> new LinkedHashSet<>());
    }

    public Tournament tournament(String id) throws SiteError {
        for (Tournament tournament : tournaments) {
            if (tournament.id.equals(id)) {
                return tournament;
            }
        }
        throw new SiteError("This tournament does not exist");
    }
}
