/*
 * Models the two player colors, each with a display name, and maps a color to its localized turn
 * and must-pass strings through Android resources. chooseRandomColor and getOtherColor index the
 * cached values array, so they depend on there being exactly two constants in BLACK, WHITE order.
 */
package com.jb.hive.utils;

import android.content.res.Resources;

import com.jb.hiveandroid.R;

import java.util.Random;

/**
 * Represent one player color.
 */
public enum Color {
    BLACK("Black"),
    WHITE("White");

    private String displayName;

    private static Color[] values = Color.values();
    @SuppressWarnings("unused")
    private int androidColor;

    Color(String displayName) {
        this.displayName = displayName;
    }

    public static Color chooseRandomColor() {
        return values[new Random().nextInt(2)];
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getInTurnDisplay(Resources resources) {
        if (this == BLACK) {
            return resources.getString(R.string.black_in_turn);
        } else {
            return resources.getString(R.string.white_in_turn);
        }
    }

    public String getLocalizedMustPass(Resources resources) {
        if (this == BLACK) {
            return resources.getString(R.string.black_must_pass);
        } else {
            return resources.getString(R.string.white_must_pass);
        }
    }

    public Color getOtherColor() {
        // Adding one modulo two flips the ordinal: BLACK (0) gives WHITE (1), and WHITE (1) gives
        // BLACK (0).
        return values[(this.ordinal() + 1) % 2];
    }

    public String getShortName() {
        // Lower-cases the first letter of the display name, so "Black" gives "b".
        return ("" + displayName.charAt(0)).toLowerCase();
    }

}
