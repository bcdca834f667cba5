/*
 * Runs a game against the computer on the device. Its settings and the game in progress are kept
 * in the SharedPreferences file named after this class. loadGamePreferences reads the computer
 * level, tip level, computer color, tournament rules and expansions into static holders such as
 * Computer, TipUtils and ChosenSettings, and falls back to a default whenever a stored enum name
 * is not valid. initGame restores the game that onPause saved, but only on the first load in the
 * process. prepareBgaMenu then shows those same static values as checked menu items. The review
 * navigation actions throw here and are overridden by ReviewGameActivity.
 */
package com.jb.hive.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.Menu;

import com.jb.hive.ai.Computer;
import com.jb.hive.ai.Level;
import com.jb.hive.android.settings.ChosenSettings;
import com.jb.hive.android.settings.ColorSetting;
import com.jb.hive.android.settings.ExpansionsSettings;
import com.jb.hive.android.settings.SettingsConstant;
import com.jb.hive.bga.LoginActivity;
import com.jb.hive.game.GameHistory;
import com.jb.hive.game.TipUtils;
import com.jb.hive.notation.NotationDeserialization;
import com.jb.hive.statistics.ReviewHelper;
import com.jb.hive.statistics.Statistics;
import com.jb.hive.utils.Color;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class LocalPlayActivity extends ParentPlayActivity {

    /**
     * Static, so it survives activity recreation, and only the first initGame in the process
     * restores the saved game.
     */
    private static boolean firstLoad = true;

    // Logins allowed to see the too slow level
    private static List<String> alphaTesters = Arrays.asList("alphatester1", "alphatester2", "alphatester3", "alphatester4", "alphatester5");

    /**
     * Clears both ongoing-game keys, so the next first load has no saved notation to replay and
     * chooses the computer color through ChosenSettings. It is reached through resetGameState.
     */
    private void resetSavedOngoingGame() {
        final SharedPreferences settings = this.getSharedPreferences(LocalPlayActivity.class.getSimpleName(), Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = settings.edit();
        editor.putString(SettingsConstant.ONGOING_GAME_NOTATION, null);
        editor.putString(SettingsConstant.ONGOING_GAME_COMPUTER_COLOR, null);
        editor.apply();
    }

    private void temporaryHideTooSlowLevel(final Menu aMenu) {
        // The login is read from LoginActivity's preferences file, keyed by its canonical name,
        // not from this class's file. It is lower-cased before the lookup, so the case of the
        // stored login does not matter.
        final SharedPreferences settings = this.getSharedPreferences(LoginActivity.class.getCanonicalName(), Context.MODE_PRIVATE);
        final String login = settings.getString(SettingsConstant.LOGIN, null);
        final boolean isTooSlowLevelEnabled;
        if (login != null) {
            isTooSlowLevelEnabled = alphaTesters.contains(login.toLowerCase());
        } else {
            isTooSlowLevelEnabled = false;
        }
        // The master_plus level is visible only for a login listed in alphaTesters. With no stored
        // login it stays hidden.
        aMenu.findItem(R.id.master_plus).setVisible(isTooSlowLevelEnabled);
    }

    /**
     * Reached through handleBgaMenuItem. Only ReviewGameActivity overrides these three navigation
     * actions, so in local play they throw.
     */
    protected void redo() {
        throw new IllegalArgumentException("Redo is allowed only in ReviewGameActivity");
    }

    protected void requestGoToEndConfirmation() {
        throw new IllegalArgumentException("requestGoToEndConfirmation is allowed only in ReviewGameActivity");
    }

    protected void requestGoToStartConfirmation() {
        throw new IllegalArgumentException("requestGoToStartConfirmation is allowed only in ReviewGameActivity");
    }

    @Override
    protected void handleBgaMenuItem(final int aId) {
        // Only the three review navigation ids are dispatched here; any other id throws.
        switch (aId) {
            case R.id.redo:
                this.redo();
                break;
            case R.id.go_to_the_end:
                this.requestGoToEndConfirmation();
                break;
            case R.id.go_to_the_start:
                this.requestGoToStartConfirmation();
                break;
            default:
                throw new IllegalArgumentException("currently all other options are handled in Parent class. Could be refactored!");
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        final SharedPreferences settings = this.getSharedPreferences(LocalPlayActivity.class.getSimpleName(), Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = settings.edit();
        // Saved on every pause, trimmed, so that the first load of a later process can replay it.
        // The color is written only when Computer has one; otherwise the color stored earlier
        // stays.
        editor.putString(SettingsConstant.ONGOING_GAME_NOTATION, GameHistory.getGameNotation().trim());
        if (Computer.getColor() != null) {
            editor.putString(SettingsConstant.ONGOING_GAME_COMPUTER_COLOR, Computer.getColor().toString());
        }
        editor.apply();
    }

    @Override
    void loadGamePreferences(final int aScreenWidth) {
        // Preparation data
        final SharedPreferences preferences = this.getSharedPreferences(LocalPlayActivity.class.getSimpleName(), Context.MODE_PRIVATE);
        final android.content.SharedPreferences.Editor editor = this.getEditor();

        // Statistics
        Statistics.setPreferences(preferences);
        // Statistics gets the same preferences and editor that the review prompt uses at the end
        // of this method.
        Statistics.setEditor(editor);

        // Computer level
        {
            // Each setting is stored as an enum name string. A name that valueOf does not
            // recognise is logged and replaced by the default; for example, an unknown level name
            // becomes MEDIUM.
            final String computerLevelAsString = preferences.getString(SettingsConstant.COMPUTER_LEVEL, Level.MEDIUM.toString());
            try {
                Computer.getInstance().setLevel(Level.valueOf(computerLevelAsString));
            } catch (final IllegalArgumentException iae) {
                Log.e("JB", "Wrong value found in preferences for level: " + computerLevelAsString + ". We set " + " MEDIUM as default.");
                Computer.getInstance().setLevel(Level.MEDIUM);
            }
        }

        // Computer level different from autoplay
        {
            final String computerLevelAsString = preferences.getString(SettingsConstant.COMPUTER_LEVEL_NO_AUTOPLAY, Level.MEDIUM.toString());
            try {
                Computer.getInstance().setLevelDifferentFromAutoplay(Level.valueOf(computerLevelAsString));
            } catch (final IllegalArgumentException iae) {
                Log.e("JB",
                        "Wrong value found in preferences for non auto-play level: " + computerLevelAsString + ". We set " + " MEDIUM as default.");
                Computer.getInstance().setLevelDifferentFromAutoplay(Level.MEDIUM);
            }
        }

        // Tip level
        {
            // The tip level defaults to AUTOPLAY, which prepareBgaMenu shows as the no_tip item.
            final String tipLevelAsString = preferences.getString(SettingsConstant.TIP_LEVEL, Level.AUTOPLAY.toString());
            try {
                TipUtils.setTipLevel(Level.valueOf(tipLevelAsString));
            } catch (final IllegalArgumentException iae) {
                Log.e("JB", "Wrong value found in preferences for tip level: " + tipLevelAsString + ". We set " + "AUTOPLAY as default.");
                TipUtils.setTipLevel(Level.AUTOPLAY);
            }
        }

        // Computer color
        {
            final String colorAsString = preferences.getString(SettingsConstant.COMPUTER_COLOR, ColorSetting.ALTERNATE.toString());
            ColorSetting colorSetting;
            try {
                colorSetting = ColorSetting.valueOf(colorAsString);
            } catch (final IllegalArgumentException iae) {
                Log.e("JB", "Wrong value found in preferences for color: " + colorAsString + ". We set " + "ALTERNATE" + " as default.");
                colorSetting = ColorSetting.ALTERNATE;
            }
            ChosenSettings.setColorSetting(colorSetting);
            // The chosen setting is kept in ChosenSettings and is also turned into a concrete
            // color on Computer.
            Computer.setColorFromSetting(colorSetting);
        }

        // Tournament preferences
        {
            final String tournamentRulesAsString = preferences.getString(SettingsConstant.TOURNAMENT_RULES, "false");
            // parseBoolean returns true only for "true", ignoring case. Any other stored text
            // turns tournament rules off.
            tournamentRules = Boolean.parseBoolean(tournamentRulesAsString);
        }

        // Expansions preferences
        ExpansionsSettings.initializeSavedConfiguration(preferences);

        // Check pref to show tutorial
        final String tutorialAsString = preferences.getString(SettingsConstant.SHOULD_ASK_TO_OPEN_TUTORIAL, "true");
        this.setAskToOpenTuto(Boolean.parseBoolean(tutorialAsString));
        // On the first run the flag defaults to "true", so the tutorial is offered and both keys
        // are written as the string "false". On a later run, getBoolean meets that string value
        // and throws ClassCastException, so the announcement stays hidden. If the key is absent it
        // defaults to true, is shown once, and is then stored as boolean false.
        if (this.isAskToOpenTuto()) {
            editor.putString(SettingsConstant.SHOULD_ASK_TO_OPEN_TUTORIAL, "false");
            editor.putString(SettingsConstant.SHOULD_SHOW_ANNOUNCEMENT, "false");
            editor.apply();
        } else {
            try {
                this.setShouldShowAnnouncement(preferences.getBoolean(SettingsConstant.SHOULD_SHOW_ANNOUNCEMENT, true));
            } catch (final ClassCastException cce) {
                this.setShouldShowAnnouncement(false);
            }

            if (this.isShouldShowAnnouncement()) {
                editor.putBoolean(SettingsConstant.SHOULD_SHOW_ANNOUNCEMENT, false);
                editor.apply();
            }
        }

        // Runs last, after every setting above has been applied.
        ReviewHelper.getInstance().askToReviewIfNeeded(this, preferences, editor, aScreenWidth);
    }

    @Override
    void initGame() {
        BgaPlayActivity.setBgaGameOnGoing(false);
        // Runs only on the first load in this process; the computer color is chosen once here, not
        // on every recreation. A game to review (e.g. an online archive) is already on the board,
        // so the saved game waits for the play screen.
        if (LocalPlayActivity.firstLoad && !(this instanceof ReviewGameActivity)) {
            final SharedPreferences settings = this.getSharedPreferences(LocalPlayActivity.class.getSimpleName(), Context.MODE_PRIVATE);
            // The expansions in play give the pawns of the board the game in progress comes back on.
            ExpansionsSettings.initializeSavedConfiguration(settings);
            NotationDeserialization.getInstance().restoreGame(settings.getString(SettingsConstant.ONGOING_GAME_NOTATION, ""));
            this.firstLoad = false;
            // A game brought back keeps the computer's colour it was played with.
            final String ongoingGameComputerColor = settings.getString(SettingsConstant.ONGOING_GAME_COMPUTER_COLOR, null);
            // The saved color is reapplied only if one was stored and the restored game has at
            // least one coup. Otherwise ChosenSettings picks a color, as it does for a new game.
            if (ongoingGameComputerColor != null && GameHistory.getNumbersOfCoupPlayed() > 0) {
                Computer.setColor(Color.valueOf(ongoingGameComputerColor));
            } else {
                ChosenSettings.chooseComputerColorIfRandomOrAlternateAndNotAutoplay(this.getApplicationContext());
            }
        }
    }

    @Override
    void prepareBgaMenu(final Menu aMenu) {
        this.temporaryHideTooSlowLevel(aMenu);

        // Items for online play are hidden in local play.
        aMenu.findItem(R.id.chat).setVisible(false);
        aMenu.findItem(R.id.lobby).setVisible(false);
        aMenu.findItem(R.id.rematch).setVisible(false);
        aMenu.findItem(R.id.next_table).setVisible(false);
        aMenu.findItem(R.id.resign).setVisible(false);
        aMenu.findItem(R.id.offer_draw).setVisible(false);
        aMenu.findItem(R.id.reply_to_draw_offer).setVisible(false);
        aMenu.findItem(R.id.add_opponent_as_friend).setVisible(false);
        aMenu.findItem(R.id.view_opponent_profile).setVisible(false);
        aMenu.findItem(R.id.refresh_bga_game).setVisible(false);
        aMenu.findItem(R.id.exclude_opponent).setVisible(false);
        aMenu.findItem(R.id.show_time).setVisible(false);

        // The checked level item is found by resource id name; for example, Level.MEDIUM becomes
        // the id "medium".
        final String selectedComputerLevel = Computer.getInstance().getLevel().toString().toLowerCase(Locale.ROOT);
        aMenu.findItem(this.getResources().getIdentifier(selectedComputerLevel, "id", this.getPackageName())).setChecked(true);

        final Level tipLevel = TipUtils.getTipLevel();
        if (tipLevel == Level.AUTOPLAY) {
            aMenu.findItem(R.id.no_tip).setChecked(true);
        } else {
            // A non-autoplay tip level maps to an id with a "tip_" prefix; for example, MEDIUM
            // becomes "tip_medium".
            final String selectedTipLevel = "tip_" + tipLevel.toString().toLowerCase(Locale.ROOT);
            aMenu.findItem(this.getResources().getIdentifier(selectedTipLevel, "id", this.getPackageName())).setChecked(true);
        }

        // Under AUTOPLAY the color group checks autoplay_from_computer_color. Otherwise it checks
        // the id named after the lower-cased color setting; for example, ALTERNATE becomes
        // "alternate".
        if (Level.AUTOPLAY == Computer.getInstance().getLevel()) {
            aMenu.findItem(R.id.autoplay_from_computer_color).setChecked(true);
        } else {
            aMenu.findItem(this.getResources().getIdentifier(ChosenSettings.getColorSetting().toString().toLowerCase(Locale.ROOT), "id", this.getPackageName())).setChecked(
                    true);
        }
        aMenu.findItem(R.id.tournamentRules).setChecked(tournamentRules);

        ExpansionsSettings.onPrepareOptionsMenu(aMenu);

        // In case game is finished and review available => we show it now
        aMenu.findItem(R.id.review).setVisible(ParentPlayActivity.getBoard().isGameOver());
    }

    @Override
    void animateBgaBoard(final int aAnimationDuration) {
    }

    @Override
    protected void resetGameState() {
        this.resetSavedOngoingGame();
    }

}
