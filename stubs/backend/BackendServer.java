/*
 * Stand-in: the backend's replacement for the app's tests and tries (not the real service).
 * A small HTTP server (the JDK's HttpServer and Jackson) on 127.0.0.1 that keeps accounts, tokens,
 * codes, travels and their periods, carts, participations, draws, shares, messages, addresses and
 * uploads in memory, seeded from backend/seed.json, and computes every answer from that state.
 * Each call is POST /<method> (form-urlencoded; uploadPhoto multipart, parts "file"); answers are
 * {"Err": 0 | 101 (token not valid) | 1, "Msg": ..., "Items": ...} plus extra top-level keys.
 * Seed pictures are paths ("img/t1.png") answered with absolute URLs on the request's host;
 * GET /img/<name> serves each as a small solid-colour PNG, GET /uploads/<name> the uploaded files.
 * SMS codes are not sent: each one is logged ("SMS to <phone>: <code>") and kept for lastCode.
 * Run: mvn -q compile exec:java@server (port 8089); tests: BackendServer.start(0).
 */
package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import javax.imageio.ImageIO;

public class BackendServer {

    static class User {
        String id, uid, phone, password, nickname, province = "", city = "", headUrl = "", email = "", gender = "";
        String openid, usid, unionid;
        int balance;
    }

    static class Travel {
        String tid, cid, name, picUrl;
        int total, minQuotient, sold, periods;
    }

    /** One period of a travel: Status 1 on sale, 2 sold out and counting down, 3 drawn. */
    static class Period {
        String pid;
        Travel travel;
        int number, paid, status = 1, luckyTotal;
        long created, updated, predict, opened, luckyNo, lastSum;
        User winner;
        boolean shared;
        List<Part> parts = new ArrayList<Part>();
    }

    /** One purchase in a period: count consecutive lucky numbers from first. */
    static class Part {
        User user;
        int count;
        long first, time;
    }

    static class Cart {
        String id;
        User user;
        Period period;
        int total;
    }

    static class Share {
        User user;
        Period period;
        String description;
        List<String> pics;
        long created;
    }

    static class Msg {
        String nid, title, content, type;
        User user;
        boolean read;
        long created;
    }

    static class Address {
        String id, name, phone, city, address;
        User user;
        boolean isDefault;
    }

    /** Thrown by a handler to answer {"Err": err, "Msg": msg} at once. */
    static class Fail extends RuntimeException {
        final int err;

        Fail(int err, String msg) {
            super(msg);
            this.err = err;
        }
    }

    private static final long FIRST_NO = 10000001L;
    private static final ObjectMapper JSON = new ObjectMapper();

    private final List<User> users = new ArrayList<User>();
    private final Map<String, User> tokens = new HashMap<String, User>();
    private final Map<String, String> codes = new HashMap<String, String>();
    private final List<Map<String, Object>> categories = new ArrayList<Map<String, Object>>();
    private final Map<String, Travel> travels = new LinkedHashMap<String, Travel>();
    private final List<Period> periods = new ArrayList<Period>();
    private final List<JsonNode> banners = new ArrayList<JsonNode>();
    private final List<Cart> carts = new ArrayList<Cart>();
    private final List<Share> shares = new ArrayList<Share>();
    private final List<Msg> msgs = new ArrayList<Msg>();
    private final List<Address> addresses = new ArrayList<Address>();
    private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
    private final List<String> devices = new ArrayList<String>();
    private final Random random = new Random();
    private long drawDelay = 60000L;
    private int seq = 1000;
    private HttpServer server;
    /** The address the current request reached the server by, e.g. "http://127.0.0.1:8089/". */
    private String base;

    public static void main(String[] args) throws IOException {
        BackendServer backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("backend listening on " + backend.baseUrl());
    }

