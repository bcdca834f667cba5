package com.jb.hive.bga.arena;

import com.jb.hive.bga.BgaTable;
import com.jb.hive.bga.ConnectionHandler;
import com.jb.hive.bga.ConnectionUtils;
import com.jb.hive.bga.JsonConstants;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * Helper class that takes care of ordering Arena tables.
 *
 */
public final class OrderArenaTablesHelper {

    private OrderArenaTablesHelper() {}

    /**
     * Returns the "pta_table_id" strings from the "data" array in response order. An absent or
     * non-array "data" gives an empty list. Entries that are not objects, or whose id is not a
     * string, are skipped.
     */
    static List parseTableIds(JSONObject json) {

        JSONArray data = null;
        Object dataObject = json.get(JsonConstants.DATA);
        if (dataObject instanceof JSONArray)
            data = (JSONArray) dataObject;
        else return new ArrayList<>();

        List tableIds;
        if (data == null) {
            return new ArrayList<>();
        }
        else
            tableIds = new ArrayList<>();

        String tableId;
        JSONObject arenaTableObject;
        Object arenaTableObjectUnparsed;

        for (int i = 0; i < data.size(); i++) {
            arenaTableObjectUnparsed = data.get(i);
            if (arenaTableObjectUnparsed instanceof JSONObject)
                arenaTableObject = (JSONObject) arenaTableObjectUnparsed;
            else continue;

            Object tableIdObject = arenaTableObject.get(ArenaConstants.TABLE_ID);
            if (tableIdObject instanceof String) {
                tableId = (String) tableIdObject;
                tableIds.add(tableId);
            }
        }

        return tableIds;
    }

    /**
     * Calls the endpoint returning current tables ordered in Arena mode.
     *
     * @return The correct object, or on an I/O error
     * {@code {"status":1,"data":[{"pta_table_id":"141610672"},{"pta_table_id":"142027182"}]}},
     * or null if that cannot be parsed
     */
    private static JSONObject callBgaService() {
        JSONObject nextTurnTableIds = null;

        try {
            nextTurnTableIds = ConnectionUtils.get(ArenaConstants.GET_ARENA_TABLES_IN_ORDER,
                    ConnectionHandler.msCookieManager);

        } catch (IOException e) {
            try {
                JSONParser parser = new JSONParser();
                nextTurnTableIds = (JSONObject) parser.parse(
                        "{\"status\":1,\"data\":[{\"pta_table_id\":\"141610672\"},{\"pta_table_id\":\"142027182\"}]}");
            } catch (ParseException parseException) {
                parseException.printStackTrace();
            }
        }

        return nextTurnTableIds;
    }

    /**
     * Zero or one arena table on turn means no reordering is needed.
     */
    private static int countArenaTablesOnTurn(List<BgaTable> onTurnTables) {
        int count = 0;
        for (BgaTable table : onTurnTables) {
            if (table.isArenaMode()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Linear search by id. Returns null when no table matches, so callers must check. The tableId
     * must not be null.
     */
    private static BgaTable findTableFromTableId(List<BgaTable> onTurnTables, String tableId) {
        for (BgaTable table : onTurnTables) {
            if (tableId.equals(table.getId())) {
                return table;
            }
        }
        return null;
    }

    /**
     * Never returns null. A null response gives an empty list, and then every table falls through
     * to the remaining-tables step below.
     */
    private static List<String> getArenaTablesInOrder() {
        JSONObject jsonResponse = callBgaService();
        if (jsonResponse == null) {
            return new ArrayList<>();
        }
        return parseTableIds(jsonResponse);
    }

    private static boolean isTableInTableIdsList(List<String> tableIdsInBgaOrder, BgaTable table) {
        for (String tableId : tableIdsInBgaOrder) {
            if (tableId.equals(table.getId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Puts the Arena tables in the order given by BGA.
     *
     * Only really does anything when more then one Arena tables need to be
     * played.
     *
     * @param onTurnTables The table that are on your turn.
     * @return The tables found in the BGA order first, followed by the
     * remaining tables. If at most one arena table needs to be played, the
     * given list itself.
     */
    public static ArrayList<BgaTable> orderArenaTables(ArrayList<BgaTable> onTurnTables) {

        int arenaTablesOnTurn = countArenaTablesOnTurn(onTurnTables);
        if (arenaTablesOnTurn <= 1) {
            // No sorting necessary, at most one Arena match is on your turn
            return onTurnTables;
        }

        // Get a list of IDs representing Arena tables that need to be played,
        // in the order given by BGA. That's what we will use to order these
        List<String> tableIdsInBgaOrder = getArenaTablesInOrder();

        // Now we need to verify that we have a BgaTable object from each of
        // those IDs because we will use the regular BgaTable object to
        // display, not just some IDs
        BgaTable table;
        ArrayList<BgaTable> arenaTablesInRightOrder = new ArrayList<>();
        // Walking the ids keeps BGA order, and ids with no matching table are dropped. A repeated
        // id adds the same table twice.
        for (String tableId : tableIdsInBgaOrder) {
            table = findTableFromTableId(onTurnTables, tableId);
            if (table != null) {
                arenaTablesInRightOrder.add(table);
            }
        }

        // Compared against all on-turn tables, not just arena ones, so any non-arena table on turn
        // forces the merge path below.
        if (arenaTablesInRightOrder.size() == onTurnTables.size()) {
            // It means that for every single table in onTurnTables we found
            // a tableId in the BGA order. In that case we can just use that
            // order for sure.
            return arenaTablesInRightOrder;
        } else if (arenaTablesInRightOrder.size() > onTurnTables.size()) {
            // Exceeding the input size means some table was added twice, which needs a repeated id
            // in the BGA list.
            throw new IllegalArgumentException(
                    "More arena tables than at the beginning, this should really never happen!!");
        }

        // Tables missing from the BGA order are appended in their original order
        List<BgaTable> remainingTables = new ArrayList<>();
        // Example: on-turn A, B, C with BGA order C, A gives C, A, B. Non-arena tables also end up
        // here.
        for (BgaTable currentTable : onTurnTables) {
            if (!isTableInTableIdsList(tableIdsInBgaOrder, currentTable)) {
                remainingTables.add(currentTable);
            }
        }

        arenaTablesInRightOrder.addAll(remainingTables);

        return arenaTablesInRightOrder;
    }
}
