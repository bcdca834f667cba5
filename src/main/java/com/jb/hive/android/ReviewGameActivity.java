/*
 * Lets the user step backward and forward through a game that is already in GameHistory, such as
 * one opened from LoadActivity. initGame takes a snapshot of the played coups and their count.
 * undo pushes each undone coup onto undoneCoups, and redo takes it back from the same end and
 * executes it again, so undoneCoups works as a redo stack that mirrors GameHistory. Redo is
 * refused once the history no longer matches the snapshot. goToEnd rebuilds the final position
 * from the snapshot rather than from undoneCoups. A pass is never executed as a move; it is
 * restored by adding an empty Coup to the history and changing the turn.
 */
package com.jb.hive.android;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;

import androidx.appcompat.app.AlertDialog;

import com.jb.hive.ai.Computer;
import com.jb.hive.ai.Level;
import com.jb.hive.game.Coup;
import com.jb.hive.game.GameHistory;
import com.jb.hive.notation.GameSaver;

import java.util.Deque;
import java.util.Iterator;
import java.util.LinkedList;

public class ReviewGameActivity extends LocalPlayActivity {

    public static final String VIEW_FROM_WHITE_INTENT_VALUE = "viewFromWhite";
    public static final String SUBTITLE_INTENT_VALUE = "subtitle";
    /**
     * A copy taken in initGame, so later undo and redo on GameHistory leave it unchanged. goToEnd
     * replays from it.
     */
    private Deque<Coup> orginalCoupList; // We duplicate the list to be able to check against the original version, it's a cache!
    /**
     * The coup count at initGame. Coups played plus coups undone must equal it before redo is
     * allowed.
     */
    private int originalNbOfMoves;
    /**
     * Redo stack: undo adds at the end and redo takes from the end, so the most recently undone
     * coup is redone first.
     */
    private Deque<Coup> undoneCoups = new LinkedList<>(); // simulate an redoList(opposite of GameHistory) to allow redo function

    private void goToEnd() {
        this.goToStart();
        // goToStart fills undoneCoups through undo, so the stack is emptied here; after goToEnd
        // there is nothing left to redo.
        this.undoneCoups = new LinkedList<>();
        final Iterator<Coup> coupIt = orginalCoupList.iterator();
        while (coupIt.hasNext()) {
            final Coup coup = coupIt.next();
            if (coup.isPass()) {
                GameHistory.addToHistory(new Coup());
                getBoard().changeTurn();
            } else {
                coup.execute(getBoard(), false);
            }
        }
        this.redraw();
    }

    private void goToStart() {
        // Each pass through the loop calls the overridden undo, so every undone coup is pushed
        // onto undoneCoups. The loop stops once the history has no last coup.
        Coup coupToUndo = GameHistory.getLastCoup();
        while (coupToUndo != null) {
            this.undo();
            coupToUndo = GameHistory.getLastCoup();
        }
    }

    /**
     * After a redo, a pass left on top of undoneCoups is replayed too, as goToEnd replays one.
     */
    private void redo_handlePassSpecialCase() {
        if (!this.undoneCoups.isEmpty()) {
            final Coup nextCoup = this.undoneCoups.getLast();
            if (nextCoup != null && nextCoup.isPass()) {
                this.undoneCoups.pollLast();// It's the pass we remove
                GameHistory.addToHistory(new Coup());
                getBoard().changeTurn();
            }
        }
    }

    private void restoreViewFromWhiteFromToBeReviewedGame() {
        final Bundle extras = getIntent().getExtras();
        final Boolean viewFromWhite;
        if (extras == null) {
            viewFromWhite = null;
        } else {
            // Bundle.getBoolean returns false for a missing key. So any extras bundle gives a
            // non-null value, and the board is animated with viewFromWhite false when the flag is
            // absent. Only a missing bundle leaves the view as it is.
            viewFromWhite = extras.getBoolean(VIEW_FROM_WHITE_INTENT_VALUE);
        }
        if (viewFromWhite != null) {
            this.animateBoardPositions(false, viewFromWhite);
        }
    }

