package com.jb.hive.stubs.site;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in of the board-game site: the lobby's other screens. Finished games and their archives
 * (the archive's logs are the table's notification packets), friends and the player search,
 * tournaments and registration, arena matchmaking and the arena's order of play, e-mail settings.
 * An arena request without a waiting opponent leaves a one-player arena table ("201" = "2"),
 * open, which the player's list of tables in play also shows.
 */
final class CommunityHandlers {

    private static final String ARENA = "2";

    private final SiteState state;
    private final SiteStandIn.Handler lobbyTableList;

    private CommunityHandlers(SiteState state, SiteStandIn.Handler lobbyTableList) {
        this.state = state;
        this.lobbyTableList = lobbyTableList;
    }

    /**
     * Registered after LobbyHandlers, whose table list it extends with the player's arena tables
     * waiting for an opponent.
     */
    static void register(SiteStandIn site, SiteStandIn.Handler lobbyTableList) {
        CommunityHandlers handlers = new CommunityHandlers(site.state, lobbyTableList);
        site.route("/tablemanager/tablemanager/tableinfos.html", handlers::tableList);
        site.route("/gamestats/gamestats/getGames.html", handlers::getGames);
        site.route("/gamereview/gamereview/requestTableArchive.html", handlers::requestTableArchive);
        site.route("/archive/archive/logs.html", handlers::archiveLogs);
        site.route("/community/community/friends.html", handlers::friends);
        site.route("/player/player/findplayer.html", handlers::findPlayer);
        site.route("/community/community/addToFriend.html", handlers::addToFriend);
        site.route("/community/community/removeFromFriend.html", handlers::removeFromFriend);
        site.route("/tournamentlist/tournamentlist/getTournaments.html", handlers::tournaments);
        site.route("/tournament/tournament/register.html", handlers::register);
        site.route("/tournament/tournament/unregister.html", handlers::unregister);
        site.route("/lobby/lobby/requestMatchmaking.html", handlers::requestMatchmaking);
        site.route("/lobby/lobby/cancelMatchmaking.html", handlers::cancelMatchmaking);
        site.route("/lobby/lobby/getArenaTableToPlay.html", handlers::arenaTablesToPlay);
        site.route("/player/profile/changeAsyncPrefs.html", handlers::changeAsyncPrefs);
    }

    private Account player(String id) throws SiteError {
        Account account = state.accountsById.get(id);
        if (account == null) {
            throw new SiteError("This player does not exist");
        }
        return account;
    }

    // ---- finished games and archives ----

    private static long time(Map<String, Object> packet) {
        return (Long) packet.get("time");
    }

    private static Map<?, ?> firstEntry(Map<String, Object> packet) {
        return (Map<?, ?>) ((List<?>) packet.get("data")).get(0);
    }

    /**
     * "1" for the winner: a draw ranks both first, a concession ranks the other first, otherwise
     * the last player to move won. Null when the record tells nothing.
     */
    private static String ranks(Table table) {
        String winner = null;
        for (Map<String, Object> packet : table.moves) {
            Map<?, ?> entry = firstEntry(packet);
            String playerId = (String) ((Map<?, ?>) entry.get("args")).get("player_id");
            switch ((String) entry.get("type")) {
                case "tokenPlayed":
                    winner = playerId;
                    break;
                case "acceptDraw":
                    return "1,1";
                case "playerConcedeGame":
                    winner = table.players.get(0).equals(playerId) ? table.players.get(1) : table.players.get(0);
                    break;
                default:
                    break;
            }
        }
        if (winner == null) {
            return null;
        }
        return (table.players.get(0).equals(winner) ? "1" : "2") + "," + (table.players.get(1).equals(winner) ? "1" : "2");
    }

