package com.jb.hive.bga;

import java.net.CookieManager;

/**
 * Process-wide session state shared by all requests.
 */
public class ConnectionHandler {

    public static CookieManager msCookieManager = new CookieManager();

    /**
     * If not null, will be sent as a header with each request
     */
    public static String csrfToken;

    /**
     * Replaces the cookie manager rather than clearing it. Code holding the old instance keeps the
     * old cookies.
     */
    public static void reset() {
        ConnectionHandler.msCookieManager = new CookieManager();
        ConnectionHandler.csrfToken = null;
    }

}