    /** Loads the seed and listens on 127.0.0.1:port (0 = a free port). */
    public static BackendServer start(int port) throws IOException {
        final BackendServer backend = new BackendServer();
        backend.seed();
        backend.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        backend.server.createContext("/", ex -> backend.handle(ex));
        backend.server.start();
        return backend;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** The last SMS code sent to phone (the SMS gateway's stand-in), or null. */
    public synchronized String lastCode(String phone) {
        return codes.get(phone);
    }

    /** How long a sold-out period counts down before its draw, those counting down now included; 0 draws them on the next request. */
    public synchronized void setDrawDelayMillis(long millis) {
        drawDelay = millis;
        for (Period p : periods) {
            if (p.status == 2) {
                p.predict = p.updated + millis;
            }
        }
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/uploads/")) {
                byte[] data;
                synchronized (this) {
                    data = uploads.get(path.substring("/uploads/".length()));
                }
                String type = path.endsWith(".png") ? "image/png" : path.matches(".*\\.jpe?g") ? "image/jpeg" : "application/octet-stream";
                send(ex, data == null ? 404 : 200, type, data == null ? new byte[0] : data);
                return;
            }
            if (path.startsWith("/img/")) {
                send(ex, 200, "image/png", picture(path.substring("/img/".length())));
                return;
            }
            byte[] body = readAll(ex.getRequestBody());
            String contentType = ex.getRequestHeaders().getFirst("Content-Type");
            Map<String, String> q = new HashMap<String, String>();
            parseForm(ex.getRequestURI().getRawQuery(), q);
            List<byte[]> files = new ArrayList<byte[]>();
            List<String> names = new ArrayList<String>();
            if (contentType != null && contentType.startsWith("multipart/form-data")) {
                parseMultipart(body, contentType, files, names);
            } else {
                parseForm(new String(body, StandardCharsets.UTF_8), q);
            }
            Map<String, Object> answer;
            synchronized (this) {
                try {
                    drawDue();
                    String host = ex.getRequestHeaders().getFirst("Host");
                    base = "http://" + (host != null ? host : "127.0.0.1:" + port()) + "/";
                    answer = call(path.substring(1), q, files, names, base);
                } catch (Fail f) {
                    answer = obj("Err", f.err, "Msg", f.getMessage());
                }
            }
            send(ex, answer == null ? 404 : 200, "application/json; charset=utf-8",
                    JSON.writeValueAsBytes(answer == null ? obj("Err", 1, "Msg", "unknown method " + path) : answer));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8", JSON.writeValueAsBytes(obj("Err", 1, "Msg", "服务器异常")));
        }
    }

