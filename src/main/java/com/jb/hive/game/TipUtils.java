package com.jb.hive.game;

import com.jb.hive.ai.Level;
import com.jb.hive.utils.Box;

/**
 * Static holder for the state of the ongoing tip:
 * - Level currently used by Computer for the Tip
 * - Box where tip should move
 */
public class TipUtils {

    private static Box tipDestinationBox;
    private static Level tipLevel;

    public static Box getTipDestinationBox() {
        return tipDestinationBox;
    }

    public static Level getTipLevel() {
        return tipLevel;
    }

    /**
     * A tip is ongoing exactly while a destination box is set. The level is not consulted, so
     * ending a tip means setting the box to null.
     */
    public static boolean isTipOngoing() {
        return tipDestinationBox != null;
    }

    public static void setTipDestinationBox(Box tipDestinationBox) {
        TipUtils.tipDestinationBox = tipDestinationBox;
    }

    public static void setTipLevel(Level tipLevel) {
        TipUtils.tipLevel = tipLevel;
    }
}
