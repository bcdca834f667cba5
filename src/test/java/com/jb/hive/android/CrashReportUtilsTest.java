/*
 * Checks three dialogs on Robolectric activities: a bug report that becomes a mail chooser, a rate
 * prompt that opens the store page and records the answer in preferences, and an announcement
 * shown on the first start only. The tests that start the board screen first seed its preferences
 * through preferences(). They set the computer level to AUTOPLAY and tutorial to false, and clear
 * anncar where the announcement must stay hidden, so that the dialog under test is the latest one
 * shown.
 */
package com.jb.hive.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The bug report mail, the rate prompt and the one-time announcement.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashReportUtilsTest {

    /**
     * The file is named after LocalPlayActivity's simple name, the one the board screen reads, so
     * values written here before building the activity are what it sees at startup.
     */
    private static SharedPreferences preferences() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(LocalPlayActivity.class.getSimpleName(), Context.MODE_PRIVATE);
    }

    @Test
    public void reportIsOfferedByMail() {
        final StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        // The text passed here must reach the mail body unchanged as EXTRA_TEXT.
        CrashReportUtils.askToSendEmail(activity, "1. wQ\nstack trace");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Running the main looper lets the work posted by the click finish before the started
        // intent is read.
        shadowOf(Looper.getMainLooper()).idle();

        // The mail is wrapped in a chooser, so the send intent is read from its EXTRA_INTENT.
        final Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        final Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("1. wQ\nstack trace", mail.getStringExtra(Intent.EXTRA_TEXT));
        // Accepting also finishes the activity that asked.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void ratePromptOpensStoreWhenAccepted() {
        // commit() writes synchronously, so the activity reads these values in setup; anncar false
        // keeps the announcement away, and with nbOnCreate at 14 this start shows the rate prompt.
        preferences().edit().putString("computerLevel", "AUTOPLAY").putString("tutorial", "false").putBoolean("anncar", false)
                .putInt("nbOnCreate", 14).commit();
        final LocalPlayActivity play = Robolectric.buildActivity(LocalPlayActivity.class).setup().get();
        final Dialog rate = ShadowDialog.getLatestDialog();
        final TextView title = rate.findViewById(android.R.id.title);
        assertEquals(play.getString(R.string.rate_this_app), title.getText().toString());
        assertTrue(title.isShown());
        // The first child of the dialog content is the button row, and index 1 is the button that
        // opens the store.
        final LinearLayout buttons = (LinearLayout) ((android.view.ViewGroup) rate.findViewById(android.R.id.content)).getChildAt(0);
        buttons.getChildAt(1).performClick();

        final Intent store = shadowOf(play).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.jb.hive.android", store.getDataString());
        // The default of true makes this fail unless accepting stored review as false.
        assertFalse(preferences().getBoolean("review", true));
        assertFalse(rate.isShowing());
    }

    @Test
    public void announcementShowsOnce() {
        // anncar is left unset here, so the announcement appears on the first start.
        preferences().edit().putString("computerLevel", "AUTOPLAY").putString("tutorial", "false").commit();
        Robolectric.buildActivity(LocalPlayActivity.class).setup();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        Robolectric.buildActivity(LocalPlayActivity.class).setup();
        // The shown-dialog list keeps both starts of this test, so the second start added no
        // dialog.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }
}
