/*
 * Runs a step-by-step tutorial on top of a live game: on setup it saves the current game's
 * notation, clears the shared board, sizes the hexes for the screen and renders the current step.
 * Each step change, from menu buttons or horizontal swipes, goes through updateTutorial, which
 * moves the step index, builds that step's board and hands it to TutorialView with its lines,
 * arrows and forbidden boxes. Leaving restores the saved game by replaying its notation, then
 * either goes back to the caller or starts the local play screen.
 */
package com.jb.hive.android;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.jb.hive.game.Board;
import com.jb.hive.game.GameHistory;
import com.jb.hive.game.TipUtils;
import com.jb.hive.notation.NotationDeserialization;
import com.jb.hive.tutorial.TutorialData;
import com.jb.hive.tutorial.TutorialFactory;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

public class TutorialActivity extends SecondaryActivity {

    private static final double EXPLANATION_SIZE_RATIO = 0.6;

    public static final String TUTORIAL_ID = "tutorialId";

    private float xClickDown;
    private float xClickUp;

    private int height;
    private int width;
    private int orientation;

    private boolean calledByExpansionActivity;

    private TextView explanationView;

    private LinearLayout parentView;

    private String ongoingGameNotation;

    @NonNull
    private String computeTitle() {
        // The step index is zero-based, so step 0 of 12 reads as (1/12).
        return getString(R.string.tutorial) + " (" + (tutorialData.getCurrentStep() + 1) + "/" + tutorialData.getTotalNumberOfSteps() + ")";
    }

    @Override
    protected void configureLayout() {
        layoutId = R.layout.activity_tutorial;
        toolbarId = R.id.tutorial_toolbar;
        parentId = R.id.tutorial_parent;
        menuId = R.menu.tutorialmenu;
    }

    /**
     * Derives all hex geometry in DrawUtils from the screen, using one seventh of the width in
     * portrait or of the height in landscape. For example, a 700-pixel-wide portrait screen gives
     * hexWidth 100 and firstBoxX 350 - 50 = 300, which centres the first column.
     */
    private void initializePawnSizeForTutorial(int width, int height, DisplayMetrics metrics, int orientation) {
        if (Configuration.ORIENTATION_PORTRAIT == orientation) {
            DrawUtils.hexWidth = width / 7;
        } else {
            DrawUtils.hexWidth = height / 7;
        }

        DrawUtils.hexHeight = HexSizeHelper.computeHeightFromWidth(DrawUtils.hexWidth);

        if (Configuration.ORIENTATION_PORTRAIT == orientation) {
            DrawUtils.firstBoxX = (width / 2) - (DrawUtils.hexWidth / 2);
            DrawUtils.firstBoxY = (int) (DrawUtils.hexHeight * 1.3);
        } else {
            DrawUtils.firstBoxX = (int) (DrawUtils.hexWidth * 1.7);
            DrawUtils.firstBoxY = (int) (DrawUtils.hexHeight * 1.3);
        }

        // A hexHeight of 87 gives a side of (int) (87 / 3.46) = 25, so columnWidth is 75.
        DrawUtils.hexSide = (int) (DrawUtils.hexHeight / (Math.sqrt(3) * 2));
        DrawUtils.columnWidth = DrawUtils.hexWidth - DrawUtils.hexSide;

        // Seven corner offsets: the six hexagon corners starting at the left middle, with the
        // first repeated to close the outline.
        DrawUtils.hexCornerXOffsets = new int[]{0, DrawUtils.hexSide, DrawUtils.hexWidth - DrawUtils.hexSide, DrawUtils.hexWidth, DrawUtils.hexWidth - DrawUtils.hexSide, DrawUtils.hexSide, 0};
        DrawUtils.hexCornerYOffsets = new int[]{DrawUtils.hexHeight / 2, 0, 0, DrawUtils.hexHeight / 2, DrawUtils.hexHeight, DrawUtils.hexHeight, DrawUtils.hexHeight / 2};

        DrawUtils.X_OFFSET_FOR_STACK_PIECE = DrawUtils.hexWidth / 30;
        DrawUtils.Y_OFFSET_FOR_STACK_PIECE = DrawUtils.hexHeight / 30;

        DrawUtils.SELECTED_BOX_STROKE_WIDTH = 10;

    }

