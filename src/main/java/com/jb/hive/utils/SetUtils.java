package com.jb.hive.utils;

import java.util.HashSet;
import java.util.Set;

public final class SetUtils {
    private SetUtils() {
        // Utility class.
    }

    /**
     * Method in the same vein as set.retainAll,
     * except it doesn't modify the 1st set in parameter.
     */
    public static <T> Set<T> buildIntersection(Set<T> aSet1, Set<T> aSet2) {
        Set<T> result = new HashSet<>();
        // A null set gives an empty result instead of an exception.
        if (aSet1 == null || aSet2 == null) {
            return result;
        }
        for (T elem : aSet1) {
            if (aSet2.contains(elem)) {
                result.add(elem);
            }
        }
        return result;
    }

    /**
     * Returns a new set, removing from the initial set
     * all the elements in blackListOfElements. Does not modify the initial set.
     */
    public static <T> Set<T> filterBlackListBased(Set<T> setToFilter, Set<T> blackListOfElements) {
        Set<T> filteredSet = new HashSet<>();
        // Neither input set is modified; a new set is returned.
        for (T elem : setToFilter) {
            if (!blackListOfElements.contains(elem)) {
                filteredSet.add(elem);
            }
        }
        return filteredSet;
    }

    /**
     * True when the sets share at least one element: {1, 2} and {2, 3} unite to 3 elements, not 2
     * + 2 = 4.
     */
    public static <T> boolean isIntersectionNotNull(Set<T> setA, Set<T> setB) {
        // A null argument throws NullPointerException here.
        Set<T> setC = new HashSet<>(setA);
        setC.addAll(setB);
        return setC.size() != setA.size() + setB.size();
    }
}
