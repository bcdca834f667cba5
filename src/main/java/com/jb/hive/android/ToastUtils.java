/*
 * Shows Android toasts through one shared slot, so each new message cancels the one still on
 * screen. Every public overload funnels into the four-argument toast, either directly or by first
 * resolving a string resource. Two static switches can silence output, one for messages flagged
 * optional and one for all messages. In portrait the toast is raised above the bottom edge by
 * twice the current hex height, so DrawUtils.hexHeight should already be set.
 */
package com.jb.hive.android;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.Gravity;
import android.widget.Toast;

public final class ToastUtils {

    /**
     * Last toast shown, kept so the next call can cancel it before showing its own.
     */
    private static Toast ongoingToast;

    private static boolean showOptionalMessages = true;

    /**
     * Global switch checked after the optional filter; when false, no toast of any kind is shown.
     */
    public static boolean toastMessageAllowed = true;

    static void toggleOptionalMessages() {
        showOptionalMessages = !showOptionalMessages;
    }

    static boolean isShowOptionalMessages() {
        return showOptionalMessages;
    }

    static void setShowOptionalMessages(final boolean showOptionalMessages) {
        ToastUtils.showOptionalMessages = showOptionalMessages;
    }

    public static void longToast(Context context, String message) {
        longToast(context, message, false);
    }

    public static void shortToast(Context context, String message) {
        shortToast(context, message, false);
    }

    private static void toast(Context context, String message, int duration) {
        toast(context, message, duration, false);
    }

    public static void longToast(Context context, String message, boolean optional) {
        toast(context, message, Toast.LENGTH_LONG, optional);
    }

    public static void shortToast(Context context, String message, boolean optional) {
        toast(context, message, Toast.LENGTH_SHORT, optional);
    }

    private static void toast(Context context, String message, int duration, boolean optional) {
        // Optional messages are dropped while optional output is off; messages not flagged
        // optional pass on to the next check.
        if (optional && !isShowOptionalMessages()) return;

        if (!toastMessageAllowed) return;
        if(ongoingToast != null) {
            ongoingToast.cancel();
        }
        ongoingToast = Toast.makeText(context, message, duration);
        // For example, with hexHeight 80 the toast sits 160 pixels above the bottom; landscape
        // keeps the default placement.
        if (Configuration.ORIENTATION_PORTRAIT == context.getResources().getConfiguration().orientation) {
            ongoingToast.setGravity(Gravity.BOTTOM, 0, 2*DrawUtils.hexHeight);
        }
        ongoingToast.show();
    }

    public static void longToast(final Context context, final Resources resources, final int stringId, final boolean optional) {
        longToast(context, resources.getString(stringId), optional);
    }

    public static void shortToast(final Context context, final Resources resources, final int stringId, final boolean optional) {
        shortToast(context, resources.getString(stringId), optional);
    }

    public static void longToast(final Context context, final Resources resources, final int stringId) {
        longToast(context, resources, stringId, false);
    }

    public static void shortToast(final Context context, final Resources resources, final int stringId) {
        shortToast(context, resources, stringId, false);
    }

}
