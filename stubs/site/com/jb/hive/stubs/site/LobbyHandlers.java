package com.jb.hive.stubs.site;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in of the board-game site: the lobby's requests (table lists, whose turn, ranking) and
 * the tables' life before the game (create, options, invite, open, join, refuse, quit).
 */
final class LobbyHandlers {

    private final SiteState state;

    private LobbyHandlers(SiteState state) {
        this.state = state;
    }

    static void register(SiteStandIn site) {
        LobbyHandlers handlers = new LobbyHandlers(site.state);
        site.route("/tablemanager/tablemanager/tableinfos.html", handlers::tableList);
        site.route("/gamepublishers", handlers::globalUserInfos);
        site.route("/lobby/lobby/getGameRanking.html", handlers::ranking);
        site.route("/tablemanager/tablemanager/createnew_forcelobby.html", handlers::create);
        site.route("/table/table/invitePlayer.html", handlers::invite);
        site.route("/table/table/changeoption.html", handlers::changeOption);
        site.route("/table/table/openTableNow.html", handlers::open);
        site.route("/table/table/joingame.html", handlers::join);
        site.route("/table/table/refuseInvitation.html", handlers::refuseInvitation);
        site.route("/table/table/quitgame.html", handlers::quit);
        site.route("/table/table/tableinfos.html", handlers::tableInfos);
    }

    /**
     * A table as the table lists give it: options as plain strings, players (invited ones too)
     * keyed by id.
     */
    static Map<String, Object> tableJson(SiteState state, Table table) {
        Map<String, Object> players = Answers.map();
        List<String> ids = new ArrayList<>(table.players);
        ids.addAll(table.invited);
        for (String id : ids) {
            Account account = state.accountsById.get(id);
            players.put(id, Answers.map("id", id, "fullname", account.name, "rank", Long.toString(account.rank),
                    "zombie", table.zombies.contains(id) ? "1" : "0",
                    "table_status", table.invited.contains(id) ? "expected" : table.status));
        }
        return Answers.map("id", table.id, "game_name", "hive", "status", table.status, "gameserver", table.gameServer,
                "cancelled", "0", "admin_id", table.adminId, "presentation", table.presentation,
                "options", new LinkedHashMap<>(table.options),
                "players", players);
    }

    /**
     * status=play: the started tables of the player; status=open: every open table.
     */
    private Object tableList(Request request) throws SiteError {
        Account account = request.account();
        boolean play = "play".equals(request.requireParam("status"));
        Map<String, Object> tables = Answers.map();
        synchronized (state) {
            for (Table table : state.tables.values()) {
                if (play ? table.isStarted() && table.seats(account.id) : table.isOpen()) {
                    tables.put(table.id, tableJson(state, table));
                }
            }
        }
        return Answers.ok(Answers.map("tables", tables));
    }

    /**
     * A page whose globalUserInfos line tells, per started turn-based table of the player, who is
     * to move and whether that player is over time.
     */
    private Object globalUserInfos(Request request) throws SiteError {
        Account account = request.account();
        Map<String, Object> asyncStatus = Answers.map();
        synchronized (state) {
            for (Table table : state.tablesOf(account.id)) {
                if (table.async && table.isStarted()) {
                    List<String> actives = new ArrayList<>();
                    actives.add(table.activePlayerId);
                    List<String> overTimes = new ArrayList<>();
                    overTimes.add(table.overTime ? "1" : "0");
                    asyncStatus.put(table.id, Answers.map("actives", actives, "over_times", overTimes));
                }
            }
        }
        Object status = asyncStatus.isEmpty() ? new ArrayList<>() : asyncStatus;
        return "<html><head><script>\n"
                + "var globalUserInfos=" + Json.write(Answers.map("id", account.id, "async_status", status)) + ";\n"
                + "</script></head><body></body></html>\n";
    }

    private Object ranking(Request request) throws SiteError {
        Account account = request.account();
        return Answers.ok(Answers.map("rank", account.rank, "rank_no", Integer.toString(state.worldRank(account))));
    }

    /**
     * A new table in setup, its id as a number.
     */
    private Object create(Request request) throws SiteError {
        Account account = request.account();
        Table table = state.createTable(account, !"realtime".equals(request.requireParam("gamemode")));
        return Answers.ok(Answers.map("table", Long.parseLong(table.id)));
    }

    private Table adminTable(Request request, Account account) throws SiteError {
        Table table = state.table(request.requireParam("table"));
        if (!account.id.equals(table.adminId)) {
            throw new SiteError("Only the table's admin can do this");
        }
        return table;
    }

    private Object invite(Request request) throws SiteError {
        Account account = request.account();
        synchronized (state) {
            Table table = adminTable(request, account);
            String playerId = request.requireParam("player");
            if (!state.accountsById.containsKey(playerId)) {
                throw new SiteError("This player does not exist");
            }
            if (!table.seats(playerId)) {
                table.invited.add(playerId);
            }
        }
        return Answers.ok("ok");
    }

    private Object changeOption(Request request) throws SiteError {
        Account account = request.account();
        synchronized (state) {
            adminTable(request, account).options.put(request.requireParam("id"), request.requireParam("value"));
        }
        return Answers.ok("ok");
    }

    private Object open(Request request) throws SiteError {
        Account account = request.account();
        synchronized (state) {
            Table table = adminTable(request, account);
            table.status = table.async ? "asyncopen" : "open";
        }
        return Answers.ok("ok");
    }

    private Object join(Request request) throws SiteError {
        Account account = request.account();
        state.join(account, state.table(request.requireParam("table")));
        return Answers.ok("ok");
    }

    private Object refuseInvitation(Request request) throws SiteError {
        Account account = request.account();
        state.refuseInvitation(account, state.table(request.requireParam("table")));
        return Answers.ok("ok");
    }

    private Object quit(Request request) throws SiteError {
        Account account = request.account();
        state.quit(account, state.table(request.requireParam("table")));
        return Answers.ok("ok");
    }

    /**
     * One table by id, with options as {"value": ...} and its players as a result list.
     */
    private Object tableInfos(Request request) throws SiteError {
        request.account();
        synchronized (state) {
            Table table = state.table(request.requireParam("id"));
            List<Object> players = new ArrayList<>();
            for (String id : table.players) {
                players.add(Answers.map("player_id", id, "name", state.accountsById.get(id).name));
            }
            Map<String, Object> options = Answers.map();
            for (Map.Entry<String, String> option : table.options.entrySet()) {
                options.put(option.getKey(), Answers.map("value", option.getValue()));
            }
            return Answers.ok(Answers.map("id", table.id, "status", table.status, "gameserver", table.gameServer,
                    "result", Answers.map("player", players), "options", options));
        }
    }
}