    /**
     * The finished tables of "player", only those against "opponent_id" unless it is "0", the
     * last finished first. Start and end are the times of the first and last packets. Public, as
     * the site's game statistics: no login needed.
     */
    private Object getGames(Request request) throws SiteError {
        String playerId = request.requireParam("player");
        String opponentId = request.param("opponent_id");
        List<Map<String, Object>> games = new ArrayList<>();
        synchronized (state) {
            for (Table table : state.tables.values()) {
                if (!"finished".equals(table.status) || !table.players.contains(playerId)
                        || (opponentId != null && !"0".equals(opponentId) && !table.players.contains(opponentId))) {
                    continue;
                }
                List<String> names = new ArrayList<>();
                for (String id : table.players) {
                    names.add(state.accountsById.get(id).name);
                }
                long now = System.currentTimeMillis() / 1000;
                long start = table.moves.isEmpty() ? now : time(table.moves.get(0));
                long end = table.moves.isEmpty() ? now : time(table.moves.get(table.moves.size() - 1));
                Map<String, Object> game = Answers.map("table_id", table.id, "player_names", String.join(",", names),
                        "start", Long.toString(start), "end", Long.toString(end));
                String ranks = ranks(table);
                if (ranks != null) {
                    game.put("ranks", ranks);
                }
                if (ARENA.equals(table.options.get("201"))) {
                    game.put("arena_win", ranks != null && ranks.split(",")[table.players.indexOf(playerId)].equals("1") ? "1" : "0");
                }
                games.add(game);
            }
        }
        games.sort(Comparator.comparing(game -> -Long.parseLong((String) game.get("end"))));
        return Answers.ok(Answers.map("tables", games));
    }

    /**
     * data true when the archive of the finished table is made; otherwise false, and asking
     * starts making it, ready at the next ask.
     */
    private Object requestTableArchive(Request request) throws SiteError {
        request.account();
        synchronized (state) {
            Table table = state.table(request.requireParam("table"));
            boolean made = "finished".equals(table.status) && !state.community.archivesNotMade.remove(table.id);
            return Answers.ok(made);
        }
    }

    /**
     * The archive's logs: the table's notification packets under "logs".
     */
    private Object archiveLogs(Request request) throws SiteError {
        request.account();
        synchronized (state) {
            Table table = state.table(request.requireParam("table"));
            if (!"finished".equals(table.status) || state.community.archivesNotMade.contains(table.id)) {
                throw new SiteError("This game is not archived yet");
            }
            return Answers.ok(Answers.map("logs", new ArrayList<>(table.moves)));
        }
    }

    // ---- friends ----

    private Object friends(Request request) throws SiteError {
        Account account = request.account();
        List<Object> friends = new ArrayList<>();
        synchronized (state) {
            for (String id : state.community.friendsOf(account.id)) {
                friends.add(Answers.map("id", id, "name", state.accountsById.get(id).name));
            }
        }
        return Answers.ok(Answers.map("friends", friends));
    }

    /**
     * Players whose name begins with "q", ignoring case, the exact name first; at most "count".
     * The items are at the answer's top, as the app reads them.
     */
    private Object findPlayer(Request request) throws SiteError {
        request.account();
        String query = request.requireParam("q").toLowerCase();
        int count = request.param("count") == null ? 10 : Integer.parseInt(request.param("count"));
        List<Map<String, Object>> items = new ArrayList<>();
        synchronized (state) {
            for (Account account : state.accountsById.values()) {
                if (account.name.toLowerCase().startsWith(query)) {
                    items.add(Answers.map("id", account.id, "q", account.name));
                }
            }
        }
        items.sort(Comparator.comparing(item -> !((String) item.get("q")).equalsIgnoreCase(query)));
        return Answers.map("status", 1L, "items", items.subList(0, Math.min(count, items.size())));
    }

    private Object addToFriend(Request request) throws SiteError {
        Account account = request.account();
        synchronized (state) {
            Account friend = player(request.requireParam("id"));
            if (friend == account) {
                throw new SiteError("You cannot add yourself to your friends");
            }
            state.community.friendsOf(account.id).add(friend.id);
        }
        return Answers.ok("ok");
    }

    private Object removeFromFriend(Request request) throws SiteError {
        Account account = request.account();
        synchronized (state) {
            if (!state.community.friendsOf(account.id).remove(request.requireParam("id"))) {
                throw new SiteError("This player is not one of your friends");
            }
        }
        return Answers.ok("ok");
    }

    // ---- tournaments ----

    /**
     * The tournaments of the given status, all values as strings; player_status "active" marks
     * those the player registered to, time_profile "21" the turn-based ones.
     */
    private Object tournaments(Request request) throws SiteError {
        Account account = request.account();
        String status = request.requireParam("status");
        List<Object> list = new ArrayList<>();
        synchronized (state) {
            for (CommunityState.Tournament tournament : state.community.tournaments) {
                if (!tournament.status.equals(status)) {
                    continue;
                }
                Map<String, Object> item = Answers.map("id", tournament.id, "championship_name", tournament.name,
                        "date", Long.toString(tournament.date), "registered", Integer.toString(tournament.registered.size()),
                        "time_profile", tournament.turnBased ? "21" : "1");
                if (tournament.prestige != null) {
                    item.put("prestige", tournament.prestige);
                }
                if (tournament.registered.contains(account.id)) {
                    item.put("player_status", "active");
                }
                list.add(item);
            }
        }
        return Answers.ok(Answers.map("list", list));
    }

