// Stand-in for the app's backend (the real server can't be had here); see the class comment below.
package com.velmeren.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the app's backend (the real server can't be had here): a small HTTP server on a free
 * loopback port that keeps one user's state in memory and answers every endpoint the app calls
 * under /user/v1/ and /wssx/v1/ with the {result, msg, data} envelope. Payment is a billing stand-in:
 * no order is ever marked paid here, so no membership is granted unless test code seeds one.
 */
public class BackendServer {
    public static final String TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";
    /** An unpaid order can be paid within this window; afterwards it counts as cancelled (as in the app). */
    public static final long PAY_WINDOW_MS = 30 * 60 * 1000L;
    public static final long QR_VALID_MS = 60 * 60 * 1000L;
    static final String SIGN_KEY = "stub-sign-key";

    /** The in-memory state; tests may seed it. */
    public static class State {
        public Map<String, Object> user = new LinkedHashMap<>();
        public String ownSerial = "100200300";
        public Map<String, Room> rooms = new LinkedHashMap<>();
        /** Serials of the other rooms the user took part in, newest first. */
        public List<String> participated = new ArrayList<>();
        public List<Map<String, Object>> cards = new ArrayList<>();
        public List<Order> orders = new ArrayList<>();
        public String memberExpire = null;
        public String memberName = null;
        public String serviceTel = "400-800-1234";
        public List<String> registeredMobiles = new ArrayList<>();
        public Map<String, String> smsCodes = new HashMap<>();
        public List<Map<String, Object>> suggestions = new ArrayList<>();
        public Map<String, Object> version = new LinkedHashMap<>();
        public List<Map<String, String>> countryCodes = new ArrayList<>();
    }

    public static class Room {
        public String serial, name, master, pwd;
        public List<Map<String, String>> records = new ArrayList<>();

        Room(String serial, String name, String master, String pwd) {
            this.serial = serial;
            this.name = name;
            this.master = master;
            this.pwd = pwd;
        }
    }

    public static class Order {
        public String orderNumber, money, createTime, cardName, cardExpire;
        public int cardId, period;
        public boolean paid;

        /** 1 to be paid, 2 paid, 3 cancelled (unpaid past its window). */
        public int status(long now) {
            if (paid) return 2;
            return now - parseTime(createTime) < PAY_WINDOW_MS ? 1 : 3;
        }
    }

    public final State state = new State();
    private final HttpServer http;
    private final Gson gson = new Gson();
    private final List<String> tokens = new ArrayList<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private int orderSeq = 0;

    public BackendServer() throws IOException {
        seed();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
    }

    public BackendServer start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    /** Root URL ending in "/", e.g. http://127.0.0.1:40123/ (the app's "weisivideo.server" setting). */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** A token as the server hands it out, for tests that need an already signed-in client. */
    public synchronized String issueToken() {
        String token = UUID.randomUUID().toString();
        tokens.add(token);
        return token;
    }

    private void seed() {
        State s = state;
        s.user.put("userid", "10001");
        s.user.put("username", "张三");
        s.user.put("avatar", "");
        s.user.put("mobile", "13800138000");
        s.user.put("email", "zhangsan@example.com");
        s.user.put("sex", "1");
        s.registeredMobiles.add("13800138000");
        Room own = new Room(s.ownSerial, "张三的直播间", "张三", "123456");
        for (int i = 1; i <= 3; i++) own.records.add(record(own, i));
        s.rooms.put(own.serial, own);
        String[] masters = {"李四", "王五", "赵六"};
        for (int i = 1; i <= 12; i++) {
            Room r = new Room(String.valueOf(200300400 + i), "公开课第" + i + "期", masters[i % 3], "");
            for (int k = 1; k <= (i == 1 ? 12 : i % 4); k++) r.records.add(record(r, k));
            s.rooms.put(r.serial, r);
            s.participated.add(r.serial);
        }
        s.cards.add(card(1, "月卡会员", "30.00", "1.00", 30));
        s.cards.add(card(2, "季卡会员", "90.00", "0.80", 90));
        s.cards.add(card(3, "年卡会员", "360.00", "0.50", 365));
        s.version.put("version_code", 2);
        s.version.put("version_name", "1.0.1");
        s.version.put("download_url", "https://download.videoservice.example/app.apk");
        s.version.put("description", "当前已是最新版本");
        String[][] codes = {{"中国", "86"}, {"中国香港", "852"}, {"中国台湾", "886"}, {"美国", "1"}, {"英国", "44"}};
        for (String[] c : codes) {
            Map<String, String> m = new LinkedHashMap<>();
            m.put("name", c[0]);
            m.put("code", c[1]);
            s.countryCodes.add(m);
        }
    }

