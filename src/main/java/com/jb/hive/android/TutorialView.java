/*
 * Draws one tutorial step: the board set by TutorialActivity, any text held by its boxes, then
 * plain lines, arrows and forbidden-box marks on top. It only stores what the setters give it and
 * draws on the next onDraw; callers must invalidate it themselves.
 */
package com.jb.hive.android;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.jb.hive.game.Board;
import com.jb.hive.utils.Box;

import java.util.ArrayList;
import java.util.List;

public class TutorialView extends View {

    private Board tutorialBoard;

    /**
     * Each array is a pair: only index 0 and index 1 are read, as the start and end of an arrow.
     */
    private List<Box[]> directedLinkedBoxesList = new ArrayList<>();

    private List<Box[]> undirectedLinkedBoxesList = new ArrayList<>();

    /**
     * Lists start empty so onDraw works before the first step is set.
     */
    private List<Box> forbiddenBoxes = new ArrayList<>();

    public TutorialView(Context context) {
        super(context);
    }

    public TutorialView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TutorialView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Translating to the first box origin lets all box coordinates be drawn relative to it.
        canvas.translate(DrawUtils.firstBoxX, DrawUtils.firstBoxY);
        if (tutorialBoard != null) {
            FightView.drawBoard(getContext(), tutorialBoard, canvas);
            for (Box[] boxes : tutorialBoard.getGrid()) {
                for (Box box : boxes) {
                    if (box != null && box.getText() != null)
                        DrawUtils.drawText(canvas, box.getText(), box);
                }
            }
        }
        // Overlays are drawn even with no board, and forbidden marks come last so they sit above
        // the lines and arrows.
        for (Box[] boxes : undirectedLinkedBoxesList) {
            DrawUtils.drawLine(canvas, boxes[0], boxes[1]);
        }
        for (Box[] boxes : directedLinkedBoxesList) {
            DrawUtils.drawArrow(canvas, boxes[0], boxes[1]);
        }
        for (Box forbiddenBox : forbiddenBoxes)
            DrawUtils.drawForbiddenBox(canvas, forbiddenBox);
    }

    public void resetTutorialBoard() {
        // With a null board, onDraw skips the board and its texts but still draws the overlay
        // lists.
        tutorialBoard = null;
    }

    public void setDirectedLinkedBoxesList(List<Box[]> directedLinkedBoxesList) {
        this.directedLinkedBoxesList = directedLinkedBoxesList;
    }

    public void setForbiddenBoxes(List<Box> forbiddenBoxes) {
        this.forbiddenBoxes = forbiddenBoxes;
    }

    public void setTutorialBoard(Board tutorialBoard) {
        this.tutorialBoard = tutorialBoard;
    }

    public void setUndirectedLinkedBoxesList(List<Box[]> undirectedLinkedBoxesList) {
        this.undirectedLinkedBoxesList = undirectedLinkedBoxesList;
    }

}
