/*
 * Shows a dialog asking the user to email a bug report with the given message. Choosing Send opens
 * a mail chooser with that message as the body. Declining just closes the activity. Either path
 * ends by finishing the activity.
 */
package com.jb.hive.android;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

public class CrashReportUtils {

    /** Ask user if he wants to send a report by email */
    public static void askToSendEmail(final Activity activity, final String message) {

        new AlertDialog.Builder(activity)
            .setTitle("Bug in the app")
            .setMessage("Please send a bug report via email. This would help a lot to fix it!")
            .setIcon(android.R.drawable.ic_dialog_info)
            .setPositiveButton("Send", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    sendEmail(activity, message);
                }
            })
            .setNegativeButton(R.string.decline, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    activity.finish();
                }
            })
            .show();
    }

    /**
     * Builds a send intent with type message/rfc822 so the chooser lists mail apps, and sets a
     * fixed recipient and subject. The caller's message becomes the body.
     */
    private static void sendEmail(final Activity activity, final String message) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("message/rfc822");

        String[] recipients = new String[] { "bug-reports@mail.example" };
        sendIntent.putExtra(Intent.EXTRA_EMAIL, recipients);

        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Bug in the app Hive with AI");
        sendIntent.putExtra(Intent.EXTRA_TEXT, message);

        try {
            activity.startActivity(Intent.createChooser(sendIntent, "Send mail..."));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(activity, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }
        // Runs after the chooser opens or after the toast, so the activity closes whether or not a
        // mail app was found.
        activity.finish();
    }
}
