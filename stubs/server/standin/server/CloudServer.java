// Stand-in for the app's cloud server (the protocol is the comment on ServerApi.Service): an HTTP
// server on 127.0.0.1 with in-memory state. This class starts it, routes requests, wraps replies in
// the {code, msg, data} envelope and offers the hooks that tests use for outside actions.
package standin.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Supplier;

public class CloudServer {

    /** One endpoint's work; returns the envelope's data, a Files.Blob or a raw JsonObject. */
    interface Handler {
        Object handle(Call call) throws Exception;
    }

    /** One endpoint's work that has no data to return. */
    interface Action {
        void run(Call call) throws Exception;
    }

    private enum Kind { JSON, FILE, RAW }

    private static final class Route {
        final String verb;
        final Kind kind;
        final boolean needsUser;
        final Handler handler;

        Route(String verb, Kind kind, boolean needsUser, Handler handler) {
            this.verb = verb;
            this.kind = kind;
            this.needsUser = needsUser;
            this.handler = handler;
        }
    }

    /** A business error: sent as HTTP 200 with its code and the code's message. */
    static final class ApiError extends RuntimeException {
        final int code;

        ApiError(int code) {
            super(Codes.text(code));
            this.code = code;
        }
    }

    /** One request: its form or query fields, JSON body, locale and (when signed in) user. */
    static final class Call {
        final String path;
        final String locale;
        final Map<String, String> fields;
        final String body;
        final String openId;
        final String openKey;
        Accounts.Account user;

        Call(HttpExchange exchange, String path, String body) {
            this.path = path;
            this.body = body;
            String locale = exchange.getRequestHeaders().getFirst("locale");
            this.locale = "en_US".equals(locale) ? "en_US" : "zh_CN";
            openId = exchange.getRequestHeaders().getFirst("openId");
            openKey = exchange.getRequestHeaders().getFirst("openKey");
            fields = parseForm(exchange.getRequestURI().getRawQuery());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                fields.putAll(parseForm(body));
            }
        }

        /** The field, or null when absent or empty. */
        String opt(String name) {
            String value = fields.get(name);
            return value == null || value.isEmpty() ? null : value;
        }

        String need(String name) {
            String value = opt(name);
            if (value == null) {
                throw new ApiError(Codes.BAD_REQUEST);
            }
            return value;
        }

        int num(String name) {
            try {
                return Integer.parseInt(need(name));
            } catch (NumberFormatException e) {
                throw new ApiError(Codes.BAD_REQUEST);
            }
        }

        long num(String name, long fallback) {
            try {
                return opt(name) == null ? fallback : Long.parseLong(opt(name));
            } catch (NumberFormatException e) {
                throw new ApiError(Codes.BAD_REQUEST);
            }
        }