    private void undo_handlePassSpecialCase(final Coup aToUndoCoup) {
        // We offer the opportunity to restore the pass and when player wants to undo it, it does undo the previous coup
        if (aToUndoCoup.isPass()) {
            // The coup before the pass is pushed after the pass itself. A later redo therefore
            // executes that coup first, and redo_handlePassSpecialCase then restores the pass.
            this.undoneCoups.add(GameHistory.getSecondToLastCoup());
        }
    }

    @Override
    protected void redo() {
        // For example, with 10 original coups, undoing 3 gives 7 + 3 = 10 and redo works. Playing
        // a new coup after that gives 8 + 3 = 11, so redo only shows a toast.
        if ((GameHistory.getNumbersOfCoupPlayed() + undoneCoups.size()) != this.originalNbOfMoves) {
            ToastUtils.shortToast(getApplicationContext(), this.getString(R.string.game_was_modified));
            return;
        }
        final Coup nextCoup = this.undoneCoups.pollLast();
        if (nextCoup != null) {
            nextCoup.execute(getBoard(), false);
            this.redo_handlePassSpecialCase();
            this.redraw();
        }
    }

    @Override
    protected void requestGoToEndConfirmation() {
        new AlertDialog.Builder(this).setMessage(this.getString(R.string.go_to_end_confirmation)).setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton(
                android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int whichButton) {
                        ReviewGameActivity.this.goToEnd();
                    }
                }).setNegativeButton(android.R.string.no, null).show();
    }

    @Override
    protected void requestGoToStartConfirmation() {
        // Confirmation is asked only when there are undone coups. With none, the board goes
        // straight to the start.
        if (!this.undoneCoups.isEmpty()) {
            new AlertDialog.Builder(this).setMessage(this.getString(R.string.go_to_start_confirmation)).setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton(
                    android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int whichButton) {
                            ReviewGameActivity.this.goToStart();
                        }
                    }).setNegativeButton(android.R.string.no, null).show();
        } else {
            this.goToStart();
        }
    }

    @Override
    void initGame() {
        // super.initGame skips the saved-game restore for this class, so the game already in
        // GameHistory is the one reviewed.
        super.initGame();

        GameHistory.humanizeGame();
        // The snapshot is taken after humanizeGame, so the count and the copy describe the history
        // that is being reviewed.
        this.originalNbOfMoves = GameHistory.getNumbersOfCoupPlayed();
        this.orginalCoupList = new LinkedList<>(GameHistory.getCoupList());

        // Retrieve subtitle of the reviewed game
        final Bundle extras = getIntent().getExtras();
        final String subtitle;
        if (extras == null) {
            subtitle = null;
        } else {
            subtitle = extras.getString(SUBTITLE_INTENT_VALUE);
        }
        if (subtitle != null) {
            // Only a subtitle passed in the intent replaces the shared static subtitle; otherwise
            // the previous value stays.
            ParentPlayActivity.subtitle = subtitle;
        }

        GameSaver.resetCurrentGameName();
    }

    @Override
    protected void onSetupComplete() {

        // With the level at AUTOPLAY, prepareBgaMenu checks the autoplay_from_computer_color item.
        Computer.getInstance().setLevel(Level.AUTOPLAY);

        this.restoreViewFromWhiteFromToBeReviewedGame();
    }

    @Override
    public void undo() {

        final Coup toUndoCoup = GameHistory.getLastCoup();// We keep this cause it could be modified in super implementation
        if (toUndoCoup != null) {
            // Pushed before super.undo changes the history, so the pass check and
            // getSecondToLastCoup still see the state before the undo.
            this.undoneCoups.add(toUndoCoup);
            this.undo_handlePassSpecialCase(toUndoCoup);
        }
        super.undo();
    }

    @Override
    void prepareBgaMenu(final Menu aMenu) {
        super.prepareBgaMenu(aMenu);
        // These navigation items are shown only here, where their actions are implemented. The
        // undo item gets a left chevron icon.
        aMenu.findItem(R.id.redo).setVisible(true);
        aMenu.findItem(R.id.go_to_the_start).setVisible(true);
        aMenu.findItem(R.id.go_to_the_end).setVisible(true);
        aMenu.findItem(R.id.undo).setIcon(R.drawable.ic_chevron_left_black_24dp);
    }
}
