/*
 * A stand-in for the app's backend API, which can't be had here.
 * It keeps members, sessions, SMS codes, push tokens and ping times in memory and serves the
 * app's calls (form-encoded POSTs, JSON answers {msg, code, data, isResult}) for the tests,
 * which start it in-process, and for the start command, which runs main().
 * No SMS is sent: each verification code is printed to stdout instead.
 */
package apiserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public final class ApiServer {
    private static final String BASE_PATH = "/api/v1/App";
    private static final String DEFAULT_UPDATE_URL = "https://downloads.example/app/latest.apk";

    private record Member(int idx, String id, String salt, String pwHash, String country, String mobile) {}
    /** Thrown by a handler to answer {msg, code, data, isResult:false}. */
    private static final class Fail extends Exception {
        private static final long serialVersionUID = 1L;
        final String code;
        final JsonObject data;
        Fail(String code, String msg) { this(code, msg, new JsonObject()); }
        Fail(String code, String msg, JsonObject data) { super(msg); this.code = code; this.data = data; }
    }

    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final String latest, lowest, updateUrl;
    private final JsonArray servers;
    private final SecureRandom random = new SecureRandom();
    private final Gson gson = new Gson();
    private final AtomicInteger nextMemberIdx = new AtomicInteger(1);
    private final Map<Integer, Member> members = new ConcurrentHashMap<>();
    private final Map<String, Integer> idByLoginId = new ConcurrentHashMap<>();
    private final Map<String, Integer> idByMobile = new ConcurrentHashMap<>();
    private final Map<String, String> smsCodes = new ConcurrentHashMap<>();   // authcode key -> code
    private final Map<String, Integer> sessions = new ConcurrentHashMap<>();  // token -> memberIdx
    private final Map<Integer, String> recommendations = new ConcurrentHashMap<>();
    private final Map<String, String> pushTokens = new ConcurrentHashMap<>();  // device -> token
    private final Map<Integer, String> memberPushTokens = new ConcurrentHashMap<>();
    private final Map<String, Long> lastPing = new ConcurrentHashMap<>();      // device -> millis

    private ApiServer(int port, String latest, String lowest, String updateUrl, Path serversJson) throws IOException {
        this.latest = latest;
        this.lowest = lowest;
        this.updateUrl = updateUrl == null || updateUrl.isEmpty() ? DEFAULT_UPDATE_URL : updateUrl;
        JsonElement list = JsonParser.parseString(Files.readString(serversJson, StandardCharsets.UTF_8));
        if (!list.isJsonArray()) throw new IOException(serversJson + ": expected a JSON array of servers");
        this.servers = list.getAsJsonArray();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
    }

    public static ApiServer start(int port, String latestVersion, String lowestVersion, String updateUrl,
                                  Path serversJson) throws IOException {
        ApiServer s = new ApiServer(port, latestVersion, lowestVersion, updateUrl, serversJson);
        s.http.start();
        return s;
    }

    public int port() { return http.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port() + BASE_PATH; }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The code made for an authcode key (the in-process twin of the console print), or null. */
    public String smsCode(String authcode) {
        return authcode == null ? null : smsCodes.get(authcode);
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            String[] parts = path.replaceAll("/+$", "").split("/");
            String name = parts.length == 0 ? "" : parts[parts.length - 1];
            JsonObject answer;
            int status = 200;
            try {
                Map<String, String> p = new HashMap<>();
                parseForm(ex.getRequestURI().getRawQuery(), p);
                parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
                answer = route(name, p);
            } catch (Fail f) {
                answer = envelope(false, f.code, f.getMessage(), f.data);
                if ("E404".equals(f.code)) status = 404;
            } catch (RuntimeException e) {
                answer = envelope(false, "E999", "Bad request: " + e.getMessage(), new JsonObject());
                status = 400;
            }
            System.out.println(ex.getRequestMethod() + " " + path + " -> " + answer.get("code").getAsString());
            byte[] body = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(status, body.length);
            ex.getResponseBody().write(body);
        }
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static JsonObject envelope(boolean isResult, String code, String msg, JsonObject data) {
        JsonObject o = new JsonObject();
        o.addProperty("msg", msg);
        o.addProperty("code", code);
        o.add("data", data);
        o.addProperty("isResult", isResult);
        return o;
    }

    /** A success answer: {msg, code:S001, data, isResult:true}. */
    private static JsonObject result(String msg, JsonObject data) {
        return envelope(true, "S001", msg, data);
    }

    private static String param(Map<String, String> p, String key) { return p.getOrDefault(key, "").trim(); }

    private JsonObject route(String name, Map<String, String> p) throws Fail {
        return switch (name) {
            case "checkVersion" -> checkVersion(p);
            case "joinSendAuthCode" -> sendAuthCode(p);
            case "joinMember" -> joinMember(p);
            case "loginByApp" -> login(p);
            case "getMemberInfo" -> memberInfo(p);
            case "insertPushToken" -> pushToken(p);
            case "vpnServerList" -> serverList();
            case "recomset" -> recomSet(p);
            case "ping" -> ping(p);
            default -> throw new Fail("E404", "Unknown API: " + name);
        };
    }

    private JsonObject checkVersion(Map<String, String> p) {
        String v = param(p, "app_version");
        String type = compareVersions(v, lowest) < 0 ? "FORCE" : compareVersions(v, latest) < 0 ? "RECOM" : "NONE";
        JsonObject update = new JsonObject();
        update.addProperty("updateType", type);
        update.addProperty("updateUrl", updateUrl);
        update.addProperty("updateMsg", switch (type) {
            case "FORCE" -> "Version " + v + " is no longer supported. Please update to " + latest + ".";
            case "RECOM" -> "A new version " + latest + " is available. Update now?";
            default -> "You are using the latest version.";
        });
        JsonObject data = new JsonObject();
        data.add("update", update);
        return result("Version checked.", data);
    }

    /** Compares dotted versions number by number; missing parts count as 0, non-digits are ignored. */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Long.compare(part(x, i), part(y, i));
            if (c != 0) return c;
        }
        return 0;
    }

    private static long part(String[] parts, int i) {
        String digits = i < parts.length ? parts[i].replaceAll("\\D.*$", "") : "";
        return digits.isEmpty() ? 0 : Long.parseLong(digits.length() > 18 ? digits.substring(0, 18) : digits);
    }

    private JsonObject sendAuthCode(Map<String, String> p) throws Fail {
        String country = param(p, "mobile_country_dial"), mobile = param(p, "mobile_number");
        if (mobile.isEmpty()) throw new Fail("E999", "Please enter your mobile number.");
        String code = String.format("%06d", random.nextInt(1_000_000));
        String key = randomHex(16);
        smsCodes.put(key, code);
        System.out.println("SMS code for +" + country + " " + mobile + ": " + code);
        JsonObject data = new JsonObject();
        data.addProperty("authcode", key);
        return result("A verification code was sent.", data);
    }

    private JsonObject joinMember(Map<String, String> p) throws Fail {
        String id = param(p, "memberId"), pw = p.getOrDefault("memberPw", ""), key = param(p, "authcode");
        String country = param(p, "countryNumber"), mobile = param(p, "mobile");
        if (id.isEmpty() || pw.isEmpty() || mobile.isEmpty()) throw new Fail("E999", "Please fill in all fields.");
        String sent = smsCodes.get(key);
        if (sent == null || !sent.equals(param(p, "certifyNum")))
            throw new Fail("E999", "The verification code is incorrect.");
        Member m;
        synchronized (members) {
            if (idByLoginId.containsKey(id)) throw new Fail("E502", "This ID is already registered.");
            if (idByMobile.containsKey(country + " " + mobile))
                throw new Fail("E502", "This mobile number is already registered.");
            if (smsCodes.remove(key) == null) throw new Fail("E999", "The verification code is incorrect.");
            String salt = randomHex(8);
            m = new Member(nextMemberIdx.getAndIncrement(), id, salt, hash(salt, pw), country, mobile);
            members.put(m.idx(), m);
            idByLoginId.put(id, m.idx());
            idByMobile.put(country + " " + mobile, m.idx());
        }
        JsonObject data = new JsonObject();
        data.addProperty("login_idx", m.idx());
        data.addProperty("session_token", newSession(m.idx()));
        return result("Welcome! Your account was created.", data);
    }

    private JsonObject login(Map<String, String> p) throws Fail {
        Integer idx = idByLoginId.get(param(p, "id"));
        Member m = idx == null ? null : members.get(idx);
        if (m == null) throw loginFail("E003", "No account was found with this ID.");
        if (!m.pwHash().equals(hash(m.salt(), p.getOrDefault("pw", ""))))
            throw loginFail("E004", "The password is incorrect.");
        JsonObject login = new JsonObject();
        login.addProperty("memberIdx", String.valueOf(m.idx()));
        login.addProperty("sessionToken", newSession(m.idx()));
        JsonObject data = new JsonObject();
        data.add("login", login);
        return result("Signed in.", data);
    }

    /** Login failures carry the user-facing message in data.login.userMsg, which the sign-in screen shows. */
    private static Fail loginFail(String code, String userMsg) {
        JsonObject login = new JsonObject();
        login.addProperty("userMsg", userMsg);
        JsonObject data = new JsonObject();
        data.add("login", login);
        return new Fail(code, userMsg, data);
    }

    private JsonObject memberInfo(Map<String, String> p) throws Fail {
        Member m = members.get(sessionMember(p));
        JsonObject info = new JsonObject();
        info.addProperty("countryNumber", m.country());
        info.addProperty("memberIdx", String.valueOf(m.idx()));
        info.addProperty("mobile", m.mobile());
        info.addProperty("memberName", m.id());
        info.addProperty("memberId", m.id());
        info.addProperty("status", "NORMAL");
        JsonObject data = new JsonObject();
        data.add("memberInfo", info);
        return result("Member info.", data);
    }

    private JsonObject pushToken(Map<String, String> p) throws Fail {
        String token = param(p, "push_token"), device = param(p, "device_id");
        if (token.isEmpty()) throw new Fail("E999", "The push token is empty.");
        pushTokens.put(device, token);
        Integer idx = memberIdxParam(p);
        if (idx != null && members.containsKey(idx)) memberPushTokens.put(idx, token);
        return result("Push token saved.", new JsonObject());
    }

    private JsonObject serverList() {
        JsonObject data = new JsonObject();
        data.add("serverInfo", servers.deepCopy());
        return result("Server list.", data);
    }

    private JsonObject recomSet(Map<String, String> p) throws Fail {
        String recom = param(p, "recom_idx");
        if (recom.isEmpty()) throw new Fail("E999", "Please enter a recommend code.");
        int idx = sessionMember(p);
        recommendations.put(idx, recom);
        JsonObject data = new JsonObject();
        data.addProperty("rcode", recom);
        return result("Recommend code registered.", data);
    }

    private JsonObject ping(Map<String, String> p) throws Fail {
        String device = param(p, "device_id");
        long now = System.currentTimeMillis();
        lastPing.put(device, now);
        JsonObject data = new JsonObject();
        data.addProperty("ping_time", now);
        return result("Ping recorded.", data);
    }

    /** memberIdx (main calls) or login_idx (core calls), or null when neither is a number. */
    private static Integer memberIdxParam(Map<String, String> p) {
        String s = param(p, "memberIdx").isEmpty() ? param(p, "login_idx") : param(p, "memberIdx");
        try { return s.isEmpty() ? null : Integer.valueOf(s); } catch (NumberFormatException e) { return null; }
    }

    /** The member owning session_token; a given memberIdx/login_idx must be that member. */
    private int sessionMember(Map<String, String> p) throws Fail {
        Integer owner = sessions.get(param(p, "session_token"));
        Integer claimed = memberIdxParam(p);
        if (owner == null || !members.containsKey(owner) || (claimed != null && !claimed.equals(owner)))
            throw new Fail("E001", "Your session has expired. Please sign in again.");
        return owner;
    }

    private String newSession(int memberIdx) {
        String token = randomHex(24);
        sessions.put(token, memberIdx);
        return token;
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    private static String hash(String salt, String pw) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest((salt + ":" + pw).getBytes(StandardCharsets.UTF_8));
            return HexFormat.of().formatHex(d);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        String latest = args.length > 1 ? args[1] : "1.0.0";
        String lowest = args.length > 2 ? args[2] : "1.0.0";
        Path servers = Path.of(System.getProperty("api.servers", "stubs/api-server/servers.json"));
        ApiServer s = start(port, latest, lowest, System.getProperty("api.updateUrl", DEFAULT_UPDATE_URL), servers);
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("API replacement listening on " + s.baseUrl()
                + " (latest " + latest + ", lowest " + lowest + ")");
        new CountDownLatch(1).await();
    }
}
