// Stand-in for the app's backend: a small in-memory REST server (JDK HttpServer + Gson) with real state.
package com.tordarix.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSerializer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicLong;

public final class StubServer {

    /** The one SMS code the stand-in "sends"; msgCode also returns it in data. */
    public static final String SMS_CODE = "123456";

    /** Reachable without a token; every other path answers 401 without a known token. */
    static final Set<String> PUBLIC_PATHS = new HashSet<>(Arrays.asList(
            "signin", "login", "registry", "msgCode", "resetPwd", "wechatLogin", "aliLogin",
            "aliAuthInfo", "registryAnnounce", "checkNewVersion"));

    public interface Handler {
        Reply handle(Req r) throws Exception;
    }

    /** An envelope {code, message, data} plus optional response headers. */
    public static final class Reply {
        final int code;
        final String message;
        final Object data;
        final Map<String, String> headers = new LinkedHashMap<>();

        Reply(int code, String message, Object data) {
            this.code = code;
            this.message = message;
            this.data = data;
        }

        public Reply header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    /** Thrown to answer with an HTTP error status and {"code":status,"message":...}. */
    public static final class ApiError extends RuntimeException {
        final int status;

        ApiError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** Collections and maps serialize entry by entry, so JDK-internal ones (List.of, emptyList) work on Java 17 too. */
    final Gson gson = new GsonBuilder().disableHtmlEscaping()
            .registerTypeHierarchyAdapter(Collection.class, (JsonSerializer<Collection<?>>) (c, t, ctx) -> {
                JsonArray a = new JsonArray();
                for (Object o : c) a.add(ctx.serialize(o));
                return a;
            })
            .registerTypeHierarchyAdapter(Map.class, (JsonSerializer<Map<?, ?>>) (m, t, ctx) -> {
                JsonObject o = new JsonObject();
                m.forEach((k, v) -> o.add(String.valueOf(k), ctx.serialize(v)));
                return o;
            }).create();
    private final Map<String, Handler> routes = new HashMap<>();
    private final Set<String> paths = new HashSet<>();
    private final AtomicLong ids = new AtomicLong(10000);
    private final JsonObject data;
    private HttpServer http;

    final List<User> users = new CopyOnWriteArrayList<>();
    final Map<String, String> tokens = new ConcurrentHashMap<>();     // token -> user id
    final Map<String, String> smsCodes = new ConcurrentHashMap<>();   // phone -> code sent
    final List<Map<String, Object>> goods = new CopyOnWriteArrayList<>();  // ProductTypeModel maps (GoodsApi)
    final List<Map<String, Object>> orders = new CopyOnWriteArrayList<>(); // OrderModel maps (GoodsApi buyGoods)
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();     // uploads by path ("files/..."), served as they are
    public ActivityApi activityApi;
    final Map<String, List<Map<String, Object>>> addresses = new ConcurrentHashMap<>(); // user id -> AddressModel maps (AddressApi)
    final List<Map<String, Object>> notices = new CopyOnWriteArrayList<>();   // NoticeModel maps + receiver (NoticeApi)
    final List<Map<String, Object>> feedbacks = new CopyOnWriteArrayList<>(); // sent feedback (NoticeApi)

    private StubServer() {
        data = loadData();
        AccountApi.register(this);
        LogisticsApi.register(this);
        ShopApi.register(this);
        UserApi.register(this);
        activityApi = ActivityApi.register(this);
        TaskApi.register(this);
        NewsApi.register(this);
        FriendApi.register(this);
        MoneyApi.register(this);
        GoodsApi.register(this);
        OrderApi.register(this);
        AddressApi.register(this);
        NoticeApi.register(this);
    }

    public static StubServer start(int port) {
        StubServer s = new StubServer();
        try {
            s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new IllegalStateException("cannot bind port " + port, e);
        }
        s.http.createContext("/", s::dispatch);
        s.http.start();
        return s;
    }

    public static void main(String[] args) throws InterruptedException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("StubServer listening on " + s.baseUrl());
        new CountDownLatch(1).await();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    public List<User> users() {
        return users;
    }

    /** Reference data from data.json (categories, types, announcement, app version); tests may change it. */
    public JsonObject data() {
        return data;
    }

    public User userByPhone(String phone) {
        for (User u : users) if (u.phone.equals(phone)) return u;
        return null;
    }

    public User userById(String id) {
        for (User u : users) if (u.id.equals(id)) return u;
        return null;
    }

    public List<Map<String, Object>> goods() {
        return goods;
    }

    /** A new goods record on sale, as a seller would publish it. */
    public Map<String, Object> addGoods(User seller, String typeId, String name, String price, int stock) {
        return GoodsApi.newGoods(this, seller, typeId, name, price, stock);
    }

