/*
 * Answers requests from one handler that logs the request line, reads the body and merges query
 * parameters with a form-encoded body; body values win on a shared key. It then dispatches on the
 * path, falling back to stored feedback pictures, then FeedbackEndpoints, then a 404 envelope.
 * Garbage names are read once at construction, taken from the first quoted value after each
 * "VALUES (" in garbage.sql. Recognition matches those names against the multipart filename,
 * decoded as UTF-8, and sorts matches longest first. The push maps keep only the last parameters
 * sent for each token.
 */
package com.dratetia.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Replacement for the app's servers, in-process on a free port of 127.0.0.1 (JDK HTTP server).
 * Every answer is the envelope {"code":0,...}. It serves the garbage types (the same data as the
 * app's garbage.json), the weather of its own small city table, the DNS host list, stores the
 * push settings and location, and "recognises" a photo by the garbage names found in the uploaded
 * file's name (names from garbage.sql); the feedback endpoints are in FeedbackEndpoints.
 */
public class StubServer {
    /** Weather by city code: icon, text, temperature. */
    private static final Map<String, String[]> WEATHER = new LinkedHashMap<>();

    static {
        WEATHER.put("010", new String[]{"", "晴", "12"});
        WEATHER.put("020", new String[]{"", "阵雨", "24"});
        WEATHER.put("021", new String[]{"", "多云", "18"});
        WEATHER.put("0571", new String[]{"", "小雨", "16"});
    }

    private final HttpServer server;
    private final FeedbackEndpoints feedback = new FeedbackEndpoints();
    private final String garbageJson;
    private final List<String> garbageNames = new ArrayList<>();
    /** Every request as "METHOD /path?query", in order. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    /** The last push settings and locations uploaded, by token. */
    public final Map<String, Map<String, String>> pushSettings = Collections.synchronizedMap(new LinkedHashMap<String, Map<String, String>>());
    public final Map<String, Map<String, String>> pushLocations = Collections.synchronizedMap(new LinkedHashMap<String, Map<String, String>>());

    /**
     * Starts on a free port; the data files are read from the project folder.
     */
    public static StubServer start(String projectDir) throws IOException {
        return new StubServer(projectDir);
    }

    private StubServer(String projectDir) throws IOException {
        garbageJson = new String(Files.readAllBytes(Paths.get(projectDir, "src/main/assets/garbage.json")), StandardCharsets.UTF_8);
        Matcher names = Pattern.compile("VALUES \\('([^']+)'").matcher(
                new String(Files.readAllBytes(Paths.get(projectDir, "src/main/sql/garbage.sql")), StandardCharsets.UTF_8));
        while (names.find()) {
            garbageNames.add(names.group(1));
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        requests.add(exchange.getRequestMethod() + " " + path + (query == null ? "" : "?" + query));
        byte[] body = readAll(exchange.getRequestBody());
        Map<String, String> params = form(query);
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
            params.putAll(form(new String(body, StandardCharsets.UTF_8)));
        }
        String answer;
        switch (path) {
            case "/garbage/types":
                answer = "{\"code\":0,\"data\":" + garbageJson + "}";
                break;
            case "/garbage/weather":
                String[] weather = WEATHER.get(params.get("cityCode"));
                if (weather == null) {
                    answer = "{\"code\":1,\"message\":\"unknown city\"}";
                } else {
                    exchange.getResponseHeaders().add("Cache-Control", "max-age=600");
                    answer = "{\"code\":0,\"data\":{\"image\":\"" + weather[0] + "\",\"weather\":\"" + weather[1]
                            + "\",\"temperature\":\"" + weather[2] + "\"}}";
                }
                break;
            case "/garbage/recognize":
                answer = "{\"code\":0,\"data\":" + json(recognize(body)) + "}";
                break;
            case "/dns/hosts":
                answer = "{\"code\":0,\"data\":[{\"host\":\"localhost\",\"sslstrip\":1,\"ip\":[\"127.0.0.1\"]}]}";
                break;
            case "/push/settings":
                pushSettings.put(params.get("token"), params);
                answer = "{\"code\":0}";
                break;
            case "/push/location":
                pushLocations.put(params.get("token"), params);
                answer = "{\"code\":0}";
                break;
            default:
                if (path.startsWith("/feedback/pictures/") && feedback.picture(path.substring(19)) != null) {
                    byte[] picture = feedback.picture(path.substring(19));
                    exchange.sendResponseHeaders(200, picture.length);
                    try (OutputStream out = exchange.getResponseBody()) {
                        out.write(picture);
                    }
                    return;
                }
                answer = feedback.answer(path, params, body, baseUrl());
                if (answer == null) {
                    send(exchange, 404, "{\"code\":404,\"message\":\"not found\"}");
                    return;
                }
        }
        send(exchange, 200, answer);
    }

    /**
     * The garbage names that the uploaded file's name contains, longest first.
     */
    private List<String> recognize(byte[] body) {
        Matcher matcher = Pattern.compile("filename=\"([^\"]*)\"").matcher(new String(body, StandardCharsets.ISO_8859_1));
        List<String> found = new ArrayList<>();
        if (!matcher.find()) {
            return found;
        }
        String fileName = new String(matcher.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
        for (String name : garbageNames) {
            if (fileName.contains(name)) {
                found.add(name);
            }
        }
        found.sort((a, b) -> b.length() - a.length());
        return found;
    }

    static String json(List<String> values) {
        StringBuilder out = new StringBuilder("[");
        for (String value : values) {
            out.append(out.length() > 1 ? "," : "").append('"').append(value.replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
        }
        return out.append(']').toString();
    }

    static Map<String, String> form(String encoded) throws IOException {
        Map<String, String> values = new LinkedHashMap<>();
        if (encoded == null || encoded.isEmpty()) {
            return values;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            values.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return values;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static void send(HttpExchange exchange, int status, String answer) throws IOException {
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
