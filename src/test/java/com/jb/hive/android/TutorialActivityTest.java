/*
 * Runs every tutorial listed in MENU_ITEMS. For each one, the parallel arrays STEPS, FIRST_TEXTS
 * and LAST_TEXTS at the same index give its step count and its first and last explanation strings.
 * A tutorial is opened from a fresh play screen and walked to its last step with next. It then
 * steps back with a left-to-right swipe, forward again with a still touch, and back with the menu.
 * Finally it leaves through the play item and its dialog for LocalPlayActivity. Afterwards one
 * tutorial is reopened to check that it starts again at step 1.
 */
package com.jb.hive.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Each tutorial opens from the play menu, steps by menu and by touch, and play leaves it for the game.
 */
@RunWith(RobolectricTestRunner.class)
public class TutorialActivityTest {

    private static final int[] MENU_ITEMS = {R.id.tutorial, R.id.ladybugTutorial, R.id.mosquitoTutorial, R.id.pillbugTutorial, R.id.edge_case_tutorial};
    /**
     * Must keep the order and length of MENU_ITEMS; the ladybug tutorial, for example, has 2
     * steps.
     */
    private static final int[] STEPS = {12, 2, 3, 5, 2};
    private static final int[] FIRST_TEXTS = {R.string.main_tuto_1, R.string.ladybug_tuto_1, R.string.mosquito_tuto_1, R.string.pillbug_tuto_1, R.string.edge_case_tuto_1};
    private static final int[] LAST_TEXTS = {R.string.main_tuto_12, R.string.ladybug_tuto_2, R.string.mosquito_tuto_3, R.string.pillbug_tuto_5, R.string.edge_case_tuto_2};

    /**
     * The play screen is expected to finish when a tutorial opens, and its recorded intent is then
     * used to build the tutorial.
     */
    private static TutorialActivity openFromPlayMenu(final int menuItem) {
        final LocalPlayActivity play = Robolectric.buildActivity(LocalPlayActivity.class).setup().get();
        shadowOf(play).clickMenuItem(menuItem);
        assertTrue(play.isFinishing());
        return Robolectric.buildActivity(TutorialActivity.class, shadowOf(play).getNextStartedActivity()).setup().get();
    }

    private static void assertStep(final TutorialActivity tutorial, final int step, final int total) {
        // The title is the tutorial string followed by " (step/total)", for example " (3/5)" for
        // the pillbug tutorial's third step.
        assertEquals(tutorial.getString(R.string.tutorial) + " (" + step + "/" + total + ")", tutorial.getSupportActionBar().getTitle());
    }

    private static String explanation(final TutorialActivity tutorial) {
        return ((TextView) tutorial.findViewById(R.id.explanation)).getText().toString();
    }

    /**
     * A down and an up 10 ms apart at the same height; only x changes. So 100 to 400 is a
     * rightward swipe, and equal values are a touch that does not move.
     */
    private static void touch(final TutorialActivity tutorial, final float xDown, final float xUp) {
        tutorial.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, xDown, 300, 0));
        tutorial.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, xUp, 300, 0));
    }

    @Test
    public void everyTutorialStepsByMenuAndTouchThenLeavesForTheGame() {
        RuntimeEnvironment.getApplication().getSharedPreferences(LocalPlayActivity.class.getSimpleName(), Context.MODE_PRIVATE).edit()
                .putString("computerLevel", "AUTOPLAY").putString("tutorial", "false").putBoolean("anncar", false).commit();
        for (int id = 0; id < MENU_ITEMS.length; ++id) {
            final TutorialActivity tutorial = openFromPlayMenu(MENU_ITEMS[id]);
            final int total = STEPS[id];
            assertStep(tutorial, 1, total);
            assertEquals(tutorial.getString(FIRST_TEXTS[id]), explanation(tutorial));
            // Every step's board is built on the way to the last one; next stops there.
            for (int step = 2; step <= total + 1; ++step) {
                shadowOf(tutorial).clickMenuItem(R.id.next);
            }
            assertStep(tutorial, total, total);
            assertEquals(tutorial.getString(LAST_TEXTS[id]), explanation(tutorial));

            // The rightward swipe goes back one step, for example from 12/12 to 11/12.
            touch(tutorial, 100, 400);
            assertStep(tutorial, total - 1, total);
            // A touch that does not move goes forward one step.
            touch(tutorial, 300, 300);
            assertStep(tutorial, total, total);
            shadowOf(tutorial).clickMenuItem(R.id.back);
            assertStep(tutorial, total - 1, total);

            shadowOf(tutorial).clickMenuItem(R.id.play);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Runs the work posted by the positive button before the started intent is read.
            shadowOf(Looper.getMainLooper()).idle();
            final Intent game = shadowOf(tutorial).getNextStartedActivity();
            assertEquals(LocalPlayActivity.class.getName(), game.getComponent().getClassName());
            assertTrue(tutorial.isFinishing());
        }
        // A tutorial opened again starts at its first step.
        assertStep(openFromPlayMenu(R.id.pillbugTutorial), 1, 5);
    }
}
