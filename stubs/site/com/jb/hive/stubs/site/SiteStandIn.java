package com.jb.hive.stubs.site;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in of the board-game site for tests and local runs: a small HTTPS server on localhost that
 * keeps its state in memory (SiteState) and answers the app's requests in the shapes its parsers
 * read. Requests are routed by path to handler methods; each *Handlers class registers its own.
 *
 * Start: javac -d /tmp/site-standin $(find stubs/site -name '*.java') && java -cp /tmp/site-standin com.jb.hive.stubs.site.SiteStandIn [port] [accounts file]
 */
public class SiteStandIn {

    /** A request handler: returns a Map or List (sent as JSON) or a String (sent as HTML). */
    public interface Handler {
        Object handle(Request request) throws SiteError;
    }

    public static final String DEFAULT_ACCOUNTS = "stubs/site/accounts.txt";
    private static final String STORE_PASSWORD = "changeit";
    private static final String KEYSTORE_PROPERTY = "bga.standin.keystore";

    public final SiteState state = new SiteState();
    private final Map<String, Handler> routes = new HashMap<>();
    private final ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "site-stand-in-request");
        thread.setDaemon(true);
        return thread;
    });
    private ServerSocket serverSocket;

    public SiteStandIn() {
        AccountHandlers.register(this);
        LobbyHandlers.register(this);
        GameHandlers.register(this, routes.get("/table/table/quitgame.html"));
        CommunityHandlers.register(this, routes.get("/tablemanager/tablemanager/tableinfos.html"));
    }

    /**
     * Routes a path (without game server number, e.g. "/table/table/joingame.html") to a handler.
     */
    public void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    /**
     * Starts a stand-in with the accounts of stubs/site/accounts.txt on a free port, and points
     * this JVM at it: the app's "bga.site" setting and the trust store.
     */
    public static SiteStandIn start() throws IOException {
        SiteStandIn standIn = new SiteStandIn();
        standIn.state.loadAccounts(Paths.get(DEFAULT_ACCOUNTS));
        standIn.start(0);
        System.setProperty("bga.site", standIn.url());
        return standIn;
    }

    public void start(int port) throws IOException {
        File keystore = keystore();
        try {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(keystore)) {
                keyStore.load(in, STORE_PASSWORD.toCharArray());
            }
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keyStore, STORE_PASSWORD.toCharArray());
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(keyManagers.getKeyManagers(), null, null);
            serverSocket = sslContext.getServerSocketFactory().createServerSocket(port, 50, InetAddress.getLoopbackAddress());
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
        Thread acceptor = new Thread(this::serve, "site-stand-in");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public String url() {
        return "https://localhost:" + serverSocket.getLocalPort();
    }

    public void stop() throws IOException {
        serverSocket.close();
    }

    private void serve() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                executor.execute(() -> answer(socket));
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    /**
     * One request a connection. The JDK's own HTTP server writes header names in its own case
     * ("Set-cookie"), which the app's JVM client then does not find, hence this small one.
     */
    private void answer(Socket socket) {
        try (Socket connection = socket) {
            connection.setSoTimeout(10000);
            InputStream in = new BufferedInputStream(connection.getInputStream());
            String[] requestLine = readLine(in).split(" ");
            Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                int colon = line.indexOf(':');
                headers.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
            }
            byte[] body = in.readNBytes(Integer.parseInt(headers.getOrDefault("Content-Length", "0")));
            Request request = new Request(URI.create(requestLine[1]), headers, body, state);
            OutputStream out = connection.getOutputStream();
            Handler handler = routes.get(request.path);
            if (handler == null) {
                send(out, "404 Not Found", "text/plain", "No such page: " + request.path, request.setCookies);
                return;
            }
            Object result;
            try {
                result = handler.handle(request);
            } catch (SiteError e) {
                Map<String, Object> error = new LinkedHashMap<>();
                error.put("status", "0");
                error.put("error", e.getMessage());
                if (e.code != null) {
                    error.put("code", e.code);
                }
                result = error;
            } catch (RuntimeException e) {
                e.printStackTrace();
                send(out, "500 Internal Server Error", "text/plain", String.valueOf(e), request.setCookies);
                return;
            }
            if (result instanceof String) {
                send(out, "200 OK", "text/html; charset=UTF-8", (String) result, request.setCookies);
            } else {
                send(out, "200 OK", "application/json; charset=UTF-8", Json.write(result), request.setCookies);
            }
        } catch (IOException | RuntimeException e) {
            // a broken connection: nothing to answer
        }
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0) {
                throw new IOException("connection closed");
            }
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.toString();
    }

    private static void send(OutputStream out, String status, String contentType, String body, List<String> cookies) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        StringBuilder head = new StringBuilder("HTTP/1.1 " + status + "\r\n");
        head.append("Content-Type: ").append(contentType).append("\r\n");
        head.append("Content-Length: ").append(bytes.length).append("\r\n");
        for (String cookie : cookies) {
            head.append("Set-Cookie: ").append(cookie).append("\r\n");
        }
        head.append("Connection: close\r\n\r\n");
        out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
        out.write(bytes);
        out.flush();
    }

    /**
     * The key store, made once per JVM with keytool (certificate for localhost and 127.0.0.1),
     * and a trust store holding its certificate, which this JVM is told to trust. The JVM reads
     * its trust store once, so every stand-in of the JVM shares them.
     */
    private static synchronized File keystore() throws IOException {
        String known = System.getProperty(KEYSTORE_PROPERTY);
        if (known != null && new File(known).isFile()) {
            return new File(known);
        }
        Path dir = Files.createTempDirectory("site-stand-in");
        File keystore = dir.resolve("site.p12").toFile();
        File certificate = dir.resolve("site.crt").toFile();
        File truststore = dir.resolve("truststore.p12").toFile();
        String keytool = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
        keytool(keytool, "-genkeypair", "-alias", "site", "-keyalg", "RSA", "-keysize", "2048", "-validity", "30",
                "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1",
                "-storetype", "PKCS12", "-keystore", keystore.getPath(), "-storepass", STORE_PASSWORD, "-keypass", STORE_PASSWORD);
        keytool(keytool, "-exportcert", "-rfc", "-alias", "site", "-keystore", keystore.getPath(),
                "-storepass", STORE_PASSWORD, "-file", certificate.getPath());
        keytool(keytool, "-importcert", "-noprompt", "-alias", "site", "-file", certificate.getPath(),
                "-storetype", "PKCS12", "-keystore", truststore.getPath(), "-storepass", STORE_PASSWORD);
        System.setProperty("javax.net.ssl.trustStore", truststore.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", STORE_PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        System.setProperty(KEYSTORE_PROPERTY, keystore.getPath());
        return keystore;
    }

    private static void keytool(String... command) throws IOException {
        List<String> arguments = Arrays.asList(command);
        Process process = new ProcessBuilder(arguments).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        try {
            if (process.waitFor() != 0) {
                throw new IOException("keytool failed: " + output);
            }
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
    }

    /**
     * Runs the stand-in until the process ends: [port, default 8443] [accounts file].
     */
    public static void main(String[] args) throws IOException, InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8443;
        SiteStandIn standIn = new SiteStandIn();
        standIn.state.loadAccounts(Paths.get(args.length > 1 ? args[1] : DEFAULT_ACCOUNTS));
        standIn.start(port);
        System.out.println("Site stand-in at " + standIn.url() + ". Run the app's JVM with:");
        System.out.println("  -Dbga.site=" + standIn.url()
                + " -Djavax.net.ssl.trustStore=" + System.getProperty("javax.net.ssl.trustStore")
                + " -Djavax.net.ssl.trustStorePassword=" + STORE_PASSWORD + " -Djavax.net.ssl.trustStoreType=PKCS12");
        Thread.currentThread().join();
    }
}
