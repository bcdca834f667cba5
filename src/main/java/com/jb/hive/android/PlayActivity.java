/*
 * Runs the game screen: a central FightView shows the hive, and two side boards, one black and one
 * white, are where new pieces are placed. Touch listeners send taps and drags to Rules, Selection
 * and the shared Game, and the options menu changes AI level, computer color, view point,
 * background, hints and toggles, saving them to SharedPreferences. Most state is static so that
 * static helpers such as invalidateBoards and updateStatusText can redraw and retitle the screen;
 * they need onCreate to have assigned the views and action bar first. onCreate measures the
 * display, finds the views, loads preferences, attaches listeners, positions the boards and may
 * restart the game.
 */
package com.jb.hive.android;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.percent.PercentRelativeLayout;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.jb.hive.ai.AiStatus;
import com.jb.hive.ai.ComputerPlayer;
import com.jb.hive.ai.Level;
import com.jb.hive.android.settings.Background;
import com.jb.hive.android.settings.ComputerColor;
import com.jb.hive.android.settings.PreferenceHelper;
import com.jb.hive.android.settings.Settings;
import com.jb.hive.android.settings.ViewPoint;
import com.jb.hive.game.Game;
import com.jb.hive.game.HintManager;
import com.jb.hive.game.MoveHistory;
import com.jb.hive.game.Rules;
import com.jb.hive.game.Selection;
import com.jb.hive.model.Piece;
import com.jb.hive.model.PieceColor;
import com.jb.hive.model.PieceType;
import com.jb.hive.setup.PrefMigration;
import com.jb.hive.setup.TutorialManager;

import java.util.Set;

/**
 * Static fields keep their values when the activity is recreated, for example on rotation, so the
 * game and settings survive while the view references are replaced by each new onCreate.
 */
public class PlayActivity extends AppCompatActivity {

    /**
     * Assigned in onCreate; static methods dereference these without null checks, so they must not
     * be called before the first onCreate has run.
     */
    static PercentRelativeLayout parentLayout;
    static AddableWhiteView whiteView;
    static AddableBlackView blackView;
    static FightView fightView;
    /**
     * Static, so only the first onCreate in a process runs Settings.init and creates a fresh game;
     * later recreations keep the game in progress.
     */
    private static boolean needsInit = true;

    /**
     * Set on each ACTION_DOWN on the fight view to the piece under the finger, or null, and copied
     * to FightView.pressedPiece.
     */
    private static Piece selectedPiece;

    /**
     * Replaced by resetGame, restartGame and the first onCreate; all other code reads it through
     * getGame or directly.
     */
    private static Game game = new Game(BoardLayout.initialPosition);
    static Background background = Background.LIGHT_WOOD;

    /**
     * A Configuration.ORIENTATION_* value refreshed by measureDisplay; it picks the axis the side
     * boards move along and is passed to BoardView.pickType.
     */
    public static int orientation;
    /**
     * Height of the themed action bar in pixels, or 0 if the theme does not define one; in
     * portrait it becomes BoardLayout.topOffset so a board starts below the toolbar.
     */
    static int actionBarSize;
    private static ProgressBar progressBar;
    /**
     * Created in loadPreferences; menu handlers put values into it, and applySettings commits
     * them.
     */
    private SharedPreferences.Editor prefEditor = null;
    /**
     * Holds BoardLayout's flipped state from just before startTutorial forces it to true.
     */
    public static boolean wasTutorialPending = true;
    /**
     * Set by loadPreferences and consumed once by onResume, which clears it before showing the
     * dialog.
     */
    private boolean tutorialPending = false;
    private boolean announcementPending = false;
    /**
     * When true, a player may not place the queen as their first piece. loadPreferences overwrites
     * this initial value, defaulting to false if the key is missing.
     */
    private static boolean tournamentRules = true;
    static boolean actionBarVisible;
    private static ActionBar actionBar;
    /**
     * True leaves orientation to the system; false locks the screen to portrait (see
     * updateOrientation).
     */
    private static boolean rotationEnabled = true;

    public static Game getGame() {    return game;  }

