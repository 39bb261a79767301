/*
 * Serves every request through one synchronized handler, so calls run one at a time against
 * in-memory maps filled from the seed JSON. The path picks the app-service, event-node, account,
 * login or activation branch. Query and form-body parameters are merged, with body values
 * replacing query values of the same name, and a RuntimeException inside a branch becomes a 500
 * reply carrying its text. start takes the previous instance's port again when that port can be
 * bound, and otherwise a free one. The two getters return copies made under the same lock.
 */
package com.prirero.android.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.common.io.ByteStreams;
import com.google.common.io.Resources;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stand-in for the servers the app calls: the app service (activation configs, brandings, legal
 * requirements, public-app codes), the directory service (accounts, magic links, invitations, the
 * third-party and public login forms) and the event node (event install, icons, pax names,
 * search). No security and no rebuilt service: a JDK HttpServer on 127.0.0.1 whose state lives in
 * memory, seeded from backend-seed.json ("{base}" there becomes this server's base URL).
 */
public class BackendStandIn {

    private static final ObjectMapper JSON = new ObjectMapper();
    private static final Pattern APP_SERVICE = Pattern.compile("/api/v1/appservice/(activation|branding|legal|publicapp)/([^/]+)(/.*)?");
    private static final Pattern NODE = Pattern.compile("/node/api/v1/events/([^/]+)/(icon|search|persons/([^/]+)/name)");
    /** Port of the previous stand-in of this JVM, taken again so URLs the app read once stay valid. */
    private static int lastPort;

    private final HttpServer server;
    private final String baseUrl;
    private final JsonNode seed;
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String> resetTokens = new LinkedHashMap<>();
    private final List<Map<String, String>> magicLinks = new ArrayList<>();
    private final Map<String, ObjectNode> events = new LinkedHashMap<>();
    private int guests;

    public static synchronized BackendStandIn start() throws IOException {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        HttpServer server;
        try {
            server = HttpServer.create(new InetSocketAddress(loopback, lastPort), 0);
        } catch (BindException e) {
            server = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        }
        lastPort = server.getAddress().getPort();
        return new BackendStandIn(server);
    }

    private BackendStandIn(HttpServer server) throws IOException {
        this.server = server;
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        String text = Resources.toString(Resources.getResource(BackendStandIn.class, "/backend-seed.json"), StandardCharsets.UTF_8);
        seed = JSON.readTree(text.replace("{base}", baseUrl));
        for (JsonNode account : seed.path("accounts")) {
            passwords.put(account.path("email").asText().toLowerCase(Locale.ROOT), account.path("password").asText());
        }
        for (JsonNode event : seed.path("events")) {
            events.put(event.path("info").path("eid").asText(), (ObjectNode) event.deepCopy());
        }
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "backend-stand-in");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void stop() {
        server.stop(0);
    }

    /** Password-reset tokens the server would have mailed, oldest first. */
    public synchronized List<String> getResetTokens() {
        return new ArrayList<>(resetTokens.keySet());
    }

    /** Magic-link mails the server would have sent: email, token, branding, scheme, legacy, link. */
    public synchronized List<Map<String, String>> getMagicLinks() {
        return new ArrayList<>(magicLinks);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
            if ("POST".equals(exchange.getRequestMethod())) {
                params.putAll(parse(new String(ByteStreams.toByteArray(exchange.getRequestBody()), StandardCharsets.UTF_8)));
            }
            String path = exchange.getRequestURI().getPath();
            Matcher app = APP_SERVICE.matcher(path);
            Matcher node = NODE.matcher(path);
            if (app.matches()) {
                appService(exchange, app.group(1), app.group(2), app.group(3));
            } else if (node.matches()) {
                eventNode(exchange, node.group(1), node.group(2), node.group(3), params);
            } else if (path.startsWith("/account/")) {
                directory(exchange, path.substring("/account/".length()), params);
            } else if (path.equals("/tpl/login")) {
                thirdPartyLogin(exchange, params);
            } else if (path.equals("/public/login")) {
                publicLogin(exchange, params);
            } else if (path.equals("/event/activate")) {
                activate(exchange, params);
            } else {
                send(exchange, 404, null);
            }
        } catch (RuntimeException e) {
            send(exchange, 500, JSON.createObjectNode().put("error", String.valueOf(e)));
        }
    }

    private void appService(HttpExchange exchange, String service, String brandName, String rest) throws IOException {
        JsonNode brand = seed.path("brands").path(brandName);
        if (brand.isMissingNode()) {
            send(exchange, 404, null);
        } else if (service.equals("activation") && rest == null) {
            send(exchange, 200, brand.path("activation"));
        } else if (service.equals("branding") && rest == null) {
            send(exchange, 200, JSON.createObjectNode().put("branding", brandName));
        } else if (service.equals("branding") && rest.matches("/assets/branding/background_(phone|tablet)\\.png")) {
            sendPng(exchange, brand.path("color").asText());
        } else if (service.equals("legal")) {
            JsonNode legal = rest == null ? brand.path("legal")
                    : brand.path("legal_by_short_code").path(rest.substring(1).toUpperCase(Locale.ROOT));
            send(exchange, legal.size() > 0 ? 200 : 404, legal.size() > 0 ? legal : null);
        } else if (service.equals("publicapp") && rest == null && brand.has("public_app_event")) {
            // Each call adds a guest to the public event and hands out the guest's own code.
            ObjectNode event = events.get(brand.path("public_app_event").asText());
            int n = ++guests;
            String code = event.path("persons").path(0).path("actcode").asText().substring(0, 3) + "-GUEST-" + n;
            event.withArray("persons").addObject().put("_id", "p-guest-" + n).put("actcode", code)
                    .put("first_name", "Guest").put("last_name", String.valueOf(n)).put("full_name", "Guest " + n);
            send(exchange, 200, JSON.createObjectNode().put("actcode", code));
        } else {
            send(exchange, 404, null);
        }
    }

    private void directory(HttpExchange exchange, String call, Map<String, String> p) throws IOException {
        String email = p.getOrDefault("email", "").trim().toLowerCase(Locale.ROOT);
        ObjectNode reply = JSON.createObjectNode();
        switch (call) {
            case "exists":
                reply.put("exists", passwords.containsKey(email));
                break;
            case "signin":
                if (!email.isEmpty() && p.getOrDefault("password", "").equals(passwords.get(email))) {
                    reply.put("token", newToken(tokens, email));
                } else {
                    reply.put("error", "wrong_credentials");
                }
                break;
            case "signup":
                boolean created = !email.isEmpty() && !passwords.containsKey(email) && score(p.getOrDefault("password", "")) > 0;
                if (created) {
                    passwords.put(email, p.get("password"));
                }
                reply.put("ok", created);
                break;
            case "password/check":
                reply.put("score", score(p.getOrDefault("password", "")));
                break;
            case "password/reset":
                if (passwords.containsKey(email)) {
                    newToken(resetTokens, email);
                }
                reply.put("ok", passwords.containsKey(email));
                break;
            case "password/change":
                String owner = resetTokens.remove(p.getOrDefault("token", ""));
                String newPassword = p.getOrDefault("newPassword", "");
                if (owner != null && score(newPassword) > 0) {
                    passwords.put(owner, newPassword);
                    reply.put("ok", true);
                } else {
                    reply.put("ok", false).put("error", owner == null ? "invalid_token" : "weak_password");
                }
                break;
            case "magiclink":
                if (email.isEmpty()) {
                    send(exchange, 400, reply.put("ok", false));
                    return;
                }
                magicLink(email, p.get("branding"), p.get("scheme"), p.get("legacy"));
                reply.put("ok", true);
                break;
            case "invitations":
                String tokenOwner = tokens.get(p.getOrDefault("token", ""));
                if (tokenOwner == null || !tokenOwner.equalsIgnoreCase(p.getOrDefault("id", ""))) {
                    send(exchange, 401, null);
                    return;
                }
                send(exchange, 200, invitations(tokenOwner, tokenOwner));
                return;
            default:
                send(exchange, 404, null);
                return;
        }
        send(exchange, 200, reply);
    }

    private void thirdPartyLogin(HttpExchange exchange, Map<String, String> p) throws IOException {
        for (JsonNode user : seed.path("third_party_users")) {
            if (user.path("username").asText().equals(p.get("username")) && user.path("password").asText().equals(p.get("password"))) {
                send(exchange, 200, invitations(user.path("email").asText(), user.path("username").asText()));
                return;
            }
        }
        send(exchange, 401, JSON.createObjectNode().put("error", "unauthorized"));
    }

    private void publicLogin(HttpExchange exchange, Map<String, String> p) throws IOException {
        String email = p.getOrDefault("email", "").trim().toLowerCase(Locale.ROOT);
        if (!email.contains("@")) {
            send(exchange, 400, JSON.createObjectNode().put("ok", false));
            return;
        }
        magicLink(email, p.get("branding"), null, "false");
        send(exchange, 200, JSON.createObjectNode().put("ok", true));
    }

    private void activate(HttpExchange exchange, Map<String, String> p) throws IOException {
        String code = p.getOrDefault("code", "");
        for (ObjectNode event : events.values()) {
            for (JsonNode person : event.path("persons")) {
                if (!person.path("actcode").asText().equalsIgnoreCase(code)) {
                    continue;
                }
                String paxField = p.get("pax_field");
                if (paxField != null && !paxField.isEmpty() && !person.path(paxField).asText().equalsIgnoreCase(p.getOrDefault("pax_value", ""))) {
                    send(exchange, 403, JSON.createObjectNode().put("error", "pax_mismatch"));
                    return;
                }
                ObjectNode reply = JSON.createObjectNode();
                reply.set("info", event.path("info").deepCopy());
                ((ObjectNode) reply.get("info")).put("actcode", person.path("actcode").asText()).put("pid", person.path("_id").asText());
                reply.putObject("person").put("id", person.path("_id").asText()).put("first_name", person.path("first_name").asText())
                        .put("last_name", person.path("last_name").asText()).put("full_name", person.path("full_name").asText());
                ArrayNode documents = reply.putArray("documents").addAll((ArrayNode) event.path("documents"));
                for (JsonNode pax : event.path("persons")) {
                    documents.add(personDoc(pax).put("fp_type", "person"));
                }
                reply.set("app_scripts", event.path("app_scripts"));
                send(exchange, 200, reply);
                return;
            }
        }
        send(exchange, 404, null);
    }

    private void eventNode(HttpExchange exchange, String eid, String call, String pid, Map<String, String> p) throws IOException {
        ObjectNode event = events.get(eid);
        if (event == null) {
            send(exchange, 404, null);
        } else if (call.equals("icon")) {
            sendPng(exchange, event.path("color").asText());
        } else if (call.equals("search")) {
            String token = p.getOrDefault("token", "").toLowerCase(Locale.ROOT);
            ArrayNode found = JSON.createArrayNode();
            for (JsonNode pax : event.path("persons")) {
                String text = (pax.path("full_name").asText() + " " + pax.path("company").asText()).toLowerCase(Locale.ROOT);
                if (text.contains(token)) {
                    found.add(personDoc(pax));
                }
            }
            send(exchange, 200, found);
        } else {
            for (JsonNode pax : event.path("persons")) {
                if (pax.path("_id").asText().equals(pid)) {
                    send(exchange, 200, JSON.createObjectNode().put("first_name", pax.path("first_name").asText())
                            .put("last_name", pax.path("last_name").asText()).put("full_name", pax.path("full_name").asText()));
                    return;
                }
            }
            send(exchange, 404, null);
        }
    }

    /** InvitationResponse of every person, in every event, who has this email. */
    private ObjectNode invitations(String email, String account) {
        ObjectNode reply = JSON.createObjectNode();
        ArrayNode list = reply.putArray("invitations");
        for (ObjectNode event : events.values()) {
            for (JsonNode pax : event.path("persons")) {
                if (pax.path("email").asText().equalsIgnoreCase(email)) {
                    ObjectNode invitation = list.addObject().put("actcode", pax.path("actcode").asText()).put("pid", pax.path("_id").asText());
                    for (String field : new String[]{"eid", "nodeUrl", "title", "subtitle", "venue", "startDate", "endDate", "timezone", "categoryId"}) {
                        invitation.set(field, event.path("info").path(field));
                    }
                }
            }
        }
        reply.set("categories", seed.path("categories"));
        reply.put("landingEvent", seed.path("landing_events").path(email.toLowerCase(Locale.ROOT)).asText(null));
        reply.put("account", account);
        return reply;
    }

    private void magicLink(String email, String branding, String scheme, String legacy) {
        String token = newToken(tokens, email);
        Map<String, String> mail = new LinkedHashMap<>();
        mail.put("email", email);
        mail.put("token", token);
        mail.put("branding", branding);
        mail.put("scheme", scheme);
        mail.put("legacy", legacy);
        mail.put("link", (scheme == null ? "prirero" : scheme) + "://activate?email=" + email + "&token=" + token);
        magicLinks.add(Collections.unmodifiableMap(mail));
    }

    private static ObjectNode personDoc(JsonNode pax) {
        ObjectNode doc = pax.deepCopy();
        doc.remove("actcode");
        return doc.put("id", pax.path("_id").asText());
    }

    /** 0 below 5 characters, else one point per kind of character (lower, upper, digit, other), 4 at most. */
    private static int score(String password) {
        if (password.length() < 5) {
            return 0;
        }
        int kinds = 0;
        for (String kind : new String[]{".*[a-z].*", ".*[A-Z].*", ".*[0-9].*", ".*[^a-zA-Z0-9].*"}) {
            kinds += password.matches(kind) ? 1 : 0;
        }
        return Math.min(4, kinds + (password.length() >= 12 ? 1 : 0));
    }

    private static String newToken(Map<String, String> store, String email) {
        String token = UUID.randomUUID().toString();
        store.put(token, email);
        return token;
    }

    private static Map<String, String> parse(String encoded) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static void sendPng(HttpExchange exchange, String color) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.decode(color).getRGB();
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        write(exchange, 200, "image/png", png.toByteArray());
    }

    private static void send(HttpExchange exchange, int status, JsonNode body) throws IOException {
        byte[] bytes = JSON.writeValueAsBytes(body == null ? JSON.createObjectNode().put("error", status) : body);
        write(exchange, status, "application/json; charset=utf-8", bytes);
    }

    private static void write(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