    private static Map<String, String> record(Room r, int i) {
        Map<String, String> m = new LinkedHashMap<>();
        m.put("serial", r.serial);
        m.put("title", r.name + " 录制" + i);
        m.put("recordtitle", "第" + i + "次录制");
        m.put("url", "https://record.videoservice.example/" + r.serial + "/" + i + ".m3u8");
        return m;
    }

    private static Map<String, Object> card(int id, String name, String price, String discount, int period) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", id);
        m.put("name", name);
        m.put("price", price);
        m.put("discount", discount);
        m.put("period", period);
        return m;
    }

    static long parseTime(String text) {
        try {
            return new SimpleDateFormat(TIME_PATTERN, Locale.CHINA).parse(text).getTime();
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
    }

    public static String formatTime(long ms) {
        return new SimpleDateFormat(TIME_PATTERN, Locale.CHINA).format(new Date(ms));
    }

    // ------------------------------------------------------------------------------ dispatch

    private static class Reply {
        int result;
        String msg;
        Object data;

        Reply(int result, String msg, Object data) {
            this.result = result;
            this.msg = msg;
            this.data = data;
        }
    }

    private static Reply ok(Object data) {
        return new Reply(0, "success", data);
    }

    private static Reply fail(int code, String msg) {
        return new Reply(code, msg, null);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            if (path.startsWith("/files/")) {
                serveFile(ex, path.substring("/files/".length()));
                return;
            }
            if (path.startsWith("/agreement/")) {
                send(ex, 200, "text/html; charset=utf-8",
                        "<html><body><h3>支付协议</h3><p>本协议适用于会员服务的购买与使用。</p></body></html>".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String[] parts = path.split("/");
            // "", key, version, rest...
            if (parts.length < 4 || !("user".equals(parts[1]) || "wssx".equals(parts[1]))) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String token = ex.getRequestHeaders().getFirst("Authorization");
            synchronized (this) {
                if (token != null && !token.trim().isEmpty()) {
                    if (!tokens.contains(token)) {
                        ex.getResponseHeaders().add("Location", url() + "login");
                        send(ex, 302, "text/plain", new byte[0]);
                        return;
                    }
                } else {
                    ex.getResponseHeaders().add("Authorization", issueToken());
                }
            }
            StringBuilder rest = new StringBuilder();
            for (int i = 3; i < parts.length; i++) rest.append(i > 3 ? "/" : "").append(parts[i]);
            Map<String, String> query = query(ex.getRequestURI().getRawQuery());
            byte[] body = readAll(ex.getRequestBody());
            Reply reply;
            synchronized (this) {
                reply = route(ex.getRequestMethod(), rest.toString(), query, body,
                        ex.getRequestHeaders().getFirst("Content-Type"));
            }
            Map<String, Object> envelope = new LinkedHashMap<>();
            envelope.put("result", reply.result);
            envelope.put("msg", reply.msg);
            envelope.put("data", reply.data);
            send(ex, 200, "application/json; charset=utf-8", gson.toJson(envelope).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private Reply route(String method, String path, Map<String, String> q, byte[] body, String contentType) {
        String[] p = path.split("/");
        switch (method + " " + p[0]) {
            case "GET user":
                if (p.length == 2 && "homepage".equals(p[1])) return homepage();
                return ok(state.user);
            case "PUT user": {
                JsonObject o = json(body);
                String name = str(o, "username");
                if (name.trim().isEmpty()) return fail(1001, "昵称不能为空");
                state.user.put("username", name.trim());
                if (o.has("avatar")) state.user.put("avatar", str(o, "avatar"));
                return ok("ok");
            }
            case "POST upload":
                return upload(body, contentType);
            case "POST suggestion": {
                JsonObject o = json(body);
                if (str(o, "content").trim().isEmpty()) return fail(1001, "反馈内容不能为空");
                Map<String, Object> s = new LinkedHashMap<>();
                s.put("tag", q.get("tag"));
                s.put("content", str(o, "content"));
                s.put("images", o.has("images") ? o.get("images").toString() : "[]");
                state.suggestions.add(s);
                return ok("ok");
            }
            case "GET room":
                if (p.length == 1) return participatedRooms(q);
                return roomGet(p, q);
            case "PUT room":
                return rename(p[1], json(body));
            case "GET member":
                if (p.length == 2 && "card".equals(p[1])) return ok(state.cards);
                if (p.length == 2 && "order".equals(p[1])) return orders(q);
                break;
            case "POST member":
                if (p.length == 2 && "order".equals(p[1])) return createOrder(json(body));
                if (p.length == 3 && "pay".equals(p[2])) return pay(json(body));
                break;
            case "GET countrycode":
                return ok(state.countryCodes);
            case "POST sms": {
                JsonObject o = json(body);
                String mobile = str(o, "mobile");
                if (mobile.isEmpty()) return fail(1001, "手机号不能为空");
                String code = String.format(Locale.ROOT, "%06d", Math.abs(mobile.hashCode() + state.smsCodes.size()) % 1000000);
                state.smsCodes.put(str(o, "locale") + mobile, code);
                return ok(null);
            }
            case "POST checkMobile": {
                JsonObject o = json(body);
                Map<String, Object> d = new LinkedHashMap<>();
                d.put("exists", state.registeredMobiles.contains(str(o, "mobile")));
                return ok(d);
            }
            case "GET sysversion":
                return ok(state.version);
            default:
                break;
        }
        return fail(404, "接口不存在");
    }

    private Reply homepage() {
        Room own = state.rooms.get(state.ownSerial);
        Map<String, Object> member = new LinkedHashMap<>();
        member.put("expire", state.memberExpire);
        member.put("name", state.memberName);
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("member", member);
        d.put("roomname", own.name);
        d.put("serial", own.serial);
        d.put("service_tel", state.serviceTel);
        return ok(d);
    }

    private Reply participatedRooms(Map<String, String> q) {
        List<Object> list = new ArrayList<>();
        for (String serial : state.participated) {
            Room r = state.rooms.get(serial);
            Map<String, String> m = new LinkedHashMap<>();
            m.put("serial", r.serial);
            m.put("name", r.name);
            m.put("master", r.master);
            list.add(m);
        }
        return ok(page(list, q));
    }

    private Reply roomGet(String[] p, Map<String, String> q) {
        Room r = state.rooms.get(p[1]);
        if (r == null) return fail(4007, "房间不存在");
        String what = p.length > 2 ? p[2] : "";
        if ("enter".equals(what) && p.length == 4) {
            boolean own = r.serial.equals(state.ownSerial);
            if ("7".equals(p[3]) && !own) return fail(4109, "只有房主可以以主持人身份进入");
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("serial", r.serial);
            d.put("pwd", r.pwd);
            d.put("userid", state.user.get("userid"));
            d.put("enter_url", url() + "wssx/enterRoom/" + r.serial);
            return ok(d);
        }
        if ("record".equals(what)) return ok(page(new ArrayList<Object>(r.records), q));
        if ("share".equals(what)) {
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("username", state.user.get("username"));
            d.put("roomname", r.name);
            d.put("serial", r.serial);
            d.put("url", encode(url() + "wssx/enterRoom/" + r.serial + "?from=share"));
            return ok(d);
        }
        if ("qrcode".equals(what)) {
            long deadline = System.currentTimeMillis() + QR_VALID_MS;
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("expire", formatTime(deadline));
            d.put("url", encode(url() + "wssx/enterRoom/" + r.serial + "?from=qrcode&t=" + deadline / 1000));
            return ok(d);
        }
        return fail(404, "接口不存在");
    }

    private Reply rename(String serial, JsonObject o) {
        Room r = state.rooms.get(serial);
        if (r == null) return fail(4007, "房间不存在");
        if (!serial.equals(state.ownSerial)) return fail(4109, "只能修改自己的房间");
        String name = str(o, "roomname").trim();
        if (name.isEmpty()) return fail(1001, "房间名称不能为空");
        r.name = name;
        return ok(null);
    }

    private Reply orders(Map<String, String> q) {
        long now = System.currentTimeMillis();
        String type = q.containsKey("type") ? q.get("type") : "0";
        List<Object> list = new ArrayList<>();
        for (int i = state.orders.size() - 1; i >= 0; i--) {
            Order o = state.orders.get(i);
            int status = o.status(now);
            if (!"0".equals(type) && !type.equals(String.valueOf(status))) continue;
            Map<String, Object> card = new LinkedHashMap<>();
            card.put("name", o.cardName);
            card.put("expire", o.cardExpire);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("order_number", o.orderNumber);
            m.put("money", o.money);
            m.put("create_time", o.createTime);
            m.put("status", status);
            m.put("card", card);
            list.add(m);
        }
        return ok(page(list, q));
    }

    private Reply createOrder(JsonObject body) {
        int cardId = body.has("card_id") ? body.get("card_id").getAsInt() : -1;
        for (Map<String, Object> c : state.cards) {
            if (((Number) c.get("id")).intValue() == cardId) {
                long now = System.currentTimeMillis();
                Order o = new Order();
                o.orderNumber = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT).format(new Date(now))
                        + String.format(Locale.ROOT, "%04d", ++orderSeq);
                double money = Double.parseDouble((String) c.get("price")) * Double.parseDouble((String) c.get("discount"));
                o.money = new DecimalFormat("#0.00").format(money);
                o.createTime = formatTime(now);
                o.cardId = cardId;
                o.cardName = (String) c.get("name");
                o.period = ((Number) c.get("period")).intValue();
                state.orders.add(o);
                Map<String, Object> d = new LinkedHashMap<>();
                d.put("order_number", o.orderNumber);
                d.put("money", o.money);
                d.put("create_time", o.createTime);
                return ok(d);
            }
        }
        return fail(2001, "会员卡不存在");
    }

    private Reply pay(JsonObject body) {
        String number = str(body, "order_number");
        Order order = null;
        for (Order o : state.orders) if (o.orderNumber.equals(number)) order = o;
        if (order == null) return fail(2002, "订单不存在");
        if (order.status(System.currentTimeMillis()) != 1) return fail(2003, "订单已失效");
        JsonObject way = body.has("way") && body.get("way").isJsonObject() ? body.getAsJsonObject("way") : new JsonObject();
        String value = str(way, "value");
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("period", order.period);
        String nonce = UUID.randomUUID().toString().replace("-", "");
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        if ("wechat".equals(value)) {
            Map<String, String> sig = new java.util.TreeMap<>();
            // In WeChat Pay, the app SDK's fields come from a prepay order that WeChat's servers
            // issue, signed with the merchant key. Here appid and partnerid are fixed, prepayid is
            // built from the order number, and sign is an MD5 over a local key.
            sig.put("appid", "wx0000000000000000");
            sig.put("partnerid", "1900000109");
            sig.put("prepayid", "wx" + order.orderNumber);
            sig.put("noncestr", nonce);
            sig.put("timestamp", timestamp);
            sig.put("package", "Sign=WXPay");
            sig.put("sign", sign(sig));
            d.put("signature", sig);
        } else if ("alipay".equals(value)) {
            Map<String, String> params = new java.util.TreeMap<>();
            // Alipay's app payment string carries sign_type and a sign made with the merchant's
            // RSA key. This one has a fixed app_id, no sign_type and an MD5 sign. The AuthTask
            // stub answers every order with 6001 in any case.
            params.put("app_id", "2021000000000000");
            params.put("method", "alipay.trade.app.pay");
            params.put("charset", "utf-8");
            params.put("timestamp", formatTime(System.currentTimeMillis()));
            params.put("biz_content", "{\"out_trade_no\":\"" + order.orderNumber + "\",\"total_amount\":\"" + order.money + "\"}");
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> e : params.entrySet()) sb.append(e.getKey()).append('=').append(encode(e.getValue())).append('&');
            sb.append("sign=").append(sign(params));
            d.put("signature", sb.toString());
        } else {
            return fail(2004, "不支持的支付方式");
        }
        return ok(d);
    }

    private Reply upload(byte[] body, String contentType) {
        String boundary = contentType == null ? null : contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        if (boundary == null || boundary.equals(contentType)) return fail(1001, "没有文件");
        List<Object> out = new ArrayList<>();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        for (String part : text.split(java.util.regex.Pattern.quote(delimiter))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0 || !part.contains("name=\"files[]\"")) continue;
            String headers = part.substring(0, headerEnd);
            String fileName = headers.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1");
            String content = part.substring(headerEnd + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            String stored = UUID.randomUUID().toString().replace("-", "") + "_" + fileName.replaceAll("[^A-Za-z0-9._-]", "");
            files.put(stored, content.getBytes(StandardCharsets.ISO_8859_1));
            Map<String, String> m = new LinkedHashMap<>();
            m.put("url", url() + "files/" + stored);
            m.put("name", fileName);
            out.add(m);
        }
        if (out.isEmpty()) return fail(1001, "没有文件");
        return ok(out);
    }

    private void serveFile(HttpExchange ex, String name) throws IOException {
        byte[] data;
        synchronized (this) {
            data = files.get(name);
        }
        if (data == null) send(ex, 404, "text/plain", new byte[0]);
        else send(ex, 200, "application/octet-stream", data);
    }

    // ------------------------------------------------------------------------------ helpers

    private static Map<String, Object> page(List<Object> all, Map<String, String> q) {
        int page = Math.max(1, intOf(q.get("page"), 1));
        int rows = Math.max(1, intOf(q.get("rows"), 10));
        int from = Math.min(all.size(), (page - 1) * rows);
        int to = Math.min(all.size(), from + rows);
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("data", new ArrayList<>(all.subList(from, to)));
        d.put("total", all.size());
        return d;
    }

    private static int intOf(String s, int def) {
        try {
            return Integer.parseInt(s);
        } catch (RuntimeException e) {
            return def;
        }
    }

    static String sign(Map<String, String> sortedParams) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : sortedParams.entrySet()) sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
        sb.append("key=").append(SIGN_KEY);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) hex.append(String.format(Locale.ROOT, "%02X", b));
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonObject json(byte[] body) {
        try {
            JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
            return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) q.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
        return q;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        }
        ex.close();
    }

    /** Runs the replacement on its own: prints its URL and serves until stopped. */
    public static void main(String[] args) throws Exception {
        BackendServer server = new BackendServer().start();
        System.out.println(server.url());
        Thread.currentThread().join();
    }
}