    /**
     * Replaces only the game; unlike restartGame it leaves Selection, the hint piece and
     * MoveHistory as they were.
     */
    public static void resetGame() {  game = new Game(BoardLayout.initialPosition);  }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Fullscreen is requested before the content view is set, so the window is laid out
        // without the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // This runs before preferences are read, so it uses the static rotationEnabled left by a
        // previous instance (or true); loadPreferences applies it again once the stored value is
        // known.
        updateOrientation();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play);

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();

        // Must follow the assignment of actionBar above, since updateStatusText sets the action
        // bar title.
        updateStatusText(getResources());

        progressBar = (ProgressBar) findViewById(R.id.toolbar_progress_bar);
        final TypedValue value = new TypedValue();
        // Resolves the theme's actionBarSize attribute and converts the dimension to pixels with
        // the current display metrics.
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)) {
            actionBarSize = TypedValue.complexToDimensionPixelSize(value.data, getResources().getDisplayMetrics());
        } else {
            actionBarSize = 0;
        }

        // Also sets orientation and BoardLayout's sizes; the returned width is passed on to
        // TutorialManager through loadPreferences.
        int screenWidth = measureDisplay();

        parentLayout = (PercentRelativeLayout) findViewById(R.id.parentView);
        blackView = (AddableBlackView) findViewById(R.id.top);
        whiteView = (AddableWhiteView) findViewById(R.id.bottom);
        fightView = (FightView) findViewById(R.id.fight);
        fightView.setPlayActivity(this);

        // Must come after the findViewById calls: setBackground uses parentLayout, and
        // updateActionBarColor uses actionBar.
        loadPreferences(screenWidth);

        // Each side board gets its own listener bound to its color, so a tap on the black board
        // can only try to place a black piece.
        blackView.setOnTouchListener(createBoardTouchListener(PieceColor.BLACK));
        whiteView.setOnTouchListener(createBoardTouchListener(PieceColor.WHITE));
        fightView.setOnTouchListener(createFightTouchListener());
        fightView.attach(this);

        apiClient = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();

        if (needsInit) {
            Settings.init(this.getApplicationContext());
            game = new Game(BoardLayout.initialPosition);
            needsInit = false;
        }

        // Places the side boards at once (duration 0) for the current orientation and view point.
        refreshLayout(false);

        Bundle bundle = getIntent().getExtras();

        // Should we restart the game as requested by the starting intent
        if (bundle != null) {
            // getBoolean returns false when the extra is missing, so only an intent that sets it
            // to true restarts the game.
            boolean shouldRestart = bundle.getBoolean("shouldRestart");
            if (shouldRestart) {
                restartGame(false);
            }
        }

    }

    /**
     * Reads the display size in pixels and the current orientation, hands both to
     * BoardLayout.computeLayout, and returns the width. onResume calls it again so the layout
     * follows the size of the display.
     */
    public int measureDisplay() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        orientation = getResources().getConfiguration().orientation;
        BoardLayout.computeLayout(width, height, metrics, orientation);
        return width;
    }

    @Override
    protected void onResume() {
        super.onResume();
        measureDisplay();
        // The tutorial prompt takes precedence, so at most one dialog appears per resume; each
        // flag is cleared first so the dialog is not shown again on a later resume.
        if(tutorialPending) {
            tutorialPending = false;
            showTutorialDialog();
        }
        else if(announcementPending) {
            announcementPending = false;
            showAnnouncement();
        }
    }

    /**
     * Moves the two side boards to their offsets, over 1000 ms if animate is true and at once
     * otherwise. In portrait the offsets are y positions and topOffset is the action bar height;
     * in landscape they are x positions and topOffset is 0. Example in portrait, not flipped,
     * action bar 168 px: blackView moves to y = bottomOffset and whiteView to y = 168; flipped
     * swaps them.
     */
    private void animateBoardPositions(boolean animate) {
        int duration = 0;

        if (Configuration.ORIENTATION_PORTRAIT == orientation) {
            BoardLayout.topOffset = actionBarSize;
        } else {
            BoardLayout.topOffset = 0f;
        }



        if (animate) {
            duration = 1000;
        }

        // The view point decides the flip, and BoardLayout is told too so its other drawing
        // follows the same side.
        boolean flipped = Settings.getViewPoint().isFlipped();
        BoardLayout.setFlipped(flipped);
        final float topY;
        final float bottomY;
        if (flipped) {
            topY = BoardLayout.topOffset;
            bottomY = BoardLayout.bottomOffset;
        } else {
            topY = BoardLayout.bottomOffset;
            bottomY = BoardLayout.topOffset;
        }

        if (Configuration.ORIENTATION_PORTRAIT == orientation) {
            blackView.animate().y(topY).setDuration(duration).start();
            whiteView.animate().y(bottomY).setDuration(duration).start();
        } else {
            blackView.animate().x(topY).setDuration(duration).start();
            whiteView.animate().x(bottomY).setDuration(duration).start();
        }
    }

    /**
     * set up settings
     */
    private void loadPreferences(int screenWidth) {
        SharedPreferences pref = getPreferences(MODE_PRIVATE);
        prefEditor = pref.edit();

        PrefMigration.migrate(pref);
        PrefMigration.migrate(prefEditor);

        //Set default to medium
        String defaultLevel = Level.MEDIUM.toString();
        // Example: a stored value that names no Level constant leaves the computer at MEDIUM.
        String levelAsString = pref.getString("computerLevel", defaultLevel);
        try {
            Level level = Level.valueOf(levelAsString);
            ComputerPlayer.getInstance().setLevel(level);
        } catch (IllegalArgumentException ex) {
            Log.e("JB", "Wrong value found in preferences for level: "+levelAsString+". We set  "+defaultLevel+" as default.");
            ComputerPlayer.getInstance().setLevel(Level.MEDIUM);
        }

        //Set default to "autoplay"
        String defaultTipLevel = Level.AUTOPLAY.toString();
        String tipLevelAsString = pref.getString("tipLevel", defaultTipLevel);
        try {
            Level level = Level.valueOf(tipLevelAsString);
            HintManager.setTipLevel(level);
        } catch (IllegalArgumentException ex) {
            Log.e("JB", "Wrong value found in preferences for tip level: "+tipLevelAsString+". We set "+defaultTipLevel+" as default.");
            HintManager.setTipLevel(Level.AUTOPLAY);
        }

        //Set default to "alternate"
        String defaultColor = ComputerColor.ALTERNATE.toString();
        String colorAsString = pref.getString("computerColor", defaultColor);
        ComputerColor computerColor;
        try {
            computerColor = ComputerColor.valueOf(colorAsString);
        } catch (IllegalArgumentException ex) {
            Log.e("JB", "Wrong value found in preferences for color: "+colorAsString+". We set "+defaultColor+" as default.");
            computerColor = ComputerColor.ALTERNATE;
        }
        // The color goes both to Settings, read by the menu and the view point, and to
        // ComputerPlayer, which decides who the AI plays.
        Settings.setComputerColor(computerColor);
        ComputerPlayer.setColor(computerColor);

        //Set default to "viewFromHuman"
        String defaultViewFromWhite = ViewPoint.VIEWFROMHUMAN.toString();
        String viewFromWhite = pref.getString("viewFromWhite", defaultViewFromWhite);
        ViewPoint viewPoint;
        try {
            viewPoint = ViewPoint.valueOf(viewFromWhite);
        } catch (IllegalArgumentException ex) {
            Log.e("JB", "Wrong value found in preferences for color: "+viewFromWhite+". We set "+defaultViewFromWhite+" as default.");
            viewPoint = ViewPoint.VIEWFROMHUMAN;
        }

        Settings.setViewPoint(viewPoint);

        // Booleans are stored as strings; parseBoolean gives true only for "true" in any letter
        // case, so for example "yes" reads as false.
        String tournamentRulesStr = pref.getString("tournamentRules", "false");
        tournamentRules = Boolean.parseBoolean(tournamentRulesStr);

        String actionBarVisibleStr = pref.getString("actionBarVisible", "true");
        actionBarVisible = Boolean.parseBoolean(actionBarVisibleStr);
        // Needs actionBar, which onCreate assigns before calling this method.
        updateActionBarColor();

        String rotationEnabledStr = pref.getString("screenRotation", "true");
        rotationEnabled = Boolean.parseBoolean(rotationEnabledStr);
        // Applies the stored rotation setting now that it is known.
        updateOrientation();

        String backgroundPrefs = pref.getString("background", "WOOD");
        background = Background.fromKey(backgroundPrefs);
        // Also updates the static background field that onPrepareOptionsMenu uses to check the
        // matching item.
        setBackground(background);

        PreferenceHelper.load(pref);

        String tutorialVal = pref.getString("tutorial", "true");
        tutorialPending = Boolean.parseBoolean(tutorialVal);

        // if tutorial needed: set tutorial & announcement as not needed next time (if tutorial needed, announcement not shown)
        if(tutorialPending) {
            prefEditor.putString("tutorial", Boolean.toString(false));
            prefEditor.putString("anncar", Boolean.toString(false));
            prefEditor.apply();
        }
        // else show the announcement once
        else {
            try {
                announcementPending = pref.getBoolean("anncar", true);
            }
            catch (ClassCastException ex) {
                // the value may have been stored as a string: treat as not needed
                announcementPending = false;
            }

            if(announcementPending) {
                // Stored as a real boolean so the announcement is shown once.
                prefEditor.putBoolean("anncar", false);
                prefEditor.apply();
            }
        }

        // TutorialManager receives the same editor, so values it puts are written by the next
        // apply or commit made through this editor.
        TutorialManager.getInstance().initialize(this, pref, prefEditor, screenWidth);
    }

    /**
     * @return onTouchListener
     */
    private OnTouchListener createFightTouchListener() {
        return new OnTouchListener() {

            public boolean onTouch(View view, MotionEvent ev) {
                final int action = MotionEventCompat.getActionMasked(ev);
                if (action == MotionEvent.ACTION_DOWN) {
                    // While the AI is moving, a new touch is refused with a message and not
                    // consumed.
                    if (AiStatus.isAiTurn()) {
                        Toaster.show(view.getContext(), getResources(), R.string.ai_is_playing);
                        return false;
                    }
                }
                fightView.gestureDetector.onTouchEvent(ev);

                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // If the finger stays down for 400 ms without an UP, FightView's
                        // long-press runnable runs.
                        fightView.handler.postDelayed(fightView.longPressRunnable, 400);

                        // Stores the offset between the view's position and the raw finger
                        // position. Moves place the view at raw plus offset, so the grabbed point
                        // stays under the finger. Example: view x = -200, rawX = 500 gives -700;
                        // at rawX = 560 the view moves to x = -140.
                        fightView.dragStartX = view.getX() - ev.getRawX();
                        fightView.dragStartY = view.getY() - ev.getRawY();
                        // Null marks that no move has happened since this DOWN.
                        fightView.dragX = null;

                        int x = (int) ev.getX();
                        int y = (int) ev.getY();
                        // Uses view-local coordinates, not raw screen ones, so hits stay correct
                        // after the view has been dragged.
                        selectedPiece = fightView.pieceAt(x, y);
                        FightView.pressedPiece = selectedPiece;

                        if (getGame().isOver()) {
                            showGameResult();
                            return true;
                        } else if (selectedPiece != null && selectedPiece.isMovable()) {
                            selectedPiece.showInfo(view.getContext());
                        } else {
                            if (Selection.current().getPiece() != null) {
                                Toaster.show(view.getContext(), getString(R.string.please_click_in_the_middle_of_the_hex));
                                // The old selection is saved before clearing so its piece's side
                                // board can be redrawn. Its piece is known to be non-null here, as
                                // updateStatusForMove requires when the target is null.
                                Selection oldSelection = Selection.current();
                                Selection.clear();
                                updateStatusForMove(oldSelection);
                            }
                        }

                        return true;

                    case MotionEvent.ACTION_UP:
                        // Lifting the finger cancels the pending long press and drops any drag
                        // preview, redrawing so it disappears.
                        fightView.handler.removeCallbacks(fightView.longPressRunnable);
                        if (FightView.draggedPiece != null) {
                            FightView.draggedPiece = null;
                            fightView.invalidate();
                        }
                        return false;

                    case MotionEvent.ACTION_POINTER_UP:
                        fightView.dragStartX = null;
                        return true;

                    case MotionEvent.ACTION_MOVE:
                        fightView.dragX = view.getX() - ev.getRawX();
                        fightView.dragY = view.getY() - ev.getRawY();

                        // No panning while the gesture detector reports a gesture in progress, or
                        // once the anchor has been cleared.
                        if (!fightView.gestureDetector.isInProgress() && fightView.dragStartX != null) {
                            fightView.animate()
                                    .x(ev.getRawX() + fightView.dragStartX)
                                    .y(ev.getRawY() + fightView.dragStartY)
                                    .setDuration(0).start();
                        }

                        return true;
                }
                return false;
            }
        };
    }

    /**
     * Click on the white or black board
     */
    private OnTouchListener createBoardTouchListener(final PieceColor pieceColor) {
        return new OnTouchListener() {
            public boolean onTouch(View boardView, MotionEvent event) {
                if (event.getAction() != MotionEvent.ACTION_DOWN) {
                    return false;
                }
                if (AiStatus.isAiTurn()) {
                    Toaster.show(boardView.getContext(), getString(R.string.ai_is_playing));
                    return false;
                }
                if (HintManager.hasPendingHint()) {
                    Toaster.show(boardView.getContext(), getString(R.string.handle_hint_before_play));
                    return false;
                }

                if (getGame().isOver()) {
                    showGameResult();
                    return false;
                }

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (!getGame().isTurnOf(pieceColor)) {
                        showMessage(getString(R.string.wait_for_your_turn));
                        return false;
                    }
                    // The cast requires the listened view to be a BoardView; pickType maps the tap
                    // position, taking orientation into account, to the piece type under it, or
                    // null.
                    PieceType pieceType = ((BoardView) boardView).pickType(event.getX(), event.getY(), orientation);
                    if (pieceType == null) {
                        showMessage(getString(R.string.please_click_in_the_middle_of_the_hex));
                        return false;
                    }

                    //Rule: Can not place queen on first move.
                    // TODO: This is very hidden here. It should be inside rule package.
                    if (PieceType.QUEEN == pieceType && game.getPlayer(pieceColor).getPlacedPieces().isEmpty() && tournamentRules) {
                        showMessage(getString(R.string.no_queen_on_first_move));
                        return false;
                    }


                    // Rule: Must place queen.
                    if (Rules.mustPlaceQueen(game, pieceColor) && PieceType.QUEEN != pieceType) {
                        showMessage(getString(R.string.must_add_queen));
                        return false;
                    }

                    // Computed before placing so an empty set can be reported instead of calling
                    // placePiece.
                    Set<Piece> addHexes = Rules.getValidHexes(game, pieceColor);

                    if (addHexes.isEmpty()) {
                        showMessage(getString(R.string.no_add_possible));
                        return false;
                    }

                    Rules.placePiece(getGame(), pieceType, pieceColor, addHexes);

                    // Only the placing side's board is redrawn; invalidateBoards always redraws
                    // the fight view and the title as well.
                    if (PieceColor.WHITE == pieceColor) {
                        invalidateBoards(true, false);
                    } else {
                        invalidateBoards(false, true);
                    }

                    return true;
                }
                return false;
            }
        };
    }


    /**
     * "Yes" starts the general tutorial (id 0), which finishes this activity.
     */
    private void showTutorialDialog() {
        new AlertDialog.Builder(PlayActivity.this)
              .setTitle("Tutorial")
              .setMessage(getResources().getString(R.string.tuto_needed))
              .setIcon(android.R.drawable.ic_dialog_info)
              .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int whichButton) {
                      startTutorial(0);
                  }
              })
              .setNegativeButton(android.R.string.no, null)
              .show();
    }

    /**
     * Shows a one-time announcement that closes on an outside tap, on its button, or on its own
     * after 8000 ms.
     */
    private void showAnnouncement() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View annc_view = LayoutInflater.from(PlayActivity.this).inflate(R.layout.announcement, null);
        builder
                .setTitle(getResources().getString(R.string.carbon))
                .setMessage("Carbon has been released! Check out from the menu.")
                .setView(annc_view );

        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });

        final AlertDialog dialog = builder.show();
        dialog.setCanceledOnTouchOutside(true);
        // A no-argument Handler binds to the current thread's looper, here the main thread, so the
        // dismissal runs on the UI thread; an IllegalArgumentException from dismiss is ignored.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (dialog.isShowing()) {
                    try {
                        dialog.dismiss();
                    } catch (IllegalArgumentException e) {
                    }
                }
            }
        }, 8000);
    }

    /**
     * Asks for confirmation only while a game is still being played; a finished game restarts at
     * once.
     */
    public void confirmNewGame() {
        if (!getGame().isOver()) {
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.new_game))
                    .setMessage(getString(R.string.new_game_confirmation))
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            startNewGame();
                        }
                    })
                    .setNegativeButton(android.R.string.no, null)
                    .show();
        } else {
            startNewGame();
        }
    }

    /**
     * ok pressed for menu restart
     */
    public void startNewGame() {
        restartGame(true);
    }

    /**
     * Restart a game
     */
    public void restartGame(boolean animate) {
        if (animate) {
            fightView.animate().x(-BoardLayout.centerX).y(-BoardLayout.centerY)
                    .setDuration(0).start();
        }

        game = new Game(BoardLayout.initialPosition);
        Selection.clear();
        HintManager.setHintPiece(null);
        MoveHistory.clear();
        Settings.init(this.getApplicationContext());
        refreshLayout(true);
        invalidateAll();
    }

    private void refreshLayout(boolean animate) {
        animateBoardPositions(animate);
    }

    /**
     * Clearing the over flag first lets play go on after undoing a game-ending move; the selection
     * is then cleared so nothing from the undone move stays selected.
     */
    public void undoMove() {
        if (getGame().isOver()) {
            getGame().setOver(false);
        }
        Selection.undo(getGame());
        Selection.clear();
        invalidateAll();
    }

    /**
     * Redraws the chosen side boards, always the fight view, and refreshes the action bar title
     * from the game state.
     */
    public static void invalidateBoards(boolean whiteBoard, boolean blackBoard) {
        if (blackBoard) {
            blackView.invalidate();
        }
        if (whiteBoard) {
            whiteView.invalidate();
        }
        fightView.invalidate();

        Resources resources = fightView.getResources();
        updateStatusText(resources);
    }

    /**
     * Title priority: the game result if over, then the hint prompt while a hint is pending,
     * otherwise the turn state's message. Needs actionBar, so only valid after onCreate.
     */
    public static void updateStatusText(Resources resources) {
        String text = "";
        if (getGame().isOver()) {
            text = getResultMessage(resources);
        } else if (HintManager.hasPendingHint()) {
            text = resources.getString(R.string.accept_hint);
        } else {
            text = game.getTurnState().getMessage(resources);
        }
        actionBar.setTitle(text);
    }

    /**
     * A selection with a target only changes the hive, so neither side board is redrawn; one
     * without a target came from a side board, whose color picks which board to redraw. With a
     * null target the piece must be non-null, or getColor throws NullPointerException.
     */
    public static void updateStatusForMove(Selection currentSelection) {
        if (currentSelection.getTarget() != null) {
            invalidateBoards(false, false);
        } else if (PieceColor.WHITE == currentSelection.getPiece().getColor()) {
            invalidateBoards(true, false);
        } else {
            invalidateBoards(false, true);
        }
    }

    public static void updateStatusForTurn(Selection oldSelection, Selection currentSelection) {
        // If the previous selection was a piece taken from a side board without a target, that
        // board is redrawn; otherwise the current selection decides.
        if (oldSelection.getPiece() != null && oldSelection.getTarget() == null) {
            if (PieceColor.WHITE == oldSelection.getPiece().getColor()) {
                invalidateBoards(true, false);
            } else {
                invalidateBoards(false, true);
            }
        } else {
            updateStatusForMove(currentSelection);
        }
    }

    public static void invalidateAll() {
        invalidateBoards(true, true);
    }

    public void showGameResult() {
        Toaster.showLong(getApplicationContext(), getResultMessage(getResources()));
    }

    /**
     * A win needs exactly one side lost; both lost or neither lost gives the draw message, for
     * example when both queens are surrounded by the same move.
     */
    public static String getResultMessage(Resources resources) {
        boolean blackLost = getGame().isLost(PieceColor.BLACK);
        boolean whiteLost = getGame().isLost(PieceColor.WHITE);

        String message;
        if (blackLost && !whiteLost) {
            message = resources.getString(R.string.congrats_white);
        } else if (whiteLost && !blackLost) {
            message = resources.getString(R.string.congrats_black);
        } else {
            message = resources.getString(R.string.draw);
        }
        return message;
    }

    /**
     * Both helpers toast with the application context.
     */
    @Deprecated
    private void showMessage(String text) {
        Toaster.show(getApplicationContext(), text);
    }

    @Deprecated
    private void showMessageResource(int resourceId) {
        Toaster.show(getApplicationContext(), getResources(), resourceId);
    }


