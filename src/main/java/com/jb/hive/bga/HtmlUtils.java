/*
 * Helpers that wrap text in HTML tags and render such markup into an Android TextView. The string
 * helpers return "" for null or empty input, so results can be nested or concatenated without
 * checks, e.g. toBold(toColor("win", GREEN)) gives "<b><font color='#009900'>win</font></b>" and
 * toBold(toColor("", GREEN)) gives "".
 */
package com.jb.hive.bga;

import android.os.Build;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

public class HtmlUtils {
    private static final String COLOR_STARTING_TAG = "<font color='%s'>";
    private static final String COLOR_END_TAG = "</font>";
    public static final String LINE_BREAK = "<br />";
    public static final String GREEN = "#009900";

    static String wrapWithNbsp(String str) {
        if ((str == null) || (str.length() == 0)) {
            return "";
        }
        return "&nbsp;" + str + "&nbsp;";
    }

    /**
     * An empty message hides the view; this method never sets it visible again, so callers that
     * reuse a view must restore visibility themselves.
     */
    public static void setHtmlToTextView(TextView textView, String message) {
        if ((message == null) || (message.isEmpty())) {
            textView.setVisibility(View.GONE);
            return;
        }
        // API 24 and later use the overload that takes a mode flag; older versions only offer the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            textView.setText(Html.fromHtml(message, Html.FROM_HTML_MODE_COMPACT));
        } else {
            textView.setText(Html.fromHtml(message));
        }
    }

    /**
     * Mutates the builder in place instead of returning a copy; a null or empty builder is left
     * untouched.
     */
    public static void toBold(StringBuilder str) {
        if ((str == null) || (str.length() == 0)) {
            return;
        }
        str.insert(0, "<b>");
        str.append("</b>");
    }

    public static String toColor(String str, String color) {
        if ((str == null) || (str.length() == 0)) {
            return "";
        }
        return String.format(COLOR_STARTING_TAG, color) + str + COLOR_END_TAG;
    }

    public static String toItalic(String str) {
        if ((str == null) || (str.length() == 0)) {
            return "";
        }
        return "<i>" + str + "</i>";
    }

    public static String toBold(String str) {
        if ((str == null) || (str.length() == 0)) {
            return "";
        }
        return "<b>" + str + "</b>";
    }

}
