/*
 * Maps a race and a player color to Android drawables and localized strings for display.
 * findDrawableId loads the race icon through findStandardDrawableId and, for a target, tints it in
 * the color opposite to the given one. findHexDrawable picks one of four hex backgrounds from the
 * color and the layer. Both race switches have a case for every Race constant and throw
 * IllegalArgumentException otherwise.
 */
package com.jb.hive.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.jb.hiveandroid.R;

public final class RaceDisplayUtils {
    private static void changeColor(Drawable aDrawable, String colorId) {
        // mutate() gives this drawable its own state, so the color filter recolors only this
        // instance and not other drawables loaded from the same resource. SRC_IN keeps the icon's
        // shape from its alpha and fills it with the parsed color.
        aDrawable.mutate().setColorFilter(android.graphics.Color.parseColor(colorId),
                PorterDuff.Mode.SRC_IN);
    }

    private static void changeColorToBlack(Drawable aDrawable) {
        changeColor(aDrawable, "#000000");
    }

    private static void changeColorToWhite(Drawable aDrawable) {
        changeColor(aDrawable, "#FFFFFF");
    }

    /**
     * Return the android drawable of the race; for a target its color is set
     * to the opposite of the given color.
     */
    public static Drawable findDrawableId(Context context, Race aRace, Color aColor, boolean target) {
        Drawable drawable = findStandardDrawableId(context, aRace);

        // Only target icons are recolored. A BLACK color turns the icon white and any other color
        // turns it black, so a target shows in the opponent's color. Non-target icons keep the
        // resource's own colors.
        if (target) {
            if (Color.BLACK.equals(aColor)) {
                changeColorToWhite(drawable);
            } else {
                changeColorToBlack(drawable);
            }
        }
        return drawable;
    }

    public static Drawable findHexDrawable(Context context, Color aColor, boolean isTargetLayer) {
        // The target layer uses the carbon hex backgrounds and the normal layer uses the ivory or
        // black ones. Only WHITE is tested explicitly, so any other color, BLACK included, takes
        // the black variant.
        if (isTargetLayer) {
            if (Color.WHITE.equals(aColor)) {
                return ContextCompat.getDrawable(context, R.drawable.carbon_white_hex);
            } else {
                return ContextCompat.getDrawable(context, R.drawable.carbon_black_hex);
            }
        } else {
            if (Color.WHITE.equals(aColor)) {
                return ContextCompat.getDrawable(context, R.drawable.ivory_hex);
            } else {
                return ContextCompat.getDrawable(context, R.drawable.black_hex);
            }
        }
    }

    private static Drawable findStandardDrawableId(Context context, Race aRace) {
        // The default branch throws only if a Race constant is added without a matching case here.
        switch (aRace) {
            case ANT:
                return ContextCompat.getDrawable(context, R.drawable.ant);
            case BEETLE:
                return ContextCompat.getDrawable(context, R.drawable.beetle);
            case GRASSHOPPER:
                return ContextCompat.getDrawable(context, R.drawable.grasshopper);
            case QUEEN:
                return ContextCompat.getDrawable(context, R.drawable.queen);
            case SPIDER:
                return ContextCompat.getDrawable(context, R.drawable.spider);
            case LADYBUG:
                return ContextCompat.getDrawable(context, R.drawable.ladybug);
            case MOSQUITO:
                return ContextCompat.getDrawable(context, R.drawable.mosquito);
            case PILLBUG:
                return ContextCompat.getDrawable(context, R.drawable.pillbug);
            default:
                throw new IllegalArgumentException("Unknown Race: " + aRace);
        }
    }

    /**
     * Used when a human may read the race.
     */
    public static String getLocalizedName(Resources resources, Race aRace) {
        // Reads the race name from string resources, so the text follows the device locale. The
        // default branch throws as in findStandardDrawableId.
        switch (aRace) {
            case ANT:
                return resources.getString(R.string.ant);
            case BEETLE:
                return resources.getString(R.string.beetle);
            case GRASSHOPPER:
                return resources.getString(R.string.grasshopper);
            case QUEEN:
                return resources.getString(R.string.queen);
            case SPIDER:
                return resources.getString(R.string.spider);
            case LADYBUG:
                return resources.getString(R.string.ladybug);
            case MOSQUITO:
                return resources.getString(R.string.mosquito);
            case PILLBUG:
                return resources.getString(R.string.pillbug);
            default:
                throw new IllegalArgumentException("Unknown Race: " + aRace);
        }
    }

}