    private CommunityState.Tournament upcoming(Request request) throws SiteError {
        CommunityState.Tournament tournament = state.community.tournament(request.requireParam("id"));
        if (!"future".equals(tournament.status)) {
            throw new SiteError("Registration to this tournament is closed");
        }
        return tournament;
    }

    private Object register(Request request) throws SiteError {
        Account account = request.account();
        synchronized (state) {
            CommunityState.Tournament tournament = upcoming(request);
            if (tournament.registered.contains(account.id)) {
                throw new SiteError("You are already registered to this tournament");
            }
            tournament.registered.add(account.id);
        }
        return Answers.ok("ok");
    }

    private Object unregister(Request request) throws SiteError {
        Account account = request.account();
        synchronized (state) {
            if (!upcoming(request).registered.remove(account.id)) {
                throw new SiteError("You are not registered to this tournament");
            }
        }
        return Answers.ok("ok");
    }

    // ---- arena ----

    private static boolean isArena(Table table) {
        return ARENA.equals(table.options.get("201"));
    }

    private static boolean isWaitingArena(Table table) {
        return isArena(table) && table.isOpen() && table.players.size() == 1;
    }

    /**
     * status=play also gives the player's arena tables waiting for an opponent.
     */
    @SuppressWarnings("unchecked")
    private Object tableList(Request request) throws SiteError {
        Map<String, Object> answer = (Map<String, Object>) lobbyTableList.handle(request);
        if ("play".equals(request.param("status"))) {
            Account account = request.account();
            Map<String, Object> tables = (Map<String, Object>) ((Map<String, Object>) answer.get("data")).get("tables");
            synchronized (state) {
                for (Table table : state.tables.values()) {
                    if (isWaitingArena(table) && table.players.contains(account.id)) {
                        tables.put(table.id, LobbyHandlers.tableJson(state, table));
                    }
                }
            }
        }
        return answer;
    }

    /**
     * Joins another player's waiting arena table, which starts; without one, leaves a waiting
     * arena table of the player.
     */
    private Object requestMatchmaking(Request request) throws SiteError {
        Account account = request.account();
        synchronized (state) {
            Table waiting = null;
            for (Table table : state.tables.values()) {
                if (isWaitingArena(table)) {
                    if (table.players.contains(account.id)) {
                        throw new SiteError("You are already looking for an opponent");
                    }
                    waiting = waiting == null ? table : waiting;
                }
            }
            if (waiting != null) {
                state.join(account, waiting);
            } else {
                Table table = state.createTable(account, true);
                table.options.put("201", ARENA);
                table.status = "asyncopen";
            }
        }
        return Answers.ok("ok");
    }

    private Object cancelMatchmaking(Request request) throws SiteError {
        Account account = request.account();
        synchronized (state) {
            if (!state.tables.values().removeIf(table -> isWaitingArena(table) && table.players.contains(account.id))) {
                throw new SiteError("You are not looking for an opponent");
            }
        }
        return Answers.ok("ok");
    }

    /**
     * The player's started arena tables where it is the player's turn, the one waiting longest
     * (its last packet the oldest) first.
     */
    private Object arenaTablesToPlay(Request request) throws SiteError {
        Account account = request.account();
        List<Table> tables = new ArrayList<>();
        synchronized (state) {
            for (Table table : state.tables.values()) {
                if (isArena(table) && table.isStarted() && account.id.equals(table.activePlayerId)) {
                    tables.add(table);
                }
            }
            tables.sort(Comparator.comparing(table -> table.moves.isEmpty() ? 0 : time(table.moves.get(table.moves.size() - 1))));
        }
        List<Object> data = new ArrayList<>();
        for (Table table : tables) {
            data.add(Answers.map("pta_table_id", table.id));
        }
        return Answers.ok(data);
    }

    // ---- e-mail settings ----

    private Object changeAsyncPrefs(Request request) throws SiteError {
        Account account = request.account();
        synchronized (state) {
            Map<String, String> prefs = state.community.emailPrefs.computeIfAbsent(account.id, id -> new LinkedHashMap<>());
            for (String name : new String[]{"myturn", "report", "warning", "endofgame"}) {
                if (request.param(name) != null) {
                    prefs.put(name, request.param(name));
                }
            }
        }
        return Answers.ok("ok");
    }
}
