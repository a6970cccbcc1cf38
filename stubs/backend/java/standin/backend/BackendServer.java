/*
 * Stand-in for the backend HTTP server of the customer-service app (StaticStrings.GSYS_SERVICE),
 * which cannot be had here. It serves the 27 paths the app calls from in-memory state
 * loaded from /standin/backend/seed.json: login checks the password, lists filter by role, tab
 * and user or area, actions move an order through its life cycle, and every figure is counted
 * from the orders of the asked date range. Envelope: {"status":"200","messsage":...,"data":...}.
 * sign and token are not checked.
 */
package standin.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

public class BackendServer {

    public static final String HOST = "www.service-host.example";
    public static final int PORT = 18009;
    static final String SEED = "/standin/backend/seed.json";

    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    static final DateTimeFormatter COMPACT = DateTimeFormatter.ofPattern("yyyyMMdd");

    /** Status texts kept in status_des. */
    static final Map<String, String> STATUS_DES = new HashMap<>();
    static {
        String[] s = {"0", "待分配", "3", "待接单", "4", "待服务", "5", "已预约", "6", "服务中",
                "7", "待评价", "8", "已完成", "9", "已退回(区)", "10", "已退回(市)", "-10", "待重新派单"};
        for (int i = 0; i < s.length; i += 2) STATUS_DES.put(s[i], s[i + 1]);
    }

    /** Row fields every order carries (as "" until set); pingfen stays absent until rated. */
    static final String[] ORDER_FIELDS = {"id", "order_num", "status", "status_des", "faultType",
            "faultTypeDesc", "submitType", "submitTime", "releaseTime", "satusTime", "processTime",
            "pre_detm_time", "repair_type", "repairTime", "username", "faultConnectorPhone",
            "faultConnectorAddress", "card_number", "productName", "remark", "comment", "area_code",
            "area_name", "root_area_code", "city_dd_userid", "qu_dd_userid", "repairManId",
            "repairManName", "repairManPhone", "reject_reason", "faultReason", "damianji"};

    interface Handler {
        JSONObject handle(Map<String, String> p);
    }

    interface OrderAction {
        JSONObject act(JSONObject order, Map<String, String> p);
    }

    /** An action on the order named by faultid; an unknown id is refused. */
    static Handler onOrder(OrderAction a) {
        return p -> {
            JSONObject o = orders.get(p(p, "faultid"));
            return o == null ? refuse("工单不存在：" + p(p, "faultid")) : a.act(o, p);
        };
    }

    static final Map<String, Handler> ROUTES = new LinkedHashMap<>();
    static {
        ROUTES.put("/version_manager/getLastedVersion", BackendServer::lastedVersion);
        ROUTES.put("/sysmanager/managerlogin", BackendServer::login);
        ROUTES.put("/sysmanager/updateInf", BackendServer::updateInf);
        ROUTES.put("/sysmanager/signmanager", BackendServer::signManager);
        ROUTES.put("/sysmanager/getuserlistofarea", BackendServer::userListOfArea);
        ROUTES.put("/fault/enhancefault", onOrder(BackendServer::enhanceFault));
        ROUTES.put("/fault/getfaultdetail", BackendServer::faultDetail);
        ROUTES.put("/fault/queryfaulttj", BackendServer::queryFaultTj);
        ROUTES.put("/fault/getfaultlistbymanager", BackendServer::listByManager);
        ROUTES.put("/fault/getfaultlistbyuserid", BackendServer::listByUserid);
        ROUTES.put("/fault/getfaulttype", BackendServer::faultTypes);
        ROUTES.put("/fault/getfaultreason", BackendServer::faultReasons);
        ROUTES.put("/fault/updatefaulttogird", onOrder(BackendServer::updateFaultToGird));
        ROUTES.put("/fault/reupdatefaulttogird", onOrder(BackendServer::reupdateFaultToGird));
        ROUTES.put("/fault/updatefaultstatus", onOrder(BackendServer::updateFaultStatus));
        ROUTES.put("/fault/repairstartorend", onOrder(BackendServer::repairStartOrEnd));
        ROUTES.put("/fault/finishedandredreict", onOrder(BackendServer::finishedAndRedirect));
        ROUTES.put("/fault/rejectfault", onOrder(BackendServer::rejectFault));
        ROUTES.put("/fault/delayfault", onOrder(BackendServer::delayFault));
        ROUTES.put("/fault/getprovincetj", BackendServer::provinceTj);
        ROUTES.put("/fault/getWxytj", BackendServer::wxyTj);
        ROUTES.put("/fault/getDdtj", BackendServer::ddTj);
        ROUTES.put("/fault/getfaultlistbyuseridnostatus", BackendServer::listNoStatus);
        ROUTES.put("/grid/getGridList", BackendServer::gridList);
        ROUTES.put("/area/getQuAreaList", BackendServer::quAreaList);
        ROUTES.put("/area/getChildAreaList", BackendServer::childAreaList);
        ROUTES.put("/area/getAreaListByLevel", BackendServer::areaListByLevel);
    }

    // ---- state (guarded by BackendServer.class) ----
    private static final Map<String, JSONObject> areas = new LinkedHashMap<>();  // levels 1-3
    private static final Map<String, JSONObject> grids = new LinkedHashMap<>();
    private static final Map<String, JSONObject> users = new LinkedHashMap<>();  // by uid
    private static final Map<String, JSONObject> orders = new LinkedHashMap<>(); // by id
    private static final Map<String, String> orderTypes = new LinkedHashMap<>();
    private static JSONArray faultTypeList = new JSONArray();
    private static JSONObject versionRecord = new JSONObject();
    private static String provinceCode = "";
    private static boolean loaded;
    private static final Map<String, Map<String, String>> LAST = new ConcurrentHashMap<>();
    private static final AtomicInteger open = new AtomicInteger();  // requests being served
    private static volatile long lastActivity = System.nanoTime();

    private static BackendServer running;
    private final ServerSocket socket;
    private final ExecutorService pool;
    private final Thread acceptor;

    private BackendServer(ServerSocket socket, ExecutorService pool) {
        this.socket = socket;
        this.pool = pool;
        this.acceptor = daemon(this::acceptLoop, "backend-standin-accept");
    }