    public List<Map<String, Object>> orders() {
        return orders;
    }

    public Map<String, Object> orderById(String id) {
        for (Map<String, Object> o : orders) if (o.get("id").equals(id)) return o;
        return null;
    }

    /** The user's address book (the registered address joins it on first use). */
    public List<Map<String, Object>> addresses(User u) {
        return AddressApi.book(this, u);
    }

    public List<Map<String, Object>> notices() {
        return notices;
    }

    /** A station message to the user, as the event it tells of would post it. */
    public Map<String, Object> addNotice(User to, String title, String content, String category, String targetId) {
        return NoticeApi.add(this, to, title, content, category, targetId);
    }

    public List<Map<String, Object>> feedbacks() {
        return feedbacks;
    }

    // ---- helpers for the endpoint classes

    public void route(String method, String path, Handler h) {
        routes.put(method + " " + path, h);
        paths.add(path);
    }

    public static Reply ok(Object data) {
        return new Reply(200, "操作成功", data);
    }

    public static Reply ok(Object data, String message) {
        return new Reply(200, message, data);
    }

    public static ApiError fail(int status, String message) {
        return new ApiError(status, message);
    }

    public String nextId() {
        return String.valueOf(ids.incrementAndGet());
    }

    /** Dates as the client parses them: yyyy-MM-dd'T'HH:mm:ss.SSS'Z' (UTC). */
    public static String now() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date());
    }

    /** Issues a new token for the user; login replies send it raw in the Authorization header. */
    String issueToken(User u) {
        String t = UUID.randomUUID().toString().replace("-", "");
        tokens.put(t, u.id);
        return t;
    }

    /** The user of the request's token ("Bearer x" or "x"), or 401. */
    public User currentUser(HttpExchange ex) {
        String h = ex.getRequestHeaders().getFirst("Authorization");
        String t = h == null ? "" : h.trim();
        if (t.startsWith("Bearer ")) t = t.substring(7).trim();
        String id = t.isEmpty() ? null : tokens.get(t);
        User u = id == null ? null : userById(id);
        if (u == null) throw fail(401, t.isEmpty() ? "请先登录" : "登录已失效，请重新登录");
        return u;
    }

    /** CountPointModel: all 15 counts for the user; each feature adds its own counts here. */
    Map<String, Object> todoCount(User u) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String k : new String[]{"goodsWaitPay", "goodsWaitDelivery", "shippingWaitGrob", "grobShipping",
                "shippingWaitSend", "taskWaitConfirm", "activityWaitConfirm", "taskWaitGrob", "taskWaitSend",
                "activityWaitGrob", "taskWaitLandlordConfirm", "activityConfirmProgress", "shippingWaitSend1",
                "shippingWaitSend2", "taskWaitCouncillorConfirm"}) {
            m.put(k, 0);
        }
        m.put("goodsWaitPay", (int) orders.stream().filter(o -> "1".equals(o.get("status"))
                && String.valueOf(o.get("creator")).equals(u.id)).count());
        TaskApi.count(this, u, m);
        ShopApi.count(this, u, m);
        activityApi.todoCount(u, m);
        LogisticsApi.of(this).todo(u, m);
        return m;
    }

    // ---- dispatch

    private void dispatch(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("^/+", "");
            byte[] file = ex.getRequestMethod().equals("GET") ? files.get(path) : null;
            if (file != null) {
                ex.sendResponseHeaders(200, file.length);
                try (OutputStream os = ex.getResponseBody()) {
                    os.write(file);
                }
                return;
            }
            Handler h = routes.get(ex.getRequestMethod() + " " + path);
            if (h == null) {
                throw paths.contains(path) ? fail(405, "不支持的请求方式") : fail(404, "接口不存在: " + path);
            }
            Req r = new Req(this, ex, path);
            if (!PUBLIC_PATHS.contains(path)) currentUser(ex);
            Reply reply = h.handle(r);
            reply.headers.forEach((k, v) -> ex.getResponseHeaders().set(k, v));
            JsonObject body = envelope(reply.code, reply.message);
            body.add("data", gson.toJsonTree(reply.data));
            send(ex, 200, body);
        } catch (ApiError e) {
            send(ex, e.status, envelope(e.status, e.getMessage()));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, envelope(500, "服务器错误: " + e));
        } finally {
            ex.close();
        }
    }

    private static JsonObject envelope(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        o.addProperty("msg", message);
        return o;
    }

    private void send(HttpExchange ex, int status, JsonElement body) throws IOException {
        byte[] bytes = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static JsonObject loadData() {
        String file = System.getProperty("stubserver.data", "stubs/server/data.json");
        try (Reader r = Files.newBufferedReader(Paths.get(file), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("cannot read server data file " + file, e);
        }
    }
}
