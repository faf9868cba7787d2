// Stand-in for the localization service that com.sydalio.android talks to: an HTTP server on 127.0.0.1
// that answers the screen tags (screenTag.json) and translation updates (update.json, cut down to the
// groups and languages asked for) from a folder the run gives, and keeps each screenshot upload. Every
// request must carry the hmac of timestamp + params (or the upload's stringBody) + timestamp under the
// app's secret, or it gets 401.
package com.sydalio.service;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class SydalioService {

    /** The stringBody and the screenshot of each upload taken. */
    public final List<String> uploads = new CopyOnWriteArrayList<String>();
    public final List<byte[]> screenshots = new CopyOnWriteArrayList<byte[]>();

    private final File folder;
    private final String secret;
    private final HttpServer server;

    public SydalioService(File folder, String secret) throws IOException {
        this.folder = folder;
        this.secret = secret;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/v3/mobile-apps/sdk/", this::handle);
        server.start();
    }

    /** What the client's "sydalio.baseUrl" is set to. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        String query = exchange.getRequestURI().getRawQuery();
        String params = query == null ? "{}" : URLDecoder.decode(query.substring(query.indexOf('=') + 1), "UTF-8");
        String answer;
        if (name.equals("uploadScreenshot")) {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            String boundary = "\r\n--" + type.substring(type.indexOf("boundary=") + 9);
            params = new String(part(body, "stringBody", boundary).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            if (!signed(exchange, params)) {
                return;
            }
            uploads.add(params);
            screenshots.add(part(body, "file", boundary).getBytes(StandardCharsets.ISO_8859_1));
            answer = "{}";
        } else if (!signed(exchange, params)) {
            return;
        } else if (name.equals("update")) {
            answer = update(read("update.json"), JsonParser.parseString(params).getAsJsonObject());
        } else {
            answer = read(name + ".json");
        }
        reply(exchange, 200, answer);
    }

    /** The content of the multipart part with that name. */
    private static String part(String body, String name, String boundary) {
        int start = body.indexOf("\r\n\r\n", body.indexOf("name=\"" + name + "\"")) + 4;
        return body.substring(start, body.indexOf(boundary, start));
    }

    private boolean signed(HttpExchange exchange, String text) throws IOException {
        String timestamp = exchange.getRequestHeaders().getFirst("timestamp");
        if (hmac(timestamp + text + timestamp).equals(exchange.getRequestHeaders().getFirst("hmac"))) {
            return true;
        }
        reply(exchange, 401, "{\"message\":\"hmac does not match\"}");
        return false;
    }

    private String hmac(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The update answer with only the languages and groups the params list (all when not listed). */
    private static String update(String answer, JsonObject params) {
        JsonObject update = JsonParser.parseString(answer).getAsJsonObject();
        JsonObject data = update.getAsJsonObject("data");
        for (String language : new ArrayList<String>(data.keySet())) {
            JsonObject groups = data.getAsJsonObject(language);
            if (!listed(params, "languages", language)) {
                data.remove(language);
                continue;
            }
            for (String group : new ArrayList<String>(groups.keySet())) {
                if (!listed(params, "groups", group)) {
                    groups.remove(group);
                }
            }
        }
        return update.toString();
    }

    private static boolean listed(JsonObject params, String list, String value) {
        return !params.has(list) || params.getAsJsonArray(list).contains(new JsonPrimitive(value));
    }

    private String read(String file) throws IOException {
        return new String(Files.readAllBytes(new File(folder, file).toPath()), StandardCharsets.UTF_8);
    }

    private static void reply(HttpExchange exchange, int code, String answer) throws IOException {
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
