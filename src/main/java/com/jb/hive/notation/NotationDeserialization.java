/*
 * Rebuilds a game from its notation by replaying each line on a board. Lines are parsed in order
 * while a map from each pawn to its latest box grows. A reference can only name a pawn placed by
 * an earlier line, and a pawn that moves again must start from where it was last put. Each parsed
 * coup is then either a pass or is executed on the board.
 */
package com.jb.hive.notation;

import com.jb.hive.android.ParentPlayActivity;
import com.jb.hive.game.Board;
import com.jb.hive.game.Coup;
import com.jb.hive.game.GameHistory;
import com.jb.hive.game.Pawn;
import com.jb.hive.utils.Box;
import com.jb.hive.utils.Color;
import com.jb.hive.utils.Directions;
import com.jb.hive.utils.Race;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class NotationDeserialization {
  private NotationDeserialization(){}

  private Coup deserializeCoup(Board board, String line, Map<Pawn, Box> pawnPositions){
    Coup coup = new Coup();
    // Any line containing PASS comes back as a fresh Coup with nothing set.
    if(line.contains(NotationCreator.PASS)){
      return coup;
    }
    // parts[0] is the rank, parts[1] the moving pawn and parts[2] the optional reference.
    String[] parts = line.split(" ");
    Pawn pawn = deserializePawn(parts[1]);
    // Pawns parsed from text are new objects, so an earlier placement is found by race, color and
    // index. That first instance is reused so the map keeps one key per pawn.
    Pawn sameAlreadySeen = isPawnAlreadyInGame(pawnPositions, pawn);
    if (sameAlreadySeen != null){
      coup.setStartBox(pawnPositions.get(sameAlreadySeen));
      pawn = sameAlreadySeen;
    }
    coup.setPawn(sameAlreadySeen!= null ? sameAlreadySeen : pawn);
    // First coup: without a reference the pawn goes on the first white box
    Box destination = Box.FIRST_WHITE_BOX;
    if(parts.length > 2) {
      destination = deserializeDestinationBox(board, pawnPositions, parts[2].trim());
    }
    pawnPositions.put(pawn, destination);
    coup.setDestinationBox(destination);
    return coup;
  }

  private Box deserializeDestinationBox(Board board, Map<Pawn, Box> pawnPositions, String refBox) {
    Directions dir = null;
    Pawn destRef;
    // A leading symbol takes the before-reference meaning and a trailing one the after-reference
    // meaning, so '/' before gives SOUTH_WEST and after gives NORTH_EAST, applied from the
    // reference's box. With no symbol, the destination is the reference pawn's own box.
    if(DirectionSerializerHelper.isDirectionSymbol(refBox.charAt(0))){
      dir = DirectionSerializerHelper.deserialize(refBox.charAt(0), true);
      refBox = refBox.substring(1);
    }else if(DirectionSerializerHelper.isDirectionSymbol(refBox.charAt(refBox.length()-1))){
      dir = DirectionSerializerHelper.deserialize(refBox.charAt(refBox.length()-1), false);
      refBox = refBox.substring(0, refBox.length()-1);
    }
    destRef = deserializePawn(refBox);
    Box destination = findPawnLocalisation(pawnPositions, destRef);
    if(dir != null){
      return destination.lazyGet(board, dir);
    }
    return destination;
  }


  private Pawn deserializePawn(String pawnAsString) {
    // Expects a color letter, a race letter and an optional single index digit; a two-character
    // pawn gets index 1.
    pawnAsString = pawnAsString.toLowerCase();
    Color c = findFromEnum(Color.values(), ""+pawnAsString.charAt(0));
    Race r = findFromEnum(Race.values(), ""+pawnAsString.charAt(1));
    Pawn p = new Pawn(r, c, null);
    if(pawnAsString.length() > 2){
      p.setIndexForThisRaceAndColor(Integer.parseInt("" + pawnAsString.charAt(2)));
    }else{
      p.setIndexForThisRaceAndColor(1);
    }
    return p;
  }

  private static boolean equals(Pawn pawn, Pawn other) {
    return pawn.getRace() == other.getRace() && pawn.getColor() == other.getColor()
        && pawn.getIndexForThisRaceAndColor() == other.getIndexForThisRaceAndColor();
  }

  private <T> T findFromEnum(T[] enums, String s) {
    for (T en : enums) {
      // Matches on the first letter of each constant's toString, ignoring case; if two constants
      // share a letter, the first in declaration order wins.
      if (en.toString().toLowerCase().substring(0, 1).equalsIgnoreCase(s)) {
        return en;
      }
    }
    throw new IllegalArgumentException(s+" is not the first letter of any input values.");
  }


  private Box findPawnLocalisation(Map<Pawn, Box> pawnPositions, Pawn destRef) {
    Set<Map.Entry<Pawn, Box>> set = pawnPositions.entrySet();
    for(Map.Entry<Pawn, Box> pawnLocalisation : set){
      Pawn placedPawn = pawnLocalisation.getKey();
      if(equals(placedPawn, destRef)){
        return pawnLocalisation.getValue();
      }
    }
    return null;
  }

  private static final NotationDeserialization ourInstance = new NotationDeserialization();

  public static NotationDeserialization getInstance() {
    return ourInstance;
  }

  private Pawn isPawnAlreadyInGame(Map<Pawn, Box> pawnPositions, Pawn pawn) {

    Set<Pawn> alreadySeenKeys = pawnPositions.keySet();
    for(Pawn p : alreadySeenKeys){
      if(equals(p, pawn))
        return p;
    }
    return null;
  }

  public void  restoreGame(String fullGame){
    ParentPlayActivity.clearBoard();
    Board board = ParentPlayActivity.getBoard();
    getInstance().restoreGame(board, fullGame);
  }

  public void restoreGame(Board board, String fullGameHistory) {
    Map<Pawn, Box> pawnPositions = new HashMap<>();
    // A blank text restores nothing.
    if(fullGameHistory.trim().isEmpty()){
      return;
    }
    // split drops the trailing empty string left by the final newline, so each coup gives exactly
    // one line.
    String[] lines = fullGameHistory.split("\n");
    for(int i = 0; i < lines.length; i++){
      String s = lines[i];
      Coup coup = deserializeCoup(board, s, pawnPositions);
      // Only the last line's coup is recorded as the last computer coup.
      if(i == lines.length - 1 ){
        Coup.setLastComputerCoup(coup);
      }
      // A pass records an empty Coup in the history and hands over the turn without touching the
      // board.
      if(coup.isPass()) {
        GameHistory.addToHistory(new Coup());
        board.changeTurn();
      } else {
        coup.execute(board, false);
      }
    }
  }
}
