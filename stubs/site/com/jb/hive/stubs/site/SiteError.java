package com.jb.hive.stubs.site;

/**
 * Stand-in of the board-game site: a refused request. It is answered with status 200 and
 * {"status":"0","error":message}, plus "code" when given (806: no valid session or request token).
 */
public class SiteError extends Exception {

    public static final long NO_SESSION_CODE = 806;

    public final Long code;

    public SiteError(String message) {
        this(message, null);
    }

    public SiteError(String message, Long code) {
        super(message);
        this.code = code;
    }
}
