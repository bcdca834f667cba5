/*
 * Checks the play menu's rule entries with Robolectric. The rules item starts RulesActivity, whose
 * WebView is expected to load the rules_url resource through an embedded viewer URL. The two video
 * items start ACTION_VIEW intents on their own link resources. Preferences are committed first so
 * that LocalPlayActivity is set up with fixed settings.
 */
package com.jb.hive.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules screen and the rule videos, opened from the play menu.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesActivityTest {

    @Test
    public void rulesOpenInWebViewAndVideosInViewIntent() {
        // commit() stores the values synchronously, before the play screen reads them during
        // setup.
        RuntimeEnvironment.getApplication().getSharedPreferences(LocalPlayActivity.class.getSimpleName(), Context.MODE_PRIVATE).edit()
                .putString("computerLevel", "AUTOPLAY").putString("tutorial", "false").putBoolean("anncar", false).commit();
        final LocalPlayActivity play = Robolectric.buildActivity(LocalPlayActivity.class).setup().get();

        shadowOf(play).clickMenuItem(R.id.viewRules);
        final Intent intent = shadowOf(play).getNextStartedActivity();
        // Started activities are only recorded, so RulesActivity is built from the recorded
        // intent.
        final RulesActivity rules = Robolectric.buildActivity(RulesActivity.class, intent).setup().get();
        final WebView webView = rules.findViewById(R.id.rules);
        assertEquals("https://docs.google.com/gview?embedded=true&url=" + rules.getString(R.string.rules_url),
                shadowOf(webView).getLastLoadedUrl());
        // The page comes over https://; the manifest allows no cleartext traffic.
        assertEquals(0, rules.getApplicationInfo().flags & ApplicationInfo.FLAG_USES_CLEARTEXT_TRAFFIC);

        shadowOf(play).clickMenuItem(R.id.video);
        // Each click records one intent and getNextStartedActivity consumes it, so the next read
        // sees the English video's intent.
        Intent video = shadowOf(play).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals(play.getString(R.string.rules_video_link), video.getDataString());

        shadowOf(play).clickMenuItem(R.id.video_english);
        video = shadowOf(play).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals(play.getString(R.string.rules_video_link_english), video.getDataString());
    }
}
