/*
 * Requests reach api or file through the contexts that the constructor registers, and both read
 * the shared data under the same lock, so a POST to activate or deactivate changes what the next
 * props GET lists. The props list is filtered to activated props only when the raw query contains
 * status=my-activated; any other query, or none, lists every prop, all inside one set with id
 * avatars.
 */
package com.zalterix.stub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's API server, which is not part of this project: a small HTTP server on
 * loopback. It holds one user's props and a feed in memory, loaded from stubs/data.json ("{host}"
 * there becomes this server's address), and changes them on POSTs:
 * GET /api/chat/props_v2/?status=my-all|my-activated, POST /api/chat/props_v2/ID/activate and
 * /deactivate, GET /api/feed/. Files under stubs/files (prop files, images) are served at /files/.
 * Each request is answered under this server's lock, so a test that holds it delays the answer.
 */
public class ApiStubServer {
    public static final int DEFAULT_PORT = 8765;
    private static final Pattern SWITCH = Pattern.compile("chat/props_v2/([^/]+)/(activate|deactivate)");
    private final ObjectMapper mapper = new ObjectMapper();
    private final HttpServer server;
    public final String address;
    public final ObjectNode data;

    public ApiStubServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        address = "http://127.0.0.1:" + server.getAddress().getPort();
        String json = new String(Files.readAllBytes(Paths.get("stubs/data.json")), StandardCharsets.UTF_8);
        data = (ObjectNode) mapper.readTree(json.replace("{host}", address));
        server.createContext("/api/", this::api);
        server.createContext("/files/", this::file);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized JsonNode prop(String id) {
        for (JsonNode prop : data.get("props")) {
            if (prop.get("id").asText().equals(id)) {
                return prop;
            }
        }
        return null;
    }

    private synchronized void api(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/api/".length());
        String query = exchange.getRequestURI().getRawQuery();
        Matcher matcher = SWITCH.matcher(path);
        ObjectNode body = mapper.createObjectNode();
        int status = 200;
        if ("POST".equals(exchange.getRequestMethod()) && matcher.matches()) {
            JsonNode prop = prop(URLDecoder.decode(matcher.group(1), "UTF-8"));
            if (prop == null) {
                status = 404;
                body.put("message", "No prop " + matcher.group(1));
            } else {
                ((ObjectNode) prop).put("isActivated", matcher.group(2).equals("activate"));
                body.put("message", "OK");
            }
        } else if (path.equals("chat/props_v2/")) {
            boolean activatedOnly = query != null && query.contains("status=my-activated");
            ArrayNode items = mapper.createArrayNode();
            for (JsonNode prop : data.get("props")) {
                if (!activatedOnly || prop.path("isActivated").asBoolean()) {
                    items.add(prop);
                }
            }
            ObjectNode set = body.putArray("propList").addObject().put("id", "avatars").put("key", "avatar");
            set.set("items", items);
        } else if (path.equals("feed/")) {
            body.set("blogList", data.get("blogs"));
        } else {
            status = 404;
            body.put("message", "No API " + path);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        send(exchange, status, mapper.writeValueAsBytes(body));
    }

    private synchronized void file(HttpExchange exchange) throws IOException {
        Path file = Paths.get("stubs/files", exchange.getRequestURI().getPath().substring("/files/".length()));
        if (Files.isRegularFile(file) && file.normalize().startsWith("stubs/files")) {
            send(exchange, 200, Files.readAllBytes(file));
        } else {
            send(exchange, 404, new byte[0]);
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] bytes) throws IOException {
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
