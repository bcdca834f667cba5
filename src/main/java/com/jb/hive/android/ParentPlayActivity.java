/*
 * Runs the shared game screen: it keeps the board, the two side panels that hold unplayed pawns,
 * the central fight view, the action bar and the progress bar in static fields, so static helpers
 * such as redraw and updateActionBarTitle can be called from elsewhere. onCreate calls the
 * subclass initGame, finds the views, loads preferences, attaches the touch listeners and
 * positions the panels. A touch on a side panel adds a pawn through AddUtils, and a touch on the
 * fight view selects boxes, pans, pinches or long-presses. Menu choices go through a confirmation
 * step into updateSetting, which applies the change and commits it to SharedPreferences. Restart
 * resets subclass state, replaces the board and moves the panels again.
 */
package com.jb.hive.android;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MotionEventCompat;
import androidx.percentlayout.widget.PercentRelativeLayout;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.jb.hive.ai.Computer;
import com.jb.hive.ai.ComputerThinkingAsyncTask;
import com.jb.hive.ai.Level;
import com.jb.hive.android.settings.Background;
import com.jb.hive.android.settings.ChosenSettings;
import com.jb.hive.android.settings.ColorSetting;
import com.jb.hive.android.settings.SettingsConstant;
import com.jb.hive.android.settings.ViewFromSetting;
import com.jb.hive.bga.BgaAndroidConverter;
import com.jb.hive.game.AddUtils;
import com.jb.hive.game.Board;
import com.jb.hive.game.Coup;
import com.jb.hive.game.GameHistory;
import com.jb.hive.game.TipUtils;
import com.jb.hive.notation.GameSaver;
import com.jb.hive.notation.NotationDeserialization;
import com.jb.hive.utils.Box;
import com.jb.hive.utils.Color;
import com.jb.hive.utils.Race;

import java.util.Locale;
import java.util.Set;

/**
 * Subclasses supply initGame, loadGamePreferences, resetGameState, the hooks for the online-game
 * menu and animateBgaBoard; this base class calls them at fixed points in the activity lifecycle.
 */
public abstract class ParentPlayActivity extends AppCompatActivity {
	/**
	 * The views are static so that static redraw calls can reach them; onCreate assigns them, so
	 * redraw and animateBoardPositions can only work once onCreate has found them.
	 */
	static AddableBlackView blackView;
	static AddableWhiteView whiteView;
	static FightView fightView;
	static PercentRelativeLayout parentLayout;
	/**
	 * Assigned in onCreate before the first updateActionBarTitle call, which writes the title
	 * through it.
	 */
	private static ActionBar actionBar;
	/**
	 * Height of the action bar in pixels, or 0 when the theme does not resolve it; in portrait it
	 * becomes the top position of the upper panel.
	 */
	static int actionBarSize;
	/**
	 * Written inside initializePawnSize from the current configuration; it selects y or x
	 * animation in animateBoardPositions and is passed to findRace.
	 */
	public static int orientation;
	/**
	 * Set to the action bar subtitle only while non-null, passed as the name when saving, and
	 * reset in onDestroy so the next instance does not inherit it.
	 */
	protected static String subtitle = null;
	private static ProgressBar progressBar;
	/**
	 * Box found under the last ACTION_DOWN on the fight view; it is also copied into
	 * FightView.pressedBox.
	 */
	private static Box selectedBox;
	private static Race selectedRace;
	/**
	 * clearBoard and resetBoard replace this object instead of emptying it, so code should fetch
	 * it through getBoard each time rather than keep a reference.
	 */
	private static Board board = new Board(DrawUtils.SIZE_OF_BOARD);
	/**
	 * Starts as LIGHT_WOOD and is overwritten from preferences in loadPreferences.
	 */
	static Background background = Background.LIGHT_WOOD;
	/**
	 * When true, a colour may not add its queen while it has no pawns on the board.
	 */
	static boolean tournamentRules = false;
	static boolean actionBarVisible = false;
	/**
	 * Intent extra key; when true, onCreate restarts the game without animation and then stores
	 * false so a later read of the same intent does not restart again.
	 */
	public static final String SHOULD_RESTART = "shouldRestart";
	/**
	 * True lets the orientation follow the device; false locks it to portrait (see
	 * handleScreenOrientation).
	 */
	private static boolean screenRotation = true;
	/**
	 * App-indexing client, built in onCreate, connected in onStart and disconnected in onStop.
	 */
	private GoogleApiClient client;

