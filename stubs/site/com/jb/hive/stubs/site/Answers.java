package com.jb.hive.stubs.site;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in of the board-game site: builders of its answers.
 */
public final class Answers {

    private Answers() {
    }

    /**
     * A map of the given keys and values, in order.
     */
    public static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /**
     * A success: {"status":1,"data":data}.
     */
    public static Map<String, Object> ok(Object data) {
        return map("status", 1L, "data", data);
    }
}