    private Map<String, Object> call(String method, Map<String, String> q, List<byte[]> files, List<String> names, String base) {
        switch (method) {
            case "activeDevice": return activeDevice(q);
            case "getAllTravel": return getAllTravel(q);
            case "getClassifyInfo": return ok("", categories);
            case "getLatestShow": return getLatestShow(q);
            case "addShopCart": return addShopCart(q);
            case "getCartListInfo": return ok("", cartList(auth(q)));
            case "getCartPayInfo": return getCartPayInfo(q);
            case "deleteCart": return deleteCart(q);
            case "payOrder": return payOrder(q);
            case "getRobRecordInfo": return getRobRecordInfo(q);
            case "getGoodsShareInfo": return getGoodsShareInfo(q);
            case "getShareInfo": return getShareInfo(q);
            case "shareOrder": return shareOrder(q);
            case "uploadPhoto": return uploadPhoto(files, names, base);
            case "login": return login(q);
            case "acquireCode": return sendCode(q, false, "该手机号已注册");
            case "resetCode": return sendCode(q, true, "该手机号未注册");
            case "replaceCode": return sendCode(q, false, "该手机号已被使用");
            case "validateCode": checkCode(q); return ok("验证成功", null);
            case "findPassword": return findPassword(q);
            case "updatePhone": return updatePhone(q);
            case "modifyPersonInfo": return modifyPersonInfo(q);
            case "getAddressInfo": return getAddressInfo(q);
            case "updateAddressInfo": return updateAddressInfo(q);
            case "getMsgs": return getMsgs(q);
            case "readTopicMessage": return readTopicMessage(q);
            default: return null;
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        OutputStream out = ex.getResponseBody();
        out.write(data);
        out.close();
    }

    /** A small solid-colour PNG standing for the seed picture name, its colour taken from the name. */
    private static byte[] picture(String name) throws IOException {
        BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB(name.hashCode() % 1000 * 0.618034f, 0.4f, 0.9f);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** A seed picture's path ("img/t1.png") made absolute against the current request's address. */
    private String pic(String url) {
        return url.startsWith("http") ? url : base + url;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void parseForm(String text, Map<String, String> q) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    /** Minimal multipart/form-data: keeps the parts named "file" with their file names. */
    private static void parseMultipart(byte[] body, String contentType, List<byte[]> files, List<String> names) {
        String boundary = contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            int head = indexOf(body, headEnd, start);
            int next = head < 0 ? -1 : indexOf(body, delim, head + 4);
            if (next < 0) {
                break;
            }
            String headers = new String(body, start, head - start, StandardCharsets.UTF_8);
            if (headers.contains("name=\"file\"")) {
                int fn = headers.indexOf("filename=\"");
                names.add(fn < 0 ? "file" : headers.substring(fn + 10, headers.indexOf('"', fn + 10)));
                files.add(Arrays.copyOfRange(body, head + 4, next - 2));
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- helpers

    /** A JSON object from key, value pairs; null values are left out. */
    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] != null) {
                m.put((String) kv[i], kv[i + 1]);
            }
        }
        return m;
    }

    private static Map<String, Object> ok(String msg, Object items, Object... extra) {
        Map<String, Object> m = obj("Err", 0, "Msg", msg, "Items", items);
        m.putAll(obj(extra));
        return m;
    }

    private static String param(Map<String, String> q, String key) {
        String v = q.get(key);
        return v == null ? "" : v.trim();
    }

    private static int num(String text, int fallback) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static String time(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
    }

    /** Page page (from 1) of num items. */
    private static <T> List<T> page(List<T> list, String num, String page) {
        int n = Math.max(1, num(num, 10));
        int from = (Math.max(1, num(page, 1)) - 1) * n;
        return from >= list.size() ? new ArrayList<T>() : new ArrayList<T>(list.subList(from, Math.min(list.size(), from + n)));
    }

    private String next() {
        return String.valueOf(++seq);
    }

    /** The user of the token; no token answers Err 1 (not logged in), an unknown one Err 101. */
    private User auth(Map<String, String> q) {
        if (param(q, "token").isEmpty()) {
            throw new Fail(1, "请先登录");
        }
        User u = tokens.get(param(q, "token"));
        if (u == null) {
            throw new Fail(101, "登录已失效，请重新登录");
        }
        return u;
    }

    /** The user a uid names (the token is then optional, but an unknown one still answers 101), else the token's. */
    private User target(Map<String, String> q) {
        String uid = param(q, "uid");
        if (uid.isEmpty() || !param(q, "token").isEmpty()) {
            User me = auth(q);
            if (uid.isEmpty()) {
                return me;
            }
        }
        for (User u : users) {
            if (u.uid.equals(uid)) {
                return u;
            }
        }
        return null;
    }

    private User byPhone(String phone) {
        for (User u : users) {
            if (phone.equals(u.phone)) {
                return u;
            }
        }
        return null;
    }

    private Period period(String pid) {
        for (Period p : periods) {
            if (p.pid.equals(pid)) {
                return p;
            }
        }
        return null;
    }

    private User newUser(String phone, String password, String nickname) {
        User u = new User();
        u.id = String.valueOf(users.size() + 1);
        u.uid = String.valueOf(100000 + users.size() + 1);
        u.phone = phone;
        u.password = password;
        u.nickname = nickname;
        users.add(u);
        return u;
    }

    // ---------------------------------------------------------------- seed

    private void seed() throws IOException {
        InputStream in = BackendServer.class.getClassLoader().getResourceAsStream("backend/seed.json");
        JsonNode root = JSON.readTree(in);
        in.close();
        long now = System.currentTimeMillis();
        for (JsonNode c : root.get("categories")) {
            categories.add(obj("Cid", c.get("cid").asText(), "Title", c.get("title").asText()));
        }
        for (JsonNode u : root.get("users")) {
            User user = newUser(u.get("phone").asText(), u.get("password").asText(), u.get("nickname").asText());
            user.balance = u.get("balance").asInt();
            user.province = u.path("province").asText();
            user.city = u.path("city").asText();
            user.gender = u.path("gender").asText();
        }
        for (JsonNode t : root.get("travels")) {
            Travel travel = new Travel();
            travel.tid = t.get("tid").asText();
            travel.cid = t.get("cid").asText();
            travel.name = t.get("name").asText();
            travel.picUrl = t.get("picUrl").asText();
            travel.total = t.get("total").asInt();
            travel.minQuotient = t.get("minQuotient").asInt();
            travels.put(travel.tid, travel);
            openPeriod(travel, now - t.get("minutesAgo").asLong() * 60000L);
        }
        for (JsonNode b : root.get("banners")) {
            banners.add(b);
        }
        long delay = drawDelay;
        drawDelay = root.get("seedDrawDelayMinutes").asLong() * 60000L;
        for (JsonNode o : root.get("orders")) {
            buy(byPhone(o.get("phone").asText()), current(travels.get(o.get("tid").asText())), o.get("total").asInt(),
                    now - o.get("minutesAgo").asLong() * 60000L);
        }
        drawDelay = delay;
        drawDue();
        for (JsonNode s : root.get("shares")) {
            for (Period p : periods) {
                if (p.travel.tid.equals(s.get("tid").asText()) && p.number == s.get("periods").asInt()) {
                    List<String> pics = new ArrayList<String>();
                    for (JsonNode pic : s.get("pics")) {
                        pics.add(pic.asText());
                    }
                    addShare(p.winner, p, s.get("description").asText(), pics, now - s.get("minutesAgo").asLong() * 60000L);
                }
            }
        }
        for (JsonNode a : root.get("addresses")) {
            Address address = new Address();
            address.id = next();
            address.user = byPhone(a.get("phone").asText());
            address.name = a.get("name").asText();
            address.phone = a.get("mobile").asText();
            address.city = a.get("city").asText();
            address.address = a.get("address").asText();
            address.isDefault = "true".equals(a.get("isDefault").asText());
            addresses.add(address);
        }
        for (JsonNode m : root.get("messages")) {
            message(byPhone(m.get("phone").asText()), m.get("type").asText(), m.get("title").asText(), m.get("content").asText(),
                    now - m.get("minutesAgo").asLong() * 60000L);
        }
    }

    // ---------------------------------------------------------------- travels, periods and the draw

    private Period openPeriod(Travel travel, long created) {
        Period p = new Period();
        p.pid = next();
        p.travel = travel;
        p.number = ++travel.periods;
        p.created = created;
        p.updated = created;
        periods.add(p);
        return p;
    }

    /** The newest period of a travel (on sale, or counting down until its draw). */
    private Period current(Travel travel) {
        Period found = null;
        for (Period p : periods) {
            if (p.travel == travel) {
                found = p;
            }
        }
        return found;
    }

    /** Gives user count consecutive numbers in p; selling out starts the countdown to the draw. */
    private void buy(User user, Period p, int count, long time) {
        Part part = new Part();
        part.user = user;
        part.count = count;
        part.first = FIRST_NO + p.paid;
        part.time = time;
        p.parts.add(part);
        p.paid += count;
        p.travel.sold += count;
        p.updated = time;
        if (p.paid >= p.travel.total) {
            p.status = 2;
            p.predict = time + drawDelay;
        }
    }

    /** Draws every sold-out period whose time has come. */
    private void drawDue() {
        long now = System.currentTimeMillis();
        for (Period p : new ArrayList<Period>(periods)) {
            if (p.status == 2 && p.predict <= now) {
                draw(p);
            }
        }
    }

    /**
     * Lucky number = 10000001 + (sum of the participations' times in ms mod Total); the winner holds
     * it. The winner gets a Type "1" message and the travel's next period opens.
     */
    private void draw(Period p) {
        long sum = 0;
        for (Part part : p.parts) {
            sum += part.time;
        }
        p.lastSum = sum;
        p.luckyNo = FIRST_NO + sum % p.travel.total;
        for (Part part : p.parts) {
            if (p.luckyNo >= part.first && p.luckyNo < part.first + part.count) {
                p.winner = part.user;
            }
        }
        p.luckyTotal = uidTotal(p, p.winner);
        p.status = 3;
        p.opened = p.predict;
        message(p.winner, "1", "恭喜您获得(第" + p.number + "期)" + p.travel.name,
                "您参与的(第" + p.number + "期)" + p.travel.name + "已揭晓，幸运号码" + p.luckyNo + "，请留意客服联系。", p.opened);
        openPeriod(p.travel, p.opened);
    }

    private static int uidTotal(Period p, User user) {
        int n = 0;
        for (Part part : p.parts) {
            if (part.user == user) {
                n += part.count;
            }
        }
        return n;
    }

    /** A period under the keys of RobTravel / RobInfo. */
    private Map<String, Object> periodJson(Period p) {
        Map<String, Object> m = obj("Pid", p.pid, "Periods", String.valueOf(p.number), "Cid", p.travel.cid, "Tid", p.travel.tid,
                "Total", String.valueOf(p.travel.total), "Name", p.travel.name, "PicUrl", pic(p.travel.picUrl),
                "MinQuotient", String.valueOf(p.travel.minQuotient), "Created", time(p.created), "Updated", time(p.updated),
                "PaidTotal", String.valueOf(p.paid), "Status", String.valueOf(p.status));
        if (p.status >= 2) {
            m.put("PredictOpened", time(p.predict));
        }
        if (p.status == 3) {
            m.putAll(obj("LuckyNo", String.valueOf(p.luckyNo), "LuckyUid", p.winner.uid, "LuckyNickname", p.winner.nickname,
                    "LuckyTotal", String.valueOf(p.luckyTotal), "Opened", time(p.opened), "LastSum", String.valueOf(p.lastSum)));
        }
        return m;
    }

    private List<Object> periodsJson(List<Period> list) {
        List<Object> out = new ArrayList<Object>();
        for (Period p : list) {
            out.add(periodJson(p));
        }
        return out;
    }

    private Map<String, Object> getAllTravel(Map<String, String> q) {
        String cid = param(q, "cid");
        boolean ten = "10".equals(param(q, "quotient"));
        List<Period> list = new ArrayList<Period>();
        for (Period p : periods) {
            if (p.status == 1 && (cid.isEmpty() || "0".equals(cid) || cid.equals(p.travel.cid)) && (!ten || p.travel.minQuotient == 10)) {
                list.add(p);
            }
        }
        Comparator<Period> order;
        switch (param(q, "sort")) {
            case "newest": order = Comparator.comparingLong(p -> -p.created); break;
            case "popularity": order = Comparator.comparingInt(p -> -p.travel.sold); break;
            case "lowtotal": order = Comparator.comparingInt(p -> -p.travel.total); break;   // shown with the "desc" icon
            case "uptotal": order = Comparator.comparingInt(p -> p.travel.total); break;
            default: order = Comparator.comparingDouble(p -> -(double) p.paid / p.travel.total); break;   // "progress"
        }
        list.sort(order.thenComparing(p -> Integer.parseInt(p.pid)));
        List<Object> bannerList = new ArrayList<Object>();
        for (JsonNode b : banners) {
            String value = "1".equals(b.get("type").asText()) ? current(travels.get(b.get("tid").asText())).pid : b.get("value").asText();
            bannerList.add(obj("Title", b.get("title").asText(), "PicUrl", pic(b.get("picUrl").asText()), "Type", b.get("type").asText(),
                    "Value", value, "IsPopup", b.get("isPopup").asText()));
        }
        List<Period> drawn = new ArrayList<Period>();
        for (Period p : periods) {
            if (p.status == 3) {
                drawn.add(p);
            }
        }
        drawn.sort(Comparator.comparingLong(p -> -p.opened));
        return ok("", periodsJson(page(list, param(q, "num"), param(q, "page"))), "Banner", bannerList,
                "Notice", periodsJson(page(drawn, "10", "1")), "ServerTime", time(System.currentTimeMillis()));
    }

    private Map<String, Object> getLatestShow(Map<String, String> q) {
        List<Period> list = new ArrayList<Period>();
        for (Period p : periods) {
            if (p.status >= 2) {
                list.add(p);
            }
        }
        list.sort(Comparator.comparingLong((Period p) -> -p.updated).thenComparing(p -> -Integer.parseInt(p.pid)));   // newest sell-out first
        return ok("", periodsJson(page(list, param(q, "size"), param(q, "page"))), "ServerTime", time(System.currentTimeMillis()));
    }

    // ---------------------------------------------------------------- cart and payment

    private List<Cart> cartOf(User user) {
        List<Cart> list = new ArrayList<Cart>();
        for (Cart c : carts) {
            if (c.user == user) {
                list.add(c);
            }
        }
        return list;
    }

    private List<Object> cartList(User user) {
        List<Object> out = new ArrayList<Object>();
        for (Cart c : cartOf(user)) {
            out.add(obj("Id", c.id, "Pid", c.period.pid, "Total", String.valueOf(c.total), "Travel", periodJson(c.period)));
        }
        return out;
    }

    private Map<String, Object> addShopCart(Map<String, String> q) {
        User user = auth(q);
        Period p = period(param(q, "pid"));
        int total = num(param(q, "total"), 0);
        if (p == null || p.status != 1) {
            throw new Fail(1, "本期已满员，请参与下一期");
        }
        if (total <= 0) {
            throw new Fail(1, "购买数量不正确");
        }
        for (Cart c : cartOf(user)) {
            if (c.period == p) {
                c.total += total;
                return ok("已加入购物车", null);
            }
        }
        Cart c = new Cart();
        c.id = next();
        c.user = user;
        c.period = p;
        c.total = total;
        carts.add(c);
        return ok("已加入购物车", null);
    }

    private Map<String, Object> deleteCart(Map<String, String> q) {
        User user = auth(q);
        List<String> ids = Arrays.asList(param(q, "ids").split(","));
        for (Iterator<Cart> it = carts.iterator(); it.hasNext(); ) {
            Cart c = it.next();
            if (c.user == user && ids.contains(c.id)) {
                it.remove();
            }
        }
        return ok("删除成功", null);
    }

    /** The cart's payable count: entries on sale, each at most what is left of its period. */
    private static int payable(Cart c) {
        return c.period.status == 1 ? Math.min(c.total, c.period.travel.total - c.period.paid) : 0;
    }

    private Map<String, Object> getCartPayInfo(Map<String, String> q) {
        User user = auth(q);
        try {
            for (JsonNode n : JSON.readTree(param(q, "json"))) {
                for (Cart c : cartOf(user)) {
                    if (c.period.pid.equals(n.path("pid").asText())) {
                        c.total = num(n.path("total").asText(), c.total);
                    }
                }
            }
        } catch (IOException e) {
            throw new Fail(1, "参数错误");
        }
        int total = 0;
        for (Cart c : cartOf(user)) {
            c.total = payable(c);
            total += c.total;
        }
        carts.removeIf(c -> c.total <= 0);
        return ok("", obj("List", cartList(user), "Money", String.valueOf(user.balance), "Total", String.valueOf(total)));
    }

    /**
     * money is the part paid from the balance. When it covers the cart and the balance holds it the
     * cart is bought at once; otherwise the answer is a charge for the payment service.
     */
    private Map<String, Object> payOrder(Map<String, String> q) {
        User user = auth(q);
        List<Cart> cart = cartOf(user);
        int cost = 0;
        for (Cart c : cart) {
            cost += payable(c);
        }
        if (cost == 0) {
            throw new Fail(1, "购物车是空的");
        }
        int money = num(param(q, "money"), 0);
        if (money >= cost && user.balance >= cost) {
            long now = System.currentTimeMillis();
            for (Cart c : cart) {
                if (payable(c) > 0) {
                    buy(user, c.period, payable(c), now);
                }
            }
            user.balance -= cost;
            carts.removeAll(cart);
            return ok("Success", null);
        }
        int rest = cost - Math.min(Math.max(money, 0), user.balance);
        return ok("请完成支付", obj("id", "ch_" + next(), "object", "charge", "channel", param(q, "mode"), "amount", rest * 100,
                "currency", "cny", "order_no", "o" + System.currentTimeMillis(), "paid", false));
    }

    // ---------------------------------------------------------------- records and shares

    private Map<String, Object> getRobRecordInfo(Map<String, String> q) {
        User user = target(q);
        String type = param(q, "type");
        boolean won = "true".equals(param(q, "flag"));
        final Map<Period, Long> last = new HashMap<Period, Long>();
        for (Period p : periods) {
            for (Part part : p.parts) {
                if (part.user == user && (!last.containsKey(p) || last.get(p) < part.time)) {
                    last.put(p, part.time);
                }
            }
        }
        List<Period> list = new ArrayList<Period>();
        for (Period p : last.keySet()) {
            boolean drawn = p.status == 3;
            if (("1".equals(type) && drawn) || ("3".equals(type) && !drawn) || (won && p.winner != user)) {
                continue;
            }
            list.add(p);
        }
        list.sort(Comparator.comparingLong((Period p) -> -last.get(p)).thenComparing(p -> -Integer.parseInt(p.pid)));
        List<Object> out = new ArrayList<Object>();
        for (Period p : page(list, param(q, "num"), param(q, "page"))) {
            Map<String, Object> m = periodJson(p);
            m.put("UidTotal", String.valueOf(uidTotal(p, user)));
            m.put("IsShare", String.valueOf(p.shared && p.winner == user));
            out.add(m);
        }
        return ok("", out);
    }

    private void addShare(User user, Period p, String description, List<String> pics, long created) {
        Share s = new Share();
        s.user = user;
        s.period = p;
        s.description = description;
        s.pics = pics;
        s.created = created;
        shares.add(0, s);
        p.shared = true;
    }

    private List<Object> sharesJson(List<Share> list) {
        List<Object> out = new ArrayList<Object>();
        for (Share s : list) {
            List<String> pics = new ArrayList<String>();
            for (String url : s.pics) {
                pics.add(pic(url));
            }
            out.add(obj("Id", s.user.id, "Uid", s.user.uid, "Nickname", s.user.nickname, "HeadUrl", s.user.headUrl,
                    "Pid", s.period.pid, "Periods", String.valueOf(s.period.number), "Title", s.period.travel.name,
                    "Description", s.description, "Created", time(s.created), "PicList", pics));
        }
        return out;
    }

    private Map<String, Object> getGoodsShareInfo(Map<String, String> q) {
        String tid = param(q, "tid");
        List<Share> list = new ArrayList<Share>();
        for (Share s : shares) {
            if (tid.isEmpty() || "0".equals(tid) || tid.equals(s.period.travel.tid)) {
                list.add(s);
            }
        }
        return ok("", sharesJson(page(list, param(q, "num"), param(q, "page"))));
    }

    private Map<String, Object> getShareInfo(Map<String, String> q) {
        User user = target(q);
        List<Share> list = new ArrayList<Share>();
        for (Share s : shares) {
            if (s.user == user) {
                list.add(s);
            }
        }
        return ok("", sharesJson(page(list, param(q, "num"), param(q, "page"))));
    }

    /** The winner of pid shares it once. */
    private Map<String, Object> shareOrder(Map<String, String> q) {
        User user = auth(q);
        Period p = period(param(q, "pid"));
        if (p == null || p.winner != user) {
            throw new Fail(1, "只有获奖者才能晒单");
        }
        if (p.shared) {
            throw new Fail(1, "该商品已晒单");
        }
        List<String> pics = new ArrayList<String>();
        for (String pic : param(q, "pics").split(",")) {
            if (!pic.trim().isEmpty()) {
                pics.add(pic.trim());
            }
        }
        addShare(user, p, param(q, "description"), pics, System.currentTimeMillis());
        return ok("晒单成功", obj());
    }

    private Map<String, Object> uploadPhoto(List<byte[]> files, List<String> names, String base) {
        if (files.isEmpty()) {
            throw new Fail(1, "没有上传图片");
        }
        List<String> urls = new ArrayList<String>();
        for (int i = 0; i < files.size(); i++) {
            String name = names.get(i);
            String stored = "u" + next() + (name.lastIndexOf('.') >= 0 ? name.substring(name.lastIndexOf('.')).toLowerCase() : ".jpg");
            uploads.put(stored, files.get(i));
            urls.add(base + "uploads/" + stored);
        }
        return ok("上传成功", urls);
    }

    // ---------------------------------------------------------------- accounts and codes

    private Map<String, Object> sendCode(Map<String, String> q, boolean registered, String refusal) {
        String phone = param(q, "phone");
        if (phone.isEmpty()) {
            throw new Fail(1, "请输入手机号");
        }
        if ((byPhone(phone) != null) != registered) {
            throw new Fail(1, refusal);
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        System.out.println("SMS to " + phone + ": " + code);
        return ok("验证码已发送", null);
    }

    private void checkCode(Map<String, String> q) {
        String code = codes.get(param(q, "phone"));
        if (code == null || !code.equals(param(q, "code"))) {
            throw new Fail(1, "验证码错误");
        }
    }

    /** phone + password logs in; phone + code + password registers; openid / usid / unionid signs in. */
    private Map<String, Object> login(Map<String, String> q) {
        String phone = param(q, "phone");
        User user = null;
        for (String key : new String[]{"openid", "usid", "unionid"}) {
            String id = param(q, key);
            if (!id.isEmpty()) {
                for (User u : users) {
                    if (id.equals("openid".equals(key) ? u.openid : "usid".equals(key) ? u.usid : u.unionid)) {
                        user = u;
                    }
                }
                if (user == null) {
                    user = newUser(null, null, param(q, "nickname"));
                    user.headUrl = param(q, "headUrl");
                    user.gender = param(q, "gender");
                    user.province = param(q, "province");
                    user.city = param(q, "city");
                    if ("openid".equals(key)) {
                        user.openid = id;
                    } else if ("usid".equals(key)) {
                        user.usid = id;
                    } else {
                        user.unionid = id;
                    }
                }
            }
        }
        if (user == null && !param(q, "code").isEmpty()) {
            if (byPhone(phone) != null) {
                throw new Fail(1, "该手机号已注册");
            }
            checkCode(q);
            user = newUser(phone, param(q, "password"), "用户" + phone.substring(Math.max(0, phone.length() - 4)));
        } else if (user == null) {
            user = byPhone(phone);
            if (user == null) {
                throw new Fail(1, "该手机号未注册");
            }
            if (!user.password.equals(param(q, "password"))) {
                throw new Fail(1, "密码错误");
            }
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user);
        String address = "";
        for (Address a : addresses) {
            if (a.user == user && a.isDefault) {
                address = a.address;
            }
        }
        return ok("登录成功", obj("Token", token, "Id", user.id, "Uid", user.uid, "Phone", user.phone != null ? user.phone : "", "Nickname", user.nickname,
                "Province", user.province, "City", user.city, "Status", "1", "HeadUrl", user.headUrl, "Email", user.email,
                "Gender", user.gender, "Address", address));
    }

    private Map<String, Object> findPassword(Map<String, String> q) {
        User user = byPhone(param(q, "phone"));
        if (user == null) {
            throw new Fail(1, "该手机号未注册");
        }
        checkCode(q);
        if (param(q, "password").isEmpty()) {
            throw new Fail(1, "请输入新密码");
        }
        user.password = param(q, "password");
        return ok("密码已重置", null);
    }

    private Map<String, Object> updatePhone(Map<String, String> q) {
        User user = auth(q);
        if (byPhone(param(q, "phone")) != null) {
            throw new Fail(1, "该手机号已被使用");
        }
        checkCode(q);
        user.phone = param(q, "phone");
        return ok("手机号已更换", null);
    }

    private Map<String, Object> modifyPersonInfo(Map<String, String> q) {
        User user = auth(q);
        if (q.containsKey("nickname")) {
            user.nickname = param(q, "nickname");
        }
        if (q.containsKey("headUrl")) {
            user.headUrl = param(q, "headUrl");
        }
        return ok("修改成功", null);
    }

    private Map<String, Object> activeDevice(Map<String, String> q) {
        if (param(q, "imei").isEmpty() || param(q, "mac").isEmpty() || param(q, "ip").isEmpty()) {
            throw new Fail(1, "设备信息不完整");
        }
        devices.add(param(q, "imei") + " " + param(q, "mac") + " " + param(q, "ip"));
        return ok("设备已激活", null);
    }

    // ---------------------------------------------------------------- messages and addresses

    private void message(User user, String type, String title, String content, long created) {
        Msg m = new Msg();
        m.nid = next();
        m.user = user;
        m.type = type;
        m.title = title;
        m.content = content;
        m.created = created;
        msgs.add(m);
    }

    private Map<String, Object> getMsgs(Map<String, String> q) {
        User user = auth(q);
        List<Msg> list = new ArrayList<Msg>();
        int unread = 0;
        for (Msg m : msgs) {
            if (m.user == user) {
                list.add(m);
                unread += m.read ? 0 : 1;
            }
        }
        list.sort(Comparator.comparingLong(m -> -m.created));
        List<Object> out = new ArrayList<Object>();
        for (Msg m : page(list, param(q, "num"), param(q, "page"))) {
            out.add(obj("Nid", m.nid, "Title", m.title, "Content", m.content, "Created", time(m.created),
                    "Status", m.read ? "1" : "0", "Type", m.type));
        }
        return ok("", out, "Money", String.valueOf(user.balance), "UnreadNumber", String.valueOf(unread),
                "MessageNumber", String.valueOf(list.size()));
    }

    private Map<String, Object> readTopicMessage(Map<String, String> q) {
        User user = auth(q);
        for (Msg m : msgs) {
            if (m.user == user && m.nid.equals(param(q, "nid"))) {
                m.read = true;
                return ok("", null);
            }
        }
        throw new Fail(1, "消息不存在");
    }

    private List<Address> addressesOf(User user) {
        List<Address> list = new ArrayList<Address>();
        for (Address a : addresses) {
            if (a.user == user) {
                list.add(a);
            }
        }
        return list;
    }

    private Map<String, Object> getAddressInfo(Map<String, String> q) {
        List<Object> out = new ArrayList<Object>();
        for (Address a : addressesOf(auth(q))) {
            out.add(obj("Id", a.id, "Name", a.name, "Phone", a.phone, "City", a.city, "Address", a.address,
                    "IsDefault", String.valueOf(a.isDefault)));
        }
        return ok("", out);
    }

    /** Adds (no id), edits, or deletes (delete "1") one address; the user keeps exactly one default. */
    private Map<String, Object> updateAddressInfo(Map<String, String> q) {
        User user = auth(q);
        Address address = null;
        for (Address a : addressesOf(user)) {
            if (a.id.equals(param(q, "id"))) {
                address = a;
            }
        }
        if (address == null && !param(q, "id").isEmpty()) {
            throw new Fail(1, "地址不存在");
        }
        String msg = "保存成功";
        if ("1".equals(param(q, "delete"))) {
            addresses.remove(address);
            msg = "删除成功";
        } else {
            if (address == null) {
                address = new Address();
                address.id = next();
                address.user = user;
                addresses.add(address);
            }
            if (q.containsKey("name")) {
                address.name = param(q, "name");
            }
            if (q.containsKey("phone")) {
                address.phone = param(q, "phone");
            }
            if (q.containsKey("city")) {
                address.city = param(q, "city");
            }
            if (q.containsKey("address")) {
                address.address = param(q, "address");
            }
            if (q.containsKey("isDefault")) {
                address.isDefault = "true".equals(param(q, "isDefault"));
                for (Address a : addressesOf(user)) {
                    if (address.isDefault && a != address) {
                        a.isDefault = false;
                    }
                }
            }
        }
        // exactly one default: the first address takes it when none is left
        List<Address> mine = addressesOf(user);
        boolean any = false;
        for (Address a : mine) {
            any |= a.isDefault;
        }
        if (!any && !mine.isEmpty()) {
            // the address just set non-default gives way to the next one
            mine.get(mine.get(0) == address && mine.size() > 1 ? 1 : 0).isDefault = true;
        }
        return ok(msg, null);
    }
}
