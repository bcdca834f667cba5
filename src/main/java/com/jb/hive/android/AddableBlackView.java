/*
 * Black variant of the add-pawn palette. It supplies Black as the drawing color and reads the
 * races Black still has to place from the shared board in ParentPlayActivity on every call, so it
 * always shows current counts.
 */
package com.jb.hive.android;

import android.content.Context;
import android.util.AttributeSet;

import com.jb.hive.utils.Color;
import com.jb.hive.utils.Race;

import java.util.Map;

public class AddableBlackView extends AddableView {
    public AddableBlackView(Context context) {
        super(context);
    }

    @Override
    public Color getColor() {
        return Color.BLACK;
    }

    @Override
    public Map<Race, Integer> getNotCompleteMap() {
        // Read live on every call, so drawing and hit-testing both see the current board.
        return ParentPlayActivity.getBoard().getPlayerPawns(Color.BLACK).getNotCompleteRaceMap();
    }

    public AddableBlackView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AddableBlackView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
