package com.jb.hive.stubs.site;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in of the board-game site: the requests of a started game (history, chat, clocks, the
 * table's page, moves, draws, resignation, the opponent over time, rematch). A game's record is
 * the table's list of notification packets, shaped as the site pushes them: {"channel", "move_id",
 * "time", "data": [{"type", "log", "args"}, ...]}. A token packet's second entry carries the
 * clocks after the move.
 */
public final class GameHandlers {

    /** Seconds on each clock at the start: a turn-based game counts in days, a real-time one in minutes. */
    static final long ASYNC_START_TIME = 3 * 24 * 3600;
    static final long REALTIME_START_TIME = 10 * 60;

    private final SiteState state;
    private final SiteStandIn.Handler lobbyQuit;

    private GameHandlers(SiteState state, SiteStandIn.Handler lobbyQuit) {
        this.state = state;
        this.lobbyQuit = lobbyQuit;
    }

    /**
     * Registered after LobbyHandlers: a neutralized quit (after the opponent was excluded) is
     * answered here, any other quit by the lobby's handler.
     */
    static void register(SiteStandIn site, SiteStandIn.Handler lobbyQuit) {
        GameHandlers handlers = new GameHandlers(site.state, lobbyQuit);
        site.route("/hive/hive/notificationHistory.html", handlers::notificationHistory);
        site.route("/table/table/chatHistory.html", handlers::chatHistory);
        site.route("/hive/hive/gamedataonly.html", handlers::gameDataOnly);
        site.route("/hive", handlers::tablePage);
        site.route("/hive/hive/playToken.html", handlers::playToken);
        site.route("/hive/hive/offerDraw.html", handlers::offerDraw);
        site.route("/hive/hive/acceptDraw.html", handlers::acceptDraw);
        site.route("/hive/hive/denyDraw.html", handlers::denyDraw);
        site.route("/table/table/concede.html", handlers::concede);
        site.route("/table/table/decide.html", handlers::decide);
        site.route("/hive/hive/skipPlayersOutOfTime.html", handlers::skipPlayersOutOfTime);
        site.route("/table/table/quitgame.html", handlers::quit);
        site.route("/table/table/createnew.html", handlers::rematch);
        site.route("/table/table/say.html", handlers::say);
    }

    /**
     * A started table where the account plays.
     */
    private Table game(Request request, Account account) throws SiteError {
        Table table = state.table(request.requireParam("table"));
        if (!table.players.contains(account.id)) {
            throw new SiteError("You are not at this table");
        }
        return table;
    }

    private Table ongoingGame(Request request, Account account) throws SiteError {
        Table table = game(request, account);
        if (!table.isStarted()) {
            throw new SiteError("This game is not in progress");
        }
        return table;
    }

    private static String opponentOf(Table table, String playerId) {
        for (String id : table.players) {
            if (!id.equals(playerId)) {
                return id;
            }
        }
        return null;
    }

    // ---- the record ----

    private static Map<String, Object> entry(String type, String log, Map<String, Object> args) {
        return Answers.map("type", type, "log", log, "args", args);
    }

    /**
     * Appends one packet of the given entries to the table's record.
     */
    private static void record(Table table, Map<?, ?>... entries) {
        List<Object> data = new ArrayList<>();
        for (Map<?, ?> entry : entries) {
            data.add(entry);
        }
        table.moves.add(Answers.map("channel", "/table/t" + table.id, "table_id", table.id,
                "move_id", (long) table.moves.size() + 1, "time", System.currentTimeMillis() / 1000, "data", data));
    }

    private static String type(Map<String, Object> packet) {
        return (String) ((Map<?, ?>) ((List<?>) packet.get("data")).get(0)).get("type");
    }

    private static Map<?, ?> args(Map<String, Object> packet) {
        return (Map<?, ?>) ((Map<?, ?>) ((List<?>) packet.get("data")).get(0)).get("args");
    }

    /**
     * Seconds left per player id: the clocks of the last token packet, or the starting time.
     */
    static Map<String, Long> clocks(Table table) {
        for (int i = table.moves.size() - 1; i >= 0; i--) {
            Map<String, Object> packet = table.moves.get(i);
            if ("tokenPlayed".equals(type(packet))) {
                Map<?, ?> reflexion = (Map<?, ?>) ((Map<?, ?>) ((Map<?, ?>) ((List<?>) packet.get("data")).get(1)).get("args")).get("reflexion");
                Map<String, Long> clocks = new LinkedHashMap<>();
                for (Map.Entry<?, ?> clock : ((Map<?, ?>) reflexion.get("total")).entrySet()) {
                    clocks.put((String) clock.getKey(), Long.parseLong((String) clock.getValue()));
                }
                return clocks;
            }
        }
        Map<String, Long> clocks = new LinkedHashMap<>();
        for (String id : table.players) {
            clocks.put(id, table.async ? ASYNC_START_TIME : REALTIME_START_TIME);
        }
        return clocks;
    }

