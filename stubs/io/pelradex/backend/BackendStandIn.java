// Stand-in for the game's backend: an HTTPS server on 127.0.0.1 that answers each event from a
// folder of JSON files (one per event name, e.g. requestConfig.json), signs each answer with the
// SDK's own MessagePH and answers an empty body for events it has no file for.
package io.pelradex.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import io.pelradex.sdk.encryption.message.MessagePH;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The SDK posts each event to https://host/.../package/eventName (see PelradexEnvironment). The
 * hosts are mapped to 127.0.0.1 by the run (-Djdk.net.hosts.file), so the server listens on the port
 * the URL uses: 443 unless told otherwise. Each request is kept in {@link #requests} as
 * "eventName body" for tests to read.
 */
public class BackendStandIn {

    public static final int DEFAULT_PORT = 443;

    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    /** When a test sets it, answers carry the Ph header of this text instead of their own: tampered answers. */
    public volatile String signAs;

    /** When a test sets it, events are answered with this HTTP status and an empty chunked body. */
    public volatile int failStatus;

    private final File answers;
    private final int port;
    private final File keyStore;
    private final char[] password;
    private HttpsServer server;

    /**
     * @param answers  folder with one JSON answer per event name
     * @param port     port to listen on, on 127.0.0.1
     * @param keyStore PKCS12 key store holding the server's certificate (made by backend-setup.sh)
     * @param password password of the key store
     */
    public BackendStandIn(File answers, int port, File keyStore, String password) {
        this.answers = answers;
        this.port = port;
        this.keyStore = keyStore;
        this.password = password.toCharArray();
    }

    public void start() throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            ks.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(kmf.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        server.createContext("/", this::handle);
        // The SDK sends events at the same time: each connection gets its own thread, so that one
        // slow TLS handshake does not hold up the others.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("BackendStandIn listening on 127.0.0.1:" + port + ", answers from " + answers);
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String eventName = path.substring(path.lastIndexOf('/') + 1);

            InputStream in = exchange.getRequestBody();
            if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
                in = new GZIPInputStream(in);
            }
            String body = new String(readAll(in), StandardCharsets.UTF_8);
            requests.add(eventName + " " + URLDecoder.decode(body, "UTF-8"));
            if (failStatus != 0) {
                exchange.sendResponseHeaders(failStatus, 0);
                return;
            }

            // The SDK reads the answer line by line and joins the lines, then checks the signature
            // against the joined text, so the answer is sent (and signed) without line breaks.
            String answer = "";
            File file = new File(answers, eventName + ".json");
            if (file.isFile()) {
                answer = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).replace("\r", "").replace("\n", "");
            }

            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.getResponseHeaders().set("Ph", MessagePH.sign(signAs != null ? signAs : answer));
            exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
            if (bytes.length > 0) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * Runs the server on its own until it is killed.
     * Usage: BackendStandIn ANSWERS_FOLDER KEYSTORE.p12 [PASSWORD [PORT]]
     */
    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("Usage: BackendStandIn ANSWERS_FOLDER KEYSTORE.p12 [PASSWORD [PORT]]");
            System.exit(2);
        }
        String password = args.length > 2 ? args[2] : "changeit";
        int port = args.length > 3 ? Integer.parseInt(args[3]) : DEFAULT_PORT;
        new BackendStandIn(new File(args[0]), port, new File(args[1]), password).start();
    }
}
