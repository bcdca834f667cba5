/*
 * Base view for a palette of pawns not yet placed. Subclasses provide the color and the map of
 * remaining races. onDraw lays them out in a row or a column depending on
 * ParentPlayActivity.orientation. findRace maps a touch coordinate back to one race by dividing
 * the offset along that axis by the slot size. The result is taken as an index into the map's key
 * iteration order. It returns null past the last slot.
 */
package com.jb.hive.android;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.jb.hive.utils.Color;
import com.jb.hive.utils.Race;

import java.util.Map;

abstract class AddableView extends View {

    public AddableView(Context context) {
        super(context);
    }

    public abstract Color getColor();

    /**
     * Portrait orientation lays races out along x; anything else lays them out along y.
     */
    public Race findRace(float x, float y, int screenOrientation) {

        // The orientation is read from ParentPlayActivity rather than from the screenOrientation
        // argument.
        if (Configuration.ORIENTATION_PORTRAIT == ParentPlayActivity.orientation) {
            return findRace_portraitOrientation(x);
        }

        return findRace_landscapeOrientation(y);
    }

    public Race findRace_landscapeOrientation(float y) {
        // Subtracts the action bar height and the fixed offset, then divides integrally by slot
        // height. For example, with an offset sum of 60 and a slot of 100, y = 285 gives 225 / 100
        // = 2, the third race.
        int raceIndex = (int) (y - ParentPlayActivity.actionBarSize - DrawUtils.X_OFFSET_FOR_ADDABLE_PIECES)
                / (DrawUtils.hexHeight + DrawUtils.horizontalMarginBetweenOutOfGamePawn);

        int counter = 0;
        // Walks the keys in the map's iteration order; an index beyond the last key falls through
        // to null.
        for (Race race : getNotCompleteMap().keySet()) {
            if (counter == raceIndex) {
                return race;
            }
            counter++;
        }
        return null;
    }

    public Race findRace_portraitOrientation(float x) {
        // Integer division by slot width. For example, with offset 10, hexWidth 100 and margin 20,
        // x = 250 gives 240 / 120 = 2, the third race in key order.
        int raceIndex = (int) (x - DrawUtils.X_OFFSET_FOR_ADDABLE_PIECES) / (DrawUtils.hexWidth + DrawUtils.horizontalMarginBetweenOutOfGamePawn);

        int counter = 0;
        for (Race race : getNotCompleteMap().keySet()) {
            if (counter == raceIndex) {
                return race;
            }
            counter++;
        }
        return null;
    }

    /**
     * Keys are the races still to place. Their iteration order defines the slot order used by
     * findRace.
     */
    public abstract Map<Race, Integer> getNotCompleteMap();

    @Override
    public void onDraw(Canvas canvas) {
        // Draw direction must match findRace: portrait orientation draws horizontally and is
        // hit-tested by x.
        if (Configuration.ORIENTATION_PORTRAIT == ParentPlayActivity.orientation) {
            DrawUtils.drawPawnHorizontally(getContext(), canvas, getNotCompleteMap(), getColor());
        }
        else {
            DrawUtils.drawPawnVertically(getContext(), canvas, getNotCompleteMap(), getColor());
        }
    }

    public AddableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AddableView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
