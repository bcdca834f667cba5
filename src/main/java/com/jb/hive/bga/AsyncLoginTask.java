/*
 * Logs in to the board game server on a background thread. It fetches a request token without
 * cookies, then posts the credentials as a form with the device token, the request token and the
 * subscription flag, and parses the JSON answer. On success it stores the login response, the
 * session cookies and a fresh CSRF token in shared static state. Subclasses supply the flag
 * through isSubscribing and receive a three-state Boolean: null for a network or parse failure,
 * false for a rejected login or a failed token refresh, and true for success.
 */
package com.jb.hive.bga;

import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public abstract class AsyncLoginTask extends AsyncTask<Void, Void, Boolean> {

    public static final String COOKIES_HEADER = "Set-Cookie";
    private final String mEmail;
    private final String mPassword;
    private final String mDeviceToken;

    AsyncLoginTask(String email, String password, String deviceToken) {
        mEmail = email;
        mPassword = password;
        mDeviceToken = deviceToken;
    }

    /**
     * @return null if anything went wrong. True or false to indicate success or not
     */
    private Boolean login(String login, String password, String deviceToken) throws IOException, ParseException {

        String requestToken;
        ConnectionHandler.reset();

        try {
            // The first token request passes no cookie manager. Any failure here returns null
            // rather than false. If parseRequestToken yields null, the form below simply omits
            // request_token.
            requestToken = parseRequestToken(ConnectionUtils.get(JsonConstants.GET_REQUEST_TOKEN_URL, null));
        } catch (Exception e) {
            return null;
        }

        URL url = new URL(ConnectionUtils.addUsageTracker(JsonConstants.LOGIN_URL));

        HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
        // Both timeouts are 7000 ms, so a stalled server ends as an IOException, which
        // doInBackground turns into null.
        connection.setReadTimeout(7000);
        connection.setConnectTimeout(7000);
        connection.setRequestMethod("POST");
        connection.setDoInput(true);
        connection.setDoOutput(true);

        // Cookies already held by the shared cookie manager are sent joined by ";". With no
        // manager, or an empty store, no Cookie header is set.
        if (ConnectionHandler.msCookieManager != null) {
            if (!ConnectionHandler.msCookieManager.getCookieStore().getCookies().isEmpty()) {
                connection.setRequestProperty("Cookie", TextUtils.join(";",  ConnectionHandler.msCookieManager.getCookieStore().getCookies()));
            }
        }

        // LinkedHashMap keeps insertion order in the encoded body: email, password, then the
        // optional fcm_token and request_token, then fcm_subscribed.
        Map<String, String> formData = new LinkedHashMap<>();
        formData.put("email", login);
        formData.put("password", password);

        if (deviceToken != null) {
            formData.put("fcm_token", deviceToken);
        }
        if (requestToken != null) {
            formData.put("request_token", requestToken);
        }
        formData.put("fcm_subscribed", Boolean.toString(isSubscribing()));

        // All request properties must be set before this call, because getOutputStream connects
        // and later property changes throw IllegalStateException.
        OutputStream os = connection.getOutputStream();
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
        writer.write(ConnectionUtils.encodeFormData(formData));

        writer.flush();
        writer.close();
        os.close();

        JSONParser parser = new JSONParser();
        JSONObject root;
        // getInputStream throws IOException for an HTTP error status, so such answers end as null
        // through doInBackground.
        try (InputStreamReader inputStreamReader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
            root = (JSONObject) parser.parse(inputStreamReader);
        }

        LoginResponse loginResponse = (new LoginResponseParser()).parse(root);

        // Order matters here: cookies from this login answer are stored before the second token
        // request, which passes the shared cookie manager, so the CSRF token comes from the
        // logged-in session. If that refresh fails, the result is false even though the login
        // itself succeeded.
        if (loginResponse != null && loginResponse.isSuccess()) {
            LoginActivity.setLoginResponse(loginResponse);
            ConnectionUtils.storeCookies(connection);
            try {
                ConnectionHandler.csrfToken = parseRequestToken(ConnectionUtils.get(JsonConstants.GET_REQUEST_TOKEN_URL, ConnectionHandler.msCookieManager));
            } catch (Exception e) {
                return false;
            }
            return true;
        } else {
            return false;
        }

    }

    @Override
    protected Boolean doInBackground(Void... params) {

        try {
            // Only ParseException and IOException are mapped to null here, because login catches
            // failures of the first token request itself.
            return login(mEmail, mPassword, mDeviceToken);
        } catch (ParseException | IOException e) {
            return null;
        }

    }

    /**
     * Expects a shape like {"data": {"request_token": "..."}}. It returns null when root is null,
     * when data is not an object, or when the token is not a string.
     */
    protected String parseRequestToken(JSONObject root) {
        if (root == null) {
            return null;
        }
        Object data = root.get(JsonConstants.DATA);
        if (!(data instanceof JSONObject)) {
            return null;
        }
        Object resultObject = ((JSONObject) data).get("request_token");
        if (!(resultObject instanceof String)) {
            return null;
        }
        return (String) resultObject;
    }

    /**
     * Sent as the fcm_subscribed form field, written as "true" or "false".
     */
    abstract boolean isSubscribing();

}
