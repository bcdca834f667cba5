/*
 * Writes one coup as a line of move notation: the rank, the moving pawn and, for every coup after
 * the first, a reference to where it landed. A reference is either a pawn in the destination stack
 * or a touching pawn. For a touching pawn, a direction symbol is placed on the side
 * DirectionSerializerHelper chooses. The class is used through its single shared instance.
 */
package com.jb.hive.notation;

import com.jb.hive.game.Board;
import com.jb.hive.game.Coup;
import com.jb.hive.game.Pawn;
import com.jb.hive.utils.Box;
import com.jb.hive.utils.Directions;
import com.jb.hive.utils.Race;

public class NotationCreator {

  public static final String PASS = "PASS";

  private static final NotationCreator myInstance = new NotationCreator();
  private NotationCreator() {
  }

  public static NotationCreator getInstance() {
    return myInstance;
  }

  private StringBuilder serializePawn(Pawn pawn) {
    Race race = pawn.getRace();
    StringBuilder sb = new StringBuilder();
    sb.append(pawn.getColor().getShortName());
    sb.append(race.getShortName());
    // The index is left out when a race allows exactly one pawn per color, giving a two-character
    // pawn instead of three.
    if(race.getMaxAllowed() != 1) {
      sb.append(pawn.getIndexForThisRaceAndColor());
    }
    return sb;
  }

  private StringBuilder serializeReferenceBox(Board board, Box destinationBox) {
    StringBuilder sb = new StringBuilder();
    // A box holding more than one pawn is named by the pawn at index 1 from its top, with no
    // direction symbol.
    if(destinationBox.getPawns().size() > 1){
      Pawn pawnOnBox = destinationBox.findPawnAtIndexFromTop(1);
      return serializePawn(pawnOnBox);
    }else{
      // Otherwise the first occupied neighbour in Directions order is used, and the symbol
      // describes the step from that neighbour to the destination.
      for (Directions sourceDirection : Directions.values()) {
        Box source = destinationBox.lazyGet(board, sourceDirection);
        if(!source.isEmpty()){
          Pawn pawnForLink = source.getFirstPawn();
          StringBuilder sbRef = serializePawn(pawnForLink);
          // Direction seen from the neighbouring pawn
          Directions oppositeDirection = sourceDirection.getOppositeDirection();
          String directionSymbol = DirectionSerializerHelper.symbolFor(oppositeDirection);
          if(DirectionSerializerHelper.isLeftDirection(oppositeDirection)){
            return sb.append(directionSymbol).append(sbRef);
          }else{
            return sb.append(sbRef).append(directionSymbol);
          }
        }
      }
    }
    return null;
  }

  public StringBuilder serializeCoup (Board board, Coup coup, int coupRank){
    StringBuilder sb = new StringBuilder();
    sb.append(coupRank).append(". ");
    Pawn firstPawn = coup.getPawn();
    if(firstPawn == null){
      // PASS coup
      sb.append(PASS);
    } else {
      sb.append(serializePawn(firstPawn));
      if(coupRank != 1) {
        sb.append(" ");
        sb.append(serializeReferenceBox(board, coup.getDestinationBox()));
      }
    }
    sb.append("\n");
    return sb;
  }
}
