package com.jb.hive.stubs.site;

import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Stand-in of the board-game site: one request as its handlers see it, with its parameters (query
 * and form body together), its session, and the cookies to send back.
 */
public class Request {

    public static final String SESSION_COOKIE = "session";

    /** The path without the game server's number, e.g. "/12/hive/hive/x.html" gives "/hive/hive/x.html". */
    public final String path;
    public final Map<String, String> params = new LinkedHashMap<>();
    final List<String> setCookies = new ArrayList<>();
    private final Map<String, String> headers;
    private final SiteState state;

    Request(URI uri, Map<String, String> headers, byte[] body, SiteState state) {
        this.headers = headers;
        this.state = state;
        String rawPath = uri.getPath().replaceAll("/+", "/");
        String[] segments = rawPath.split("/", 3);
        if (segments.length > 1 && segments[1].matches("\\d+")) {
            rawPath = segments.length > 2 ? "/" + segments[2] : "/";
        }
        path = rawPath;
        parseForm(uri.getRawQuery());
        parseForm(new String(body, StandardCharsets.UTF_8));
    }

    private void parseForm(String form) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int equals = pair.indexOf('=');
            String key = equals < 0 ? pair : pair.substring(0, equals);
            String value = equals < 0 ? "" : pair.substring(equals + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    public String param(String name) {
        return params.get(name);
    }

    public String requireParam(String name) throws SiteError {
        String value = params.get(name);
        if (value == null) {
            throw new SiteError("Missing parameter: " + name);
        }
        return value;
    }

    public String header(String name) {
        return headers.get(name);
    }

    /**
     * The session named by the request's cookie, null when none.
     */
    public SiteState.Session session() {
        String cookies = header("Cookie");
        if (cookies == null) {
            return null;
        }
        for (String cookie : cookies.split(";")) {
            String[] nameValue = cookie.trim().split("=", 2);
            if (nameValue.length == 2 && SESSION_COOKIE.equals(nameValue[0])) {
                synchronized (state) {
                    return state.sessions.get(nameValue[1].replace("\"", ""));
                }
            }
        }
        return null;
    }

    /**
     * The logged-in account; refused with code 806 without a logged-in session or with a wrong
     * X-REQUEST-TOKEN header.
     */
    public Account account() throws SiteError {
        SiteState.Session session = session();
        if (session == null || session.account == null) {
            throw new SiteError("You must be logged in", SiteError.NO_SESSION_CODE);
        }
        if (!session.requestToken.equals(header("X-REQUEST-TOKEN"))) {
            throw new SiteError("Invalid request token", SiteError.NO_SESSION_CODE);
        }
        return session.account;
    }

    /**
     * Sends the cookie back with an Expires date, so that the app keeps it as a plain cookie.
     */
    public void setCookie(String name, String value) {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        String expires = format.format(new Date(System.currentTimeMillis() + 24L * 3600 * 1000));
        setCookies.add(name + "=" + value + "; Expires=" + expires + "; Path=/");
    }
}