        JsonObject json() {
            try {
                return JsonParser.parseString(body).getAsJsonObject();
            } catch (RuntimeException e) {
                throw new ApiError(Codes.BAD_REQUEST);
            }
        }
    }

    static final SecureRandom RANDOM = new SecureRandom();
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** All state is read and changed under this lock, one request at a time. */
    final Object lock = new Object();
    final Files files;
    final Accounts accounts;
    final Devices devices;
    final AppContent content;
    private final Map<String, Route> routes = new HashMap<>();
    private HttpServer http;
    private ExecutorService executor;

    public CloudServer() {
        files = new Files(this);
        accounts = new Accounts(this);
        devices = new Devices(this);
        content = new AppContent(this);
    }

    void get(String path, boolean needsUser, Handler handler) {
        routes.put(path, new Route("GET", Kind.JSON, needsUser, handler));
    }

    void post(String path, boolean needsUser, Handler handler) {
        routes.put(path, new Route("POST", Kind.JSON, needsUser, handler));
    }

    /** A POST whose reply carries no data. */
    void act(String path, boolean needsUser, Action action) {
        post(path, needsUser, c -> {
            action.run(c);
            return null;
        });
    }

    void file(String path, Handler handler) {
        routes.put(path, new Route("GET", Kind.FILE, false, handler));
    }

    void raw(String path, Handler handler) {
        routes.put(path, new Route("POST", Kind.RAW, false, handler));
    }

    // ---- lifecycle ----

    /** Starts on a free port of 127.0.0.1. */
    public CloudServer start() throws IOException {
        return start(0);
    }

    public CloudServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", exchange -> {
            try {
                serve(exchange);
            } catch (Exception e) {
                e.printStackTrace();
                send(exchange, 500, "text/plain", new byte[0], null);
            } finally {
                exchange.close();
            }
        });
        executor = Executors.newCachedThreadPool();
        http.setExecutor(executor);
        http.start();
        return this;
    }

    /** "http://127.0.0.1:<port>/", the value for ServerApi.baseUrl. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** Runs the server by hand: java standin.server.CloudServer [port]. */
    public static void main(String[] args) throws IOException {
        CloudServer server = new CloudServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Cloud server stand-in at " + server.getBaseUrl());
    }

    // ---- hooks: outside actions a test plays ----

    private <T> T locked(Supplier<T> work) {
        synchronized (lock) {
            return work.get();
        }
    }

    /** The user registered earlier, on another phone, with this password. */
    public void addAccount(String phone, String password) {
        synchronized (lock) {
            accounts.add(phone, md5(password.getBytes(StandardCharsets.UTF_8)));
        }
    }

    /** The last SMS code of this type (1 register, 2 login, 3 reset, 4 change phone) sent to phone, as the phone shows it. */
    public String lastCode(int type, String phone) {
        return locked(() -> accounts.lastCode(type, phone));
    }

    /** The user authorizes the app in WeChat; gives the code WeChat hands the app. */
    public String authorizeWeChat(String openId, String nickname) {
        return locked(() -> accounts.authorize("wechat", openId, nickname));
    }

    /** The user authorizes the app in QQ; gives the access token QQ hands the app. */
    public String authorizeQq(String openId, String nickname) {
        return locked(() -> accounts.authorize("qq", openId, nickname));
    }

    /** Time passes: every session of the account of phone expires. */
    public void expireSessions(String phone) {
        synchronized (lock) {
            accounts.expireSessions(phone);
        }
    }

    /**
     * A seat leaves the factory (ownerPhone null) or is bound by that account on another phone.
     */
    public void addDevice(String ownerPhone, String did, String mac, String modelId, String name) {
        synchronized (lock) {
            Accounts.Account owner = ownerPhone == null ? null : accounts.byPhone.get(ownerPhone);
            if (ownerPhone != null && owner == null) {
                throw new IllegalArgumentException("No account for " + ownerPhone);
            }
            devices.add(owner, did, mac, modelId, name);
        }
    }

    /** The user of that phone, on it, gives the seat (its host) a baby of that name. */
    public void addBaby(String phone, String did, String babyName) {
        synchronized (lock) {
            devices.addBaby(accounts.byPhone.get(phone), did, babyName);
        }
    }

    /** The user of that phone, on it, shows the seat's share QR; gives the code the QR holds. */
    public String shareCode(String phone, String did) {
        return locked(() -> devices.shareCode(accounts.byPhone.get(phone), did));
    }

    /** The account of phone joins the seat on another phone (it scanned the seat's share code). */
    public void joinDevice(String phone, String did) {
        synchronized (lock) {
            devices.join(did, accounts.byPhone.get(phone));
        }
    }

    /** The user of that phone, on it beside the seat, reports the seat's alarm aid (e.g. a child left in it). */
    public void raiseAlarm(String phone, String did, int aid) {
        synchronized (lock) {
            devices.raiseAlarm(accounts.byPhone.get(phone), did, aid);
        }
    }

    /** The phone of the seat's host; null while nobody uses the seat. */
    public String hostOf(String did) {
        return locked(() -> devices.hostOf(did) == null ? null : devices.hostOf(did).phone);
    }

    /** The location the account of phone last uploaded, {lon, lat}. */
    public String[] location(String phone) {
        return locked(() -> new String[]{accounts.byPhone.get(phone).lon, accounts.byPhone.get(phone).lat});
    }

    /** The seat's online/offline reports phones sent, oldest first, each {online, version, onlineSeconds, offlineTime}. */
    public List<Map<String, String>> statusReports(String did) {
        return locked(() -> copies(devices.seat(did).statusReports));
    }

    /** The seat's data points phones uploaded, oldest first, each {aid, value, ts, alarm, type}. */
    public List<Map<String, String>> dataPoints(String did) {
        return locked(() -> copies(devices.seat(did).dataPoints));
    }

    /** The seat's alarms raised on the server now, by attribute. */
    public Set<Integer> raisedAlarms(String did) {
        return locked(() -> devices.raisedAlarms(did));
    }

    /** The maker publishes a firmware image for a seat model; gives its file id. */
    public String publishFirmware(String modelId, String version, byte[] image) {
        return locked(() -> devices.publishFirmware(modelId, version, image));
    }

    /** The maker publishes an app version; the APK is served at the url of v1/app/info. */
    public void setLatestVersion(String version, int versionCode, boolean force, String note) {
        synchronized (lock) {
            content.setLatestVersion(version, versionCode, force, note);
        }
    }

    /** The maker sends an official message (delivered by push); gives its id. */
    public int pushOfficialMessage(String title, String htmlContent) {
        return locked(() -> content.addMessage(title, htmlContent));
    }

    /** The maker posts a news item with a picture; gives its id. */
    public int addNews(String title, String linkUrl) {
        return locked(() -> content.addNews(title, linkUrl));
    }

    /** Feedback received so far, each {openId, type, modelId, did, content, time}. */
    public List<Map<String, String>> feedback() {
        return locked(() -> copies(content.feedback));
    }

    /** How often the news item (type 0) or official message (type 1) was clicked. */
    public int clicks(int type, int id) {
        return locked(() -> content.clicks(type, id));
    }

    /** The maker adds a code to the locale's error-code file ("zh_CN" or "en_US"), or gives it a new message. */
    public void publishErrorCode(String locale, int code, String message) {
        synchronized (lock) {
            files.addErrorCode(locale, code, message);
        }
    }

    // ---- plumbing ----

    private void serve(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath().substring(1);
        Route route = routes.get(path.startsWith("files/") ? "files/" : path);
        if (route == null) {
            send(exchange, 404, JSON_TYPE, envelope(new ApiError(Codes.NOT_FOUND), null), null);
            return;
        }
        if (!route.verb.equals(exchange.getRequestMethod())) {
            send(exchange, 405, JSON_TYPE, envelope(new ApiError(Codes.BAD_REQUEST), null), null);
            return;
        }
        Call call = new Call(exchange, path, new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
        Object result;
        synchronized (lock) {
            try {
                call.user = accounts.sessionUser(call.openId, call.openKey);
                if (route.needsUser && call.user == null) {
                    throw new ApiError(Codes.SESSION_EXPIRED);
                }
                result = route.handler.handle(call);
            } catch (ApiError e) {
                result = e;
            } catch (RuntimeException e) {
                // A JSON body without the fields the endpoint reads.
                e.printStackTrace();
                result = new ApiError(Codes.BAD_REQUEST);
            }
        }
        if (route.kind == Kind.JSON || result instanceof ApiError) {
            send(exchange, 200, JSON_TYPE, envelope(result instanceof ApiError ? (ApiError) result : null, result), null);
        } else if (route.kind == Kind.RAW) {
            send(exchange, 200, JSON_TYPE, GSON.toJson(result).getBytes(StandardCharsets.UTF_8), null);
        } else if (result == null) {
            send(exchange, 404, JSON_TYPE, envelope(new ApiError(Codes.NOT_FOUND), null), null);
        } else {
            Files.Blob blob = (Files.Blob) result;
            send(exchange, 200, blob.type, blob.bytes,
                    blob.type.startsWith("image/") || blob.type.startsWith("text/html") ? null : blob.name);
        }
    }

    private static final String JSON_TYPE = "application/json; charset=utf-8";

    private static byte[] envelope(ApiError error, Object data) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("code", error == null ? Codes.OK : error.code);
        envelope.addProperty("msg", error == null ? Codes.text(Codes.OK) : error.getMessage());
        if (error == null && data != null) {
            envelope.add("data", data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data));
        }
        return GSON.toJson(envelope).getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body, String fileName)
            throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        if (fileName != null) {
            exchange.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + fileName + "\"");
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parseForm(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        try {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                map.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return map;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    // ---- small helpers shared by the areas ----

    /** A JSON object from key, value pairs; null values are left out. */
    static JsonObject obj(Object... pairs) {
        JsonObject object = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            if (pairs[i + 1] != null) {
                object.add((String) pairs[i], GSON.toJsonTree(pairs[i + 1]));
            }
        }
        return object;
    }

    /** A record of what a phone sent, from key, value pairs, in that order. */
    static Map<String, String> record(String... pairs) {
        Map<String, String> record = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            record.put(pairs[i], pairs[i + 1]);
        }
        return record;
    }

    /** Copies of the records, for a hook to hand out. */
    static List<Map<String, String>> copies(List<Map<String, String>> records) {
        List<Map<String, String>> copy = new ArrayList<>();
        for (Map<String, String> record : records) {
            copy.add(new LinkedHashMap<>(record));
        }
        return copy;
    }

    static String randomHex(int bytes) {
        byte[] data = new byte[bytes];
        RANDOM.nextBytes(data);
        return hex(data);
    }

    static String hash(String algorithm, byte[] data) {
        try {
            return hex(MessageDigest.getInstance(algorithm).digest(data));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String md5(byte[] data) {
        return hash("MD5", data);
    }

    private static String hex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
