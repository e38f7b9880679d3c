/*
 * Stand-in for the cloud API server that DevvtoolconnectserverlessClient calls: a small HTTP server
 * on 127.0.0.1 (any free port) that keeps accounts, things, community sightings, service centers
 * (addServiceCenter) and the contest it runs (runContest: a thing added meanwhile answers with it)
 * in memory. It issues session and refresh tokens at sign-in and sign-up and
 * checks the session token
 * (X-Amz-Security-Token) of every other call: none, an unknown or an expired one answers 403, and
 * a thing or account of another account answers 403 "Forbidden"; an unknown thing or MAC answers
 * 404. Answers are {"status":..,"data":..}, errors {"status":..,"message":..,"code":..}. Paths of
 * the interface that the app does not use answer 200 {"status":200}. Start it from a test with
 * start() and point the app at url() (system property toolconnect.api.endpoint), or run main (a contest
 * page in the system property stubs.cloud.contest runs that contest).
 */
package stubs.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SimulatedCloud {
    private static final long SESSION_MILLIS = 3600_000;

    private final HttpServer server;
    /** Account id by email, and the password of each email. */
    private final Map<String, String> accountIds = new HashMap<>();
    private final Map<String, String> passwords = new HashMap<>();
    /** Account id by refresh token. */
    private final Map<String, String> refreshTokens = new HashMap<>();
    /** Account id and expiry (epoch ms) by session token. */
    private final Map<String, String> sessionAccounts = new HashMap<>();
    private final Map<String, Long> sessionExpiry = new HashMap<>();
    /** Things by thing name, as the API returns them, and the account owning each. */
    private final Map<String, JsonObject> things = new LinkedHashMap<>();
    private final Map<String, String> thingAccounts = new HashMap<>();
    /** The latest sighting of each MAC. */
    private final Map<String, JsonObject> sightings = new HashMap<>();
    /** The service centers GET /service_center lists, as added by addServiceCenter. */
    private final JsonArray serviceCenters = new JsonArray();
    /** The running contest (contestName, contestUrl), or null. */
    private JsonObject contest;

    private SimulatedCloud(HttpServer server) {
        this.server = server;
    }

    public static SimulatedCloud start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        SimulatedCloud cloud = new SimulatedCloud(server);
        server.createContext("/", cloud::handle);
        server.start();
        return cloud;
    }

    /** Runs until killed. */
    public static void main(String[] args) throws IOException {
        SimulatedCloud cloud = start();
        if (System.getProperty("stubs.cloud.contest") != null) {
            cloud.runContest("Contest", System.getProperty("stubs.cloud.contest"));
        }
        System.out.println("cloud stand-in at " + cloud.url() + " (run the app with -Dtoolconnect.api.endpoint=" + cloud.url() + ")");
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** A service center that GET /service_center lists from now on. */
    public synchronized void addServiceCenter(String name, String address, String phone, double latitude, double longitude) {
        JsonObject center = new JsonObject();
        center.addProperty("name", name);
        center.addProperty("address", address);
        center.addProperty("phone", phone);
        center.addProperty("latitude", latitude);
        center.addProperty("longitude", longitude);
        serviceCenters.add(center);
    }

    /** From now on each thing added answers with this contest and its winners page; a null page ends it. */
    public synchronized void runContest(String name, String pageUrl) {
        contest = null;
        if (pageUrl != null) {
            contest = new JsonObject();
            contest.addProperty("contestName", name);
            contest.addProperty("contestUrl", pageUrl);
        }
    }

    /** Every session token issued so far is expired from now on; refresh tokens stay valid. */
    public synchronized void expireSessions() {
        sessionExpiry.replaceAll((token, expiry) -> System.currentTimeMillis() - 1);
    }

    private static final class Failure extends Exception {
        final int status;
        final String code;

        Failure(int status, String code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        JsonObject answer = new JsonObject();
        JsonElement data = null;
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            JsonObject body = readBody(exchange);
            if ("OPTIONS".equals(method)) {
                answer = null;
            } else if (path.equals("/login") && method.equals("POST")) {
                data = login(body);
            } else if (path.equals("/register") && method.equals("POST")) {
                data = register(body);
            } else if (path.equals("/refresh") && method.equals("GET")) {
                data = refresh(exchange.getRequestHeaders().getFirst("RefreshToken"));
            } else {
                data = route(method, path, body, authenticate(exchange));
            }
        } catch (Failure failure) {
            status = failure.status;
            answer.addProperty("message", failure.getMessage());
            answer.addProperty("code", failure.code);
        }
        byte[] bytes = new byte[0];
        if (answer != null) {
            answer.addProperty("status", status);
            if (data != null) {
                answer.add("data", data);
            }
            bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
        }
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JsonObject readBody(HttpExchange exchange) throws IOException, Failure {
        try (InputStream in = exchange.getRequestBody()) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            if (text.isEmpty()) {
                return new JsonObject();
            }
            JsonElement json = JsonParser.parseString(text);
            if (!json.isJsonObject()) {
                throw new Failure(400, "BadRequest", "The body is not a JSON object");
            }
            return json.getAsJsonObject();
        } catch (RuntimeException e) {
            throw new Failure(400, "BadRequest", "The body is not JSON");
        }
    }

    private JsonObject login(JsonObject body) throws Failure {
        String email = text(body, "email");
        if (email == null || !passwords.containsKey(email) || !passwords.get(email).equals(text(body, "password"))) {
            throw new Failure(401, "NotAuthorized", "Incorrect email or password");
        }
        return newSession(accountIds.get(email), UUID.randomUUID().toString());
    }

    private JsonObject register(JsonObject body) throws Failure {
        String email = text(body, "email");
        String password = text(body, "password");
        if (email == null || password == null) {
            throw new Failure(400, "BadRequest", "email and password are required");
        }
        if (accountIds.containsKey(email)) {
            throw new Failure(409, "AccountExists", "An account with this email exists");
        }
        accountIds.put(email, UUID.randomUUID().toString());
        passwords.put(email, password);
        return newSession(accountIds.get(email), UUID.randomUUID().toString());
    }

    private JsonObject refresh(String header) throws Failure {
        String token = header != null && header.startsWith("Bearer ") ? header.substring(7) : null;
        if (token == null || !refreshTokens.containsKey(token)) {
            throw new Failure(401, "NotAuthorized", "Invalid refresh token");
        }
        return newSession(refreshTokens.get(token), token);
    }

    private JsonObject newSession(String accountId, String refreshToken) {
        String sessionToken = UUID.randomUUID().toString();
        long expiry = System.currentTimeMillis() + SESSION_MILLIS;
        sessionAccounts.put(sessionToken, accountId);
        sessionExpiry.put(sessionToken, expiry);
        refreshTokens.put(refreshToken, accountId);
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        JsonObject credentials = new JsonObject();
        credentials.addProperty("AccessKeyId", UUID.randomUUID().toString());
        credentials.addProperty("SecretKey", UUID.randomUUID().toString());
        credentials.addProperty("SessionToken", sessionToken);
        credentials.addProperty("Expiration", iso.format(new Date(expiry)));
        JsonObject data = new JsonObject();
        data.addProperty("IdentityId", accountId);
        data.addProperty("RefreshToken", refreshToken);
        data.add("Credentials", credentials);
        return data;
    }

    /** The account of the call's session token. */
    private String authenticate(HttpExchange exchange) throws Failure {
        String token = exchange.getRequestHeaders().getFirst("X-Amz-Security-Token");
        if (token == null) {
            throw new Failure(403, "TokenMissing", "No session token");
        }
        if (!sessionAccounts.containsKey(token)) {
            throw new Failure(403, "TokenUnknown", "Unknown session token");
        }
        if (sessionExpiry.get(token) < System.currentTimeMillis()) {
            throw new Failure(403, "TokenExpired", "The session token has expired");
        }
        return sessionAccounts.get(token);
    }

    private static final Pattern ACCOUNT_THINGS = Pattern.compile("/accounts/([^/]+)/things");
    private static final Pattern THING = Pattern.compile("/things/([^/]+)(/shadows|/firmware|/lost)?");
    private static final Pattern COMMUNITY_MAC = Pattern.compile("/community/([^/]+)");

    private JsonElement route(String method, String path, JsonObject body, String accountId) throws Failure {
        Matcher m;
        if ((m = ACCOUNT_THINGS.matcher(path)).matches() && (method.equals("GET") || method.equals("POST"))) {
            if (!m.group(1).equals(accountId)) {
                throw new Failure(403, "Forbidden", "Forbidden");
            }
            return method.equals("GET") ? listThings(accountId) : createThing(accountId, body);
        }
        if ((m = THING.matcher(path)).matches()) {
            String part = m.group(2) == null ? "" : m.group(2);
            String call = method + " " + part;
            if (call.equals("DELETE ") || call.equals("PATCH ") || call.equals("PUT /shadows") || call.equals("PATCH /firmware")
                    || call.equals("PUT /lost") || call.equals("DELETE /lost")) {
                changeThing(call, ownThing(m.group(1), accountId), body);
            }
            return null;
        }
        if ((m = COMMUNITY_MAC.matcher(path)).matches() && method.equals("GET")) {
            JsonObject sighting = sightings.get(m.group(1).toUpperCase(Locale.US));
            if (sighting == null) {
                throw new Failure(404, "NotFound", "No sighting of " + m.group(1));
            }
            return sighting;
        }
        if (path.equals("/service_center") && method.equals("GET")) {
            return serviceCenters.deepCopy();
        }
        if (path.equals("/community") && method.equals("POST")) {
            JsonArray seen = body.has("things") ? body.getAsJsonArray("things") : new JsonArray();
            for (JsonElement element : seen) {
                JsonObject sighting = element.getAsJsonObject().deepCopy();
                String mac = text(sighting, "mac");
                if (mac == null) {
                    throw new Failure(400, "BadRequest", "A sighting without mac");
                }
                sighting.remove("mac");
                for (String key : new String[]{"locationKnownBy", "reportingDevice", "timeReported"}) {
                    if (body.has(key)) {
                        sighting.add(key, body.get(key));
                    }
                }
                sightings.put(mac.toUpperCase(Locale.US), sighting);
            }
        }
        return null;
    }

    private JsonArray listThings(String accountId) {
        JsonArray list = new JsonArray();
        for (Map.Entry<String, JsonObject> thing : things.entrySet()) {
            if (accountId.equals(thingAccounts.get(thing.getKey()))) {
                list.add(thing.getValue());
            }
        }
        return list;
    }

    private JsonObject createThing(String accountId, JsonObject request) throws Failure {
        String thingName = text(request, "thingName");
        if (thingName == null || text(request, "mac") == null) {
            throw new Failure(400, "BadRequest", "thingName and mac are required");
        }
        if (things.containsKey(thingName)) {
            throw new Failure(409, "ThingExists", "Thing " + thingName + " exists");
        }
        JsonObject thing = request.deepCopy();
        thing.addProperty("isLost", false);
        things.put(thingName, thing);
        thingAccounts.put(thingName, accountId);
        JsonObject data = new JsonObject();
        data.addProperty("thingName", thingName);
        if (contest != null) {
            data.add("contest", contest.deepCopy());
        }
        return data;
    }

    /** The thing of this name, which must belong to the account. */
    private String ownThing(String thingName, String accountId) throws Failure {
        if (!things.containsKey(thingName)) {
            throw new Failure(404, "NotFound", "Thing " + thingName + " not found");
        }
        if (!accountId.equals(thingAccounts.get(thingName))) {
            throw new Failure(403, "Forbidden", "Forbidden");
        }
        return thingName;
    }

    private void changeThing(String call, String thingName, JsonObject body) {
        JsonObject thing = things.get(thingName);
        switch (call) {
            case "DELETE ":
                things.remove(thingName);
                thingAccounts.remove(thingName);
                break;
            case "PUT /shadows":
                thing.add("shadow", body.get("reported"));
                break;
            case "PUT /lost":
                thing.addProperty("isLost", true);
                thing.addProperty("lostDate", System.currentTimeMillis() / 1000);
                break;
            case "DELETE /lost":
                thing.addProperty("isLost", false);
                thing.remove("lostDate");
                break;
            default:
                // PATCH of the thing or its firmware: the keys sent replace the stored ones
                for (Map.Entry<String, JsonElement> entry : body.entrySet()) {
                    thing.add(entry.getKey(), entry.getValue());
                }
        }
    }

    private static String text(JsonObject json, String key) {
        return json.has(key) && json.get(key).isJsonPrimitive() ? json.get(key).getAsString() : null;
    }
}
