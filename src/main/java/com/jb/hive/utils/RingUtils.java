/*
 * Searches outward over empty boxes from a start box and reports whether any destination box is an
 * empty neighbor of a visited box. canReach keeps a visited set and a to-visit set, and returns
 * false once no boxes are left to visit.
 */
package com.jb.hive.utils;

import com.jb.hive.game.Board;

import java.util.HashSet;
import java.util.Set;

public class RingUtils {
    public static boolean canReach(Board aBoard, Set<Box> destBoxes, Box startbox) {
        Set<Box> visitedBoxes = new HashSet<>();
        Set<Box> boxesToVisit = new HashSet<>();
        boxesToVisit.add(startbox);
        while (true) {
            visitedBoxes.add(startbox);
            boxesToVisit.remove(startbox);
            Set<Box> neighbors = startbox.getEmptyNeighbors(aBoard);
            if (visitedBoxes.size() > 3 || boxesToVisit.size() > 3 || destBoxes.size() > 3) {
            }
            for (Box box : neighbors) {
                if (destBoxes.contains(box)) {
                    return true;
                }
                if (!visitedBoxes.contains(box)) {
                    boxesToVisit.add(box);
                }

            }
            if (boxesToVisit.size() == 0) {
                return false;
            }
            // The next box is whichever one the set's array lists first, so the visit order
            // follows hash order rather than distance.
            startbox = (Box) boxesToVisit.toArray()[0];
        }
    }
}
