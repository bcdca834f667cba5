/*
 * Builds StartActivity with different launch extras and checks where it routes them. A url
 * carrying a table query, or a tournament extra, starts PrepareLobbyActivity and finishes the
 * start screen. A url without a table starts nothing and leaves the start screen open.
 */
package com.jb.hive.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.jb.hive.bga.PrepareLobbyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The launch extras of a notification tap on the start screen; its buttons are tried where their
 * screens are (PlayScreenTestBase, OnlineLobbyTest).
 */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    /**
     * setup() runs the create-to-resume lifecycle, so the extras have been handled before a test
     * reads the started intent.
     */
    private static StartActivity start(final Intent intent) {
        return Robolectric.buildActivity(StartActivity.class, intent).setup().get();
    }

    @Test
    public void notificationExtrasOpenTheLobby() {
        final StartActivity tableActivity = start(new Intent().putExtra("url", "https://x/1/hive?table=42"));
        final Intent table = shadowOf(tableActivity).getNextStartedActivity();
        assertEquals(PrepareLobbyActivity.class.getName(), table.getComponent().getClassName());
        // The table url is passed on to the lobby unchanged, under the same extra name.
        assertEquals("https://x/1/hive?table=42", table.getStringExtra("url"));
        assertTrue(tableActivity.isFinishing());

        final StartActivity tournamentActivity = start(new Intent().putExtra("tournament", "1"));
        final Intent tournament = shadowOf(tournamentActivity).getNextStartedActivity();
        assertEquals(PrepareLobbyActivity.class.getName(), tournament.getComponent().getClassName());
        // The tournament extra becomes a tournament_url; only its getTournaments part is checked.
        assertTrue(tournament.getStringExtra("tournament_url").contains("getTournaments"));

        // A url with no table parameter is not routed: no activity is started and the start screen
        // stays open.
        final StartActivity otherActivity = start(new Intent().putExtra("url", "https://x/welcome"));
        assertNull(shadowOf(otherActivity).getNextStartedActivity());
        assertFalse(otherActivity.isFinishing());
    }
}
