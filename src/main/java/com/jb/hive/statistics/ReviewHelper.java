/*
 * Counts how many times askToReviewIfNeeded is reached, keeping the count in SharedPreferences,
 * and after the tenth time offers a rating dialog on every fifth call. The method first increments
 * the stored counter, then reads a stored flag and, if the flag allows it, builds the dialog on
 * the UI thread. Two of the dialog's three buttons clear that flag through the editor passed in,
 * and the flag then stops all later prompts. The third button only closes the dialog.
 */
package com.jb.hive.statistics;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jb.hive.android.ParentPlayActivity;
import com.jb.hive.android.settings.SettingsConstant;
import com.jb.hiveandroid.R;

public class ReviewHelper {
    /**
     * Eagerly created single instance; it holds no state of its own, since everything lives in the
     * preferences passed in.
     */
    private static ReviewHelper ourInstance = new ReviewHelper();

    private ReviewHelper() {
    }

    public static ReviewHelper getInstance() {
        return ourInstance;
    }

    /**
     * Reads the counter, treating a missing key or a value of another type as 0, then stores
     * count+1 with the asynchronous apply and returns the new value, so the first call returns 1.
     */
    private int increaseNbOfOnCreate(SharedPreferences preferences, SharedPreferences.Editor editor) {
        int nbOnCreate ;
        int defaultValue=0;
        try{
            nbOnCreate = preferences.getInt(SettingsConstant.NB_ON_CREATE, defaultValue);
        } catch (ClassCastException cce) {
            nbOnCreate = defaultValue;
        }
        nbOnCreate++;
        editor.putInt ( SettingsConstant.NB_ON_CREATE, nbOnCreate);
        editor.apply ();
        return nbOnCreate;
    }

    private void showRateDialog(ParentPlayActivity activity, SharedPreferences.Editor editor, int screenWidth) {
        // Building and showing the dialog is posted through runOnUiThread, because Android views
        // must be touched on the UI thread; the captured editor and screenWidth are used when the
        // runnable runs.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final Dialog dialog = new Dialog(activity);
                dialog.setTitle(R.string.rate_this_app);
                LinearLayout ll = new LinearLayout(activity);
                ll.setOrientation(LinearLayout.VERTICAL);

                TextView tv = new TextView(activity);
                tv.setText(R.string.rate_app_text);
                // The width is three quarters of the given screen width; for example, 800 gives 600.
                tv.setWidth(3*screenWidth/4);
                tv.setPadding(4, 0, 4, 0);
                ll.addView(tv);

                Button b1 = new Button(activity);
                b1.setText(R.string.rate_now);
                b1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        editor.putBoolean(SettingsConstant.SHOULD_ASK_TO_REVIEW, false);
                        // commit writes the flag synchronously before requestReview is called.
                        editor.commit();
                        activity.requestReview ();

                        dialog.dismiss();
                    }
                });
                ll.addView(b1);

                Button b2 = new Button(activity);
                b2.setText(R.string.later);
                b2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                ll.addView(b2);

                Button b3 = new Button(activity);
                b3.setText(R.string.no_thanks);
                b3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        editor.putBoolean(SettingsConstant.SHOULD_ASK_TO_REVIEW, false);
                        editor.commit();
                        dialog.dismiss();
                    }
                });
                ll.addView(b3);

                dialog.setContentView(ll);
                dialog.show();
            }
        });
    }

    public void askToReviewIfNeeded(ParentPlayActivity activity, SharedPreferences settings, SharedPreferences.Editor editor, int screenWidth) {
        int nbOnCreate = increaseNbOfOnCreate( settings, editor);
        // For example, counts 15, 20 and 25 pass; 10 fails because it is not above 10, and 11 to
        // 14 fail the modulo.
        if (nbOnCreate> 10 && nbOnCreate%5==0) {
            boolean askReview=false;
            try{
                // Defaults to true when the flag was never written, so the first eligible call
                // does ask.
                askReview = settings.getBoolean(SettingsConstant.SHOULD_ASK_TO_REVIEW, true);
            } catch (ClassCastException cce) {
                // Stored value is not a boolean: do not ask for a review
            }

            if (askReview) {
                showRateDialog ( activity, editor, screenWidth );
            }
        }
    }
}
