// Stands in for the app's backend (the service behind com.brisara.traffic.api.Api): a small
// working replacement on the JDK's HTTP server with Gson, on loopback, its data in memory.
package com.brisara.stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The backend's stand-in.
 *
 * <p>Data: loaded at start from a seed file (stubs/server/seed.json unless another is named):
 * {"users": [...], "mortgageOrders": [...], "releaseOrders": [...]}; users carry their password
 * and authCode, orders are written as the app reads them (Pledge / JiePledge JSON), each
 * dispatched to a user through orderDispatch.current.
 *
 * <p>Calls: the path is the Api method's name. Every answer is the HttpResult envelope
 * {"code":"00","message":..,"data":..}; a refused call answers code "01" and the message the app
 * shows. Calls outside {@link #PUBLIC} need the "accessToken" header of a logged-in user, else
 * HTTP 401.
 *
 * <p>Adding a call: put one handler in {@link #handlers} under the Api method's name, in the
 * constructor; it gets the {@link Call} (user, query, JSON body) and returns the envelope's data,
 * or throws {@link Refused}. The helpers the calls share (the caller's own order, status checks,
 * required parameters, flow tasks) stand in this class, under "helpers the calls share".
 *
 * <p>Login values are encrypted as the app's AESUtil does: AES/ECB/PKCS5Padding, the key is the
 * first 16 bytes of SHA-256 over the given key bytes ("AES_KEY_PLACEHOLDER"), the cipher text is
 * sent as standard Base64.
 */
public class StubServer {

    public static final int PORT = 18080;
    static final byte[] AES_KEY = "AES_KEY_PLACEHOLDER".getBytes(StandardCharsets.UTF_8);
    private static final Set<String> PUBLIC = new HashSet<>(
            java.util.Arrays.asList("login", "getCaptcha", "findPw1", "findPw2", "getVersion", "download",
                    "contracts/signContractOne", "contracts/signContractTwo", "contracts/signContractThree"));

    public interface Handler {
        Object handle(Call call) throws Exception;
    }

    /** A refused call: the envelope carries code "01" and this message. */
    public static class Refused extends RuntimeException {
        public Refused(String message) {
            super(message);
        }
    }

    /** A plain (non-envelope) answer: a stored file or a web page. */
    public static class Raw {
        final String type;
        final byte[] bytes;

        public Raw(String type, byte[] bytes) {
            this.type = type;
            this.bytes = bytes;
        }
    }

    /** One request: the caller (null on public calls), its query parameters and JSON body. */
    public static class Call {
        public JsonObject user;
        public final Map<String, String> query = new HashMap<>();
        public JsonObject body = new JsonObject();
        /** The raw body, its Content-Type, the caller's token and this server's address ("http://host:port/"). */
        public byte[] bytes = new byte[0];
        public String contentType;
        public String token;
        public String base;

        public String param(String name) {
            if (query.containsKey(name)) return query.get(name);
            JsonElement e = body.get(name);
            return e == null || e.isJsonNull() ? null : e.getAsString();
        }

        public int intParam(String name, int def) {
            String v = param(name);
            return v == null || v.isEmpty() ? def : Integer.parseInt(v);
        }
    }

    private final Gson gson = new GsonBuilder().serializeNulls().create();
    final JsonObject data;
    final Map<String, JsonObject> tokens = new ConcurrentHashMap<>();
    final Map<String, Handler> handlers = new HashMap<>();
    private HttpServer http;
    final FileCalls fileCalls;

    public StubServer(Reader seed) {
        data = JsonParser.parseReader(seed).getAsJsonObject();
        handlers.put("login", this::login);
        handlers.put("getMortgageList", c -> page(c, orders(c, "mortgageOrders")));
        handlers.put("getJieList", c -> page(c, orders(c, "releaseOrders")));
        handlers.put("getPledgeDetails", c -> order("mortgageOrders", c.param("bn")));
        handlers.put("getJiePledgeDetails", c -> order("releaseOrders", c.param("bn")));
        AppCalls.register(this);
        PledgeCalls.register(this);
        HomeCalls.register(this);
        JiePledgeCalls.register(this);
        fileCalls = new FileCalls(this);
        OrderNoteCalls.register(this);
        CertCalls.register(this);
    }

    public StubServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/", "");
            Handler handler = handlers.get(path);
            Call call = new Call();
            String rawQuery = ex.getRequestURI().getRawQuery();
            if (rawQuery != null) {
                for (String pair : rawQuery.split("&")) {
                    String[] kv = pair.split("=", 2);
                    call.query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
                }
            }
            if (path.startsWith("fileupload/image/")) {
                fileCalls.serveFile(ex, call.query);
                return;
            }
            if (handler == null) {
                reply(ex, 404, "");
                return;
            }
            String token = ex.getRequestHeaders().getFirst("accessToken");
            call.token = token;
            call.base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
            call.user = token == null ? null : tokens.get(token);
            if (call.user == null && !PUBLIC.contains(path)) {
                reply(ex, 401, "");
                return;
            }
            call.bytes = readBytes(ex.getRequestBody());
            String body = new String(call.bytes, StandardCharsets.UTF_8);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            call.contentType = type;
            if (!body.isEmpty() && type != null && type.contains("json")) {
                call.body = JsonParser.parseString(body).getAsJsonObject();
            }
            JsonObject envelope = new JsonObject();
            try {
                Object result;
                synchronized (data) {
                    result = handler.handle(call);
                }
                if (result instanceof Raw) {
                    ex.getResponseHeaders().set("Content-Type", ((Raw) result).type);
                    ex.sendResponseHeaders(200, ((Raw) result).bytes.length);
                    try (OutputStream out = ex.getResponseBody()) {
                        out.write(((Raw) result).bytes);
                    }
                    return;
                }
                envelope.addProperty("code", "00");
                envelope.addProperty("message", "成功");
                envelope.add("data", gson.toJsonTree(result));
            } catch (Refused r) {
                envelope.addProperty("code", "01");
                envelope.addProperty("message", r.getMessage());
            }
            reply(ex, 200, gson.toJson(envelope));
        } catch (Exception e) {
            e.printStackTrace();
            reply(ex, 500, String.valueOf(e));
        }
    }

    private static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void reply(HttpExchange ex, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ---------------------------------------------------------------- calls

    private Object login(Call c) throws Exception {
        String account = decrypt(c.param("userAccount"));
        String password = decrypt(c.param("userPwd"));
        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            if (account.equals(str(u, "userAccount")) && password.equals(str(u, "password"))) {
                String token = UUID.randomUUID().toString();
                tokens.put(token, u);
                JsonObject user = new JsonObject();
                for (String k : new String[]{"userCode", "userName", "userAccount", "passTip"}) {
                    user.add(k, u.get(k));
                }
                user.addProperty("accessToken", token);
                return user;
            }
        }
        throw new Refused("账号或密码错误");
    }

    /**
     * The caller's orders of one kind (dispatched to them, or to the "current" user the filter
     * names), filtered by status, by imageToBeAdded, by queryStr (bn, customer name or mobile) and
     * by the list filter's fields ({@link AppCalls#matchesFilter}) when those are given.
     */
    private List<JsonObject> orders(Call c, String kind) {
        String status = c.param("status");
        String query = c.param("queryStr");
        String imageToBeAdded = c.param("imageToBeAdded");
        String current = c.param("current");
        String me = current == null || current.isEmpty() ? me(c) : current;
        Predicate<JsonObject> keep = o -> mine(o, me)
                && AppCalls.matchesFilter(c, kind, o)
                && (status == null || status.isEmpty() || status.equals(str(o, "status")))
                && (imageToBeAdded == null || imageToBeAdded.equals(str(o, "imageToBeAdded")))
                && (query == null || query.isEmpty() || str(o, "bn").contains(query)
                || str(o.getAsJsonObject("loanInfo"), "customerName").contains(query)
                || str(o.getAsJsonObject("loanInfo"), "customerMobile").contains(query));
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray(kind)) {
            if (keep.test(e.getAsJsonObject())) list.add(e.getAsJsonObject());
        }
        return list;
    }

    /** One page (page from 1) of a list, as Record: pages, total, size, records. */
    static JsonObject page(Call c, List<JsonObject> all) {
        int page = Math.max(1, c.intParam("page", 1));
        int size = Math.max(1, c.intParam("size", 10));
        JsonArray records = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) records.add(all.get(i));
        JsonObject record = new JsonObject();
        record.addProperty("pages", (all.size() + size - 1) / size);
        record.addProperty("total", all.size());
        record.addProperty("size", size);
        record.add("records", records);
        return record;
    }

    JsonObject order(String kind, String bn) {
        return orderOf(bn, kind);
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    // ---------------------------------------------------------------- helpers the calls share

    /** Both kinds of order. */
    static final String[] KINDS = {"mortgageOrders", "releaseOrders"};

    /** A user as the car-service pickers list them. */
    static JsonObject cheWu(JsonObject user) {
        JsonObject w = new JsonObject();
        w.addProperty("userCode", str(user, "userCode"));
        w.addProperty("name", str(user, "userName"));
        w.addProperty("status", "1");
        return w;
    }

    /** An order by bn, from the first of the kinds that holds it. */
    JsonObject orderOf(String bn, String... kinds) {
        for (String kind : kinds) {
            for (JsonElement e : data.getAsJsonArray(kind)) {
                if (str(e.getAsJsonObject(), "bn").equals(bn)) return e.getAsJsonObject();
            }
        }
        throw new Refused("订单不存在：" + bn);
    }

    /** An order of the kinds by bn, refused unless it is dispatched to the caller. */
    JsonObject mine(Call c, String bn, String... kinds) {
        JsonObject order = orderOf(bn, kinds);
        if (!mine(order, me(c))) throw new Refused("无权操作此订单");
        return order;
    }

    static boolean mine(JsonObject order, String userCode) {
        return userCode.equals(str(order.getAsJsonObject("orderDispatch"), "current"));
    }

    static String me(Call c) {
        return str(c.user, "userCode");
    }

    static void need(JsonObject order, String action, String... statuses) {
        if (!java.util.Arrays.asList(statuses).contains(str(order, "status"))) {
            throw new Refused("订单" + str(order, "statusName") + "，不能" + action);
        }
    }

    static String required(Call c, String name, String message) {
        String v = c.param(name);
        if (v == null || v.trim().isEmpty()) throw new Refused(message);
        return v.trim();
    }

    static void setStatus(JsonObject order, String status, String name) {
        order.addProperty("status", status);
        order.addProperty("statusName", name);
    }

    /** The status and its name from names. */
    static void setStatus(JsonObject order, String status, Map<String, String> names) {
        setStatus(order, status, names.get(status));
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new java.util.Date());
    }

    /**
     * Records a finished flow task on the order (what the progress calls list) and opens the next,
     * its id numbered seq.
     */
    static void task(JsonObject order, int seq, String taskName, String taskNameValue, JsonObject variable) {
        JsonObject task = new JsonObject();
        task.addProperty("taskName", taskName);
        task.addProperty("taskNameValue", taskNameValue);
        task.addProperty("finishTime", now());
        task.add("variable", variable);
        if (!order.has("tasks")) order.add("tasks", new JsonArray());
        order.getAsJsonArray("tasks").add(task);
        JsonObject flow = new JsonObject();
        flow.addProperty("id", "T" + str(order, "bn") + "-" + seq);
        flow.addProperty("bn", str(order, "bn"));
        flow.addProperty("taskName", "CW-" + str(order, "status"));
        order.add("flowTask", flow);
    }

    /**
     * The posted keys as a task's variable: as posted, or (byOperator, as release-order tasks keep
     * them) as text, JSON nulls left out, with the caller as its operator ("curent").
     */
    static JsonObject variable(Call c, boolean byOperator, String... keys) {
        JsonObject v = new JsonObject();
        for (String k : keys) {
            if (!c.body.has(k)) continue;
            if (!byOperator) v.add(k, c.body.get(k));
            else if (!c.body.get(k).isJsonNull()) v.addProperty(k, c.body.get(k).getAsString());
        }
        if (byOperator) v.addProperty("curent", str(c.user, "userName"));
        return v;
    }

    /** The array under key in o, or an empty one. */
    static JsonArray array(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    /** The top-level list of the data under key, added empty when missing. */
    JsonArray list(String key) {
        if (!data.has(key)) data.add(key, new JsonArray());
        return data.getAsJsonArray(key);
    }

    static byte[] aesKey() throws Exception {
        return java.util.Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(AES_KEY), 16);
    }

    static String decrypt(String base64) throws Exception {
        if (base64 == null || base64.isEmpty()) throw new Refused("账号或密码不能为空");
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey(), "AES"));
        return new String(cipher.doFinal(Base64.getMimeDecoder().decode(base64)), StandardCharsets.UTF_8);
    }

    /** Standalone: StubServer [seed.json] [port]. */
    public static void main(String[] args) throws Exception {
        String seed = args.length > 0 ? args[0] : "stubs/server/seed.json";
        int port = args.length > 1 ? Integer.parseInt(args[1]) : PORT;
        try (Reader r = Files.newBufferedReader(Paths.get(seed), StandardCharsets.UTF_8)) {
            new StubServer(r).start(port);
        }
        System.out.println("stub server on 127.0.0.1:" + port + " with " + seed);
    }
}
