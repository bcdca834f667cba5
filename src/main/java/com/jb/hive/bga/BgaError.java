/*
 * Wraps an error answer from the server. isError turns a JSON object holding the error key into a
 * BgaError carrying that text, and returns null for a null object or one without that key.
 */
package com.jb.hive.bga;

import org.json.simple.JSONObject;

public class BgaError {
    private String message;
    private boolean success;

    private BgaError(boolean success, String message) {
        this.success = success;
        this.message = message;

    }

    /**
     * @param root JSONObject to be checked
     * @return a not null object if error detected
     */
    public static BgaError isError(JSONObject root) {
        if (root == null) {
            return null;
        }
        if (root.containsKey(JsonConstants.ERROR)) {
            return new BgaError(false, (String) root.get(JsonConstants.ERROR));
        }
        return null;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Every instance has success set to false, because the private constructor is only called from
     * isError, which passes false.
     */
    public boolean isSuccess() {
        return success;
    }


}
