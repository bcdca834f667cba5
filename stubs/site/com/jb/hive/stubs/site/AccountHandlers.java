package com.jb.hive.stubs.site;

import java.util.Map;

/**
 * Stand-in of the board-game site: the request token and the login.
 */
final class AccountHandlers {

    private final SiteState state;

    private AccountHandlers(SiteState state) {
        this.state = state;
    }

    static void register(SiteStandIn site) {
        AccountHandlers handlers = new AccountHandlers(site.state);
        site.route("/account/account/getRequestToken.html", handlers::getRequestToken);
        site.route("/account/account/login.html", handlers::login);
    }

    /**
     * Without a session cookie, opens a session and sends its cookie.
     */
    private Object getRequestToken(Request request) {
        SiteState.Session session = request.session();
        if (session == null) {
            session = state.newSession();
            request.setCookie(Request.SESSION_COOKIE, session.id);
        }
        return Answers.ok(Answers.map("request_token", session.requestToken));
    }

    /**
     * Needs the session and request token of getRequestToken; a wrong login or password gives
     * success false.
     */
    private Object login(Request request) throws SiteError {
        SiteState.Session session = request.session();
        if (session == null || !session.requestToken.equals(request.param("request_token"))) {
            throw new SiteError("Invalid session, please reload the page", SiteError.NO_SESSION_CODE);
        }
        Account account = state.accountByLogin(request.requireParam("email"));
        if (account == null || !account.password.equals(request.param("password"))) {
            return Answers.ok(Answers.map("success", false, "message", "Wrong login or password"));
        }
        synchronized (state) {
            session.account = account;
            account.fcmToken = request.param("fcm_token");
            account.pushSubscribed = "true".equals(request.param("fcm_subscribed"));
        }
        request.setCookie(Request.SESSION_COOKIE, session.id);
        Map<String, Object> infos = Answers.map("id", account.id, "name", account.name);
        return Answers.ok(Answers.map("success", true, "infos", infos));
    }
}