    /**
     * Plays a token for the player in turn: its clock loses the seconds since the last token, the
     * turn passes. Used by the request and by tests playing for the other account.
     */
    public static void playToken(SiteState state, Table table, String token, String x, String y, boolean move) {
        synchronized (state) {
            String playerId = table.activePlayerId;
            long now = System.currentTimeMillis() / 1000;
            long lastTime = now;
            for (Map<String, Object> packet : table.moves) {
                if ("tokenPlayed".equals(type(packet))) {
                    lastTime = (Long) packet.get("time");
                }
            }
            Map<String, Object> total = Answers.map();
            for (Map.Entry<String, Long> clock : clocks(table).entrySet()) {
                long time = clock.getValue() - (clock.getKey().equals(playerId) ? now - lastTime : 0);
                total.put(clock.getKey(), Long.toString(time));
            }
            Map<String, Object> tokenPlayed = entry("tokenPlayed", "${player_name} plays",
                    Answers.map("id", token, "x", x, "y", y, "player_id", playerId, "player_name", state.accountsById.get(playerId).name));
            tokenPlayed.put("move", move);
            record(table, tokenPlayed, entry("updateReflexionTime", "", Answers.map("reflexion", Answers.map("total", total))));
            table.activePlayerId = opponentOf(table, playerId);
        }
    }

    /**
     * Name of the player whose draw offer waits for an answer, null when none.
     */
    private static String pendingDrawOffer(Table table) {
        for (int i = table.moves.size() - 1; i >= 0; i--) {
            Map<String, Object> packet = table.moves.get(i);
            String type = type(packet);
            if ("offerDraw".equals(type)) {
                return (String) args(packet).get("player_name");
            }
            if ("tokenPlayed".equals(type) || "denyDraw".equals(type) || "acceptDraw".equals(type)) {
                return null;
            }
        }
        return null;
    }

    /**
     * Records a player's draw offer or answer, or resignation. Used by the requests and by tests
     * acting for the other account.
     */
    public static void playerEvent(SiteState state, Table table, String type, Account account) {
        synchronized (state) {
            record(table, entry(type, "${player_name}", Answers.map("player_id", account.id, "player_name", account.name)));
        }
    }

    private static void finish(Table table) {
        table.status = "finished";
        table.activePlayerId = null;
    }

    // ---- what the game screen loads ----

    private Object notificationHistory(Request request) throws SiteError {
        Account account = request.account();
        synchronized (state) {
            Table table = game(request, account);
            return Answers.ok(Answers.map("valid", 1L, "data", new ArrayList<>(table.moves)));
        }
    }

    private Object chatHistory(Request request) throws SiteError {
        Account account = request.account();
        synchronized (state) {
            Table table = game(request, account);
            return Answers.ok(Answers.map("history", new ArrayList<>(table.chat)));
        }
    }

    /**
     * The clocks, under "gamestate" at the answer's top, as the app reads them.
     */
    private Object gameDataOnly(Request request) throws SiteError {
        Account account = request.account();
        synchronized (state) {
            Table table = game(request, account);
            Map<String, Object> total = Answers.map();
            for (Map.Entry<String, Long> clock : clocks(table).entrySet()) {
                total.put(clock.getKey(), Long.toString(clock.getValue()));
            }
            return Answers.map("status", 1L, "gamestate", Answers.map("reflexion", Answers.map("total", total)));
        }
    }

    /**
     * The table's page: one line per player, a link to the player in the player's colour (the
     * first seated player is white).
     */
    private Object tablePage(Request request) throws SiteError {
        Account account = request.account();
        StringBuilder page = new StringBuilder("<html><body>\n");
        synchronized (state) {
            Table table = game(request, account);
            for (String id : table.players) {
                String color = id.equals(table.players.get(0)) ? "ffffff" : "000000";
                page.append("<div class=\"player-name\"><a href=\"/player?id=").append(id).append("\" style=\"color: #")
                        .append(color).append("\">").append(state.accountsById.get(id).name).append("</a></div>\n");
            }
        }
        return page.append("</body></html>\n").toString();
    }

    // ---- the game's actions ----

