package com.jb.hive.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.jb.hive.ai.Computer;
import com.jb.hive.ai.ComputerThinkingAsyncTask;
import com.jb.hive.android.settings.ChosenSettings;
import com.jb.hive.android.settings.ColorSetting;
import com.jb.hive.utils.Box;
import com.jb.hive.utils.Color;
import com.jb.hive.utils.Race;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

/**
 * What the board screen tests share: a fresh process state, the start screen's "vs AI" button,
 * taps on the reserve strips and on the board, display frames and the computer's answer.
 */
public abstract class PlayScreenTestBase {

    /** The board screen opened last. */
    static ActivityController<LocalPlayActivity> screen;

    /** A game three coups from its end: white's third ant can close the ring round the black queen. */
    static final String NEAR_END = "1. wQ\n2. bQ \\wQ\n3. wA1 wQ\\\n4. bA1 \\bQ\n5. wA2 wA1\\\n6. bA2 -bQ\n"
            + "7. wA3 wA2\\\n8. bA3 bQ/\n9. wB1 wA3/\n10. bS1 /bQ";

    /** The process starts anew: the board and the first-load step are static. */
    @Before
    public void newProcess() {
        ParentPlayActivity.clearBoard();
        ReflectionHelpers.setStaticField(LocalPlayActivity.class, "firstLoad", true);
        Computer.setColor(null);
        Computer.getInstance().setLevel(null);
        ChosenSettings.setColorSetting(ColorSetting.ALTERNATE);
        prefs().edit().putString("tutorial", "false").putBoolean("anncar", false)
                .putString("computerLevel", "BEGINNER").putString("computerColor", "BLACK").commit();
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(LocalPlayActivity.class.getSimpleName(),
                Context.MODE_PRIVATE);
    }

    /** Opens the local game as the start screen's "vs AI" button does. */
    static LocalPlayActivity startVsAi() {
        final StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        start.vsAi(null);
        final Intent intent = shadowOf(start).getNextStartedActivity();
        screen = Robolectric.buildActivity(LocalPlayActivity.class, intent).setup().visible();
        idle();
        return screen.get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Draws the screen once, as the display does after an invalidate; the board view starts the computer's move there. */
    static void frame(final Activity activity) {
        final View root = activity.getWindow().getDecorView();
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        idle();
    }

    /** Draws frames until the computer (or a hint) has played. */
    static void letComputerPlay(final Activity activity) throws InterruptedException {
        frame(activity);
        for (int i = 0; i < 1500 && ComputerThinkingAsyncTask.isComputerThinking(); i++) {
            Thread.sleep(20);
            idle();
        }
        frame(activity);
    }

    static void touch(final View view, final int action, final float x, final float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    static void tap(final View view, final float x, final float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
        idle();
    }

    /** Touches the middle of a race's pawns in a reserve strip (portrait: races side by side). */
    static void tapReserve(final Color color, final Race race) {
        final AddableView view = color == Color.WHITE ? ParentPlayActivity.whiteView : ParentPlayActivity.blackView;
        final int index = new ArrayList<>(view.getNotCompleteMap().keySet()).indexOf(race);
        tap(view, DrawUtils.X_OFFSET_FOR_ADDABLE_PIECES
                + index * (DrawUtils.hexWidth + DrawUtils.horizontalMarginBetweenOutOfGamePawn)
                + DrawUtils.hexWidth / 2f, DrawUtils.hexHeight / 2f);
    }

    /** Taps the middle of the hexagon of grid box (x, y) as drawn on the board view. */
    static void tapBox(final int x, final int y) {
        tap(ParentPlayActivity.fightView, DrawUtils.firstBoxX + DrawUtils.computeXMiddleOfBox(x),
                DrawUtils.firstBoxY + DrawUtils.computeYMiddleOfBox(y));
    }

    static Box box(final int x, final int y) {
        return Box.lazyGet(ParentPlayActivity.getBoard(), x, y);
    }

    static CharSequence title(final LocalPlayActivity activity) {
        return activity.getSupportActionBar().getTitle();
    }

    /** The first text field in a view's tree, such as a dialog's. */
    public static EditText editText(final View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                final EditText found = editText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void confirm(final AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }
}