    /**
     * Static flag that is true only during the getCurrentBoard call in updateTutorial, and
     * readable from anywhere through isTutorialBuildOngoing.
     */
    private static boolean tutorialBuildOngoing;

    public static boolean isTutorialBuildOngoing(){
        return tutorialBuildOngoing;
    }

    private TutorialView tutorialView;

    private TutorialData tutorialData;

    @Override
    protected void setupViews() {
        BgaPlayActivity.setBgaGameOnGoing(false);
        // The notation must be captured before resetBoard wipes the shared board, since
        // restoreBoard replays it to bring the game back.
        ongoingGameNotation = GameHistory.getGameNotation();

        ParentPlayActivity.resetBoard();
        TipUtils.setTipDestinationBox(null);
        tutorialView = findViewById(R.id.tutorial_view);
        final Bundle extras = getIntent().getExtras();
        // Extras carry the tutorial id and the caller flag; without them no tutorial can be
        // picked, so setup fails at once.
        if (extras == null) {
            throw new IllegalArgumentException("No Extras given in Tutorial Activity.");
        }

        final int tutorialId = extras.getInt(TUTORIAL_ID);
        calledByExpansionActivity = extras.getBoolean(ExpansionsActivity.CALLED_BY_EXPANSION_ACTIVITY);

        tutorialData = TutorialFactory.getTutorialData(tutorialId);

        explanationView = findViewById(R.id.explanation);

        final Display display = getWindowManager().getDefaultDisplay();
        final Point size = new Point();
        display.getSize(size);
        width = size.x;
        height = size.y;
        orientation = getResources().getConfiguration().orientation;

        // Sizing needs width, height and orientation, so it runs only after they are read.
        updateExplanationViewMaxHeightOrWidth();

        if (getResources().getBoolean(R.bool.isTablet)) {
            explanationView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 43);
        } else {
            explanationView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);
        }

        DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();
        // Hex geometry is set before updateTutorial(0) so the first draw uses this screen's sizes.
        initializePawnSizeForTutorial(width, height, metrics, orientation);

        // An offset of 0 renders the current step without moving the index.
        updateTutorial(0);

        DrawUtils.setShowPossibleDestinations(true);
    }

    @Override
    public void onBackPressed() {
        // When opened from the expansions screen, the saved game is restored and normal back
        // navigation returns there; otherwise the local play screen is started.
        if (calledByExpansionActivity) {
            restoreBoard();
            super.onBackPressed();
        } else {
            returnToPlayActivity();
        }
    }

    private void restoreBoard() {
        // Order matters: the tutorial board is dropped first, then the shared board and history
        // are cleared, so replaying the saved notation starts from empty.
        this.tutorialView.resetTutorialBoard();
        ParentPlayActivity.resetBoard();
        GameHistory.clear();
        NotationDeserialization.getInstance().restoreGame(ongoingGameNotation);
    }

    private void returnToPlayActivity() {
        DrawUtils.setViewFromWhite(ParentPlayActivity.oldViewFromWhite);
        // If replaying the saved game fails, the activity stays open and offers to email the
        // notation, plus the stack trace for a null pointer, instead of starting play.
        try {
            restoreBoard();
        } catch (IllegalArgumentException e) {
            CrashReportUtils.askToSendEmail(this, ongoingGameNotation);
            return;
        } catch (NullPointerException e) {
            Writer writer = new StringWriter();
            PrintWriter printWriter = new PrintWriter(writer);
            e.printStackTrace(printWriter);
            String s = writer.toString();
            CrashReportUtils.askToSendEmail(this, ongoingGameNotation + "\n-------------\n" + s);
            return;
        }
        startActivity(new Intent(this, LocalPlayActivity.class));
        TutorialActivity.this.finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.next:
                updateTutorial(1);
                break;
            case R.id.back:
                updateTutorial(-1);
                break;
            case R.id.play:
                quitTutorialConfirmation();
                break;
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Back is disabled on the first step and next on the last; invalidateOptionsMenu in
        // updateTutorial re-runs this after each move.
        menu.findItem(R.id.back).setEnabled(tutorialData.getCurrentStep() != 0);
        menu.findItem(R.id.next).setEnabled(tutorialData.getCurrentStep() < tutorialData.getTotalNumberOfSteps() - 1);
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                xClickDown = event.getX();
                break;
            case MotionEvent.ACTION_UP:
                xClickUp = event.getX();
                float diff = xClickUp - xClickDown;
                // Any release less than 150 pixels right of the press, a tap or a leftward swipe
                // included, advances; more than 150 to the right goes back; exactly 150 does
                // nothing.
                if (diff < 150.0f)
                    updateTutorial(1);
                else if (diff > 150.0f)
                    updateTutorial(-1);
                break;
        }
        return super.onTouchEvent(event);
    }

    private void updateTutorial(int step) {
        // An offset that would leave the range 0 to total - 1 is ignored as a whole: with 10 steps
        // and the index at 9, a +1 changes nothing.
        if (tutorialData.getCurrentStep() + step >= 0 && tutorialData.getCurrentStep() + step <= tutorialData.getTotalNumberOfSteps() - 1) {
            tutorialData.incrementCurrentStepBy(step);

            // Re-sized after the index moves, since the limit depends on whether the new slide has
            // a board.
            updateExplanationViewMaxHeightOrWidth();

            // The flag is raised only around building the new step's board.
            setTutorialBuildOngoing(true);
            Board newTutorialBoard = tutorialData.getCurrentBoard();
            setTutorialBuildOngoing(false);

            tutorialView.setTutorialBoard(newTutorialBoard);
            tutorialView.setUndirectedLinkedBoxesList(tutorialData.getUndirectedLinkedBoxesList(newTutorialBoard));
            tutorialView.setDirectedLinkedBoxesList(tutorialData.getDirectedLinkedBoxesList(newTutorialBoard));
            tutorialView.setForbiddenBoxes(tutorialData.getForbiddenBoxes(newTutorialBoard));
            getSupportActionBar().setTitle(computeTitle());
            // Refreshes the enabled state of back and next for the new index.
            invalidateOptionsMenu();
            tutorialView.invalidate();
            explanationView.setText(tutorialData.getCurrentStepDescription(getResources()));
            explanationView.invalidate();
        }
    }

    private static void setTutorialBuildOngoing(boolean b){
        tutorialBuildOngoing = b;
    }

    //We don't want to resize the explanationView each time the board changes - but only if it really contains a board!
    //This function sets the maxSize of the explanationView on the correct dimension:
    //Height for portrait, width for landscape
    private void updateExplanationViewMaxHeightOrWidth() {
        boolean slideContainsNoBoard = tutorialData.currentSlideContainsNoBoard();

        if (Configuration.ORIENTATION_PORTRAIT == orientation) {
            // On a 2000-pixel-tall portrait screen, a slide with a board caps the text at 1200
            // pixels, and a slide without one at 2000.
            int maxExplanationHeight = slideContainsNoBoard ? height : (int) (height * EXPLANATION_SIZE_RATIO);
            explanationView.setMaxHeight(maxExplanationHeight);
        } else {
            int maxExplanationWidth = slideContainsNoBoard ? width : (int) (width * EXPLANATION_SIZE_RATIO);
            explanationView.setMaxWidth(maxExplanationWidth);
        }
    }

    public void quitTutorialConfirmation() {
        // Asks for confirmation only before the last step; from the last step the tutorial ends
        // straight away.
        if (tutorialData.getCurrentStep() < tutorialData.getTotalNumberOfSteps() - 1) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.quit_tutorial)
                    .setMessage(getResources().getString(R.string.quit_tutorial_confirmation))
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            returnToPlayActivity();
                        }
                    })
                    .setNegativeButton(android.R.string.no, null)
                    .show();
        } else {
            returnToPlayActivity();
        }
    }

}
