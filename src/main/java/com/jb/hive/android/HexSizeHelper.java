/*
 * Works out how wide, in pixels, a hexagonal pawn can be for a given screen size, action bar
 * height and orientation, and takes the smaller of two fits. Height follows width by the
 * regular-hexagon ratio of √3/2.
 */
package com.jb.hive.android;

import android.content.res.Configuration;

public class HexSizeHelper {
  private static final int PAWN_WIDTH_SCREEN_WIDTH_RATIO = 7;

  public static int computeHeightFromWidth(int width) {
    // Truncated toward zero: a width of 100 gives 86.
    return (int) (Math.sqrt(3) / 2  * width);
  }

  private static int computeWidthFromHeight(int height) {
    return (int) (2/Math.sqrt(3) * height);
  }

  /**
   * Takes the smaller width so that both layouts fit.
   */
  public static int computeWidthToFit(int width, int height, int orientation) {
    return Math.min(
          computeWidthToFitRaceWithMaxCardinal(width, height, orientation),
          computeWidthToFitAllRaces(width, height, orientation));
  }

  private static int computeWidthToFitAllRaces(int width, int height,
      int orientation) {
    // In portrait, seven pawns fit across the width. Otherwise, seven pawn heights fit in the
    // space below the action bar, and that height is turned into a width.
    if (Configuration.ORIENTATION_PORTRAIT == ParentPlayActivity.orientation) {
      return width/ PAWN_WIDTH_SCREEN_WIDTH_RATIO;
    } else {
      return computeWidthFromHeight((height - ParentPlayActivity.actionBarSize)/PAWN_WIDTH_SCREEN_WIDTH_RATIO);
    }
  }

  private static int computeWidthToFitRaceWithMaxCardinal(int width, int height,
      int orientation) {
    // Integer steps, e.g. portrait with height 1000 and action bar 100: 900*13/100=117, minus 6
    // gives 111, times 2/3 gives 74. That is treated as a height, giving a width of 85.
    int pawnWidth = ((Configuration.ORIENTATION_PORTRAIT == ParentPlayActivity.orientation
        ? height - ParentPlayActivity.actionBarSize : width) * 13 / 100 - 6) * 2 / 3;

    if (Configuration.ORIENTATION_PORTRAIT == ParentPlayActivity.orientation) {
      return computeWidthFromHeight(pawnWidth);
    } else {
      return pawnWidth;
    }
  }
}
