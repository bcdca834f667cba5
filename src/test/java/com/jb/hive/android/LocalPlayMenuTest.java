/*
 * Exercises the board screen's toolbar menu through PlayScreenTestBase, whose @Before resets the
 * static game state and seeds preferences before each test. Menu choices are stored and come back
 * when startVsAi builds another screen. Undo and New game change GameHistory, the notation items
 * copy, show and parse games, and Save writes to the Room database "game". The last test stops the
 * screen and resets the statics a new process would lose, to show that the game in progress, its
 * computer colour and its expansions return.
 */
package com.jb.hive.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.Menu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.room.Room;

import com.jb.hive.ai.Computer;
import com.jb.hive.ai.Level;
import com.jb.hive.android.settings.Background;
import com.jb.hive.android.settings.ChosenSettings;
import com.jb.hive.android.settings.ExpansionsSettings;
import com.jb.hive.android.settings.ViewFromSetting;
import com.jb.hive.game.GameHistory;
import com.jb.hive.game.TipUtils;
import com.jb.hive.notation.AppDatabase;
import com.jb.hive.notation.Game;
import com.jb.hive.utils.Color;
import com.jb.hive.utils.Race;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The game menu of the local game: settings kept across starts, new game and undo, the notation,
 * saving, and the game in progress coming back when the app starts again.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalPlayMenuTest extends PlayScreenTestBase {

    /**
     * Idling after the click lets dialogs and other posted work appear before the caller asserts.
     */
    private static void click(final LocalPlayActivity activity, final int itemId) {
        shadowOf(activity).clickMenuItem(itemId);
        idle();
    }

    private static Menu menu(final LocalPlayActivity activity) {
        // Items are read from the toolbar's menu, where the board screen puts them.
        return ((Toolbar) activity.findViewById(R.id.my_toolbar)).getMenu();
    }

    /** Answers the latest dialog's text field and presses its OK button. */
    private static void answer(final String text) {
        final AlertDialog dialog = latestDialog();
        // The answer goes into the first EditText in the dialog's view tree.
        editText(dialog.getWindow().getDecorView()).setText(text);
        confirm(dialog);
    }

    @Test
    public void settingsChosenInTheMenuComeBackOnTheNextStart() {
        final LocalPlayActivity first = startVsAi();
        // One click each changes the values seeded by the base class; for example, each toggle
        // flips once, so show_possible_destinations ends off and tournamentRules ends on.
        for (final int itemId : new int[]{R.id.expert, R.id.white, R.id.viewfromblack, R.id.dark_wood, R.id.tip_expert,
                R.id.show_possible_destinations, R.id.explain_invalid_moves, R.id.tournamentRules,
                R.id.actionBarVisible, R.id.screenRotation}) {
            click(first, itemId);
        }

        // A second start screen and board screen are built, and each choice must carry over to it.
        final LocalPlayActivity next = startVsAi();
        assertEquals(Level.EXPERT, Computer.getInstance().getLevel());
        assertEquals(Color.WHITE, Computer.getColor());
        assertEquals(ViewFromSetting.VIEWFROMBLACK, ChosenSettings.getViewFromSetting());
        assertFalse(DrawUtils.isViewFromWhite());
        assertEquals(Background.DARK_WOOD, ParentPlayActivity.background);
        assertEquals(Level.EXPERT, TipUtils.getTipLevel());
        assertFalse(DrawUtils.isShowPossibleDestinations());
        assertFalse(ToastUtils.isShowOptionalMessages());
        assertTrue(ParentPlayActivity.isTournamentRules());
        assertFalse(ParentPlayActivity.actionBarVisible);
        // With screenRotation turned off, the screen is locked to portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, next.getRequestedOrientation());

        // The menu shows them, found by name for the radio groups.
        final Menu menu = menu(next);
        // Radio items must show the stored choice, and toggles must show their flipped state.
        for (final int checked : new int[]{R.id.expert, R.id.white, R.id.viewfromblack, R.id.dark_wood, R.id.tip_expert,
                R.id.tournamentRules}) {
            assertTrue(menu.findItem(checked).isChecked());
        }
        for (final int unchecked : new int[]{R.id.medium, R.id.show_possible_destinations, R.id.explain_invalid_moves,
                R.id.actionBarVisible, R.id.screenRotation}) {
            assertFalse(menu.findItem(unchecked).isChecked());
        }
        // Chat and review are hidden in the local game.
        assertFalse(menu.findItem(R.id.chat).isVisible());
        assertFalse(menu.findItem(R.id.review).isVisible());
    }

    /** The menu finds its items by lowercase English names, whatever the device's language. */
    @Test
    @Config(qualifiers = "tr")
    public void theLevelIsCheckedOnATurkishDevice() {
        // Turkish lowercases "I" to a dotless "ı", so a name match that depended on the locale
        // would leave BEGINNER unchecked.
        assertTrue(menu(startVsAi()).findItem(R.id.beginner).isChecked());
    }

    @Test
    public void undoTakesBackAMoveAndNewGameAsksFirst() throws InterruptedException {
        final LocalPlayActivity activity = startVsAi();
        tapReserve(Color.WHITE, Race.QUEEN);
        letComputerPlay(activity);
        assertEquals(2, GameHistory.getNumbersOfCoupPlayed());

        // The computer's answer goes back with the move it answered.
        click(activity, R.id.undo);
        // Undo goes from 2 coups to 0 because the computer's answer is removed along with the move
        // it answered.
        assertEquals(0, GameHistory.getNumbersOfCoupPlayed());
        assertEquals(activity.getString(R.string.white_in_turn), title(activity));

        tapReserve(Color.WHITE, Race.SPIDER);
        letComputerPlay(activity);
        click(activity, R.id.restart);
        // With a game in progress, New game only opens a confirmation, and the coups stay until it
        // is accepted.
        assertEquals(2, GameHistory.getNumbersOfCoupPlayed());
        final AlertDialog dialog = latestDialog();
        assertEquals(activity.getString(R.string.new_game_confirmation),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        confirm(dialog);
        assertEquals(0, GameHistory.getNumbersOfCoupPlayed());
        // After confirming, the board is back to before the first move.
        assertFalse(ParentPlayActivity.getBoard().isGameStarted());
    }

    @Test
    public void notationIsShownCopiedAndLoadedBack() throws InterruptedException {
        final LocalPlayActivity activity = startVsAi();
        tapReserve(Color.WHITE, Race.QUEEN);
        letComputerPlay(activity);
        final String notation = GameHistory.getGameNotation();

        click(activity, R.id.notation);
        final ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The notation item puts the same text on the clipboard and in the dialog's message.
        assertEquals(notation, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(notation, ((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString());

        click(activity, R.id.load_from_notation);
        answer("1. wQ\n2. bX \\wQ");
        // The test expects this two-line text to be refused with the loading error toast.
        assertEquals(activity.getString(R.string.error_while_loading_game_from_notation), ShadowToast.getTextOfLatestToast());

        // The field is one line: a bad one-line text is refused the same way.
        ShadowToast.reset();
        click(activity, R.id.load_from_notation);
        answer("1. wX");
        assertEquals(activity.getString(R.string.error_while_loading_game_from_notation), ShadowToast.getTextOfLatestToast());

        // Nine coups: black to play, which the title shows.
        click(activity, R.id.load_from_notation);
        // Dropping NEAR_END's last line leaves its first nine coups, so black plays the tenth.
        answer(NEAR_END.substring(0, NEAR_END.lastIndexOf('\n')));
        assertEquals(9, GameHistory.getNumbersOfCoupPlayed());
        assertEquals(activity.getString(R.string.black_in_turn), title(activity));
    }

    @Test
    public void gamesAreSavedAndTheGameInProgressComesBack() {
        // ALTERNATE gives the computer the colour opposite the last one, and LADYBUG puts the
        // ladybug in the game.
        prefs().edit().putString("computerColor", "ALTERNATE").putBoolean("LADYBUG", true).commit();
        // The last game's computer was white, so this one's is black.
        Computer.setColor(Color.WHITE);
        final LocalPlayActivity activity = startVsAi();
        final Color computer = Computer.getColor();
        assertEquals(Color.BLACK, computer);
        // The app stops before the computer answers: a game of one coup.
        tapReserve(Color.WHITE, Race.QUEEN);
        assertEquals(1, GameHistory.getNumbersOfCoupPlayed());
        final String notation = GameHistory.getGameNotation();

        click(activity, R.id.save);
        answer("kept");
        final AppDatabase database = Room.databaseBuilder(RuntimeEnvironment.getApplication(), AppDatabase.class, "game")
                .addMigrations(AppDatabase.MIGRATION_1_2).allowMainThreadQueries().build();
        final Game saved = database.gameDao().get("kept");
        assertEquals(notation, saved.getNotation());
        // The save stores the computer's colour as its toString().
        assertEquals(computer.toString(), saved.getComputerColor());
        database.close();

        // The app stops; in a new process the alternate setting would give the computer the other
        // colour, and the expansions are not read yet.
        screen.pause().stop().destroy();
        // Clearing the board, the ladybug flag and firstLoad reproduces the static state of a
        // fresh process, so the next start must restore everything from storage.
        ParentPlayActivity.clearBoard();
        ExpansionsSettings.setIsInGame(Race.LADYBUG, false);
        ReflectionHelpers.setStaticField(LocalPlayActivity.class, "firstLoad", true);
        startVsAi();
        assertEquals(1, GameHistory.getNumbersOfCoupPlayed());
        assertEquals(notation.trim(), GameHistory.getGameNotation().trim());
        // The restored game keeps its saved computer colour instead of alternating again.
        assertEquals(computer, Computer.getColor());
        // The ladybug that was cleared above is back in white's reserve.
        assertTrue(ParentPlayActivity.whiteView.getNotCompleteMap().containsKey(Race.LADYBUG));
    }
}
