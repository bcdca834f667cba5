/*
 * Keeps win, draw and loss counters for each computer level in SharedPreferences and shows them in
 * a table row. The writing side uses static state: setPreferences and setEditor must be called
 * before updateStatistic. updateStatistic reads the current count through the stored preferences
 * and writes count+1 through the stored editor, keyed by the computer's current level. fillRow and
 * resetStats take the preferences as an argument instead. After setStatisticEnabled(false), both
 * updateStatistic variants return without writing.
 */
package com.jb.hive.statistics;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.jb.hive.ai.Computer;
import com.jb.hive.ai.Level;
import com.jb.hive.android.ParentPlayActivity;
import com.jb.hive.utils.Color;

import java.text.DecimalFormat;

/**
 * $ adb exec-out run-as com.jb.hiveandroid cat shared_prefs/com.jb.hiveandroid_preferences.xml
 */
public class Statistics {

    private static final String INITIAL_DISPLAY = "-";
    private static final int INITIAL_VALUE = 0;
    private static SharedPreferences preferences;
    private static SharedPreferences.Editor editor;
    private static boolean statisticEnabled=true;

    @NonNull
    private static String computeSettingName(Level level, GameResult result) {
        // The key is the level's toString followed directly by the result name, with no separator;
        // reads, writes and resetStats all build it the same way.
        return level.toString() + result;
    }

    public static void fillRow(SharedPreferences preferences, TableRow row, Level level) {
        if (row==null) {
            throw new IllegalArgumentException ( "TableRow must not be null." );
        }

        final int nbWon = readStatistic(preferences, level, GameResult.WIN);
        final int nbDraw = readStatistic(preferences, level, GameResult.DRAW);
        final int nbLost = readStatistic(preferences, level, GameResult.LOSS);

        // Children 1 to 3 receive the win, draw and loss counts and child 4 the score percentage;
        // child 0 is left untouched, and children that are not TextViews are skipped.
        View v1 = row.getChildAt(1);
        fillTextView ( v1, nbWon );

        View v2 = row.getChildAt(2);
        fillTextView ( v2, nbDraw);

        View v3 = row.getChildAt(3);
        fillTextView ( v3, nbLost);

        // A draw counts as half a win: 3 wins, 2 draws and 5 losses give a score of 4 over 10
        // games, shown as 40%; with no games the cell shows -.
        double score = nbWon + .5 * nbDraw;
        int nbOfGames = nbWon + nbDraw + nbLost;
        View v4 = row.getChildAt(4);
        if (v4 instanceof TextView) {
            String percentage=INITIAL_DISPLAY;
            if (nbOfGames!=0) {
                // The pattern keeps at most one decimal, so 2 wins out of 3 games shows 66.7%.
                DecimalFormat format = new DecimalFormat("##.#");
                percentage = format.format(100 * score / nbOfGames) + "%";
            }
            ((TextView)v4).setText(percentage);
        }
    }

    private static void fillTextView(View view, int count) {
        if (view instanceof TextView) {
            TextView textView=(TextView) view;
            // A zero count is shown as -, the same marker used for an empty percentage.
            if (count ==INITIAL_VALUE) {
                textView.setText(INITIAL_DISPLAY);
            } else{
                textView.setText("" + count);
            }
        }
    }

    private static int readStatistic(SharedPreferences preferences, Level level, GameResult result) {
        String settingName = computeSettingName ( level, result );
        int count;
        try {
            count = preferences.getInt(settingName, INITIAL_VALUE);
        } catch (ClassCastException e) {
            count=INITIAL_VALUE;
        }
        return count;
    }

    public static void resetStats(SharedPreferences preferences) {
        SharedPreferences.Editor editor = preferences.edit();
        // Removes every level and result key, so the following reads fall back to 0; other
        // preferences are kept.
        for (Level level : Level.values()) {
            for (GameResult result : GameResult.values()) {
                editor.remove(computeSettingName ( level , result ));
            }
        }
        editor.apply();
    }

    public static void setEditor(SharedPreferences.Editor editor) {
        Statistics.editor = editor;
    }

    public static void setPreferences(SharedPreferences preferences) {
        Statistics.preferences = preferences;
    }

    public static void setStatisticEnabled(boolean statisticEnabled) {
        Statistics.statisticEnabled = statisticEnabled;
    }

    public static void updateStatistic() {
        if (!statisticEnabled) {
            return;
        }
        // Passing the computer's color makes a checkmated computer queen count as WIN, so the
        // counters record results from the side of the computer's opponent.
        GameResult result= GameResult.computeGameResult (Computer.getColor());
        if (result==null) {
            throw new IllegalStateException("Game is not finished, updateStatistic should not have been called."); // NOSONAR
        }
        updateStatistic(result);
    }

    public static void updateStatistic(GameResult result) {
        if (!statisticEnabled) {
            return;
        }
        // The static preferences and editor must both have been set, since a null one here throws
        // NullPointerException; commit stores the new count synchronously.
        int oldStat = readStatistic( preferences,Computer.getInstance().getLevel(), result);
        String settingName = computeSettingName ( Computer.getInstance().getLevel(), result );
        editor.putInt ( settingName,oldStat+1);
        editor.commit();
    }

    public enum GameResult {
        WIN,
        DRAW,
        LOSS;

        private static GameResult computeGameResult(Color color) {
            boolean myQueenCheckMate = ParentPlayActivity.getBoard().isQueenCheckMate ( color );
            boolean oppQueenCheckMate = ParentPlayActivity.getBoard().isQueenCheckMate ( color.getOtherColor ()  );
            // Both queens checkmated gives DRAW, and neither gives null, which the caller turns
            // into an IllegalStateException.
            if (myQueenCheckMate && !oppQueenCheckMate) {
                return WIN;
            }
            if (oppQueenCheckMate && !myQueenCheckMate) {
                return LOSS;
            }
            if (oppQueenCheckMate && myQueenCheckMate) {
                return DRAW;
            }
            // Neither queen is checkmated: game is in progress
            return null;
        }
    }
}