//------------------------------------------- Menu -------------------------------------------------
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.gamemenu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Menu item ids are the lowercased enum names, so Level.EXPERT_PLUS looks up
        // R.id.expert_plus; each constant used here needs a matching id.
        String level = ComputerPlayer.getInstance().getLevel().toString().toLowerCase();
        menu.findItem(getResources().getIdentifier(level, "id", getPackageName())).setChecked(true);

        Level tipLevel = HintManager.getTipLevel();
        // AUTOPLAY as tip level means no hints and maps to the no_tip item; other levels use a
        // "tip_" prefix, e.g. DIFFICULT gives tip_difficult.
        if(tipLevel == Level.AUTOPLAY) {
            menu.findItem(R.id.no_tip).setChecked(true);
        }
        else {
            String tipLevelString = "tip_" + tipLevel.toString().toLowerCase();
            menu.findItem(getResources().getIdentifier(tipLevelString, "id", getPackageName())).setChecked(true);
        }

        menu.findItem(getResources().getIdentifier(Settings.getComputerColor().toString().toLowerCase(), "id", getPackageName())).setChecked(true);
        menu.findItem(getResources().getIdentifier(Settings.getViewPoint().toString().toLowerCase(), "id", getPackageName())).setChecked(true);
        // Backgrounds use their key rather than their enum name for the id lookup.
        menu.findItem(getResources().getIdentifier(background.getKey(), "id", getPackageName())).setChecked(true);

        menu.findItem(R.id.tournamentRules).setChecked(tournamentRules);
        menu.findItem(R.id.actionBarVisible).setChecked(actionBarVisible);
        menu.findItem(R.id.screenRotation).setChecked(rotationEnabled);

        PreferenceHelper.updateMenu(menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // While the AI moves, every menu action is refused, including undo and restart.
        if (AiStatus.isAiTurn()) {
            showMessageResource(R.string.ai_is_playing);
            return false;
        }

        // Each choice below sets at most one of these; actions that are not settings return
        // straight from the switch.
        Level level = null;
        ComputerColor computerColor = null;
        ViewPoint viewPoint = null;
        Background newBackground = null;
        Level tipLevel = null;

        switch (item.getItemId()) {
            case R.id.autoplay:
                level = Level.AUTOPLAY;
                break;
            case R.id.beginner:
                level = Level.BEGINNER;
                break;
            case R.id.easy:
                level = Level.EASY;
                break;
            case R.id.medium:
                level = Level.MEDIUM;
                break;
            case R.id.difficult:
                level = Level.DIFFICULT;
                break;
            case R.id.expert:
                level = Level.EXPERT;
                break;
            case R.id.expert_plus:
                level = Level.EXPERT_PLUS;
                break;
            case R.id.white:
                computerColor = ComputerColor.WHITE;
                break;
            case R.id.black:
                computerColor = ComputerColor.BLACK;
                break;
            case R.id.alternate:
                computerColor = ComputerColor.ALTERNATE;
                break;
            case R.id.random:
                computerColor = ComputerColor.RANDOM;
                break;
            case R.id.viewfromwhite:
                viewPoint = ViewPoint.VIEWFROMWHITE;
                break;
            case R.id.viewfromhuman:
                viewPoint = ViewPoint.VIEWFROMHUMAN;
                break;
            case R.id.viewfromblack:
                viewPoint = ViewPoint.VIEWFROMBLACK;
                break;
            case R.id.statistics:
                openStatistics();
                return true;
            case R.id.viewRules:
                openRules();
                return true;
            case R.id.expansions:
                openExpansions();
                return true;
            case R.id.undo:
                undoMove();
                return true;
            case R.id.restart:
                confirmNewGame();
                return true;
            case R.id.light_wood:
                newBackground = Background.LIGHT_WOOD;
                break;
            case R.id.dark_wood:
                newBackground = Background.DARK_WOOD;
                break;
            case R.id.gray:
                newBackground = Background.GRAY;
                break;
            case R.id.dark_gray:
                newBackground = Background.DARK_GRAY;
                break;
            case R.id.screenRotation:
                // Toggles change state and the editor at once; with all setting arguments null,
                // confirmAndApply still reaches applySettings, whose commit saves them.
                rotationEnabled = !rotationEnabled;
                prefEditor.putString("screenRotation", Boolean.toString(rotationEnabled));
                updateOrientation();
                break;
            case R.id.tournamentRules:
                tournamentRules = !tournamentRules;
                prefEditor.putString("tournamentRules", Boolean.toString(tournamentRules));
                break;
            case R.id.actionBarVisible:
                actionBarVisible = !actionBarVisible;
                prefEditor.putString("actionBarVisible", Boolean.toString(actionBarVisible));
                updateActionBarColor();
                break;
            case R.id.no_tip:
                tipLevel = Level.AUTOPLAY;
                break;
            case R.id.tip_expert:
                tipLevel = Level.EXPERT;
                break;
            case R.id.tip_expert_plus:
                tipLevel = Level.EXPERT_PLUS;
                break;
            case R.id.tip_difficult:
                tipLevel = Level.DIFFICULT;
                break;

            case R.id.mosquitoTutorial:
                // The number is passed to TutorialActivity as the "tutorialId" extra.
                startTutorial(2);
                return true;
            case R.id.ladybugTutorial:
                startTutorial(1);
                return true;
            case R.id.pillbugTutorial:
                startTutorial(3);
                return true;
            case R.id.tutorial:
                startTutorial(0);
                return true;
            default:
                break;
        }

        // Choosing a real tip level shows the hint explanation and sets the level at once;
        // applySettings then sets it again and saves it. Turning tips off shows no dialog.
        if (tipLevel != null && tipLevel != Level.AUTOPLAY) {
            showHintDialog();
            HintManager.setTipLevel(tipLevel);
        }

        return confirmAndApply(level, computerColor, viewPoint, newBackground, tipLevel);
    }

    private void showHintDialog() {
        new AlertDialog.Builder(this)
            .setTitle(R.string.hint)
            .setMessage(getResources().getString(R.string.hint_info))
            .setIcon(android.R.drawable.ic_dialog_info)
            .setPositiveButton(android.R.string.yes, null)
            .show();
    }


    /**
     * Level and color changes during a game with more than two recorded moves need confirmation:
     * "yes" resets the game and applies, "no" drops the change. Example: three moves made, then a
     * new level is picked, so the dialog appears; with two moves it is applied directly and the
     * game kept. Returns true at once because the dialog is asynchronous.
     */
    private boolean confirmAndApply(final Level level, final ComputerColor computerColor, final ViewPoint viewPoint,
                                    final Background newBackground, final Level tipLevel) {
        if (computerColor != null || level != null) {
            if (MoveHistory.getMoves().size() > 2 && getGame().isInProgress()) {
                new AlertDialog.Builder(this)
                        .setTitle(R.string.game_ongoing)
                        .setMessage(getResources().getString(R.string.change_confirmation))
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                getGame().reset(false);
                                applySettings(level, computerColor, viewPoint, newBackground, tipLevel);
                            }
                        })
                        .setNegativeButton(android.R.string.no, null)
                        .show();
                return true;
            }
        }
        return applySettings(level, computerColor, viewPoint, newBackground, tipLevel);
    }

    /**
     * Applies each non-null setting to the live objects and stores it by name; commit writes
     * synchronously, including any toggles already put into the editor by onOptionsItemSelected.
     */
    private boolean applySettings(Level level, ComputerColor computerColor, ViewPoint viewPoint,
                                  Background newBackground, Level tipLevel) {
        if (level != null) {
            ComputerPlayer.getInstance().setLevel(level);
            prefEditor.putString("computerLevel", level.toString());
        }
        if (computerColor != null) {
            ComputerPlayer.setColor(computerColor);
            Settings.setComputerColor(computerColor);
            // A new computer color can change which side is flipped under the view point, so the
            // boards are repositioned with animation.
            animateBoardPositions(true);
            prefEditor.putString("computerColor", computerColor.toString());
        }
        if (computerColor != null || level != null) {
            fightView.invalidate();
        }
        if (viewPoint != null) {
            Settings.setViewPoint(viewPoint);
            animateBoardPositions(true);
            fightView.invalidate();
            // The key is named for white but stores whichever ViewPoint was chosen, the same key
            // loadPreferences reads.
            prefEditor.putString("viewFromWhite", viewPoint.toString());
        }
        if (newBackground != null) {
            setBackground(newBackground);
            prefEditor.putString("background", newBackground.getKey());
        }
        if (tipLevel != null) {
            HintManager.setTipLevel(tipLevel);
            prefEditor.putString("tipLevel", tipLevel.toString());
        }

        prefEditor.commit();

        return true;
    }

    // Action bar visible or transparent
    private void updateActionBarColor() {
        // Visible uses a light gray bar; otherwise a transparent background lets the board show
        // through the toolbar.
        if (actionBarVisible) {
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.LTGRAY));
        } else {
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    // Screen rotation allowed or not
    private void updateOrientation() {
        if (rotationEnabled) {
            // UNSPECIFIED lets the system choose the orientation; the other branch locks the
            // screen to portrait.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    private void openRules() {
        startActivity(new Intent(this, RulesActivity.class));
    }

    private void openStatistics() {
        startActivity(new Intent(this, StatisticsActivity.class));
    }

    private void openExpansions() {
        startActivity(new Intent(this, ExpansionsActivity.class));
    }

    /**
     * Opens the app's store details page through the market URI scheme.
     */
    public void openMarketPage() {
        final String MARKET_URI = "market://details?id=com.jb.hive.android";

        startActivity(new Intent(
                Intent.ACTION_VIEW,
                Uri.parse(MARKET_URI)));
    }

    /**
     * Forces the flipped view for the tutorial after saving the old flip state, starts a fresh
     * game without a hint, and opens TutorialActivity with the given id. finish removes this
     * activity, so leaving the tutorial does not return to the old screen.
     */
    private void startTutorial(int i) {
        wasTutorialPending = BoardLayout.isFlipped();
        BoardLayout.setFlipped(true);

        resetGame();

        HintManager.setHintPiece(null);

        Intent intent = new Intent(this, TutorialActivity.class);
        intent.putExtra("tutorialId", i);

        startActivity(intent);

        finish();
    }

    /**
     * Wood backgrounds use drawables, gray ones use the enum's color; the static field is updated
     * for onPrepareOptionsMenu.
     */
    private void setBackground(Background backgroundArg) {
        background = backgroundArg;
        switch (background) {
            case LIGHT_WOOD:
                parentLayout.setBackgroundResource(R.drawable.backgroundwood_light);
                break;
            case GRAY:
            case DARK_GRAY:
                parentLayout.setBackgroundColor(background.getColor());
                break;
            case DARK_WOOD:
                parentLayout.setBackgroundResource(R.drawable.backgroundwood_dark);
                break;
        }
    }

//------------------------------------------- App indexing -------------------------

    private GoogleApiClient apiClient;

    /**
     * Builds a schema.org ViewAction for the play page; onStart and onStop each build it anew and
     * report the start and end of the view.
     */
    public Action getAppIndexAction() {
        Thing thing = new Thing.Builder()
                .setName("Play Page")
                .setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]"))
                .build();
        return new Action.Builder("http://schema.org/ViewAction")
                .setObject(thing)
                .setActionStatus("http://schema.org/CompletedActionStatus")
                .build();
    }

    public static boolean isTournamentRules() {
        return tournamentRules;
    }

    /**
     * Connects the client before reporting the start; onStop reverses the order, ending the action
     * before disconnecting.
     */
    public void onStart() {
        super.onStart();

        apiClient.connect();

        AppIndex.AppIndexApi.start(apiClient, getAppIndexAction());
    }

    @Override
    public void onStop() {
        super.onStop();

        AppIndex.AppIndexApi.end(apiClient, getAppIndexAction());

        apiClient.disconnect();
    }

    /**
     * GONE hides the toolbar progress bar without reserving layout space. It needs progressBar,
     * which onCreate assigns.
     */
    public static void setProgressVisible(boolean visible) {
        if (visible) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    public static boolean isRotationEnabled() {
        return rotationEnabled;
    }
}
