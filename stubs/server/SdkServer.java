/*
 * Stand-in for the SDK vendors' servers: the juhe aggregation server (juhe/...) and the YoFi SDK
 * server (sdk/api/v1/..., its task server and its H5 pages under h5/), with the YoFi chat server
 * (ChatServer) it starts and names as wsUrl. A plain in-process HTTP
 * server on 127.0.0.1 and a free port, started by the start command and by the tests. Every answer is computed from the request: accounts from the posted login name, order
 * ids from the posted order, reports recorded, the update check against a configured latest
 * version, and each "sign" checked with the app key the app ships. Billing answers unpaid: only a
 * test's own call of markPaid sets an order paid.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SdkServer {

    /** One request as the server received it. */
    public static class Call {
        public final String path;
        public final Map<String, String> params;
        public final Map<String, String> headers;

        Call(String path, Map<String, String> params, Map<String, String> headers) {
            this.path = path;
            this.params = params;
            this.headers = headers;
        }
    }


    private final HttpServer http;
    private final String juheAppKey;
    private final String yofiAppKey;
    public final List<Call> calls = new CopyOnWriteArrayList<>();
    /** Created orders by order id, with the params they were created from. */
    public final Map<String, Map<String, String>> orders = new ConcurrentHashMap<>();
    private final Set<String> paid = ConcurrentHashMap.newKeySet();
    /**
     * Accounts exist only in this map for the life of this SdkServer object, so an unseen login
     * name becomes an account with whatever password it first came with; a real account server
     * keeps its accounts across restarts. juhe keys are plain names and YoFi keys carry "yofi:",
     * so one name is two separate accounts.
     */
    private final Map<String, String> passwords = new ConcurrentHashMap<>();
    /** YoFi sessions: access token to login name. */
    public final Map<String, String> sessions = new ConcurrentHashMap<>();
    /** Tokens the server has ended, with the code and message heartbeat answers (111 or 909). */
    private final Map<String, String[]> ended = new ConcurrentHashMap<>();
    /** YoFi user ids with supporter messages they have not read. */
    public final Set<String> unread = ConcurrentHashMap.newKeySet();
    /** The chat server, reached by the app through wsUrl. */
    public final ChatServer chat;
    /** Uploaded pictures by the md5 of their bytes, served back under upload/. */
    private final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    /** Ticket (content) and message ids for playerCenter/message/personalData. */
    private final AtomicLong ticketIds = new AtomicLong();

    /** gameConfig/getState's state, and the YoFi settings gameConfig/update, init and createOrder give. */
    public volatile int serverState = 1;
    public volatile int updateType = 0;
    public volatile int alipayH5 = 0;
    public volatile int isSandbox = 0;
    public volatile int isOpenBackH5 = 1;
    public volatile int chatIntervalSecond = 300;
    public volatile int wsHeartbeatIntervalSecond = 10;
    public volatile String wsUrl;

    /** The version the update check compares against; null means there is no newer version. */
    public volatile String latestVersion;
    /** need value sent when latestVersion is newer: 1 optional, 2 forced. */
    public volatile int updateNeed = 1;
    public volatile String updateContent = "";
    /** Downloads sent chunked, without a content length, as many servers send them. */
    public volatile boolean chunked;
    /** A path whose answer breaks off after its headers and half its body, as a dropped connection does. */
    public volatile String cutOff;

    public SdkServer(String juheAppKey, String yofiAppKey) throws IOException {
        this.juheAppKey = juheAppKey;
        this.yofiAppKey = yofiAppKey;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.start();
        chat = new ChatServer(this);
        try {
            chat.startAndWait();
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        wsUrl = "ws://127.0.0.1:" + chat.getPort() + "/chat";
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
        try {
            chat.stop();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Keeps an uploaded picture and gives the address it is served at. */
    public String saveUpload(byte[] picture) {
        String md5 = md5(picture);
        uploads.put(md5, picture);
        return url() + "upload/" + md5 + ".jpg";
    }

    /** Only a test's own call sets an order paid; an order id may be marked before it exists. */
    public void markPaid(String orderId) {
        paid.add(orderId);
    }

    /** The params of every call to a path (without the leading slash), oldest first. */
    public List<Map<String, String>> received(String path) {
        List<Map<String, String>> list = new ArrayList<>();
        for (Call c : calls) {
            if (c.path.equals(path)) {
                list.add(c.params);
            }
        }
        return list;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
        Map<String, String> params = parseForm(ex.getRequestURI().getRawQuery());
        byte[] request = readAll(ex.getRequestBody());
        String contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        byte[] file = null;
        if (contentType.startsWith("multipart/form-data")) {
            file = parseMultipart(request, contentType.substring(contentType.indexOf("boundary=") + 9), params);
        } else {
            params.putAll(parseForm(new String(request, StandardCharsets.UTF_8)));
        }
        Map<String, String> headers = new TreeMap<>();
        for (String name : ex.getRequestHeaders().keySet()) {
            headers.put(name.toLowerCase(), ex.getRequestHeaders().getFirst(name));
        }
        calls.add(new Call(path, params, headers));
        String body;
        String type = "application/json; charset=utf-8";
        try {
            if (path.equals("juhe/api/html/privacyPolicy.html")) {
                type = "text/html; charset=utf-8";
                body = "<html><body><h1>隐私政策</h1><p>appId " + params.get("appId")
                        + " channelId " + params.get("channelId") + "</p></body></html>";
            } else if (path.startsWith("juhe/")) {
                body = juhe(path, params).toString();
            } else if (path.startsWith("h5/") || path.startsWith("sdk/api/v1/pay/h5")) {
                type = "text/html; charset=utf-8";
                // A page with only its path and params, no form or script, so nothing on it calls
                // back into the app; h5Login and h5PayResult give what the real pages would hand
                // the app.
                body = "<html><body><h1>" + path + "</h1><p>" + params + "</p></body></html>";
            } else if (path.startsWith("download/")) {
                // the update package: bytes made from its name, 64 KiB so a download shows progress
                byte[] name = path.getBytes(StandardCharsets.UTF_8);
                // These bytes begin with the path, not a zip header, so they are no APK: a
                // download can be exercised, but installing the file fails, unlike a real update
                // package.
                byte[] apk = new byte[64 * 1024];
                for (int i = 0; i < apk.length; i++) {
                    apk[i] = name[i % name.length];
                }
                ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
                ex.sendResponseHeaders(200, chunked ? 0 : apk.length);
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(apk);
                }
                return;
            } else if (path.startsWith("upload/")) {
                byte[] picture = uploads.get(path.substring("upload/".length()).replaceFirst("\\.jpg$", ""));
                if (picture == null) {
                    ex.sendResponseHeaders(404, -1);
                    ex.close();
                    return;
                }
                ex.getResponseHeaders().set("Content-Type", String.valueOf(URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(picture))));
                ex.sendResponseHeaders(200, picture.length);
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(picture);
                }
                return;
            } else if (path.equals("sdk/api/v1/h5/download")) {
                ex.getResponseHeaders().set("Location", params.get("url"));
                ex.sendResponseHeaders(302, -1);
                ex.close();
                return;
            } else if (path.startsWith("sdk/api/v1/")) {
                body = yofi(path.substring("sdk/api/v1/".length()), params, ex.getRequestMethod(), file).toString();
            } else {
                ex.sendResponseHeaders(404, -1);
                ex.close();
                return;
            }
        } catch (JSONException e) {
            body = "{\"code\":500,\"msg\":" + JSONObject.quote(e.toString()) + "}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes, 0, path.equals(cutOff) ? bytes.length / 2 : bytes.length);
        }
    }

    private JSONObject juhe(String path, Map<String, String> p) throws JSONException {
        if (!sign(p, juheAppKey).equals(p.get("sign"))) {
            return envelope(1001, "签名错误", null);
        }
        switch (path) {
            case "juhe/api/gameconfig/update": {
                JSONObject data = new JSONObject();
                String latest = latestVersion;
                boolean newer = latest != null && compareVersions(latest, p.get("version")) > 0;
                data.put("need", newer ? updateNeed : 0);
                if (newer) {
                    data.put("url", url() + "download/game-" + latest + ".apk");
                    data.put("content", updateContent);
                }
                return envelope(0, "ok", data);
            }
            case "juhe/api/user/getLoginToken": {
                JSONObject ext = new JSONObject(p.get("extension"));
                String name = ext.optString("loginName");
                String password = ext.optString("password");
                String known = passwords.putIfAbsent(name, password);
                if (known != null && !known.equals(password)) {
                    return envelope(1002, "密码错误", null);
                }
                JSONObject data = new JSONObject();
                data.put("channelUserName", name);
                data.put("channelUserId", userId(name));
                data.put("token", md5(name + ":" + System.nanoTime()));
                return envelope(0, "ok", data);
            }
            case "juhe/api/pay/createOrder": {
                String orderId = "J" + p.get("appId") + "-" + p.get("cpOrderId");
                orders.put(orderId, p);
                JSONObject data = new JSONObject();
                data.put("juheOrderId", orderId);
                data.put("amount", p.get("amount"));
                return envelope(0, "ok", data);
            }
            case "juhe/api/pay/checkOrder": {
                String orderId = p.get("juheOrderIds");
                if (!orders.containsKey(orderId)) {
                    return envelope(1003, "订单不存在", null);
                }
                boolean isPaid = paid.contains(orderId);
                JSONObject data = new JSONObject();
                data.put("juheOrderId", orderId);
                data.put("status", isPaid ? 1 : 0);
                return envelope(0, isPaid ? "ok" : "订单未支付", data);
            }
            default:
                // report/* and anything else the juhe SDK sends is recorded and acknowledged
                return envelope(0, "ok", null);
        }
    }

    private JSONObject yofi(String path, Map<String, String> p, String method, byte[] file) throws JSONException {
        boolean signed = method.equals("POST") && !path.equals("pay/alipayApp");
        if (signed && !sign(p, yofiAppKey).equals(p.get("sign"))) {
            return envelope(1001, "签名错误", null);
        }
        String token = p.get("accessToken");
        boolean needsSession = path.startsWith("playerCenter/") || path.equals("pay/createOrder");
        if (needsSession && !sessions.containsKey(token)) {
            // heartbeat tells why a session ended; any other call only finds the token invalid
            String[] end = path.equals("playerCenter/heartbeat") ? ended.get(token) : null;
            return end != null ? envelope(Integer.parseInt(end[0]), end[1], null) : envelope(111, "登录过期，请重新登录", null);
        }
        JSONObject data = new JSONObject();
        switch (path) {
            case "gameConfig/getState":
                data.put("state", serverState);
                return envelope(0, "ok", data);
            case "gameConfig/update": {
                String latest = latestVersion;
                boolean newer = latest != null && compareVersions(latest, p.get("version")) > 0;
                data.put("need", newer ? updateNeed : 0);
                if (newer) {
                    data.put("url", url() + "download/game-" + latest + ".apk");
                    data.put("content", updateContent);
                    data.put("updateType", updateType);
                }
                return envelope(0, "ok", data);
            }
            case "gameConfig/init":
                if (wsUrl != null) {
                    data.put("wsUrl", wsUrl);
                }
                data.put("wsHeartbeatIntervalSecond", wsHeartbeatIntervalSecond);
                data.put("chatIntervalSecond", chatIntervalSecond);
                data.put("isOpenBackH5", isOpenBackH5);
                return envelope(0, "ok", data);
            case "player/login":
                return envelope(0, "ok", login(p.get("loginName"), p.get("password")));
            case "playerCenter/loginOut":
                sessions.remove(token);
                return envelope(0, "ok", null);
            case "playerCenter/heartbeat":
                data.put("intervalSecond", 30);
                return envelope(0, "ok", data);
            case "playerCenter/chat/querySession":
                data.put("readFlag", unread.contains(p.get("userId")) ? 0 : 1);
                return envelope(0, "ok", data);
            case "playerCenter/message/personalData": {
                // a new ticket: its content (session) id, its first message's id, when it was made
                long ticket = ticketIds.incrementAndGet();
                data.put("contentId", ticket);
                data.put("id", ticket * 1000 + 1);
                data.put("createTime", String.valueOf(System.currentTimeMillis() / 1000));
                return envelope(0, "ok", data);
            }
            case "playerCenter/message/send":
                // a picture for the ticket, as a multipart form with the file in its "data" part
                if (file == null) {
                    return envelope(401, "参数错误", null);
                }
                p.put("dataSize", String.valueOf(file.length));
                data.put("url", saveUpload(file));
                return envelope(0, "ok", data);
            case "pay/createOrder": {
                String orderId = "Y" + p.get("channelId") + "-" + p.get("cpOrderId");
                orders.put(orderId, p);
                data.put("orderId", orderId);
                data.put("alipayH5", alipayH5);
                data.put("isSandbox", isSandbox);
                return envelope(0, "ok", data);
            }
            case "pay/alipayApp":
                // the signed order string the Alipay app would be handed
                return envelope(0, "ok", "out_trade_no=" + p.get("orderId") + "&total_amount="
                        + orders.getOrDefault(p.get("orderId"), Map.of()).get("amount"));
            case "pay/unifiedCheck":
                return envelope(0, "ok", paid.contains(p.get("orderId")) ? 1 : 0);
            case "adsconvert/clientReportOrderToAd": {
                int report = paid.contains(p.get("orderId")) ? 1 : 0;
                data.put("isReportToutiao", report);
                data.put("isReportTencent", report);
                return envelope(0, "ok", data);
            }
            default:
                // report/*, playerCenter/chat/evaluate and the rest is recorded and acknowledged
                return envelope(0, "ok", null);
        }
    }

    /** Makes (or checks) the account for the login name and opens a session for it. */
    private JSONObject login(String name, String password) throws JSONException {
        String known = passwords.putIfAbsent("yofi:" + name, password);
        JSONObject user = new JSONObject();
        if (known != null && !known.equals(password)) {
            return user;
        }
        String token = md5(name + ":" + System.nanoTime());
        sessions.put(token, name);
        user.put("accessToken", token);
        user.put("userId", userId(name));
        user.put("uuid", md5("uuid:" + name));
        user.put("nickname", name);
        user.put("isRegGame", known == null ? 1 : 0);
        return user;
    }

    /**
     * What the H5 login page does: logs the player in against this server and gives the JSON it
     * hands the app's SDKBridge.loginSuccess. An empty param means the password was refused.
     */
    public String h5Login(String name, String password) throws JSONException {
        JSONObject param = login(name, password);
        if (param.has("accessToken")) {
            param.put("loginType", 1);
            param.put("phone", "");
            param.put("age", "20");
            param.put("isAuthentication", true);
        }
        JSONObject msg = new JSONObject();
        msg.put("method", "loginSuccess");
        msg.put("param", param);
        return msg.toString();
    }

    /** What the H5 pay page hands the app's android.payResult for an order: code 0 only when paid. */
    public String h5PayResult(String orderId) throws JSONException {
        JSONObject data = new JSONObject();
        data.put("orderId", orderId);
        data.put("amount", orders.get(orderId).get("amount"));
        return envelope(paid.contains(orderId) ? 0 : 1, paid.contains(orderId) ? "ok" : "未支付", data).toString();
    }

    /** Ends a YoFi session as the server would: 111 (expired) or 909 (logged in elsewhere, with msg). */
    public void endSession(String token, int code, String msg) {
        sessions.remove(token);
        ended.put(token, new String[]{String.valueOf(code), msg});
    }

    static String userId(String name) {
        // Taken from the name's hashCode, so it lies in 10000000..109999999 (hashCode -5 gives 5 +
        // 10000000 = 10000005) and names with equal hash codes share an id, where a real account
        // server gives every account its own.
        return String.valueOf(Math.abs((long) name.hashCode()) % 100000000L + 10000000L);
    }

    static JSONObject envelope(int code, String msg, Object data) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("code", code);
        o.put("msg", msg);
        if (data != null) {
            o.put("data", data);
        }
        return o;
    }

    /** md5 of key + each name and value in name order + key, "sign" itself left out. */
    public static String sign(Map<String, String> params, String key) {
        StringBuilder sb = new StringBuilder(key);
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            if (!e.getKey().equals("sign")) {
                sb.append(e.getKey()).append(e.getValue());
            }
        }
        return md5(sb.append(key).toString());
    }

    static String md5(String s) {
        return md5(s.getBytes(StandardCharsets.UTF_8));
    }

    static String md5(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = (b == null ? "" : b).split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? parse(x[i]) : 0, i < y.length ? parse(y[i]) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static int parse(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static Map<String, String> parseForm(String form) {
        Map<String, String> map = new TreeMap<>();
        if (form == null || form.isEmpty()) {
            return map;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return map;
    }

    /** Puts a multipart form's text fields into params and gives its file part's bytes (null without one). */
    private static byte[] parseMultipart(byte[] body, String boundary, Map<String, String> params) {
        byte[] file = null;
        Pattern name = Pattern.compile("name=\"([^\"]*)\"");
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + boundary))) {
            int split = part.indexOf("\r\n\r\n");
            Matcher m = name.matcher(part);
            if (split < 0 || !m.find() || m.start() > split || !part.endsWith("\r\n")) {
                continue;
            }
            byte[] value = part.substring(split + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            if (part.substring(0, split).contains("filename=")) {
                file = value;
            } else {
                params.put(m.group(1), new String(value, StandardCharsets.UTF_8));
            }
        }
        return file;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