    private Object playToken(Request request) throws SiteError {
        Account account = request.account();
        synchronized (state) {
            Table table = ongoingGame(request, account);
            if (!account.id.equals(table.activePlayerId)) {
                throw new SiteError("This is not your turn");
            }
            playToken(state, table, request.requireParam("token"), request.requireParam("x"), request.requireParam("y"),
                    "true".equals(request.param("move")));
        }
        return Answers.ok("ok");
    }

    private Object offerDraw(Request request) throws SiteError {
        Account account = request.account();
        synchronized (state) {
            Table table = ongoingGame(request, account);
            if (pendingDrawOffer(table) != null) {
                throw new SiteError("A draw offer is already waiting for an answer");
            }
            playerEvent(state, table, "offerDraw", account);
        }
        return Answers.ok("ok");
    }

    /**
     * Answers the opponent's pending draw offer; an accepted draw ends the game.
     */
    private Object answerDraw(Request request, boolean accept) throws SiteError {
        Account account = request.account();
        synchronized (state) {
            Table table = ongoingGame(request, account);
            String offeredBy = pendingDrawOffer(table);
            if (offeredBy == null || offeredBy.equals(account.name)) {
                throw new SiteError("No draw offer to answer");
            }
            playerEvent(state, table, accept ? "acceptDraw" : "denyDraw", account);
            if (accept) {
                finish(table);
            }
        }
        return Answers.ok("ok");
    }

    private Object acceptDraw(Request request) throws SiteError {
        return answerDraw(request, true);
    }

    private Object denyDraw(Request request) throws SiteError {
        return answerDraw(request, false);
    }

    private Object concede(Request request) throws SiteError {
        Account account = request.account();
        synchronized (state) {
            Table table = ongoingGame(request, account);
            playerEvent(state, table, "playerConcedeGame", account);
            finish(table);
        }
        return Answers.ok("ok");
    }

    /**
     * type=abandon&decision=1: the game is abandoned at once when the opponent is over time.
     */
    private Object decide(Request request) throws SiteError {
        Account account = request.account();
        synchronized (state) {
            Table table = ongoingGame(request, account);
            if (!"abandon".equals(request.param("type")) || !"1".equals(request.param("decision"))) {
                throw new SiteError("Unknown decision");
            }
            requireOpponentOverTime(table, account);
            finish(table);
        }
        return Answers.ok("ok");
    }

    private static void requireOpponentOverTime(Table table, Account account) throws SiteError {
        if (!table.overTime || account.id.equals(table.activePlayerId)) {
            throw new SiteError("Your opponent still has time to play");
        }
    }

    /**
     * warn=true warns the player in turn who is over time; warn=false excludes that player, who
     * becomes a zombie.
     */
    private Object skipPlayersOutOfTime(Request request) throws SiteError {
        Account account = request.account();
        synchronized (state) {
            Table table = ongoingGame(request, account);
            requireOpponentOverTime(table, account);
            if (!"true".equals(request.param("warn")) && !table.zombies.contains(table.activePlayerId)) {
                table.zombies.add(table.activePlayerId);
            }
        }
        return Answers.ok("ok");
    }

    /**
     * neutralized=true: leaving a game whose opponent was excluded ends it without penalty.
     */
    private Object quit(Request request) throws SiteError {
        if (!"true".equals(request.param("neutralized"))) {
            return lobbyQuit.handle(request);
        }
        Account account = request.account();
        synchronized (state) {
            Table table = ongoingGame(request, account);
            if (!table.zombies.contains(opponentOf(table, account.id))) {
                throw new SiteError("Your opponent is still in the game");
            }
            finish(table);
        }
        return Answers.ok("ok");
    }

    /**
     * A new open table with the same options, the opponent invited.
     */
    private Object rematch(Request request) throws SiteError {
        Account account = request.account();
        synchronized (state) {
            Table table = game(request, account);
            Table rematch = state.createTable(account, table.async);
            rematch.options.putAll(table.options);
            rematch.invited.add(opponentOf(table, account.id));
            rematch.status = rematch.async ? "asyncopen" : "open";
            return Answers.ok(Answers.map("table", Long.parseLong(rematch.id)));
        }
    }

    /**
     * Stores the message HTML-escaped, as the site sends chat text.
     */
    private Object say(Request request) throws SiteError {
        Account account = request.account();
        String text = request.requireParam("msg").replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
        synchronized (state) {
            Table table = game(request, account);
            table.chat.add(Answers.map("player_name", account.name, "text", text));
        }
        return Answers.ok("ok");
    }
}
