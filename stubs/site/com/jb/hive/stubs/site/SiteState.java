package com.jb.hive.stubs.site;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in of the board-game site: everything it knows, in memory. Handlers and tests change it
 * through these methods, under the state's lock.
 */
public class SiteState {

    /** A session: its cookie value, its request token, and its account once logged in. */
    public static class Session {
        public final String id = UUID.randomUUID().toString();
        public final String requestToken = UUID.randomUUID().toString();
        public Account account;
    }

    public final Map<String, Account> accountsById = new LinkedHashMap<>();
    public final Map<String, Session> sessions = new LinkedHashMap<>();
    public final Map<String, Table> tables = new LinkedHashMap<>();
    public final CommunityState community = new CommunityState();
    private long nextTableId = 1000001;

    /**
     * Reads the accounts file: one account a line, "login password id name [rating]"; "#" starts
     * a comment.
     */
    public void loadAccounts(Path file) throws IOException {
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] fields = line.split("\\s+");
            long rank = fields.length > 4 ? Long.parseLong(fields[4]) : 1300;
            addAccount(new Account(fields[0], fields[1], fields[2], fields[3], rank));
        }
    }

    public synchronized void addAccount(Account account) {
        accountsById.put(account.id, account);
    }

    public synchronized Account accountByLogin(String login) {
        for (Account account : accountsById.values()) {
            if (account.login.equalsIgnoreCase(login)) {
                return account;
            }
        }
        return null;
    }

    public synchronized Session newSession() {
        Session session = new Session();
        sessions.put(session.id, session);
        return session;
    }

    public synchronized Table table(String id) throws SiteError {
        Table table = tables.get(id);
        if (table == null) {
            throw new SiteError("This table does not exist");
        }
        return table;
    }

    public synchronized List<Table> tablesOf(String playerId) {
        List<Table> result = new ArrayList<>();
        for (Table table : tables.values()) {
            if (table.seats(playerId)) {
                result.add(table);
            }
        }
        return result;
    }

    public synchronized Table createTable(Account admin, boolean async) {
        Table table = new Table(Long.toString(nextTableId++), admin.id, async);
        table.players.add(admin.id);
        tables.put(table.id, table);
        return table;
    }

    /**
     * Joining fills the table or answers an invitation; a table with two seated players starts.
     */
    public synchronized void join(Account account, Table table) throws SiteError {
        if (!table.isOpen()) {
            throw new SiteError("This table is not open");
        }
        if (table.players.contains(account.id)) {
            throw new SiteError("You are already at this table");
        }
        if (table.players.size() + table.invited.size() >= 2 && !table.invited.contains(account.id)) {
            throw new SiteError("This table is full");
        }
        table.invited.remove(account.id);
        table.players.add(account.id);
        if (table.players.size() == 2) {
            start(table);
        }
    }

    public synchronized void start(Table table) {
        table.status = table.async ? "asyncplay" : "play";
        table.activePlayerId = table.players.get(0);
    }

    /**
     * The admin leaving an unstarted table deletes it; another player just leaves.
     */
    public synchronized void quit(Account account, Table table) throws SiteError {
        if (table.isStarted()) {
            throw new SiteError("The game has already started");
        }
        if (!table.seats(account.id)) {
            throw new SiteError("You are not at this table");
        }
        if (account.id.equals(table.adminId)) {
            tables.remove(table.id);
        } else {
            table.players.remove(account.id);
            table.invited.remove(account.id);
        }
    }

    public synchronized void refuseInvitation(Account account, Table table) throws SiteError {
        if (!table.invited.remove(account.id)) {
            throw new SiteError("You have no invitation to this table");
        }
    }

    /**
     * 1-based position of the account among all accounts, best rating first.
     */
    public synchronized int worldRank(Account account) {
        int position = 1;
        for (Account other : accountsById.values()) {
            if (other.rank > account.rank) {
                position++;
            }
        }
        return position;
    }
}
