/*
 * Maps board directions to the three one-character symbols used in move notation, and back again.
 * Each symbol stands for a pair of opposite directions. Which one is meant depends on whether the
 * symbol is written before or after the reference pawn, and isLeftDirection tells the writer which
 * side to use.
 */
package com.jb.hive.notation;

import com.jb.hive.utils.Directions;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class DirectionSerializerHelper {
  private static final Map<Directions, String> directionsToString = new HashMap<>();

  static{
    directionsToString.put(Directions.NORTH_WEST, "-");
    directionsToString.put(Directions.SOUTH_EAST, "-");
    directionsToString.put(Directions.NORTH, "\\");
    directionsToString.put(Directions.SOUTH, "\\");
    directionsToString.put(Directions.SOUTH_WEST, "/");
    directionsToString.put(Directions.NORTH_EAST, "/");
  }

  static String symbolFor(Directions direction){
    return directionsToString.get(direction);
  }

  static boolean isDirectionSymbol(Character symbol) {
    return Arrays.asList('-', '/', '\\').contains(symbol);
  }

  /**
   * isFirstPawn is true when the symbol comes before the reference pawn: '-' before it gives
   * NORTH_WEST, after it SOUTH_EAST. Any other character throws.
   */
  public static Directions deserialize(Character symbol, boolean isFirstPawn) {
    if(isFirstPawn){
      switch (symbol){
        case '-': return Directions.NORTH_WEST;
        case '/': return Directions.SOUTH_WEST;
        case '\\': return Directions.NORTH;
      }
    } else {
      switch (symbol){
        case '-': return Directions.SOUTH_EAST;
        case '/': return Directions.NORTH_EAST;
        case '\\': return Directions.SOUTH;
      }
    }
    throw new IllegalArgumentException("No match for this character: "+symbol+" "+isFirstPawn);
  }

  public static boolean isLeftDirection(Directions opposite) {
    switch (opposite){
      case NORTH_WEST:
      case SOUTH_WEST:
      case NORTH:
        return true;
      default:
        return false;
    }

  }
}
