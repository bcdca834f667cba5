/*
 * Performs HTTPS requests to the site and reads the replies. openConnection builds every request:
 * it appends the usage tracker, sends the cookies and the CSRF token from ConnectionHandler,
 * writes form-encoded parameters as the body and connects. requestJson and get parse the reply as
 * JSON and raise CsrfException on the site's CSRF code. findPlayerColorInPage scans an HTML page
 * line by line. Response cookies are saved into ConnectionHandler's shared cookie manager only
 * when no manager was passed.
 */
package com.jb.hive.bga;

import android.text.TextUtils;

import com.jb.hive.utils.Color;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public final class ConnectionUtils {

    private static String ACCESS_CONTROL_ALLOW_ORIGIN_HEADER = "Access-Control-Allow-Origin";

    /**
     * Query parameter that addUsageTracker appends to every address.
     */
    static String usageTrackerParam = "bgapp=hive";

    /**
     * Returns the parsed object, or null when the body is not valid JSON. A valid reply whose top
     * level is not an object throws ClassCastException, and a reply with the CSRF error code
     * throws CsrfException.
     */
    static JSONObject requestJson(String url, CookieManager cookieManager, Map notParsedParameters) throws IOException {
        HttpsURLConnection urlConnection = ConnectionUtils.openConnection(url, cookieManager, notParsedParameters);

        JSONParser parser = new JSONParser();

        try (InputStream inputStream = urlConnection.getInputStream()) {
            JSONObject json = (JSONObject) parser.parse(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
            CsrfException.throwCsrfExceptionIfNeeded(json);
            return json;
        } catch (ParseException pe) {
            System.out.println("------" + pe);
        }

        return null;
    }

    /**
     * The site's address (JsonConstants.DOMAIN_URL) is swapped for the system property "bga.site"
     * when it is set.<br>
     * For example, "a" becomes "a?bgapp=hive" and "a?x=1" becomes "a?x=1&bgapp=hive".
     */
    public static String addUsageTracker(final String url) {
        String address = url;
        if (url.startsWith(JsonConstants.DOMAIN_URL)) {
            // Only the leading DOMAIN_URL part is replaced; the path and query are kept.
            address = System.getProperty("bga.site", JsonConstants.DOMAIN_URL) + url.substring(JsonConstants.DOMAIN_URL.length());
        }
        if (address.contains("?")) {
            return address + "&" + usageTrackerParam;
        }

        return address + "?" + usageTrackerParam;
    }

    /**
     * Returns the color from the first line that mentions both the player's name and the link
     * prefix and carries one of the two inline colors. Returns null when no line matches. The page
     * is read with the platform default charset.
     */
    static Color findPlayerColorInPage(String address, CookieManager cookieManager, String playerName, String playerNameLinkBegin) throws IOException {
        try (InputStream inputStream = openConnection(address, cookieManager, null).getInputStream()) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            String line;

            while ((line = reader.readLine()) != null) {
                if (line.contains(playerName) && line.contains(playerNameLinkBegin)) {
                    // White is tested first, so a line holding both colors counts as WHITE.
                    if (line.contains("color: #ffffff")) {
                        return Color.WHITE;
                    } else if (line.contains("color: #000000")) {
                        return Color.BLACK;
                    }
                }
            }
        }

        return null;
    }

    static HttpsURLConnection openConnection(String address, CookieManager cookieManager, Map notParsedParameters) throws IOException {
        URL url = new URL(addUsageTracker(address));
        HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();

        // Stored cookies are joined with ';' into one Cookie header, using each HttpCookie's
        // string form; an empty store sends no header.
        if ((cookieManager != null) && (cookieManager.getCookieStore().getCookies().size() > 0)) {
            urlConnection.setRequestProperty("Cookie", TextUtils.join(";", cookieManager.getCookieStore().getCookies()));
        }

        String csrfToken = ConnectionHandler.csrfToken;
        if (csrfToken != null) {
            urlConnection.setRequestProperty("X-REQUEST-TOKEN", csrfToken);
        }

        // Both timeouts are 4000 ms, so a slow server reaches the caller as an IOException.
        urlConnection.setReadTimeout(4000);
        urlConnection.setConnectTimeout(4000);
        urlConnection.setDoInput(true);
        urlConnection.setDoOutput(true);

        // Output is always enabled and the stream is opened even with no parameters, so the
        // request goes out with a body, which HttpURLConnection sends as POST.
        OutputStream os = urlConnection.getOutputStream();
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
        if (notParsedParameters != null) {
            writer.write(ConnectionUtils.encodeFormData(notParsedParameters));
        }

        writer.flush();
        writer.close();
        os.close();

        urlConnection.connect();

        // With a manager passed in, the response cookies are not stored here.
        if (cookieManager == null) {
            ConnectionUtils.storeCookies(urlConnection);
        }

        return urlConnection;
    }

    /**
     * Joins the entries as key=value pairs separated by '&', URL-encoding both in UTF-8, in the
     * map's iteration order. Example: {a="x y", b="1"} gives "a=x+y&b=1". Keys and values must be
     * Strings, or reading them throws ClassCastException.
     */
    static String encodeFormData(Map params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;

        for (Object object : params.entrySet()) {
            Map.Entry<String, String> entry = (Map.Entry<String, String>) object;

            if (first)
                first = false;
            else
                result.append("&");

            result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }

        return result.toString();
    }

    /**
     * Same as requestJson with no parameters; the request still carries an empty body.
     */
    public static JSONObject get(String query, CookieManager cookieManager) throws IOException {
        return requestJson(query, cookieManager, null);
    }

    /**
     * Reads the header named by AsyncLoginTask.COOKIES_HEADER and, for each value, adds only the
     * first cookie that HttpCookie.parse yields, with no URI.
     */
    public static void storeCookies(HttpsURLConnection messageConnection) {
        List<String> cookies = messageConnection.getHeaderFields().get(AsyncLoginTask.COOKIES_HEADER);

        if (cookies != null) {
            for (String cookie : cookies) {
                ConnectionHandler.msCookieManager.getCookieStore().add(null, HttpCookie.parse(cookie).get(0));
            }
        }
    }

}
