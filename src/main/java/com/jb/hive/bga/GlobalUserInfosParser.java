/*
 * Fetches the site's game publishers page with the shared cookie manager and turns its global user
 * infos line into the ids of tables where a given player is on turn and tables flagged as over
 * time. getGlobalUserInfos runs the two steps in order: findGlobalUserInfos streams the page line
 * by line and returns the first line holding the marker, then parseAsyncStatus cuts that line down
 * to its outermost JSON object and reads the async status entries. The class keeps no data between
 * calls; only the singleton instance is stored.
 */
package com.jb.hive.bga;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class GlobalUserInfosParser {

    /**
     * Created lazily by getInstance; the private constructor makes that method the only way to
     * obtain a parser.
     */
    private static GlobalUserInfosParser instance;

    private GlobalUserInfosParser() {
    }

    /**
     * Returns the first line containing the marker, so later lines are never read; the
     * try-with-resources closes the stream on both the return and the throw below.
     */
    private String findGlobalUserInfos() throws IOException {
        try (InputStream inputStream = ConnectionUtils.openConnection(JsonConstants.GAME_PUBLISHERS,
                ConnectionHandler.msCookieManager, null).getInputStream()) {
            BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
            String inputLine;
            while ((inputLine = in.readLine()) != null) {
                if (inputLine.contains(JsonConstants.GLOBAL_USERS_INFO)) {
                    return inputLine;
                }

            }
        }
        // Reached only when the stream ends with no matching line; connection and read failures
        // surface earlier as IOException instead.
        throw new IllegalArgumentException("No global users info found :(");
    }

    public static GlobalUserInfosParser getInstance() {
        if (instance == null) {
            instance = new GlobalUserInfosParser();
        }
        return instance;
    }

    GlobalUserInfos getGlobalUserInfos(String playerId) throws IOException, ParseException {
        String globalInfoStatus = findGlobalUserInfos();
        return parseAsyncStatus(playerId, globalInfoStatus);
    }

    /**
     * Parses the async_status object of the global user infos line and collects the ids of the
     * tables where the given player is active and of the tables that are over time.
     */
    GlobalUserInfos parseAsyncStatus(String playerId, String globalInfos) throws ParseException {
        // Keeps the text from the first '{' to the last '}' inclusive, dropping whatever script
        // surrounds the object, e.g. "var x = {\"a\":1};" becomes "{\"a\":1}"; a line without
        // braces makes substring throw.
        globalInfos = globalInfos.substring(globalInfos.indexOf('{'), globalInfos.lastIndexOf('}') + 1);
        JSONParser parser = new JSONParser();
        JSONObject top = (JSONObject) parser.parse(globalInfos);
        Object asyncStatusValue = top.get(JsonConstants.ASYNC_STATUS);
        if (asyncStatusValue == null) {
            throw new IllegalArgumentException("asyncStatus should not be null");
        }
        // An empty array is accepted as "no tables" and yields an empty result, while a non-empty
        // array is rejected.
        if (asyncStatusValue instanceof JSONArray) {
            if (((JSONArray) asyncStatusValue).isEmpty()) {
                return new GlobalUserInfos();
            }
            throw new IllegalArgumentException("asyncStatus should not be a JSONArray:" + asyncStatusValue);
        } else {
            if (asyncStatusValue instanceof JSONObject) {
                JSONObject asyncStatus = (JSONObject) asyncStatusValue;
                List<String> onTurnTables = new ArrayList<>();
                List<String> overTimeTables = new ArrayList<>();
                // Each entry maps a table id to its status object; entries whose value is not an
                // object are skipped and appear in neither list.
                for (Map.Entry tableStatusEntry : (Set<Map.Entry>) asyncStatus.entrySet()) {
                    if (tableStatusEntry.getValue() instanceof JSONObject) {
                        JSONObject onGoingTableStatus = (JSONObject) tableStatusEntry.getValue();
                        String tableId = (String) tableStatusEntry.getKey();
                        JSONArray actives = (JSONArray) (onGoingTableStatus.get(JsonConstants.ACTIVES));
                        // Only the first element of actives is compared, so the player counts as
                        // on turn only when listed first; a missing or empty array leaves the
                        // table out.
                        if ((actives != null) && (!actives.isEmpty())) {
                            if (playerId.equals((String) actives.get(0))) {
                                onTurnTables.add(tableId);
                            }
                        }

                        JSONArray overTimes = (JSONArray) (onGoingTableStatus.get(JsonConstants.OVER_TIME));
                        // The same first-element rule applies to over_times; a table can land in
                        // both lists independently.
                        if ((overTimes != null) && (!overTimes.isEmpty()))
                            if (JsonConstants.OVER_TIME_INDICATOR.equals((String) overTimes.get(0))) {
                                overTimeTables.add(tableId);
                            }
                    }
                }
                return new GlobalUserInfos(onTurnTables, overTimeTables);
            } else {
                // Any other type, such as a string or number, is rejected with its class and value
                // in the message.
                throw new IllegalArgumentException("asyncStatus should not be of instance:" + asyncStatusValue.getClass() + "\n" + asyncStatusValue);
            }
        }
    }


}