    // ---- API for tests and runners ----

    /** Starts the server once per JVM on the address the app's host name resolves to. */
    public static synchronized BackendServer start() {
        if (running != null) return running;
        if (!loaded) load();
        ServerSocket ss = null;
        try {
            ss = new ServerSocket();
            ss.setReuseAddress(true);
            ss.bind(new InetSocketAddress(InetAddress.getByName(HOST), PORT), 50);
        } catch (IOException e) {
            close(ss);
            throw new UncheckedIOException("backend stand-in cannot listen on " + HOST + ":" + PORT, e);
        }
        ExecutorService pool = Executors.newFixedThreadPool(8, r -> daemon(r, "backend-standin"));
        BackendServer server = new BackendServer(ss, pool);
        server.acceptor.start();
        running = server;
        return server;
    }

    /** Stops the running server, if any (the state stays). */
    public static synchronized void stop() {
        if (running != null) {
            close(running.socket);
            try {
                running.acceptor.join(5000);  // no connection is taken after stop() returns
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            running.pool.shutdown();
            running = null;
        }
    }

    /** Reloads the in-memory state from the seed; tests call it before each test. */
    public static synchronized void reset() {
        load();
    }

    /** The live order record (tests read what an action did, or set e.g. a rating). */
    public static synchronized JSONObject order(String id) {
        return orders.get(id);
    }

    /** The live user record (tests read e.g. the token a login issued). */
    public static synchronized JSONObject user(String uid) {
        return users.get(uid);
    }

    /** The live version record (tests may raise versionNumber to provoke the update prompt). */
    public static synchronized JSONObject version() {
        return versionRecord;
    }

    /** Params of the last request to a path ("/sysmanager/updateInf" etc.), or null. */
    public static Map<String, String> lastParams(String path) {
        return LAST.get(normalise(path.startsWith("/") ? path : "/" + path));
    }

    /** True when no request is open and none came or went for the given time (tests wait on it). */
    public static boolean quiet(long millis) {
        return open.get() == 0 && System.nanoTime() - lastActivity > millis * 1_000_000L;
    }

    public InetSocketAddress address() {
        return (InetSocketAddress) socket.getLocalSocketAddress();
    }

    /** Starts the stand-in alone and keeps it running until the process is stopped. */
    public static void main(String[] args) throws InterruptedException {
        BackendServer s = start();
        System.out.println("Backend stand-in listening on http://" + s.address().getAddress().getHostAddress()
                + ":" + PORT + "/ (" + HOST + "), " + orders.size() + " orders, " + users.size() + " users");
        Thread.currentThread().join();
    }

    // ---- HTTP ----
    // A minimal HTTP/1.1 server on a plain socket: the JDK's com.sun.net.httpserver answers
    // "400 Bad request URI" to any target starting with "//", which is what the app sends.

    static Thread daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        return t;
    }

    static void close(java.io.Closeable c) {
        try {
            if (c != null) c.close();
        } catch (IOException ignored) {
            // closing anyway
        }
    }

    private void acceptLoop() {
        while (!socket.isClosed()) {
            Socket client = null;
            try {
                client = socket.accept();
                Socket accepted = client;
                pool.execute(() -> exchange(accepted));
            } catch (IOException | RuntimeException e) {
                close(client);
            }
        }
    }

