/*
 * Unchecked exception raised when a parsed JSON reply carries the site's CSRF error code; its
 * message is the reply's error text.
 */
package com.jb.hive.bga;

import org.json.simple.JSONObject;

public class CsrfException extends RuntimeException {

    private static final String DEFAULT_ERROR_TEXT = "Invalid session information for this action. Please try reloading the page or logging in again.";

    /**
     * A Long because json-simple parses JSON integers as Long, and Long.equals matches only
     * another Long.
     */
    private static final Long BGA_CSRF_ERROR_CODE = 806L;

    public CsrfException(String message) {
        super(message);
    }

    private static String computeErrorText(JSONObject json) {
        final Object error = json.get(JsonConstants.ERROR);
        // An error field that is not a String falls back to the default text.
        if (error instanceof String) {
            return (String) error;
        }

        return DEFAULT_ERROR_TEXT;
    }

    /**
     * given a JSON, if a CSRF error is detected, throw a CsrfException
     *
     * @param json    request JSON result
     */
    public static void throwCsrfExceptionIfNeeded(final JSONObject json) {
        if (json == null) {
            return;
        }

        final Object csrfErrorCode = json.get(JsonConstants.CODE);

        if (BGA_CSRF_ERROR_CODE.equals(csrfErrorCode)) {
            throw new CsrfException(computeErrorText(json));
        }
    }
}
