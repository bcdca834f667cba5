/*
 * Finds the launcher activity through the package manager rather than naming it, so the run
 * follows whatever the manifest declares. The activity is built with setup and visible, and the
 * main looper is drained before the screen is read. Its decor view is then walked for visible
 * texts and drawn onto an ARGB bitmap. The only assertion is that an activity came back, so a run
 * mostly fails by throwing.
 */
package com.jb.hive;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app as its launcher does (the manifest's MAIN/LAUNCHER activity), draws the screen to a PNG
 * file and prints the texts on it. Not part of the test run; the README gives the command. Launch extras of a
 * notification tap: -Dstart.url=... and -Dstart.tournament=..., the PNG's path: -Dstart.png=...
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        final android.content.Context context = RuntimeEnvironment.getApplication();
        final Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        // get(0) takes the first match and throws IndexOutOfBoundsException when no activity of
        // the package answers MAIN/LAUNCHER.
        final ResolveInfo launcher = context.getPackageManager().queryIntentActivities(intent, 0).get(0);
        intent.setClassName(context, launcher.activityInfo.name);
        // An extra is added only when its system property is set, under the name without the
        // prefix: -Dstart.url=x gives the extra "url" with value "x".
        for (final String extra : new String[]{"url", "tournament"}) {
            if (System.getProperty("start." + extra) != null) {
                intent.putExtra(extra, System.getProperty("start." + extra));
            }
        }
        @SuppressWarnings("unchecked")
        final Class<? extends Activity> launcherClass =
                (Class<? extends Activity>) Class.forName(launcher.activityInfo.name);
        final Activity activity = Robolectric.buildActivity(launcherClass, intent).setup().visible().get();
        // Idling runs the work that startup posted, so an activity it starts is recorded before
        // getNextStartedActivity is read.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        final Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        System.out.println("Screen: " + launcher.activityInfo.name);
        if (next != null) {
            System.out.println("Opened next: " + next.getComponent().getClassName() + " " + next.getExtras());
        }
        final View root = activity.getWindow().getDecorView();
        printTexts(root);
        // The bitmap takes the decor view's laid-out size, and visible() is what lays it out;
        // Bitmap.createBitmap throws on a zero width or height.
        final Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Without the property, the path is relative to the working directory.
        final String png = System.getProperty("start.png", "target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 changes nothing.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen drawn to " + png);
        assertNotNull(activity);
    }

    private static void printTexts(final View view) {
        // A view that is INVISIBLE or GONE is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("Text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