    /** One request per connection; always HTTP 200 with a JSON object, then close. */
    private void exchange(Socket client) {
        boolean counted = false;
        try (Socket c = client) {
            c.setSoTimeout(15000);
            InputStream in = new BufferedInputStream(c.getInputStream());
            OutputStream out = c.getOutputStream();
            String requestLine = readLine(in);
            if (requestLine == null || requestLine.isEmpty()) return;
            counted = open.incrementAndGet() > 0;
            lastActivity = System.nanoTime();
            Map<String, String> headers = new HashMap<>();
            for (String line = readLine(in); line != null && !line.isEmpty(); line = readLine(in)) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
                }
            }
            if ("100-continue".equalsIgnoreCase(headers.get("expect"))) {
                out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
            }
            byte[] body = readBody(in, headers);
            String[] parts = requestLine.split(" ");
            JSONObject res = dispatch(parts.length > 1 ? parts[1] : "/", body);
            byte[] json = JSON.toJSONString(res).getBytes(StandardCharsets.UTF_8);
            String head = "HTTP/1.1 200 OK\r\nContent-Type: application/json;charset=UTF-8\r\nContent-Length: "
                    + json.length + "\r\nConnection: close\r\n\r\n";
            out.write(head.getBytes(StandardCharsets.ISO_8859_1));
            if (!"HEAD".equals(parts[0])) out.write(json);
            out.flush();
        } catch (IOException e) {
            // the client went away
        } finally {
            if (counted) open.decrementAndGet();
            lastActivity = System.nanoTime();
        }
    }

    /** Routes a request target (origin or absolute form) with its form body. */
    static JSONObject dispatch(String target, byte[] body) {
        try {
            int scheme = target.indexOf("://");
            if (scheme > 0 && scheme < 6) {
                int slash = target.indexOf('/', scheme + 3);
                target = slash < 0 ? "/" : target.substring(slash);
            }
            int q = target.indexOf('?');
            String path = normalise(q < 0 ? target : target.substring(0, q));
            Map<String, String> params = new LinkedHashMap<>();
            parseForm(q < 0 ? null : target.substring(q + 1), params);
            parseForm(new String(body, StandardCharsets.UTF_8), params);
            Handler h = ROUTES.get(path);
            if (h == null) return env("404", "接口不存在：" + path, null);
            LAST.put(path, Collections.unmodifiableMap(params));
            synchronized (BackendServer.class) {
                return h.handle(params);
            }
        } catch (RuntimeException e) {
            return env("500", "服务器内部错误：" + e, null);
        }
    }

    static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) >= 0 && b != '\n') {
            if (b != '\r') line.write(b);
            if (line.size() > 65536) throw new IOException("line too long");
        }
        return b < 0 && line.size() == 0 ? null : new String(line.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (headers.getOrDefault("transfer-encoding", "").toLowerCase(Locale.ROOT).contains("chunked")) {
            for (int size; (size = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0; readLine(in)) {
                copy(in, body, size);
            }
            for (String line = readLine(in); line != null && !line.isEmpty(); line = readLine(in)) {
                // trailers are ignored
            }
        } else {
            copy(in, body, toInt(headers.getOrDefault("content-length", "0"), 0));
        }
        return body.toByteArray();
    }

    static void copy(InputStream in, ByteArrayOutputStream to, int n) throws IOException {
        byte[] buf = new byte[8192];
        while (n > 0) {
            int r = in.read(buf, 0, Math.min(n, buf.length));
            if (r < 0) throw new IOException("body cut short");
            to.write(buf, 0, r);
            n -= r;
        }
    }

    static String normalise(String path) {
        return path.replaceFirst("^/+", "/");
    }

    static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            try {
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                into.put(k, v);
            } catch (IOException | IllegalArgumentException e) {
                // a malformed pair is skipped
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    // ---- envelope and small helpers ----

    static JSONObject env(String status, String msg, Object data) {
        JSONObject o = new JSONObject(true);
        o.put("status", status);
        o.put("messsage", msg);
        if (data != null) o.put("data", data);
        return o;
    }

    static JSONObject ok(String msg, Object data) {
        return env("200", msg, data);
    }

    /** A refused action: status 400 with the reason. */
    static JSONObject refuse(String msg) {
        return env("400", msg, null);
    }

    static String p(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v.trim();
    }

    static String s(JSONObject o, String key) {
        String v = o.getString(key);
        return v == null ? "" : v;
    }

    static boolean in(String v, String... set) {
        return Arrays.asList(set).contains(v);
    }

    static String now() {
        return LocalDateTime.now().format(TIME);
    }

    static LocalDateTime time(String s) {
        try {
            return LocalDateTime.parse(s, TIME);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** A range bound: the date part of "yyyy-MM-dd[...]"; null (open) when absent or unreadable. */
    static LocalDate day(String s) {
        if (s == null || s.trim().length() < 8) return null;
        String[] f = s.trim().split("[ T]")[0].split("[-/]");
        try {
            return LocalDate.of(Integer.parseInt(f[0]), Integer.parseInt(f[1]), Integer.parseInt(f[2]));
        } catch (RuntimeException e) {
            return null;
        }
    }

    static int toInt(String s, int dflt) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return dflt;
        }
    }

    static String durationText(long seconds) {
        long h = seconds / 3600, m = seconds % 3600 / 60;
        return h > 0 ? h + "小时" + m + "分钟" : m + "分钟";
    }

    // ---- seed ----

    private static synchronized void load() {
        JSONObject seed;
        try (InputStream in = BackendServer.class.getResourceAsStream(SEED)) {
            if (in == null) throw new IllegalStateException("seed not on the classpath: " + SEED);
            seed = JSON.parseObject(new String(readAll(in), StandardCharsets.UTF_8), Feature.OrderedField);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        areas.clear();
        grids.clear();
        users.clear();
        orders.clear();
        orderTypes.clear();
        LAST.clear();
        JSONObject prov = seed.getJSONObject("province");
        provinceCode = prov.getString("areaCode");
        areas.put(provinceCode, prov);
        for (Object a : seed.getJSONArray("areas")) areas.put(((JSONObject) a).getString("areaCode"), (JSONObject) a);
        for (Object g : seed.getJSONArray("grids")) grids.put(((JSONObject) g).getString("gridCode"), (JSONObject) g);
        for (Object u : seed.getJSONArray("users")) {
            JSONObject user = (JSONObject) u;
            user.put("sign_status", "0");
            users.put(user.getString("uid"), user);
        }
        for (Map.Entry<String, Object> e : seed.getJSONObject("orderTypes").entrySet()) {
            orderTypes.put(e.getKey(), String.valueOf(e.getValue()));
        }
        faultTypeList = seed.getJSONArray("faultTypes");
        versionRecord = seed.getJSONObject("version");
        LocalDate today = LocalDate.now();
        for (Object o : seed.getJSONArray("orders")) {
            JSONObject order = seedOrder((JSONObject) o, today);
            orders.put(order.getString("id"), order);
        }
        loaded = true;
    }

    /** Turns a seed line into an order record; dates are offsets from today. */
    private static JSONObject seedOrder(JSONObject in, LocalDate today) {
        LocalDateTime submit = today.plusDays(in.getIntValue("day")).atTime(LocalTime.parse(in.getString("at")));
        JSONObject o = new JSONObject(true);
        for (String f : ORDER_FIELDS) o.put(f, "");
        o.put("damianji", "0");
        for (Map.Entry<String, Object> e : in.entrySet()) {
            if (!in(e.getKey(), "day", "at", "procMin", "doneMin", "stMin", "preDay", "preAt", "repairman")) {
                o.put(e.getKey(), String.valueOf(e.getValue()));
            }
        }
        o.put("order_num", "GZ" + submit.format(COMPACT) + o.getString("id"));
        o.put("submitTime", submit.format(TIME));
        if (in.containsKey("procMin")) o.put("processTime", submit.plusMinutes(in.getIntValue("procMin")).format(TIME));
        int last = in.containsKey("doneMin") ? in.getIntValue("doneMin") : in.getIntValue("stMin");
        o.put("satusTime", submit.plusMinutes(last).format(TIME));
        if (in.containsKey("procMin") && in.containsKey("doneMin")) {
            o.put("repairTime", durationText(60L * (in.getIntValue("doneMin") - in.getIntValue("procMin"))));
        }
        if (in.containsKey("preDay")) {
            o.put("pre_detm_time", today.plusDays(in.getIntValue("preDay")).format(DAY) + " " + in.getString("preAt"));
        }
        if (s(o, "faultTypeDesc").isEmpty()) o.put("faultTypeDesc", orderTypes.getOrDefault(s(o, "faultType"), "其他"));
        o.put("status_des", STATUS_DES.get(s(o, "status")));
        setArea(o, s(o, "area_code"));
        setRepairman(o, users.get(in.getString("repairman")));
        return o;
    }

    // ---- areas and grids ----

    static String parentOf(String code) {
        JSONObject g = grids.get(code);
        if (g != null) return g.getString("areaCode");
        JSONObject a = areas.get(code);
        return a == null ? null : a.getString("parentCode");
    }

    /** 1 province, 2 city branch, 3 district, 4 grid, 0 unknown. */
    static int levelOf(String code) {
        if (grids.containsKey(code)) return 4;
        JSONObject a = areas.get(code);
        return a == null ? 0 : a.getIntValue("level");
    }

    static String nodeName(String code) {
        JSONObject g = grids.get(code);
        if (g != null) return g.getString("gridName");
        JSONObject a = areas.get(code);
        return a == null ? "" : a.getString("areaName");
    }

    /** The ancestor (or self) of the given level, or null. */
    static String up(String code, int level) {
        for (String c = code; c != null && !c.isEmpty(); c = parentOf(c)) if (levelOf(c) == level) return c;
        return null;
    }

    static boolean within(String code, String ancestor) {
        for (String c = code; c != null && !c.isEmpty(); c = parentOf(c)) if (c.equals(ancestor)) return true;
        return false;
    }

    static JSONObject areaRow(JSONObject a) {
        return copy(a, "areaCode", "areaName", "level", "parentCode");
    }

    /** The given fields of a record, as strings ("" when absent). */
    static JSONObject copy(JSONObject from, String... keys) {
        JSONObject r = new JSONObject(true);
        for (String k : keys) r.put(k, s(from, k));
        return r;
    }

    // ---- orders ----

    static String st(JSONObject o) {
        return s(o, "status");
    }

    static void setStatus(JSONObject o, String status) {
        o.put("status", status);
        o.put("status_des", STATUS_DES.get(status));
        o.put("satusTime", now());
    }

    static void setArea(JSONObject o, String code) {
        o.put("area_code", code);
        o.put("area_name", nodeName(code));
        String root = up(code, 2);
        o.put("root_area_code", root == null ? "" : root);
    }

    static void setRepairman(JSONObject o, JSONObject u) {
        o.put("repairManId", u == null ? "" : u.getString("uid"));
        o.put("repairManName", u == null ? "" : u.getString("nickname"));
        o.put("repairManPhone", u == null ? "" : u.getString("phone"));
    }

    /** Remaining time of the 24-hour limit, as the list shows it. */
    static String releaseTime(JSONObject o) {
        if (in(st(o), "7", "8")) return "";
        LocalDateTime submit = time(s(o, "submitTime"));
        if (submit == null) return "";
        long min = Duration.between(LocalDateTime.now(), submit.plusHours(24)).toMinutes();
        return min <= 0 ? "已超时" : min / 60 + "小时" + min % 60 + "分";
    }

    /** What the app gets for an order: every field, with the remaining time worked out now. */
    static JSONObject row(JSONObject o) {
        JSONObject r = new JSONObject(true);
        r.putAll(o);
        r.put("releaseTime", releaseTime(o));
        return r;
    }

    static List<JSONObject> find(Predicate<JSONObject> p) {
        List<JSONObject> r = new ArrayList<>();
        for (JSONObject o : orders.values()) {
            if (p.test(o)) r.add(o);
        }
        r.sort((a, b) -> s(b, "submitTime").compareTo(s(a, "submitTime")));
        return r;
    }

    static JSONArray rows(List<JSONObject> list) {
        JSONArray a = new JSONArray();
        for (JSONObject o : list) a.add(row(o));
        return a;
    }

    // ---- list filters ----

    /** Role 5: tab 1 "4" (own 4s and the 3s of the grid), tab 2 "yiyuyue" (5, 6), tabs 3/4 "7"/"8". */
    static Predicate<JSONObject> repairmanTab(String uid, String grid, String status) {
        return o -> {
            String s = st(o);
            boolean mine = !uid.isEmpty() && uid.equals(s(o, "repairManId"));
            if ("4".equals(status)) {
                return mine && s.equals("4") || s.equals("3") && !grid.isEmpty() && grid.equals(s(o, "area_code"));
            }
            if ("yiyuyue".equals(status)) return mine && in(s, "5", "6");
            return mine && s.equals(status);
        };
    }

    /** Roles 3/4 tabs 2-4, by the dispatcher recorded on the order. */
    static Predicate<JSONObject> dispatcherTab(String key, String uid, String status) {
        return o -> {
            if (uid.isEmpty() || !uid.equals(s(o, key))) return false;
            String s = st(o);
            if (!"yipaidan".equals(status)) return s.equals(status);
            return key.equals("city_dd_userid") ? !in(s, "10", "8") : in(s, "3", "4", "5", "6", "7", "-10");
        };
    }

    /** Roles 3/4 tab 1: orders held at exactly that node in that status. */
    static Predicate<JSONObject> managerTab(String area, String status) {
        return o -> !area.isEmpty() && area.equals(s(o, "area_code")) && st(o).equals(status);
    }

    static String userArea(String uid) {
        JSONObject u = users.get(uid);
        return u == null ? "" : s(u, "area_code");
    }

    /** The four tabs of a role, in the order of queryfaulttj's counts; null for roles without tabs. */
    static List<Predicate<JSONObject>> tabs(String role, String uid, String area) {
        List<Predicate<JSONObject>> t = new ArrayList<>();
        if ("5".equals(role)) {
            String grid = area.isEmpty() ? userArea(uid) : area;
            for (String s : new String[]{"4", "yiyuyue", "7", "8"}) t.add(repairmanTab(uid, grid, s));
        } else if (in(role, "3", "4")) {
            String key = role.equals("3") ? "city_dd_userid" : "qu_dd_userid";
            t.add(managerTab(area.isEmpty() ? userArea(uid) : area, "0"));
            t.add(dispatcherTab(key, uid, "yipaidan"));
            t.add(dispatcherTab(key, uid, role.equals("3") ? "10" : "9"));
            t.add(dispatcherTab(key, uid, "8"));
        } else {
            return null;
        }
        return t;
    }

    // ---- statistics ----

    static boolean inRange(JSONObject o, LocalDate from, LocalDate to) {
        LocalDate d = day(s(o, "submitTime"));
        return d != null && (from == null || !d.isBefore(from)) && (to == null || !d.isAfter(to));
    }

    static Float score(JSONObject o) {
        String v = o.getString("pingfen");
        try {
            return v == null || v.isEmpty() ? null : Float.valueOf(v);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Rating class: "1" 好评 (>=4), "2" 中评 (3), "3" 差评 (<=2), "" unrated. */
    static String rateClass(JSONObject o) {
        Float f = score(o);
        return f == null ? "" : f >= 4 ? "1" : f >= 3 ? "2" : "3";
    }

    static int count(List<JSONObject> l, Predicate<JSONObject> p) {
        return (int) l.stream().filter(p).count();
    }

    /** Mean (satusTime - processTime) in seconds over the finished orders (7/8). */
    static int avgSeconds(List<JSONObject> l) {
        long sum = 0;
        int n = 0;
        for (JSONObject o : l) {
            LocalDateTime a = time(s(o, "processTime")), b = time(s(o, "satusTime"));
            if (in(st(o), "7", "8") && a != null && b != null && !b.isBefore(a)) {
                sum += Duration.between(a, b).getSeconds();
                n++;
            }
        }
        return n == 0 ? 0 : (int) (sum / n);
    }

    static String mostType(List<JSONObject> l) {
        Map<String, Integer> n = new LinkedHashMap<>();
        for (JSONObject o : l) n.merge(s(o, "faultTypeDesc"), 1, Integer::sum);
        String best = "无";
        int max = 0;
        for (Map.Entry<String, Integer> e : n.entrySet()) {
            if (e.getValue() > max) {
                best = e.getKey();
                max = e.getValue();
            }
        }
        return best;
    }

    static boolean isType(JSONObject o, String t) {
        return t.equals(s(o, "faultType"));
    }

    /** One row of /fault/getprovincetj over the given orders. */
    static JSONObject figures(String id, String name, List<JSONObject> l) {
        int all = l.size();
        int unfinished = count(l, o -> !in(st(o), "7", "8"));
        int rated = count(l, o -> score(o) != null);
        int good = count(l, o -> in(rateClass(o), "1", "2"));
        float sum = 0;
        for (JSONObject o : l) {
            if (score(o) != null) sum += score(o);
        }
        JSONObject r = new JSONObject(true);
        r.put("id", id);
        r.put("areaName", name);
        r.put("allnum", String.valueOf(all));
        r.put("unfinishednum", String.valueOf(unfinished));
        r.put("finishednum", String.valueOf(all - unfinished));
        r.put("repiarnum", String.valueOf(count(l, o -> !isType(o, "4") && !isType(o, "5"))));
        r.put("installnum", String.valueOf(count(l, o -> isType(o, "5"))));
        r.put("tousu", String.valueOf(count(l, o -> isType(o, "4"))));
        r.put("errornum", String.valueOf(count(l, o -> in(st(o), "9", "10", "-10"))));
        r.put("damianji", String.valueOf(count(l, o -> "1".equals(s(o, "damianji")))));
        r.put("repairtime", avgSeconds(l));
        r.put("pingjia", rated == 0 ? "0" : String.format(Locale.ROOT, "%.1f", sum / rated));
        r.put("pingjia2", rated == 0 ? "0" : String.format(Locale.ROOT, "%.2f", 10f * good / rated));
        r.put("mostftype", all == 0 ? "无" : mostType(l));
        return r;
    }

    // ---- handlers: system ----

    static JSONObject lastedVersion(Map<String, String> p) {
        String app = p(p, "appname");
        if (!app.isEmpty() && !app.equals(s(versionRecord, "appname"))) return refuse("没有该应用的版本信息：" + app);
        JSONObject d = new JSONObject(true);
        d.putAll(versionRecord);
        d.put("versionNumber", versionRecord.getIntValue("versionNumber"));
        return ok("", d);
    }

    static JSONObject login(Map<String, String> p) {
        String name = p(p, "username"), pwd = p(p, "userpwd");
        if (name.isEmpty() || pwd.isEmpty()) return env("401", "请输入用户名和密码", null);
        JSONObject u = null;
        for (JSONObject x : users.values()) {
            if (name.equals(s(x, "username"))) u = x;
        }
        if (u == null || !pwd.equals(s(u, "userpwd"))) return env("401", "用户名或密码错误", null);
        u.put("token", UUID.randomUUID().toString());  // a fresh token per login (not checked)
        return ok("登录成功", copy(u, "uid", "username", "nickname", "roletype", "area_code", "area_name",
                "server_time_type", "phone", "token"));
    }

    static JSONObject updateInf(Map<String, String> p) {
        JSONObject u = users.get(p(p, "userid"));
        if (u == null) return refuse("用户不存在");
        u.put("ostype", p(p, "ostype"));
        u.put("pushid", p(p, "pushid"));
        return ok("更新成功", null);
    }

    static JSONObject signManager(Map<String, String> p) {
        JSONObject u = users.get(p(p, "userid"));
        String status = p(p, "status");
        if (u == null) return refuse("用户不存在");
        if (!in(status, "0", "1")) return refuse("签到状态不正确");
        u.put("sign_status", status);
        u.put("sign_time", now());
        if (!p(p, "location").isEmpty()) u.put("location", p(p, "location"));
        JSONObject d = new JSONObject(true);
        d.put("status", status);
        d.put("sign_time", u.getString("sign_time"));
        return ok(status.equals("1") ? "签到成功" : "离岗成功", d);
    }

    /** The repairmen (role 5) of a grid (or of every grid under an area). */
    static JSONObject userListOfArea(Map<String, String> p) {
        String code = p(p, "areacode");
        JSONArray a = new JSONArray();
        for (JSONObject u : users.values()) {
            if ("5".equals(s(u, "roletype")) && !code.isEmpty() && within(s(u, "area_code"), code)) {
                a.add(copy(u, "uid", "nickname", "phone", "area_code", "area_name", "sign_status"));
            }
        }
        return ok("", a);
    }

    // ---- handlers: areas ----

    static JSONObject gridList(Map<String, String> p) {
        String code = p(p, "areacode");
        JSONArray a = new JSONArray();
        for (JSONObject g : grids.values()) {
            if (!code.isEmpty() && within(g.getString("gridCode"), code)) {
                a.add(copy(g, "gridCode", "gridName", "areaCode"));
            }
        }
        return ok("", a);
    }

    /** Transfer targets of a district: the other districts of its city. */
    static JSONObject quAreaList(Map<String, String> p) {
        String code = p(p, "areacode");
        String district = up(code, 3);
        String city = district == null ? up(code, 2) : parentOf(district);
        JSONArray a = new JSONArray();
        for (JSONObject x : areas.values()) {
            String c = x.getString("areaCode");
            if (city != null && x.getIntValue("level") == 3 && city.equals(parentOf(c)) && !c.equals(district)) {
                a.add(areaRow(x));
            }
        }
        return ok("", a);
    }

    static JSONObject childAreaList(Map<String, String> p) {
        String code = p(p, "areacode");
        JSONArray a = new JSONArray();
        for (JSONObject x : areas.values()) {
            if (!code.isEmpty() && code.equals(s(x, "parentCode"))) a.add(areaRow(x));
        }
        return ok("", a);
    }

    static JSONObject areaListByLevel(Map<String, String> p) {
        int level = toInt(p(p, "level"), 2);
        JSONArray a = new JSONArray();
        for (JSONObject x : areas.values()) {
            if (x.getIntValue("level") == level) a.add(areaRow(x));
        }
        return ok("", a);
    }

    // ---- handlers: fault types ----

    static JSONObject faultTypes(Map<String, String> p) {
        JSONArray a = new JSONArray();
        for (Object t : faultTypeList) a.add(copy((JSONObject) t, "faulttype"));
        return ok("", a);
    }

    /** Always 200 with an array, even for the app's prompt text. */
    static JSONObject faultReasons(Map<String, String> p) {
        String type = p(p, "faulttype");
        JSONArray a = new JSONArray();
        for (Object t : faultTypeList) {
            if (type.equals(((JSONObject) t).getString("faulttype"))) {
                for (Object reason : ((JSONObject) t).getJSONArray("reasons")) {
                    JSONObject r = new JSONObject(true);
                    r.put("faultreason", String.valueOf(reason));
                    a.add(r);
                }
            }
        }
        return ok("", a);
    }

    // ---- handlers: lists and counts ----

    static JSONObject faultDetail(Map<String, String> p) {
        String id = p(p, "id").isEmpty() ? p(p, "faultid") : p(p, "id");
        JSONObject o = orders.get(id);
        return o == null ? refuse("工单不存在：" + id) : ok("", row(o));
    }

    static JSONObject listByManager(Map<String, String> p) {
        return ok("", rows(find(managerTab(p(p, "area_code"), p(p, "status")))));
    }

    static JSONObject listByUserid(Map<String, String> p) {
        String status = p(p, "status");
        Predicate<JSONObject> f;
        if (!p(p, "userid").isEmpty()) {
            String uid = p(p, "userid");
            f = repairmanTab(uid, p(p, "area_code").isEmpty() ? userArea(uid) : p(p, "area_code"), status);
        } else if (!p(p, "city_dd_userid").isEmpty()) {
            f = dispatcherTab("city_dd_userid", p(p, "city_dd_userid"), status);
        } else if (!p(p, "qu_dd_userid").isEmpty()) {
            f = dispatcherTab("qu_dd_userid", p(p, "qu_dd_userid"), status);
        } else {
            f = o -> st(o).equals(status);
        }
        return ok("", rows(find(f)));
    }

    /** Tab counts = sizes of the lists behind the tabs; roles without tabs get zeros. */
    static JSONObject queryFaultTj(Map<String, String> p) {
        List<Predicate<JSONObject>> t = tabs(p(p, "roletype"), p(p, "userid"), p(p, "areacode"));
        String[] keys = {"unsendnum", "alreadysendnum", "sendbacknum", "finishednum"};
        JSONObject d = new JSONObject(true);
        for (int i = 0; i < keys.length; i++) d.put(keys[i], t == null ? "0" : String.valueOf(find(t.get(i)).size()));
        return ok("", d);
    }

    /** Complaints (fault_type) or ratings (selectfaultpj) of a date range and branch, paged. */
    static JSONObject listNoStatus(Map<String, String> p) {
        String[] range = p(p, "timepeid").split(",", -1);
        LocalDate from = day(range[0]), to = range.length > 1 ? day(range[1]) : null;
        String type = p(p, "fault_type"), pj = p(p, "selectfaultpj"), root = p(p, "root_area_code");
        List<JSONObject> l = find(o -> inRange(o, from, to)
                && (type.isEmpty() || isType(o, type))
                && (pj.isEmpty() || pj.equals(rateClass(o)))
                && (root.isEmpty() || root.equals(provinceCode) || root.equals(nodeName(provinceCode))
                || root.equals(s(o, "root_area_code"))));
        int index = Math.max(1, toInt(p(p, "pageindex"), 1));
        int size = toInt(p(p, "pagesize"), 20);
        size = size <= 0 ? 20 : size;
        int start = Math.min(l.size(), (index - 1) * size), end = Math.min(l.size(), start + size);
        JSONObject d = new JSONObject(true);
        d.put("data", rows(l.subList(start, end)));
        d.put("total", l.size());
        d.put("pageindex", index);
        d.put("pagesize", size);
        return ok("", d);
    }

    /** Branch figures: a row per branch, or the province row, or one branch by its short name. */
    static JSONObject provinceTj(Map<String, String> p) {
        LocalDate from = day(p(p, "sTime")), to = day(p(p, "eTime"));
        List<JSONObject> l = find(o -> inRange(o, from, to));
        String name = p(p, "areaname");
        JSONArray a = new JSONArray();
        if (in(name, nodeName(provinceCode), provinceCode)) {
            a.add(figures(provinceCode, nodeName(provinceCode), l));
            return ok("", a);
        }
        for (JSONObject x : areas.values()) {
            String code = x.getString("areaCode"), full = x.getString("areaName");
            String shortName = full.replaceAll("市", "").replaceAll("分公司", "");
            if (x.getIntValue("level") == 2 && (name.isEmpty() || in(name, shortName, full, code))) {
                List<JSONObject> mine = new ArrayList<>();
                for (JSONObject o : l) {
                    if (code.equals(s(o, "root_area_code"))) mine.add(o);
                }
                a.add(figures(code, full, mine));
            }
        }
        return ok("", a);
    }

    /** A repairman's figures over the orders he holds or held. */
    static JSONObject wxyTj(Map<String, String> p) {
        String uid = p(p, "userid");
        LocalDate from = day(p(p, "sTime")), to = day(p(p, "eTime"));
        List<JSONObject> l = find(o -> !uid.isEmpty() && uid.equals(s(o, "repairManId")) && inRange(o, from, to));
        JSONObject d = new JSONObject(true);
        d.put("haoping", String.valueOf(count(l, o -> "1".equals(rateClass(o)))));
        d.put("zhongping", String.valueOf(count(l, o -> "2".equals(rateClass(o)))));
        d.put("chaping", String.valueOf(count(l, o -> "3".equals(rateClass(o)))));
        d.put("guzhang", String.valueOf(count(l, o -> !isType(o, "5"))));
        d.put("anzhuang", String.valueOf(count(l, o -> isType(o, "5"))));
        d.put("pingjun", durationText(avgSeconds(l)));
        return ok("", d);
    }

    /** A dispatcher's figures over the orders he dispatched (role 3: city, role 4: district). */
    static JSONObject ddTj(Map<String, String> p) {
        String uid = p(p, "userid"), role = p(p, "roleType");
        String key = "3".equals(role) ? "city_dd_userid" : "4".equals(role) ? "qu_dd_userid" : null;
        LocalDate from = day(p(p, "sTime")), to = day(p(p, "eTime"));
        List<JSONObject> l = find(o -> key != null && !uid.isEmpty() && uid.equals(s(o, key)) && inRange(o, from, to));
        int rated = count(l, o -> score(o) != null);
        int good = count(l, o -> in(rateClass(o), "1", "2"));
        JSONObject d = new JSONObject(true);
        d.put("yishouli", String.valueOf(l.size()));
        d.put("weiwanjie", String.valueOf(count(l, o -> !in(st(o), "7", "8"))));
        d.put("pingjun", durationText(avgSeconds(l)));
        d.put("manyidu", rated == 0 ? "暂无评价" : Math.round(100f * good / rated) + "%");
        d.put("moretype", mostType(l));
        d.put("tousu", String.valueOf(count(l, o -> isType(o, "4"))));
        d.put("anzhuang", String.valueOf(count(l, o -> isType(o, "5"))));
        d.put("damianji", String.valueOf(count(l, o -> "1".equals(s(o, "damianji")))));
        return ok("", d);
    }

    // ---- handlers: actions ----

    static String stateText(JSONObject o) {
        return "工单当前状态为“" + s(o, "status_des") + "”，";
    }

    /** Grab (status 3, own grid) or assign by a dispatcher (status 9, a repairman of the district). */
    static JSONObject enhanceFault(JSONObject o, Map<String, String> p) {
        if (!in(p(p, "status"), "", "4")) return refuse("不支持的工单状态：" + p(p, "status"));
        String uid = p(p, "userid");
        JSONObject u = users.get(uid);
        if (uid.isEmpty()) return refuse("请选择维修人员");
        if (u == null || !"5".equals(s(u, "roletype"))) return refuse("维修人员不存在");
        String s = st(o), holder = s(o, "repairManId");
        if (s.equals("3")) {
            if (!s(u, "area_code").equals(s(o, "area_code"))) return refuse("该工单不属于您所在的网格，无法接单");
        } else if (s.equals("9")) {
            if (!within(s(u, "area_code"), s(o, "area_code"))) return refuse("该维修人员不属于工单所在的区域");
            setArea(o, s(u, "area_code"));
            o.put("reject_reason", "");
        } else if (!holder.isEmpty() && !holder.equals(uid)) {
            return refuse("该工单已被其他维修人员接单");
        } else if (holder.equals(uid)) {
            return refuse("您已接过该工单");
        } else {
            return refuse(stateText(o) + "不能接单");
        }
        setRepairman(o, u);
        setStatus(o, "4");
        return ok("接单成功", null);
    }

    /** Move an order to a district (roles 3/4) or to a grid (role 4): tells a grid code from an area code. */
    static JSONObject updateFaultToGird(JSONObject o, Map<String, String> p) {
        String code = p(p, "areacode"), uid = p(p, "userid"), type = p(p, "usertype");
        if (code.isEmpty()) return refuse("请选择区域");
        JSONObject u = users.get(uid);
        if (grids.containsKey(code)) return toGrid(o, code, uid, u, type, p(p, "pre_detm_time"));
        if (!areas.containsKey(code)) return refuse("区域或网格不存在：" + code);
        if ("3".equals(type)) return toDistrictByCity(o, code, uid, u, "0", "10");
        if (!"4".equals(type)) return refuse("无权进行此操作");
        // role 4: transfer to another district of the same city
        if (levelOf(code) != 3) return refuse("请选择区县");
        if (!in(st(o), "0", "9")) return refuse(stateText(o) + "不能转单");
        String current = up(s(o, "area_code"), 3);
        if (current == null) return refuse("工单尚未分配到区县，不能转单");
        if (u != null && "4".equals(s(u, "roletype")) && !current.equals(s(u, "area_code"))) return refuse("该工单不在您的辖区");
        if (code.equals(current)) return refuse("工单已在该区域，请选择其他区域");
        if (!parentOf(code).equals(parentOf(current))) return refuse("只能转单到同一分公司的其他区县");
        setArea(o, code);
        o.put("qu_dd_userid", "");
        o.put("reject_reason", "");
        setRepairman(o, null);
        setStatus(o, "0");
        return ok("转单成功", null);
    }

    /** Role 4 dispatches an order of its district (0, or -10 again) to a grid: status 3. */
    static JSONObject toGrid(JSONObject o, String grid, String uid, JSONObject u, String type, String pre) {
        if (!"4".equals(type)) return refuse("只有区调度可以派单到网格");
        if (!in(st(o), "0", "-10")) return refuse(stateText(o) + "不能派单");
        String district = up(s(o, "area_code"), 3);
        String gridDistrict = parentOf(grid);
        if (district == null) return refuse("工单尚未分配到区县，不能派单到网格");
        if (!gridDistrict.equals(district)) return refuse("该网格不属于工单所在的区县");
        if (u != null && "4".equals(s(u, "roletype")) && !gridDistrict.equals(s(u, "area_code"))) {
            return refuse("该网格不在您的辖区");
        }
        setArea(o, grid);
        o.put("qu_dd_userid", uid);
        if (!pre.isEmpty()) o.put("pre_detm_time", pre);
        setRepairman(o, null);
        setStatus(o, "3");
        return ok("派单成功", null);
    }

    /** Role 3 gives an order to a district of its city: status 0 there. */
    static JSONObject toDistrictByCity(JSONObject o, String code, String uid, JSONObject u, String... from) {
        if (levelOf(code) != 3) return refuse("请选择区县");
        if (!in(st(o), from)) return refuse(stateText(o) + "不能分配");
        if (!parentOf(code).equals(s(o, "root_area_code"))) return refuse("该区县不属于工单所在的分公司");
        if (u != null && "3".equals(s(u, "roletype")) && !parentOf(code).equals(s(u, "area_code"))) {
            return refuse("该区县不在您的辖区");
        }
        if (code.equals(s(o, "area_code"))) return refuse("工单已在该区域，请选择其他区域");
        setArea(o, code);
        o.put("city_dd_userid", uid);
        o.put("qu_dd_userid", "");
        o.put("reject_reason", "");
        setRepairman(o, null);
        setStatus(o, "0");
        return ok("分配成功", null);
    }

    /** Role 3 re-dispatches an order returned to the city (10) to a district. */
    static JSONObject reupdateFaultToGird(JSONObject o, Map<String, String> p) {
        if (!areas.containsKey(p(p, "areacode"))) return refuse("区域不存在：" + p(p, "areacode"));
        if (!"10".equals(st(o))) return refuse(stateText(o) + "只有退回市公司的工单可以重新分配");
        return toDistrictByCity(o, p(p, "areacode"), p(p, "userid"), users.get(p(p, "userid")), "10");
    }

    /** Booking (4 -> 5); an empty pre_detm_time keeps the stored one; sendmsg=yes would send an SMS. */
    static JSONObject updateFaultStatus(JSONObject o, Map<String, String> p) {
        if (!"5".equals(p(p, "status"))) return refuse("不支持的工单状态：" + p(p, "status"));
        if (!"4".equals(st(o))) return refuse(stateText(o) + "不能预约");
        String pre = p(p, "pre_detm_time");
        if (pre.isEmpty() && s(o, "pre_detm_time").isEmpty()) return refuse("请选择预约时间");
        if (!pre.isEmpty()) o.put("pre_detm_time", pre);
        o.put("sendmsg", p(p, "sendmsg"));
        if ("yes".equals(p(p, "sendmsg"))) {
            o.put("sms_time", now());  // no SMS leaves this machine
        }
        setStatus(o, "5");
        return ok("预约成功", null);
    }

    /** On-site sign-in (5 -> 6) or the end of the repair (6 -> 7). */
    static JSONObject repairStartOrEnd(JSONObject o, Map<String, String> p) {
        String status = p(p, "status");
        if (status.equals("6")) {
            if (!"5".equals(st(o))) return refuse(stateText(o) + "不能签到");
            setStatus(o, "6");
            o.put("processTime", o.getString("satusTime"));
            o.put("repair_type", p(p, "repairtype"));
            return ok("签到成功", null);
        }
        if (status.equals("7")) {
            if (!"6".equals(st(o))) return refuse(stateText(o) + "不能结束");
            setStatus(o, "7");
            LocalDateTime a = time(s(o, "processTime")), b = time(s(o, "satusTime"));
            long took = a == null || b == null ? 0 : Math.max(0, Duration.between(a, b).getSeconds());
            o.put("repairTime", durationText(took));
            // the app sends the result text as "reason" and the fault reason with the note as "result"
            String reason = p(p, "reason"), result = p(p, "result");
            o.put("faultReason", result.isEmpty() ? reason : reason.isEmpty() ? result : reason + "，" + result);
            return ok("处理成功", null);
        }
        return refuse("不支持的工单状态：" + status);
    }

    /** Back to the district (status 9) without the repairman. */
    static JSONObject returnToDistrict(JSONObject o, String reason) {
        String district = up(s(o, "area_code"), 3);
        if (district != null) setArea(o, district);
        o.put("reject_reason", reason);
        o.put("pre_detm_time", "");  // the booking was the repairman's
        setRepairman(o, null);
        setStatus(o, "9");
        return ok("退单成功", null);
    }

    /** Not repaired: the order goes back to the district dispatcher (6 -> 9). */
    static JSONObject finishedAndRedirect(JSONObject o, Map<String, String> p) {
        if (p(p, "reason").isEmpty()) return refuse("请填写未修复的原因");
        if (!"6".equals(st(o))) return refuse(stateText(o) + "不能退回");
        o.put("faultReason", "故障未修复，" + p(p, "reason"));
        return returnToDistrict(o, p(p, "reason"));
    }

    /** The repairman returns an order of his grid or his hands (3, 4, 5, 6 -> 9). */
    static JSONObject rejectFault(JSONObject o, Map<String, String> p) {
        if (p(p, "reason").isEmpty()) return refuse("请填写退单原因");
        if (in(st(o), "7", "8")) return refuse("工单已完成，不能退单");
        if (!in(st(o), "3", "4", "5", "6")) return refuse(stateText(o) + "不能退单");
        return returnToDistrict(o, p(p, "reason"));
    }

    /** A delay request is stored, pending approval (no approval exists in the app). */
    static JSONObject delayFault(JSONObject o, Map<String, String> p) {
        int hours = toInt(p(p, "hours"), -1);
        if (p(p, "reason").isEmpty()) return refuse("请填写延期原因");
        if (hours <= 0) return refuse("请选择延期时间");
        if (in(st(o), "7", "8")) return refuse("工单已完成，不能延期");
        if (!in(st(o), "3", "4", "5", "6")) return refuse(stateText(o) + "不能延期");
        if ("0".equals(s(o, "delay_state"))) return refuse("该工单已有延期申请，请等待审批结果");
        o.put("delay_reason", p(p, "reason"));
        o.put("delay_hours", String.valueOf(hours));
        o.put("delay_state", "0");
        o.put("delay_time", now());
        return ok("延期申请已提交，请等待审批结果", null);
    }
}
