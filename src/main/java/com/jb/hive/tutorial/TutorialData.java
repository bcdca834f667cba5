/*
 * Holds the step counter that every tutorial shares, along with the hooks a tutorial overrides for
 * its boards and texts. The counter starts at 0 and changes only through incrementCurrentStepBy.
 * The link and forbidden-box hooks default to new empty lists.
 */
package com.jb.hive.tutorial;

import android.content.res.Resources;

import com.jb.hive.game.Board;
import com.jb.hive.utils.Box;

import java.util.ArrayList;
import java.util.List;

/**
 * Data for tutorial
 */

public abstract class TutorialData {
    private int currentStep;

    public int getCurrentStep() {
        return currentStep;
    }

    /**
     * The increment is added with no bound, so a negative value moves back and nothing here checks
     * the step against getTotalNumberOfSteps.
     */
    public void incrementCurrentStepBy(int increment) {
        currentStep += increment;
    }

    public List<Box[]> getUndirectedLinkedBoxesList(Board board) {
        return new ArrayList<>();
    }

    public List<Box[]> getDirectedLinkedBoxesList(Board board) {
        return new ArrayList<>();
    }

    public List<Box> getForbiddenBoxes(Board board) {
        return new ArrayList<>();
    }

    public abstract Board getCurrentBoard();

    public abstract String getCurrentStepDescription(Resources resources);

    public abstract int getTotalNumberOfSteps();

    public boolean currentSlideContainsNoBoard(){
        return false;
    }
}