	/**
	 * Builds a completed VIEW action; onStart and onStop each build one to start and end the
	 * indexing session for this screen.
	 */
	public Action getIndexApiAction() {
		Thing object = new Thing.Builder()
				.setName("Play Page")
				.setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]"))
				.build();
		return new Action.Builder(Action.TYPE_VIEW)
				.setObject(object)
				.setActionStatus(Action.STATUS_TYPE_COMPLETED)
				.build();
	}

	/**
	 * Null until loadPreferences runs; the menu handlers and updateSetting put values into it, and
	 * updateSetting commits them.
	 */
	private SharedPreferences.Editor editor = null;
    /**
     * One-shot flag: onResume clears it before showing the tutorial prompt, so the prompt appears
     * once.
     */
    private boolean askToOpenTuto = false;
    private boolean shouldShowAnnouncement = false;
    /**
     * View orientation saved by openTutorial before it forces the white view, so it can be put
     * back afterwards.
     */
    public static boolean oldViewFromWhite = true;

	/**
	 * Offers the rules video, the first tutorial, or nothing; the negative button only dismisses.
	 */
	private void askToOpenTuto() {
	    final ParentPlayActivity activity = this;
			new AlertDialog.Builder(this)
					.setTitle(getResources().getString(R.string.tutorial))
					.setMessage(getResources().getString(R.string.tuto_needed))
					.setIcon(android.R.drawable.ic_dialog_info)
					.setPositiveButton(getResources().getString(R.string.video), new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int whichButton) {
								activity.openVideoToExplainTheRules();
						}
					})
					.setNeutralButton(R.string.tutorial, new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int whichButton) {
							activity.openTutorial(0);
						}
					})
					.setNegativeButton(android.R.string.no, null)
					.show();
	}

	/**
	 * The bar is never hidden: "visible" gives it a light grey background and otherwise it is
	 * transparent over the board.
	 */
	private void changeActionBarVisibility() {
		if(actionBarVisible) {
			actionBar.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.LTGRAY));
		}
		else {
			actionBar.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		}
	}
	
	/**
	 * Stores the choice in the static field before applying it; the grey choices set a plain
	 * colour and the wood choices set a drawable resource.
	 */
	private void changeBackground(Background background) {
		ParentPlayActivity.background = background;
		switch(ParentPlayActivity.background) {
		case GRAY:
		case DARK_GRAY:
			parentLayout.setBackgroundColor(ParentPlayActivity.background.getColor());
			break;
		case LIGHT_WOOD:
			parentLayout.setBackgroundResource(R.drawable.backgroundwood_light);
			break;
		case DARK_WOOD:
			parentLayout.setBackgroundResource(R.drawable.backgroundwood_dark);
			break;
		}
	}

	/**
	 * Replaces the board and also clears the current move, the tip destination and the history, so
	 * none of them still refers to the old board; resetBoard replaces the board only.
	 */
	public static void clearBoard() {
		board = new Board(DrawUtils.SIZE_OF_BOARD);
		Coup.clearCurrentCoup();
		TipUtils.setTipDestinationBox(null);
		GameHistory.clear();
	}

	/**
	 * onCreate passes false so the panels appear in place, and restart passes true so they slide.
	 */
	private void commonForOnCreateAndRestart(boolean animateBoardPosition) {
		updateBoardPosition(animateBoardPosition);
	}

	/**
	 * A queen surrounded on one side only means the other colour wins; both or neither gives a
	 * draw. Example: black queen surrounded and white queen free returns the congratulation for
	 * white.
	 */
	public static String computeGameOverDisplayString(Resources resources) {
		boolean isBlackQueenCheckMate = board.isQueenCheckMate(Color.BLACK);
		boolean isWhiteQueenCheckMate = board.isQueenCheckMate(Color.WHITE);
		if(isBlackQueenCheckMate && !isWhiteQueenCheckMate) {
			return resources.getString(R.string.congrats_white);
		}
		else if(!isBlackQueenCheckMate && isWhiteQueenCheckMate) {
			return resources.getString(R.string.congrats_black);
		}
		else {
			return resources.getString(R.string.draw);
		}
	}

	/**
	 * Builds the listener for one side panel; color is the side whose stock the panel shows and
	 * whose pawn is added.
	 */
	@NonNull
	private View.OnTouchListener createAddOnTouchListener(final Color color) {
		return new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// Only the first touch is handled, so one tap adds at most one pawn and the switch
				// below only ever sees ACTION_DOWN.
				if(event.getAction() != MotionEvent.ACTION_DOWN) {
					// We only handle 1st touch actions
					return false;
				}
				// The checks run in a fixed order (computer thinking, pending tip, pending
				// online-move confirmation, game over); the first that matches shows its message
				// and blocks the add.
				if (ComputerThinkingAsyncTask.isComputerThinking()) {
					ToastUtils.shortToast(view.getContext(), getString(R.string.ai_is_playing));
					return false;
				} else if (TipUtils.isTipOngoing()) {
					ToastUtils.shortToast(view.getContext(), getString(R.string.handle_hint_before_play));
					return false;
				} else if (BgaPlayActivity.isWaitingForCoupConfirmation()) {
					ToastUtils.shortToast(view.getContext(), getString(R.string.please_confirm_move_long));
					return false;
				} else if ((getBoard().isGameOver())) {
					handleGameOver();
					return false;
				} else {
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							if(!getBoard().isTurn(color)) {
								shortToast(getString(R.string.wait_for_your_turn));
								return false;
							}
							else {
								// Turns the touch coordinates into the pawn type drawn there for
								// the current orientation; null means the touch missed the centre
								// of every hex.
								Race race = ((AddableView)view).findRace(event.getX(), event.getY(), orientation);
								if(race == null) {
									shortToast(getString(R.string.please_click_in_the_middle_of_the_hex), true);
									return false;
								}
								else if(Race.QUEEN == race && board.getPlayerPawns(color).getPawns().isEmpty() && tournamentRules) {
									shortToast(getString(R.string.no_queen_on_first_move));
									return false;
								}
								else if(AddUtils.mustQueenBeAdded(board, color) && Race.QUEEN != race) {
									shortToast(getString(R.string.must_add_queen));
									return false;
								}
								// Free spots are computed before adding; an empty set means the
								// colour has no legal placement and nothing is added.
								Set<Box> freeSpots = AddUtils.computeAddableFreeSpots(board, color);
								if(freeSpots.isEmpty()) {
									shortToast(getString(R.string.no_add_possible));
									return false;
								}
								// Only the panel of the colour whose stock changed is redrawn,
								// along with the fight view and the title; returning true consumes
								// the touch.
								AddUtils.add(getBoard(), race, color, freeSpots);
								if(color == Color.WHITE) {
									redraw(true, false);
								}
								else {
									redraw(false, true);
								}
								return true;
							}
					}
					return false;
				}
			}
		};
	}

	/**
	 * Handles pinch zoom, single-finger panning, taps that select boxes, and long presses on the
	 * fight view; panning keeps state in the fight view's startX, startY, endX and endY fields.
	 */
	private View.OnTouchListener createFightOnTouchListener() {
		return new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				int action = MotionEventCompat.getActionMasked(event);
				// While the computer is thinking only the start of a gesture is refused; move and
				// up events of a gesture already under way are still handled.
				if(action == MotionEvent.ACTION_DOWN
						&& ComputerThinkingAsyncTask.isComputerThinking()) {
					ToastUtils.shortToast(view.getContext(), getResources(), R.string.ai_is_playing);
					return false;
				}
				else {
					// Every event is fed to the scale detector before the switch, so a pinch is
					// tracked even when the same events also pan the view.
					fightView.scaleDetector.onTouchEvent(event);
					switch (action) {
						case MotionEvent.ACTION_POINTER_UP:
							// A second finger was lifted: stop dragging
							fightView.startX = null;
							return true;
						case MotionEvent.ACTION_DOWN:
							// Starts the 400 ms long-press timer; ACTION_UP removes it, so the
							// runnable only runs if the finger stays down that long.
							fightView.handler.postDelayed(fightView.longPressRunnable, 400);
							// Stores the view position minus the finger's screen position.
							// Example: view x is -50 and the finger is at raw x 200, so startX is
							// -250; when the finger reaches 260, ACTION_MOVE moves the view to 10,
							// the same 60 pixels the finger moved.
							fightView.startX = view.getX() - event.getRawX();
							fightView.startY = view.getY() - event.getRawY();
							fightView.endX = null;
							int x = (int) event.getX();
							int y = (int) event.getY();
							// Uses view-local coordinates, unlike the raw ones used for panning.
							selectedBox = fightView.findBox(x, y);
							FightView.pressedBox = selectedBox;
							if (getBoard().isGameOver()) {
								handleGameOver();
							} else if (selectedBox == null || !selectedBox.shouldBeDisplayed()) {
								if (Coup.getCurrentCoup().getPawn() != null) {
									ToastUtils.shortToast(view.getContext(), getString(R.string.please_click_in_the_middle_of_the_hex), true);
									Coup oldCoup = Coup.getCurrentCoup();
									Coup.clearCurrentCoup();
									redraw(oldCoup);
								}
							} else {
								// A displayed box handles its own selection or move when clicked.
								selectedBox.onClick(view.getContext());
							}
							return true;
						case MotionEvent.ACTION_MOVE:
							fightView.endX = view.getX() - event.getRawX();
							fightView.endY = view.getY() - event.getRawY();
							// Panning stops while a pinch is in progress and after a second finger
							// is lifted (startX null) until the next ACTION_DOWN.
							if(!fightView.scaleDetector.isInProgress() && fightView.startX != null) {
								// A zero duration makes the view follow the finger at once.
								fightView.animate()
										.x(event.getRawX() + fightView.startX)
										.y(event.getRawY() + fightView.startY)
										.setDuration(0)
										.start();
							}
							return true;
						case MotionEvent.ACTION_UP:
							// Cancels a pending long press and clears any long-pressed highlight,
							// redrawing only when one was set.
							fightView.handler.removeCallbacks(fightView.longPressRunnable);
							if (null != FightView.longPressedBox) {
								FightView.longPressedBox = null;
								fightView.invalidate();
							}
							return false;
					}
					return false;
				}
			}
		};
	}

	private void displayExpansions() {
		Intent intent = new Intent(this, ExpansionsActivity.class);
		startActivity(intent);
	}

	/**
	 * Copies the game notation to the clipboard and also shows it in a dialog.
	 */
	private void displayNotation() {
		// Gets a handle to the clipboard service.
		ClipboardManager clipboard = (ClipboardManager)
				getSystemService(Context.CLIPBOARD_SERVICE);
		// Set the clipboard's primary clip.
		ClipData clip =
				ClipData.newPlainText(getResources().getString(R.string.notation), GameHistory.getGameNotation());
		clipboard.setPrimaryClip(clip);

		new AlertDialog.Builder(this)
				.setTitle(R.string.notation_clipboard)
				.setMessage(GameHistory.getGameNotation())
				.setIcon(android.R.drawable.ic_dialog_info)
				.setPositiveButton(android.R.string.yes, null)
				.show();
	}

	private void displayRules() {
		Intent intent = new Intent(this, RulesActivity.class);
		startActivity(intent);
	}

	private void displayStatistics() {
		Intent intent = new Intent(this, StatisticsActivity.class);
		startActivity(intent);
	}

	private void displayTipInfo() {
		new AlertDialog.Builder(this)
				.setTitle(R.string.hint)
				.setMessage(getResources().getString(R.string.hint_info))
				.setIcon(android.R.drawable.ic_dialog_info)
				.setPositiveButton(android.R.string.yes, null)
				.show();
	}

	public static Board getBoard() {
		return board;
	}

	/**
	 * The rotation stays null when no WindowManager is available; both the configuration
	 * orientation and the rotation go to Board.giveTip.
	 */
	private void giveTip() {
		Integer screenRotation = null;
		WindowManager window = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		if(window != null) {
			screenRotation = window.getDefaultDisplay().getRotation();
		}
		getBoard().giveTip(this, getResources().getConfiguration().orientation,
				screenRotation);
	}

	/**
	 * UNSPECIFIED lets the system rotate the screen; PORTRAIT locks it.
	 */
	private void handleScreenOrientation() {
		if(screenRotation) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}
		else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	public static void invertTournamentRules() {
		setTournamentRules(!tournamentRules);
	}

	public static boolean isScreenRotation() {
		return screenRotation;
	}

	public static boolean isTournamentRules() {
		return tournamentRules;
	}

	/**
	 * Asks for a notation string and replaces the current game with it.
	 */
	private void loadFromNotation() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle(R.string.game_notation);

		// Set an EditText view to get user input
		final EditText notationInput = new EditText(this);
		notationInput.setInputType(InputType.TYPE_CLASS_TEXT);
		alert.setView(notationInput);

		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Must come before restoreGame: restart installs a new empty board through
				// clearBoard, so restoring first would be thrown away. restart(false) still
				// animates but skips choosing the computer colour.
				restart(false);
				String notation = notationInput.getText().toString();
				// Any exception during restore only shows a toast; redraw still runs and shows the
				// board as restoreGame left it.
				try {
					NotationDeserialization.getInstance().restoreGame(board, notation);
				} catch (Exception e) {
					ToastUtils.longToast(getApplicationContext(),
							getResources().getString(R.string.error_while_loading_game_from_notation));
				}
				redraw();
			}
		});
		alert.show();
	}

	/**
	 * Saves the current view side, forces the white view, opens the tutorial with the given id and
	 * finishes this activity.
	 */
	private void openTutorial(int tutorialId) {
		oldViewFromWhite = DrawUtils.isViewFromWhite();
		DrawUtils.setViewFromWhite(true);
		Intent intent = new Intent(this, TutorialActivity.class);
		intent.putExtra(TutorialActivity.TUTORIAL_ID, tutorialId);
		startActivity(intent);
		finish();
	}

	private void openVideoToExplainTheRules() {
		openVideoToExplainTheRules(getResources().getString(R.string.rules_video_link));
	}

	/**
	 * Opens the URL with ACTION_VIEW, leaving the choice of app to the system.
	 */
	private void openVideoToExplainTheRules(String url) {
		Intent intentVideo = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		startActivity(intentVideo);
	}

	/**
	 * redrawWhiteView invalidates whiteView and redrawBlackView invalidates blackView; fightView and
	 * the title are refreshed every time.
	 */
	public static void redraw(boolean redrawWhiteView, boolean redrawBlackView) {
		if (redrawBlackView) {
			blackView.invalidate();
		}
		if (redrawWhiteView) {
			whiteView.invalidate();
		}
		fightView.invalidate();
		// The title is recomputed because the redrawn change may have switched the turn or ended
		// the game.
		updateActionBarTitle(fightView.getResources());
	}

	/**
	 * A computer level or colour change after more than two moves of a game that counts toward
	 * statistics needs confirmation. Yes removes the game from statistics and applies the change;
	 * no drops it. Example: with 3 moves played a level change opens the dialog, with 2 it applies
	 * at once. Returns true while the dialog is still open.
	 */
	private boolean requestConfirmationBeforeUpdatingSettingIfNeeded(final Level computerLevel, final ColorSetting computerColor, final ViewFromSetting viewFromSetting, final Background background, final Level tipLevel) {
		if((computerColor != null || computerLevel != null)
				&& (GameHistory.getNumbersOfCoupPlayed() > 2)
				&& (getBoard().isCurrentGameShouldBeIncludedInStatistics())) {
			new AlertDialog.Builder(this)
							.setTitle(R.string.game_ongoing)
							.setMessage(getResources().getString(R.string.change_confirmation))
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									getBoard().setCurrentGameShouldBeIncludedInStatistics(false);
									updateSetting(computerLevel, computerColor, viewFromSetting, background, tipLevel);
								}
							})
							.setNegativeButton(android.R.string.no, null)
							.show();
			return true;
		}
		else {
			return updateSetting(computerLevel, computerColor, viewFromSetting, background, tipLevel);
		}
	}
	/**
	 * Replaces only the board, leaving the current move, tip and history as they are.
	 */
	public static void resetBoard() {
		board = new Board(DrawUtils.SIZE_OF_BOARD);
	}

	public static void setTournamentRules(boolean newValue) {
		tournamentRules = newValue;
	}

	/**
	 * Shows a dialog that the user can dismiss with its button or by touching outside, and that
	 * closes itself after 8000 ms if still showing.
	 */
	private void showAnnouncement() {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		LayoutInflater inflater = LayoutInflater.from(this);
		View dialogView = inflater.inflate(R.layout.announcement, null);
		dialogBuilder.setTitle("Carbon").setMessage("Carbon has been released! Check out from the menu.");
		dialogBuilder.setView(dialogView);
		dialogBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		final AlertDialog dialog = dialogBuilder.show();
		dialog.setCanceledOnTouchOutside(true);

		final Handler handler  = new Handler();
		final Runnable runnable = new Runnable() {
			public void run() {
				// The check avoids dismissing a dialog the user already closed; any
				// IllegalArgumentException thrown by dismiss is ignored.
				if (dialog.isShowing()) {
					try {
						dialog.dismiss();
					} catch (IllegalArgumentException iae) {
						// Nothing to do.
					}
				}
			}
		};

		handler.postDelayed(runnable, 8000);
	}

	/**
	 * Title priority is game over, then pending tip, then pending online-move confirmation, then
	 * whose turn it is.
	 */
	@SuppressLint("RestrictedApi")
	public static void updateActionBarTitle(Resources resources) {
		String title;
		if(getBoard().isGameOver()) {
			title = computeGameOverDisplayString(resources);
		}
		else if(TipUtils.isTipOngoing()) {
			title = resources.getString(R.string.accept_hint);
		}
		else if (BgaPlayActivity.isWaitingForCoupConfirmation()) {
			title = resources.getString(R.string.please_confirm_move_short);
		} else {
			title = board.getColorInTurn().getInTurnDisplay(resources);
		}
		actionBar.setTitle(title);
		// A null subtitle leaves any subtitle already shown in place; only a non-null one replaces
		// it and refreshes the menu.
		if(subtitle != null) {
			actionBar.setSubtitle(subtitle);
			actionBar.invalidateOptionsMenu();
		}
	}

	/**
	 * GONE rather than INVISIBLE, so the hidden bar takes no space in the toolbar.
	 */
	public static void updateProgressBarVisibility(boolean showProgressBar) {
		if(showProgressBar) {
			progressBar.setVisibility(View.VISIBLE);
		}
		else {
			progressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Applies and saves each non-null argument, then commits. Choosing AUTOPLAY keeps the last
	 * non-autoplay level saved separately. Example: level AUTOPLAY, saved level EXPERT, user picks
	 * computer colour BLACK: the recursive call restores EXPERT and the method commits and returns
	 * at once, so a view, background or tip level passed in the same call is not applied.
	 */
	private boolean updateSetting(Level computerLevel, final ColorSetting computerColor, final ViewFromSetting viewFromSetting, final Background background, final Level tipLevel) {
		if(computerLevel != null) {
			Computer.getInstance().setLevel(computerLevel);
			editor.putString(SettingsConstant.COMPUTER_LEVEL, computerLevel.toString());
			if(Level.AUTOPLAY != computerLevel) {
				Computer.getInstance().setLevelDifferentFromAutoplay(computerLevel);
				editor.putString(SettingsConstant.COMPUTER_LEVEL_NO_AUTOPLAY, computerLevel.toString());
			}
		}
		if(computerColor != null) {
			Computer.setColorFromSetting(computerColor);
			ChosenSettings.setColorSetting(computerColor);
			updateBoardPosition(true);
			editor.putString(SettingsConstant.COMPUTER_COLOR, computerColor.toString());
			if(Level.AUTOPLAY == Computer.getInstance().getLevel()) {
				updateSetting(Computer.getInstance().getLevelDifferentFromAutoplay(),
						null, null, null, null);
				editor.commit();
				return true;
			}
		}
		// Redraws the fight view after a computer change, since what it shows depends on the
		// computer's side and level.
		if(computerColor != null || computerLevel != null) {
			fightView.invalidate();
		}
		if(viewFromSetting != null) {
			ChosenSettings.setViewFromSetting(viewFromSetting);
			updateBoardPosition(true);
			fightView.invalidate();
			editor.putString(SettingsConstant.VIEW_FROM, viewFromSetting.toString());
		}
		if(background != null) {
			changeBackground(background);
			editor.putString(SettingsConstant.BACKGROUND, background.getId());
		}
		if(tipLevel != null) {
			TipUtils.setTipLevel(tipLevel);
			editor.putString(SettingsConstant.TIP_LEVEL, tipLevel.toString());
		}
		editor.commit();
		return true;
	}

	/**
	 * Called last in loadPreferences, after the shared settings, with the screen width from
	 * initializePawnSize.
	 */
	abstract void loadGamePreferences(int screenWidth);

	void setAskToOpenTuto(boolean askToOpenTuto) {
		this.askToOpenTuto = askToOpenTuto;
	}

	void setShouldShowAnnouncement(boolean shouldShowAnnouncement) {
		this.shouldShowAnnouncement = shouldShowAnnouncement;
	}

	/**
	 * Called at the end of onPrepareOptionsMenu, after the base class has hidden the redo and
	 * navigation items, so it may show them again.
	 */
	abstract void prepareBgaMenu(Menu menu);

	/**
	 * Called only in portrait and only while an online game is in progress, with the same duration
	 * as the panels.
	 */
	abstract void animateBgaBoard(int animationDuration);

	/**
	 * Receives the online-game menu ids; the base class then still runs its settings step with no
	 * changes, which commits the editor.
	 */
	protected abstract void handleBgaMenuItem(int itemId);

	/**
	 * Runs first in onCreate; an IllegalStateException from it shows a login-required toast and
	 * finishes the activity before anything else is set up.
	 */
	abstract void initGame();

	public void handleGameOver() {
		ToastUtils.longToast(getApplicationContext(), computeGameOverDisplayString(getResources()));
	}

	/**
	 * Reads the display size, stores the current configuration orientation in the static field as
	 * a side effect, and sizes pawns from both. Called in onCreate and again in onResume so
	 * orientation and sizes follow rotation.
	 */
	public int initializePawnSize() {
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int widthWithRotation = size.x;
		int heightWithoutRotation = size.y;
		DrawUtils.initializePawnSize(widthWithRotation, heightWithoutRotation, getResources().getDisplayMetrics(), orientation = getResources().getConfiguration().orientation);
		return widthWithRotation;
	}

	SharedPreferences.Editor getEditor() {
		return this.editor;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_play);
		// If initGame fails no views, listeners or preferences are set up, so the early return
		// must come before them.
		try {
			initGame();
		} catch (IllegalStateException ise) {
			ToastUtils.longToast(this, getResources().getString(R.string.new_login_required));
			finish();
			return;
		}
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		handleScreenOrientation();
		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
		Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
		setSupportActionBar(toolbar);
		// Must be set before updateActionBarTitle, which writes through the static field.
		actionBar = getSupportActionBar();
		updateActionBarTitle(getResources());

		// Progress bar shown or hidden through updateProgressBarVisibility
		progressBar = (ProgressBar) findViewById(R.id.toolbar_progress_bar);

		// Retrieve actionBarSize, used as top position of the black and white views in portrait orientation
		TypedValue tv = new TypedValue();
		// resolveAttribute reports whether the theme defines the attribute; the value is converted
		// to pixels with the screen density.
		if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)){
			actionBarSize = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
		}
		else {
			actionBarSize = 0;
		}
		// Sets orientation and pawn sizes before the panels are positioned and preferences loaded.
		int widthWithRotation = initializePawnSize();
		parentLayout = (PercentRelativeLayout) findViewById(R.id.parentView);
		blackView = (AddableBlackView) findViewById(R.id.top);
		whiteView = (AddableWhiteView) findViewById(R.id.bottom);
		fightView = (FightView) findViewById(R.id.fight);
		fightView.setPlayActivity(this);
		// The views and parentLayout must be found first, since loadPreferences changes the
		// background, loads the game preferences and creates the editor used by updateSetting.
		loadPreferences(widthWithRotation);
		// Listeners are attached only after loadPreferences has created the editor and the views
		// exist.
		blackView.setOnTouchListener(createAddOnTouchListener(Color.BLACK));
		whiteView.setOnTouchListener(createAddOnTouchListener(Color.WHITE));
		fightView.setOnTouchListener(createFightOnTouchListener());

		fightView.initFightViewProgressDialog(this);

		client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();

		// Places the panels for the loaded view setting without animation.
		commonForOnCreateAndRestart(false);
		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.getBoolean(SHOULD_RESTART)) {
			restart(false, false);
			getIntent().putExtra(SHOULD_RESTART, false);
		}
		// Last step of setup; empty here so subclasses can extend it.
		onSetupComplete();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.gamemenu, menu);
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		subtitle = null;
	}

	/**
	 * Items that leave the screen or open a dialog return early; settings items set one of five
	 * locals and fall through to the confirmation step, whose final commit also saves the toggles
	 * written here. Nothing is handled while the computer is thinking.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		/* Handle item selection */
		ViewFromSetting viewFromSetting = null;
		ColorSetting colorSetting = null;
		Level computerLevel = null;
		Background newBackground = null;
		Level newTipLevel = null;
		if (ComputerThinkingAsyncTask.isComputerThinking()) {
			shortToast(R.string.ai_is_playing);
			return false;
		}
		switch (item.getItemId()) {
			// Opening another game screen finishes this one, as do review, main menu and
			// tutorials.
			case R.id.load:
				Intent intent = new Intent(this, LoadActivity.class);
				startActivity(intent);
				finish();
				return true;
			case R.id.load_from_notation:
				loadFromNotation();
				return true;
			case R.id.save:
				GameSaver.saveGameInDb(this, getApplicationContext(), this,
						GameHistory.getGameNotation(), subtitle);
				return true;
			case R.id.review:
				CharSequence currentSubtitle = actionBar.getSubtitle();
				Intent intentReview = new Intent(this, ReviewGameActivity.class);
				// The subtitle is passed only when non-empty; the current view side is always
				// passed.
				if (currentSubtitle != null && currentSubtitle.length() != 0) {
					intentReview.putExtra(ReviewGameActivity.SUBTITLE_INTENT_VALUE, currentSubtitle);
				}
				intentReview.putExtra(ReviewGameActivity.VIEW_FROM_WHITE_INTENT_VALUE, DrawUtils.isViewFromWhite());
				startActivity(intentReview);
				finish();
				return true;
			// The toggle is saved into the editor now and committed by updateSetting at the end of
			// this method.
			case R.id.show_possible_destinations:
				DrawUtils.toggleShowPossibleDestinations();
				editor.putBoolean(SettingsConstant.SHOW_POSSIBLE_DESTINATIONS, DrawUtils.isShowPossibleDestinations());
				break;
			case R.id.explain_invalid_moves:
				ToastUtils.toggleOptionalMessages();
				editor.putBoolean(SettingsConstant.EXPLAIN_INVALID_MOVES, ToastUtils.isShowOptionalMessages());
				break;
			case R.id.viewfromblack:
				viewFromSetting = ViewFromSetting.VIEWFROMBLACK;
				break;
			case R.id.viewfromhuman:
				viewFromSetting = ViewFromSetting.VIEWFROMHUMAN;
				break;
			case R.id.viewfromwhite:
				viewFromSetting = ViewFromSetting.VIEWFROMWHITE;
				break;
			case R.id.alternate:
				colorSetting = ColorSetting.ALTERNATE;
				break;
			case R.id.black:
				colorSetting = ColorSetting.BLACK;
				break;
			case R.id.random:
				colorSetting = ColorSetting.RANDOM;
				break;
			case R.id.white:
				colorSetting = ColorSetting.WHITE;
				break;
			// Both autoplay items select the same level.
			case R.id.autoplay:
			case R.id.autoplay_from_computer_color:
				computerLevel = Level.AUTOPLAY;
				break;
			case R.id.beginner:
				computerLevel = Level.BEGINNER;
				break;
			case R.id.expert:
				computerLevel = Level.EXPERT;
				break;
			case R.id.expert_plus:
				computerLevel = Level.EXPERT_PLUS;
				break;
			case R.id.master_plus:
				computerLevel = Level.MASTER_PLUS;
				break;
			case R.id.medium:
				computerLevel = Level.MEDIUM;
				break;
			case R.id.difficult:
				computerLevel = Level.DIFFICULT;
				break;
			case R.id.easy:
				computerLevel = Level.EASY;
				break;
			// The AUTOPLAY level stands for having no tip.
			case R.id.no_tip:
				newTipLevel = Level.AUTOPLAY;
				break;
			case R.id.tip_difficult:
				newTipLevel = Level.DIFFICULT;
				break;
			case R.id.tip_expert:
				newTipLevel = Level.EXPERT;
				break;
			case R.id.tip_expert_plus:
				newTipLevel = Level.EXPERT_PLUS;
				break;
			case R.id.restart:
				restartConfirmation();
				return true;
			case R.id.undo:
				undo();
				return true;
			case R.id.notation:
				displayNotation();
				return true;
			case R.id.statistics:
				displayStatistics();
				return true;
			case R.id.tournamentRules:
				invertTournamentRules();
				editor.putString(SettingsConstant.TOURNAMENT_RULES, Boolean.toString(tournamentRules));
				break;
			case R.id.actionBarVisible:
				actionBarVisible = !actionBarVisible;
				editor.putString(SettingsConstant.ACTION_BAR_VISIBLE, Boolean.toString(actionBarVisible));
				changeActionBarVisibility();
				break;
			case R.id.screenRotation:
				screenRotation = !screenRotation;
				editor.putString(SettingsConstant.SCREEN_ROTATION, Boolean.toString(screenRotation));
				handleScreenOrientation();
				break;
			case R.id.main_menu:
				Intent intentMainMenu = new Intent(this, StartActivity.class);
				startActivity(intentMainMenu);
				finish();
				return true;
			case R.id.gray:
				newBackground = Background.GRAY;
				break;
			case R.id.light_wood:
				newBackground = Background.LIGHT_WOOD;
				break;
			case R.id.dark_wood:
				newBackground = Background.DARK_WOOD;
				break;
			case R.id.dark_gray:
				newBackground = Background.DARK_GRAY;
				break;
			case R.id.viewRules:
				displayRules();
				return true;
			case R.id.expansions:
				displayExpansions();
				return true;
			case R.id.tutorial:
				openTutorial(0);
				return true;
			case R.id.video:
			    openVideoToExplainTheRules();
			    return true;
			case R.id.video_english:
				openVideoToExplainTheRules(getResources().getString(R.string.rules_video_link_english));
			    return true;
			case R.id.ladybugTutorial:
				openTutorial(1);
				return true;
			case R.id.mosquitoTutorial:
				openTutorial(2);
				return true;
			case R.id.pillbugTutorial:
				openTutorial(3);
				return true;
			case R.id.edge_case_tutorial:
				openTutorial(4);
				return true;
			case R.id.add_opponent_as_friend:
			case R.id.chat:
			case R.id.exclude_opponent:
			case R.id.go_to_the_end:
			case R.id.go_to_the_start:
			case R.id.lobby:
			case R.id.next_table:
			case R.id.offer_draw:
			case R.id.redo:
			case R.id.refresh_bga_game:
			case R.id.rematch:
			case R.id.reply_to_draw_offer:
			case R.id.resign:
			case R.id.show_time_always:
			case R.id.show_time_never:
			case R.id.show_time_only_in_real_time:
			case R.id.view_opponent_profile:
				handleBgaMenuItem(item.getItemId());
				break;
			default:
				break;
		}
		// A real tip level shows the explanation dialog first; updateSetting later stores and
		// saves the same level.
		if (newTipLevel != null && newTipLevel != Level.AUTOPLAY) {
			displayTipInfo();
			TipUtils.setTipLevel(newTipLevel);
		}
		return requestConfirmationBeforeUpdatingSettingIfNeeded(
				computerLevel, colorSetting, viewFromSetting, newBackground, newTipLevel);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Finds the menu item whose resource name is the lowercase setting name, e.g.
		// VIEWFROMBLACK maps to the viewfromblack id; getIdentifier returns 0 when no such id
		// exists, so findItem can give null.
		MenuItem item = menu.findItem(getResources().getIdentifier(
				ChosenSettings.getViewFromSetting().toString().toLowerCase(Locale.ROOT), "id",
				getPackageName()));
		if (item != null) {
			item.setChecked(true);
		}
		item = menu.findItem(getResources().getIdentifier(background.getId(), "id", getPackageName()));
		if (item != null) {
			item.setChecked(true);
		}
		item = menu.findItem(R.id.actionBarVisible);
		item.setChecked(actionBarVisible);
		item = menu.findItem(R.id.screenRotation);
		item.setChecked(screenRotation);

		menu.findItem(R.id.show_possible_destinations).setChecked(DrawUtils.isShowPossibleDestinations());
		menu.findItem(R.id.explain_invalid_moves).setChecked(ToastUtils.isShowOptionalMessages());

		// Redo and move navigation are hidden by default; prepareBgaMenu runs after this and
		// decides for online games.
		menu.findItem(R.id.redo).setVisible(false);
		menu.findItem(R.id.go_to_the_start).setVisible(false);
		menu.findItem(R.id.go_to_the_end).setVisible(false);

		String videoUrlEnglish = getResources().getString(R.string.video_english);
		// The English video item is shown only when the localized string is non-empty.
		boolean isUrlEnglishSetForLanguage = videoUrlEnglish != null && !videoUrlEnglish.isEmpty();
		MenuItem videoEnglishMenuItem = menu.findItem(R.id.video_english);
		videoEnglishMenuItem.setVisible(isUrlEnglishSetForLanguage);
		prepareBgaMenu(menu);
		return true;
	}

	/**
	 * Refreshes pawn sizes, then shows at most one prompt: the tutorial prompt wins over the
	 * announcement, and each flag is cleared before its dialog so it appears once.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		initializePawnSize();
		if(askToOpenTuto) {
			askToOpenTuto = false;
			askToOpenTuto();
		}
		else if(shouldShowAnnouncement) {
		    shouldShowAnnouncement = false;
		    showAnnouncement();
        }
	}

	@Override
	public void onStart() {
		super.onStart();

		// Connects before starting the indexing action; onStop ends the action before
		// disconnecting.
		client.connect();
		AppIndex.AppIndexApi.start(client, getIndexApiAction());
	}

	@Override
	public void onStop() {
		super.onStop();
		AppIndex.AppIndexApi.end(client, getIndexApiAction());
		client.disconnect();
	}

	/**
	 * The preferences file is named after LocalPlayActivity whatever the subclass, so every play
	 * screen shares one settings file; the editor used by updateSetting is created here.
	 */
	void loadPreferences(int widthWithRotation) {
		SharedPreferences savedData = getSharedPreferences(LocalPlayActivity.class.getSimpleName(), Context.MODE_PRIVATE);
		editor = savedData.edit();

		String viewFromWhiteString = savedData.getString(SettingsConstant.VIEW_FROM, ViewFromSetting.VIEWFROMHUMAN.toString());
		ViewFromSetting viewFromSetting;
		try {
			// An unknown stored name makes valueOf throw; it is logged and VIEWFROMHUMAN is used
			// instead.
			viewFromSetting = ViewFromSetting.valueOf(viewFromWhiteString);
		} catch (IllegalArgumentException iae) {
			Log.e("HiveApp", "Wrong value found in preferences for color: " + viewFromWhiteString +
					". We set VIEWFROMHUMAN as default.");
			viewFromSetting = ViewFromSetting.VIEWFROMHUMAN;
		}
		ChosenSettings.setViewFromSetting(viewFromSetting);

		// Action bar, rotation and tournament flags are stored as the strings "true" or "false",
		// while the two display toggles are stored as real booleans; reads must use the same type
		// as the writes in onOptionsItemSelected.
		String actionBarVisibleStr = savedData.getString(SettingsConstant.ACTION_BAR_VISIBLE, "true");
		actionBarVisible = Boolean.parseBoolean(actionBarVisibleStr);
		changeActionBarVisibility();

		String screenRotationStr = savedData.getString(SettingsConstant.SCREEN_ROTATION, "true");
		screenRotation = Boolean.parseBoolean(screenRotationStr);
		handleScreenOrientation();

		DrawUtils.setShowPossibleDestinations(savedData.getBoolean(SettingsConstant.SHOW_POSSIBLE_DESTINATIONS, true));

		ToastUtils.setShowOptionalMessages(savedData.getBoolean(SettingsConstant.EXPLAIN_INVALID_MOVES, true));

		// The stored id, or "WOOD" when absent, is mapped by Background.findBackgroundFromSettings
		// and applied at once.
		background = Background.findBackgroundFromSettings(savedData.getString(SettingsConstant.BACKGROUND, "WOOD"));
		changeBackground(background);

		loadGamePreferences(widthWithRotation);
	}

	boolean isAskToOpenTuto() {
		return askToOpenTuto;
	}

	/**
	 * Opens the app's store listing through an ACTION_VIEW intent.
	 */
	public void requestReview() {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.jb.hive.android"));
		startActivity(intent);
	}

	protected abstract void resetGameState();

	/**
	 * Full restart: panels slide and the computer colour is chosen again when it is random or
	 * alternating.
	 */
	public void restart() {
		restart(true, true);
	}

	/**
	 * Asks for confirmation only while the game is still in progress; a finished game restarts at
	 * once.
	 */
	public void restartConfirmation() {
		if(!getBoard().isGameOver()) {
			new AlertDialog.Builder(this)
					.setTitle(getString(R.string.new_game))
					.setMessage(getString(R.string.new_game_confirmation))
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int whichButton) {
							restart();
						}
					})
					.setNegativeButton(android.R.string.no, null)
					.show();
		}
		else {
			restart();
		}
	}

    boolean isShouldShowAnnouncement() {
        return shouldShowAnnouncement;
    }

	/**
	 * Hook called at the end of onCreate; does nothing here.
	 */
	protected void onSetupComplete() {

    }

	/**
	 * Clears the game-over flag so play can resume, undoes the last move, drops any move in
	 * progress and redraws everything.
	 */
	public void undo() {
		if(getBoard().isGameOver()) {
			getBoard().setGameOver(false);
		}
		Coup.undoLastCoup(getBoard());
		Coup.clearCurrentCoup();
		redraw();
	}

	void updateBoardPosition(boolean animated) {
		animateBoardPositions(animated, null);
	}

	/**
	 * In portrait the top panel sits below the action bar, in landscape at 0. animated gives 1000
	 * ms, otherwise 0. A non-null animatedViewFromWhite overrides the saved view setting. Seen
	 * from white, black goes on top. Example: portrait, action bar 56 px, view from white: black
	 * panel y is 56 and white panel y is BOTTOM_COLOR_POSITION.
	 */
	void animateBoardPositions(boolean animated, Boolean animatedViewFromWhite) {
	    // Make sure that TOP_COLOR_POSITION is at 0 or at actionBarSize depending on orientation
		if(Configuration.ORIENTATION_PORTRAIT == orientation) {
			DrawUtils.TOP_COLOR_POSITION = actionBarSize;
		}
		else {
			DrawUtils.TOP_COLOR_POSITION = 0;
		}

		int animationDuration;
		if(animated) {
			animationDuration = 1000;
		}
		else {
			animationDuration = 0;
		}
		boolean newViewFromWhite;
		if (animatedViewFromWhite == null) {
			newViewFromWhite = ChosenSettings.getViewFromSetting().computeViewFromWhite();
		} else {
			newViewFromWhite = animatedViewFromWhite.booleanValue();
		}
		DrawUtils.setViewFromWhite(newViewFromWhite);
		float blackViewYorX;
		float whiteViewYorX;
		if(newViewFromWhite){
			blackViewYorX = DrawUtils.TOP_COLOR_POSITION;
			whiteViewYorX = DrawUtils.BOTTOM_COLOR_POSITION;
		}
		else {
			blackViewYorX = DrawUtils.BOTTOM_COLOR_POSITION;
			whiteViewYorX = DrawUtils.TOP_COLOR_POSITION;
		}
		// Portrait stacks the panels vertically and animates y; landscape places them side by side
		// and animates x.
		if (Configuration.ORIENTATION_PORTRAIT == orientation) {
			blackView.animate().y(blackViewYorX).setDuration(animationDuration).start();
			whiteView.animate().y(whiteViewYorX).setDuration(animationDuration).start();
			if (BgaPlayActivity.isBgaGameOnGoing()) {
				animateBgaBoard(animationDuration);
			}
		} else {
			blackView.animate().x(blackViewYorX).setDuration(animationDuration).start();
			whiteView.animate().x(whiteViewYorX).setDuration(animationDuration).start();
		}
	}

	@Deprecated
	private void longToast(int idString) {
		ToastUtils.longToast(getApplicationContext(), getResources(), idString);
	}

	@Deprecated
	private void shortToast(String message) {
		shortToast(message, false);
	}

	@Deprecated
	private void longToast(String message) {
		ToastUtils.longToast(getApplicationContext(), message);
	}

	@Deprecated
	private void shortToast(int idString) {
		ToastUtils.shortToast(getApplicationContext(), getResources(), idString);
	}

	@Deprecated
	private void shortToast(String message, boolean isForceToast) {
		ToastUtils.shortToast(getApplicationContext(), message, isForceToast);
	}

	public void restart(boolean asynchronousTask) {
		restart(true, asynchronousTask);
	}

	/**
	 * Resets subclass state, clears the online token in use and starts a new game name before
	 * replacing the board, so no old state survives the restart.
	 */
	public void restart(boolean animated, boolean asynchronousTask) {
		resetGameState();
		BgaAndroidConverter.clearBgaTokenInUse();
		// Create new game name
		GameSaver.resetCurrentGameName();

		if(animated) {
			// Moves the fight view back to its starting position, offset by the board margins,
			// undoing any pan; a restart without animation keeps the current position.
			fightView.animate().x(-DrawUtils.LEFT_MARGIN_WIDTH_IN_PIXEL).y(-DrawUtils.TOP_MARGIN_HEIGHT_IN_PIXEL).setDuration(0).start();
		}
		clearBoard();

		if(asynchronousTask) {
		    // Only when asynchronousTask is true is a random or alternating computer colour chosen
		    // again.
		    ChosenSettings.chooseComputerColorIfRandomOrAlternateAndNotAutoplay(getApplicationContext());
		}

		commonForOnCreateAndRestart(true);
		redraw();
	}

	/**
	 * A move from a start box changes only the fight view; an add (no start box) also redraws the
	 * panel of the pawn's colour, so the coup must then have a pawn.
	 */
	public static void redraw(Coup coup) {
		if (coup.getStartBox() != null) {
			redraw(false, false);
		} else {
			if (Color.WHITE == coup.getPawn().getColor()) {
				redraw(true, false);
			} else {
				redraw(false, true);
			}
		}
	}

	/**
	 * When the old coup was an add in progress, the panel of its pawn's colour is redrawn;
	 * otherwise the new coup decides which panels to redraw.
	 */
	public static void redraw(Coup oldCoup, Coup newCoup) {
		if (oldCoup.getPawn() == null || oldCoup.getStartBox() != null) {
			redraw(newCoup);
		} else {
			if (Color.WHITE == oldCoup.getPawn().getColor()) {
				redraw(true, false);
			} else {
				redraw(false, true);
			}
		}
	}

	/**
	 * Redraws both panels, the fight view and the title.
	 */
	public static void redraw() {
		redraw(true, true);
	}
}
