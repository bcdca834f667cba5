/*
 * Accumulates wall-clock time per label: a caller passes the timestamp of its previous checkpoint
 * to updateProfiling, which adds the elapsed milliseconds to that label's record, counts the call
 * and returns the current time for the next checkpoint. All records live in one static map shared
 * by every caller. displayCurrentProfiling logs that map, and resetCurrentProfiling replaces it.
 */
package com.jb.hive.profiling;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Example instrumentation code:
 *       long time = System.currentTimeMillis();
 *       ...
 *       time = Profiling.updateProfiling("stop_growings", time);
 *
 * displayCurrentProfiling() then logs, for each label, the number of calls and the total time spent.
 */
class Profiling {
    /**
     * Keyed by label, with entries created on the first update of that label, so a label that was
     * never updated does not appear.
     */
    private static Map<String, Profiling> profilingMap = new HashMap<>();
    private int nbCalls;

    private long totalTimeSpent;

    public Profiling() {
    }

    public static String displayCurrentProfiling() {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, Profiling> stringProfilingEntry : profilingMap.entrySet()) {
            builder.append(stringProfilingEntry.getKey());
            builder.append(stringProfilingEntry.getValue().toString());
            builder.append("\n");
        }
        Log.d("Profiling", builder.toString());
        return builder.toString();
    }

    public static Map<String, Profiling> getProfilingMap() {
        return profilingMap;
    }

    public static void resetCurrentProfiling() {
        // This installs a new map, so a map obtained earlier from getProfilingMap keeps the old
        // records and no longer receives updates.
        profilingMap=new HashMap<>();
    }

    /**
     * Chaining works because the returned nowT becomes the next timeStamp: with checkpoints at
     * 1000, 1040 and 1100 ms, two calls add 40 and then 60 to their labels.
     */
    public static long updateProfiling(String profilLabel, long timeStamp) {
        if (profilingMap.get(profilLabel)==null) {
            profilingMap.put(profilLabel, new Profiling());
        }
        long nowT=System.currentTimeMillis();
        final Profiling profiling = profilingMap.get(profilLabel);
        profiling.totalTimeSpent += nowT - timeStamp;
        profiling.nbCalls++;
        return nowT;
    }

    public long getTotalTimeSpent() {
        return totalTimeSpent;
    }
    @Override
    public String toString() {
        return " was called "+nbCalls+ ", totalTimeSpent="+totalTimeSpent;
    }
}
