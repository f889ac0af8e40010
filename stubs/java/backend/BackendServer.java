/*
 * Stand-in for the app's own server (every URL in com.quanoto.hengji.http.Api) and for the Qiniu upload
 * host, which cannot be had here. Written from the app's callers alone: one in-memory model loaded from
 * backend/seed.json, served by the JDK's com.sun.net.httpserver on 127.0.0.1, JSON through Gson.
 * No database, no admin pages, no Android classes (it runs as a plain JVM program too).
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class BackendServer {

    // 返回码：只有 "10000" 和 "00006"（余额不足）是应用自己认的，其余是这里定的
    static final String OK = "10000";
    static final String NO_LOGIN = "00001";
    static final String BAD_PARAM = "00002";
    static final String NOT_FOUND = "00003";
    static final String FORBIDDEN = "00004";
    static final String CONFLICT = "00005";
    static final String NO_BALANCE = "00006";
    static final String BAD_LOGIN = "00007";

    private static final String DATE = "yyyy-MM-dd HH:mm:ss";
    private static final Pattern PART_NAME = Pattern.compile("(?:^|[;\\s])name=\"([^\"]*)\"");
    private static final Pattern SEED_IMAGE = Pattern.compile("[\\w-]+\\.png");

    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final byte[] secret = new byte[20];
    private final Map<String, Handler> routes = new HashMap<>();
    private final HttpServer server;
    private final ExecutorService executor;
    private Data data;

    /** 服务器的全部状态；种子数据读进来就是它，reset() 整个换掉 */
    static class Data {
        List<User> users = new ArrayList<>();
        List<String[]> follows = new ArrayList<>();   // [关注者, 被关注者]，按关注先后
        List<Live> lives = new ArrayList<>();
        List<Gift> gifts = new ArrayList<>();
        List<Prop> props = new ArrayList<>();
        List<Card> cards = new ArrayList<>();
        Map<String, String> tokens = new HashMap<>();              // authmark -> 用户id
        Map<String, Set<String>> viewers = new HashMap<>();        // 直播id -> 在看的用户id
        Map<String, Map<String, String>> applies = new HashMap<>(); // 用户id -> 主播申请
        List<Map<String, Object>> orders = new ArrayList<>();
        Map<String, byte[]> uploads = new HashMap<>();             // 上传的文件，按 key
        int lastLiveId;
        int lastRoomnum = 600000;
    }

    static class User {
        String id, mobile, password, nickName, gender, birthday, headImage, signature, auth, type;
        long balance, income, expend;
    }

    /** 一场直播：status "1" 直播中，"2" 预告，"3" 已结束 */
    static class Live {
        String id, uid, status, roomnum, groupId, title, subtitle, posterImg, direction;
        String startDate, createDate, endDate, pushurl, url;
        int koalacoin;
        Integer startIn, endIn;   // 只在种子里用：相对加载时刻的分钟数
    }

    static class Gift {
        String liveId, from, to, propsId;
        int number;
        long cost;
    }

    static class Prop {
        String id, name;
        int price;
    }

    static class Card {
        String id, name;
        int amount, diamonds;
    }

    interface Handler {
        Object handle(Req r) throws Fail;
    }

    /** 非 "10000" 的回复 */
    static class Fail extends Exception {
        final String code;

        Fail(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** 一次请求：查询串和表单合在一起的参数，令牌取自请求头 access-token，否则取自参数 */
    static class Req {
        final Map<String, String> params;
        final String token;

        Req(Map<String, String> params, String headerToken) {
            this.params = params;
            this.token = headerToken != null ? headerToken : params.get("access-token");
        }

        String opt(String key) {
            String v = params.get(key);
            return v == null || v.isEmpty() ? null : v;
        }

        String need(String key) throws Fail {
            String v = opt(key);
            if (v == null) throw new Fail(BAD_PARAM, "缺少参数" + key);
            return v;
        }

        int num(String key, int def) throws Fail {
            String v = opt(key);
            try {
                return v == null ? def : Integer.parseInt(v.trim());
            } catch (NumberFormatException e) {
                throw new Fail(BAD_PARAM, "参数" + key + "不是数字");
            }
        }
    }

    private BackendServer(int port) throws IOException {
        new SecureRandom().nextBytes(secret);
        data = load();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::exchange);

        routes.put("/1/user/login", this::login);
        routes.put("/1/user/currentUser", r -> account(me(r), r.token));
        routes.put("/1/user/info", r -> userJson(user(r.need("uid"))));
        routes.put("/1/user/edit", this::edit);
        routes.put("/1/user/newfollow", this::follow);
        routes.put("/1/user/unfollow", this::unfollow);
        routes.put("/1/user/fans", r -> followList(r, 1, "fans"));
        routes.put("/1/user/follows", r -> followList(r, 0, "follow"));
        routes.put("/1/user/videos", this::videos);
        routes.put("/1/user/recharge", this::recharge);
        routes.put("/1/user/vapply", this::vapply);
        routes.put("/1/user/vapply_info", this::vapplyInfo);
        routes.put("/1/sys/rechargecards", r -> cards());
        routes.put("/1/file/upToken0", this::upToken);
        routes.put("/1/livevideo/lives", this::lives);
        routes.put("/1/livevideo/ulive", r -> roomJson(active(me(r).id)));
        routes.put("/1/livevideo/olive", r -> roomJson(active(user(r.need("uid")).id)));
        routes.put("/1/livevideo/create_room_id", r -> {
            me(r);
            return String.valueOf(++data.lastRoomnum);
        });
        routes.put("/1/livevideo/start", this::start);
        routes.put("/1/livevideo/stop", this::stop);
        routes.put("/1/livevideo/del", this::del);
        routes.put("/1/livevideo/join", this::join);
        routes.put("/1/livevideo/exit", this::exit);
        routes.put("/1/livevideo/heartbeat", this::heartbeat);
        routes.put("/1/livevideo/lsendProps", this::sendProps);
        routes.put("/1/livevideo/ranking", this::ranking);
    }

    /** 在 127.0.0.1 的 port 端口上启动（0 为任一空闲端口），数据取自种子 */
    public static BackendServer start(int port) {
        try {
            BackendServer backend = new BackendServer(port);
            backend.server.start();
            return backend;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** 重新读入种子数据，丢掉所有改动、登录和上传 */
    public synchronized void reset() {
        data = load();
    }

    /** 种子之外再加一个普通用户（不能登录），返回其 id；测试要凑出多页的列表时用 */
    public synchronized String addUser(String nickName) {
        User u = new User();
        u.id = String.valueOf(10001 + data.users.size());
        u.mobile = "";
        u.password = "";
        u.nickName = nickName;
        u.gender = "1";
        u.headImage = "head.png";
        u.type = "p";
        data.users.add(u);
        return u.id;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) {
        BackendServer backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("http://127.0.0.1:" + backend.getPort());
    }

    // ---------------------------------------------------------------- 种子

    private Data load() {
        InputStream in = BackendServer.class.getClassLoader().getResourceAsStream("backend/seed.json");
        Data d = gson.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Data.class);
        long now = System.currentTimeMillis();
        for (Live l : d.lives) {
            l.startDate = format(now + l.startIn * 60000L);
            l.createDate = format(now + Math.min(l.startIn, 0) * 60000L);
            if (l.endIn != null) l.endDate = format(now + l.endIn * 60000L);
            if (l.roomnum != null) {
                setUrls(l);
                d.lastRoomnum = Math.max(d.lastRoomnum, Integer.parseInt(l.roomnum));
            }
            d.lastLiveId = Math.max(d.lastLiveId, Integer.parseInt(l.id));
        }
        return d;
    }

    // ---------------------------------------------------------------- HTTP

    private void exchange(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> params = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            Map<String, byte[]> parts = null;
            if (type != null && type.startsWith("multipart/form-data")) {
                parts = multipart(body, type);
                for (Map.Entry<String, byte[]> e : parts.entrySet()) {
                    params.put(e.getKey(), new String(e.getValue(), StandardCharsets.UTF_8));
                }
            } else if (body.length > 0) {
                parseForm(new String(body, StandardCharsets.UTF_8), params);
            }

            if (path.startsWith("/image/")) {
                serveImage(ex, path.substring("/image/".length()));
            } else if (path.equals("/") && parts != null) {
                upload(ex, parts);
            } else if (path.equals("/1/livevideo/share")) {
                share(ex, params.get("id"));
            } else if (routes.containsKey(path)) {
                Req req = new Req(params, ex.getRequestHeaders().getFirst("access-token"));
                Map<String, Object> reply = new LinkedHashMap<>();
                synchronized (this) {
                    try {
                        Object result = routes.get(path).handle(req);
                        reply.put("code", OK);
                        reply.put("msg", "ok");
                        reply.put("result", result);
                    } catch (Fail f) {
                        reply.put("code", f.code);
                        reply.put("msg", f.getMessage());
                        reply.put("result", null);
                    }
                }
                send(ex, 200, "application/json; charset=utf-8", gson.toJson(reply));
            } else {
                send(ex, 404, "text/plain; charset=utf-8", "not found");
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        send(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Cache-Control", "no-cache");
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static void parseForm(String s, Map<String, String> into) throws IOException {
        if (s == null) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    /** multipart/form-data 的各部分，按字段名 */
    private static Map<String, byte[]> multipart(byte[] body, String type) {
        String boundary = "--" + type.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1");
        String s = new String(body, StandardCharsets.ISO_8859_1);
        Map<String, byte[]> parts = new LinkedHashMap<>();
        int i = s.indexOf(boundary);
        while (i >= 0 && !s.startsWith("--", i + boundary.length())) {
            int head = s.indexOf("\r\n\r\n", i);
            int next = s.indexOf("\r\n" + boundary, head + 4);
            if (head < 0 || next < 0) break;
            Matcher m = PART_NAME.matcher(s.substring(i, head));
            if (m.find()) parts.put(m.group(1), Arrays.copyOfRange(body, head + 4, next));
            i = next + 2;
        }
        return parts;
    }

    private String imageBase() {
        return "http://127.0.0.1:" + getPort() + "/image/";
    }

    /** 图片字段原样保存；只有不带协议的 key 才补上本服务器的图片地址 */
    private String image(String value) {
        return value == null || value.isEmpty() || value.contains("://") ? value : imageBase() + value;
    }

    // ---------------------------------------------------------------- 上传和图片（七牛式）

    private void serveImage(HttpExchange ex, String key) throws IOException {
        byte[] bytes;
        synchronized (this) {
            bytes = data.uploads.get(key);
        }
        if (bytes == null && SEED_IMAGE.matcher(key).matches()) {
            InputStream in = BackendServer.class.getClassLoader().getResourceAsStream("backend/" + key);
            if (in != null) bytes = readAll(in);
        }
        if (bytes == null) {
            send(ex, 404, "text/plain; charset=utf-8", "no such image");
            return;
        }
        String type = URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(bytes));
        send(ex, 200, type != null ? type : "application/octet-stream", bytes);
    }

    /** /1/file/upToken0：七牛格式的上传凭证 accessKey:签名:策略，一小时有效 */
    private Object upToken(Req r) throws Fail {
        me(r);
        long deadline = System.currentTimeMillis() / 1000 + 3600;
        String policy = b64(("{\"scope\":\"hengji\",\"deadline\":" + deadline + "}").getBytes(StandardCharsets.UTF_8));
        return "hengji:" + b64(hmac(policy)) + ":" + policy;
    }

    /** 表单上传：POST / 带 token、key、file，回 {"hash","key"} */
    private void upload(HttpExchange ex, Map<String, byte[]> parts) throws IOException {
        String token = parts.containsKey("token") ? new String(parts.get("token"), StandardCharsets.UTF_8) : "";
        byte[] file = parts.get("file");
        String[] t = token.split(":");
        String error = null;
        // Only the signature and the deadline are checked, so any key is stored. Qiniu also
        // rejects an upload whose bucket or key lies outside the token's scope.
        if (t.length != 3 || !t[1].equals(b64(hmac(t[2])))) {
            error = "bad token";
        } else {
            Map<?, ?> policy = gson.fromJson(new String(Base64.getUrlDecoder().decode(t[2]), StandardCharsets.UTF_8), Map.class);
            if (((Number) policy.get("deadline")).longValue() < System.currentTimeMillis() / 1000) error = "expired token";
        }
        if (error != null || file == null) {
            ex.getResponseHeaders().set("X-Reqid", UUID.randomUUID().toString());
            send(ex, error != null ? 401 : 400, "application/json", "{\"error\":\"" + (error != null ? error : "file is empty") + "\"}");
            return;
        }
        String hash = etag(file);
        String key = parts.containsKey("key") ? new String(parts.get("key"), StandardCharsets.UTF_8) : hash;
        synchronized (this) {
            data.uploads.put(key, file);
        }
        Map<String, String> reply = new LinkedHashMap<>();
        reply.put("hash", hash);
        reply.put("key", key);
        ex.getResponseHeaders().set("X-Reqid", UUID.randomUUID().toString());
        send(ex, 200, "application/json; charset=utf-8", gson.toJson(reply));
    }

    private byte[] hmac(String s) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret, "HmacSHA1"));
            return mac.doFinal(s.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** 文件内容的哈希：0x16 加 SHA-1，URL 安全的 Base64 */
    private static String etag(byte[] file) {
        try {
            // Qiniu hashes this way only files of up to 4 MB. It gives larger files 0x96 and a
            // SHA-1 over the SHA-1 of each 4 MB block. Here every file gets 0x16 and one SHA-1 of
            // the whole content, so hashes of large files differ from Qiniu's.
            byte[] sha1 = MessageDigest.getInstance("SHA-1").digest(file);
            byte[] tagged = new byte[21];
            tagged[0] = 0x16;
            System.arraycopy(sha1, 0, tagged, 1, 20);
            return b64(tagged);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String b64(byte[] bytes) {
        return Base64.getUrlEncoder().encodeToString(bytes);
    }

    // ---------------------------------------------------------------- 用户

    private User me(Req r) throws Fail {
        String uid = r.token == null ? null : data.tokens.get(r.token);
        if (uid == null) throw new Fail(NO_LOGIN, "请先登录");
        return user(uid);
    }

    private User user(String id) throws Fail {
        for (User u : data.users) {
            if (u.id.equals(id)) return u;
        }
        throw new Fail(NOT_FOUND, "用户不存在");
    }

    private User userOrNull(String id) {
        for (User u : data.users) {
            if (u.id.equals(id)) return u;
        }
        return null;
    }

    /** 一方的关注边：side 0 取关注者，1 取被关注者 */
    private List<String> edges(int side, String id, int other) {
        List<String> ids = new ArrayList<>();
        for (String[] e : data.follows) {
            if (e[side].equals(id)) ids.add(e[other]);
        }
        return ids;
    }

    private Map<String, Object> userJson(User u) {
        int videos = 0;
        for (Live l : data.lives) {
            if (l.uid.equals(u.id) && "3".equals(l.status)) videos++;
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", u.id);
        m.put("nickName", u.nickName);
        m.put("headImage", image(u.headImage));
        m.put("gender", u.gender == null ? "0" : u.gender);
        m.put("birthday", u.birthday);
        m.put("type", u.type);
        m.put("signature", u.signature);
        m.put("auth", u.auth);
        m.put("fansCount", edges(1, u.id, 0).size());
        m.put("followCount", edges(0, u.id, 1).size());
        m.put("videoCount", videos);
        m.put("contribute", u.expend);
        return m;
    }

    /** login 和 currentUser 的结果：{userSecurity, followIds} */
    private Map<String, Object> account(User u, String token) {
        Map<String, Object> security = new LinkedHashMap<>();
        security.put("id", u.id);
        security.put("authmark", token);
        security.put("userSig", "usersig_" + u.id);
        security.put("balance", u.balance);
        security.put("income", u.income);
        security.put("expend", u.expend);
        security.put("user", userJson(u));
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("userSecurity", security);
        m.put("followIds", edges(0, u.id, 1));
        return m;
    }

    /** 手机号和密码登录，发一个新令牌 */
    private Object login(Req r) throws Fail {
        String mobile = r.opt("mobile");
        String password = r.opt("password");
        for (User u : data.users) {
            if (u.mobile.equals(mobile) && u.password.equals(password)) {
                String token = UUID.randomUUID().toString().replace("-", "");
                data.tokens.put(token, u.id);
                return account(u, token);
            }
        }
        throw new Fail(BAD_LOGIN, "手机号或密码错误");
    }

    private Object edit(Req r) throws Fail {
        User u = me(r);
        String gender = r.opt("gender");
        if (gender != null && !gender.equals("1") && !gender.equals("2")) throw new Fail(BAD_PARAM, "性别只能是1或2");
        if (r.params.containsKey("nickName") && r.opt("nickName") == null) throw new Fail(BAD_PARAM, "昵称不能为空");
        if (r.opt("nickName") != null) u.nickName = r.opt("nickName");
        if (gender != null) u.gender = gender;
        if (r.opt("birthday") != null) u.birthday = r.opt("birthday");
        if (r.opt("signature") != null) u.signature = r.opt("signature");
        if (r.opt("auth") != null) u.auth = r.opt("auth");
        if (r.opt("headImage") != null) u.headImage = r.opt("headImage");
        return userJson(u);
    }

    private Object follow(Req r) throws Fail {
        User u = me(r);
        User target = user(r.need("followUid"));
        if (target == u) throw new Fail(BAD_PARAM, "不能关注自己");
        if (!edges(0, u.id, 1).contains(target.id)) data.follows.add(new String[]{u.id, target.id});
        return null;
    }

    private Object unfollow(Req r) throws Fail {
        User u = me(r);
        String target = r.need("followUid");
        data.follows.removeIf(e -> e[0].equals(u.id) && e[1].equals(target));
        return null;
    }

    /** 粉丝（side 1）或关注（side 0）列表，新关注的在前，每页 20 */
    private Object followList(Req r, int side, String key) throws Fail {
        User u = user(r.need("uid"));
        List<String> ids = edges(side, u.id, 1 - side);
        Collections.reverse(ids);
        List<Object> list = new ArrayList<>();
        for (String id : page(ids, r.num("currentPage", 1), 20)) {
            list.add(Collections.singletonMap(key, userJson(user(id))));
        }
        return list;
    }

    // ---------------------------------------------------------------- 直播

    private Live live(String id) throws Fail {
        for (Live l : data.lives) {
            if (l.id.equals(id)) return l;
        }
        throw new Fail(NOT_FOUND, "直播不存在");
    }

    private Live own(User u, String liveId) throws Fail {
        Live l = live(liveId);
        if (!l.uid.equals(u.id)) throw new Fail(FORBIDDEN, "不是你的直播");
        return l;
    }

    /** 用户正在进行的直播，没有就是他的预告，都没有为 null */
    private Live active(String uid) {
        Live parade = null;
        for (Live l : data.lives) {
            if (!l.uid.equals(uid)) continue;
            if ("1".equals(l.status)) return l;
            if ("2".equals(l.status)) parade = l;
        }
        return parade;
    }

    private Map<String, Object> roomJson(Live l) {
        if (l == null) return null;
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", l.id);
        m.put("status", l.status);
        m.put("roomnum", l.roomnum);
        m.put("groupId", l.groupId);
        m.put("title", l.title);
        m.put("subtitle", l.subtitle);
        m.put("intro", l.subtitle);
        m.put("posterImg", image(l.posterImg));
        m.put("direction", l.direction);
        m.put("startDate", l.startDate);
        m.put("startbjStr", shortDate(l.startDate));
        m.put("createDate", l.createDate);
        m.put("pushurl", l.pushurl);
        m.put("url", l.url);
        m.put("koalacoin", l.koalacoin);
        m.put("user", userJson(userOrNull(l.uid)));
        return m;
    }

    private static void setUrls(Live l) {
        l.pushurl = "rtmp://127.0.0.1/live/" + l.roomnum;
        l.url = "rtmp://127.0.0.1/live/" + l.roomnum;
    }

    /** 直播中的（新开播的在前），再是预告（先开播的在前），每页 10 */
    private Object lives(Req r) throws Fail {
        List<Live> list = new ArrayList<>();
        List<Live> parades = new ArrayList<>();
        for (Live l : data.lives) {
            if ("1".equals(l.status)) list.add(l);
            if ("2".equals(l.status)) parades.add(l);
        }
        Comparator<Live> byStart = Comparator.comparing((Live l) -> l.startDate).thenComparing(l -> Integer.parseInt(l.id));
        list.sort(byStart.reversed());
        parades.sort(byStart);
        list.addAll(parades);
        List<Object> rooms = new ArrayList<>();
        for (Live l : page(list, r.num("currentPage", 1), 10)) rooms.add(roomJson(l));
        return rooms;
    }

    /**
     * status 2：新建预告，带 liveId 或已有预告时修改它；
     * status 1：把预告（liveId）转为直播，不带 liveId 时新开一场（同一 roomnum 重复提交只更新）
     */
    private Object start(Req r) throws Fail {
        User u = me(r);
        String status = r.need("status");
        if (!status.equals("1") && !status.equals("2")) throw new Fail(BAD_PARAM, "status只能是1或2");
        String roomnum = status.equals("1") ? r.need("roomnum") : null;
        Live l;
        if (r.opt("liveId") != null) {
            l = own(u, r.opt("liveId"));
            if (!"2".equals(l.status) && !("1".equals(l.status) && status.equals("1"))) throw new Fail(CONFLICT, "这场直播已结束");
        } else {
            l = active(u.id);
            if (l != null && !(status.equals("2") && "2".equals(l.status))
                    && !(status.equals("1") && "1".equals(l.status) && roomnum.equals(l.roomnum))) {
                throw new Fail(CONFLICT, "已有直播或预告");
            }
        }
        if (l == null) {
            r.need("title");
            r.need("subtitle");
            r.need("posterImg");
            l = new Live();
            l.id = String.valueOf(++data.lastLiveId);
            l.uid = u.id;
            l.direction = "1";
            l.createDate = format(System.currentTimeMillis());
            l.startDate = l.createDate;
            data.lives.add(l);
        }
        if (r.opt("title") != null) l.title = r.opt("title");
        if (r.opt("subtitle") != null) l.subtitle = r.opt("subtitle");
        if (r.opt("posterImg") != null) l.posterImg = r.opt("posterImg");
        if (r.opt("direction") != null) l.direction = r.opt("direction");
        if (r.opt("startDate") != null) l.startDate = r.opt("startDate");
        if (status.equals("1")) {
            l.status = "1";
            l.roomnum = roomnum;
            if (r.opt("groupId") != null) l.groupId = r.opt("groupId");
            setUrls(l);
        } else {
            l.status = "2";
        }
        return roomJson(l);
    }

    private Object stop(Req r) throws Fail {
        Live l = own(me(r), r.need("liveId"));
        if ("1".equals(l.status)) {
            l.status = "3";
            l.endDate = format(System.currentTimeMillis());
            data.viewers.remove(l.id);
        } else if (!"3".equals(l.status)) {
            throw new Fail(CONFLICT, "直播没有开始");
        }
        return null;
    }

    private Object del(Req r) throws Fail {
        Live l = own(me(r), r.need("liveId"));
        if (!"2".equals(l.status)) throw new Fail(CONFLICT, "只能删除预告");
        data.lives.remove(l);
        return null;
    }

    private Object join(Req r) throws Fail {
        User u = me(r);
        Live l = live(r.need("liveId"));
        if (!"1".equals(l.status)) throw new Fail(CONFLICT, "直播未开始或已结束");
        data.viewers.computeIfAbsent(l.id, k -> new HashSet<>()).add(u.id);
        return Collections.singletonMap("koalacoin", l.koalacoin);
    }

    private Object exit(Req r) throws Fail {
        User u = me(r);
        Live l = live(r.need("liveId"));
        Set<String> viewers = data.viewers.get(l.id);
        if (viewers != null) viewers.remove(u.id);
        return null;
    }

    private Object heartbeat(Req r) throws Fail {
        me(r);
        if (r.opt("liveId") != null) live(r.opt("liveId"));
        return null;
    }

    /** 送礼物：价格×数量从余额里扣，不够回 "00006"；直播间的 koalacoin 加数量 */
    private Object sendProps(Req r) throws Fail {
        User u = me(r);
        Live l = live(r.need("liveId"));
        if (!"1".equals(l.status)) throw new Fail(CONFLICT, "直播未开始或已结束");
        if (l.uid.equals(u.id)) throw new Fail(FORBIDDEN, "不能给自己送礼物");
        String propsId = r.need("propsId");
        Prop prop = null;
        for (Prop p : data.props) {
            if (p.id.equals(propsId)) prop = p;
        }
        if (prop == null) throw new Fail(NOT_FOUND, "礼物不存在");
        int number = r.num("number", 1);
        if (number < 1) throw new Fail(BAD_PARAM, "数量至少为1");
        long cost = (long) prop.price * number;
        if (u.balance < cost) throw new Fail(NO_BALANCE, "余额不足");
        u.balance -= cost;
        u.expend += cost;
        user(l.uid).income += cost;
        l.koalacoin += number;
        Gift g = new Gift();
        g.liveId = l.id;
        g.from = u.id;
        g.to = l.uid;
        g.propsId = prop.id;
        g.number = number;
        g.cost = cost;
        data.gifts.add(g);
        return null;
    }

    /** 一场直播里每个送礼人送出的总数，多的在前（一样多时先送的在前），每页 20 */
    private Object ranking(Req r) throws Fail {
        Live l = live(r.need("liveId"));
        Map<String, Integer> totals = new LinkedHashMap<>();
        for (Gift g : data.gifts) {
            if (g.liveId.equals(l.id)) totals.merge(g.from, g.number, Integer::sum);
        }
        List<Map.Entry<String, Integer>> sorted = new ArrayList<>(totals.entrySet());
        sorted.sort((a, b) -> b.getValue() - a.getValue());
        List<Object> list = new ArrayList<>();
        for (Map.Entry<String, Integer> e : page(sorted, r.num("currentPage", 1), 20)) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("user", userJson(user(e.getKey())));
            m.put("koalacoin", e.getValue());
            list.add(m);
        }
        return list;
    }

    /** 用户已结束的直播，后结束的在前，每页 20 */
    private Object videos(Req r) throws Fail {
        User u = user(r.need("uid"));
        List<Live> list = new ArrayList<>();
        for (Live l : data.lives) {
            if (l.uid.equals(u.id) && "3".equals(l.status)) list.add(l);
        }
        list.sort(Comparator.comparing((Live l) -> l.endDate).reversed());
        List<Object> rooms = new ArrayList<>();
        for (Live l : page(list, r.num("currentPage", 1), 20)) rooms.add(roomJson(l));
        // 没有节目时结果为 null，节目列表据此提示暂无数据
        return rooms.isEmpty() ? null : rooms;
    }

    /** 分享出去的直播页面 */
    private void share(HttpExchange ex, String id) throws IOException {
        String html;
        int status = 200;
        synchronized (this) {
            Live l = null;
            for (Live each : data.lives) {
                if (each.id.equals(id)) l = each;
            }
            if (l == null) {
                status = 404;
                html = "<p>直播不存在</p>";
            } else {
                User u = userOrNull(l.uid);
                String state = "1".equals(l.status) ? "正在直播" : "2".equals(l.status) ? shortDate(l.startDate) + " 开播" : "直播已结束";
                html = "<img src=\"" + esc(image(l.posterImg)) + "\" width=\"100%\"><h1>" + esc(l.title) + "</h1>"
                        + "<p><img src=\"" + esc(image(u.headImage)) + "\" width=\"48\"> " + esc(u.nickName) + "</p>"
                        + "<p>" + esc(state) + "</p>";
            }
        }
        send(ex, status, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>直播</title></head><body>"
                + html + "</body></html>");
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---------------------------------------------------------------- 充值和主播申请

    private Object cards() {
        List<Card> cards = new ArrayList<>(data.cards);
        cards.sort(Comparator.comparingInt(c -> c.amount));
        return cards;
    }

    /** 建订单和给 Ping++ 的 charge；付款结果不会回来，所以不加钻石 */
    private Object recharge(Req r) throws Fail {
        User u = me(r);
        String cardId = r.need("id");
        String channel = r.need("payType");
        Card card = null;
        for (Card c : data.cards) {
            if (c.id.equals(cardId)) card = c;
        }
        if (card == null) throw new Fail(NOT_FOUND, "充值卡不存在");
        String orderNo = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + (data.orders.size() + 1);
        Map<String, Object> order = new LinkedHashMap<>();
        order.put("orderNo", orderNo);
        order.put("uid", u.id);
        order.put("cardId", card.id);
        order.put("channel", channel);
        order.put("amount", card.amount);
        order.put("diamonds", card.diamonds);
        order.put("status", "created");
        data.orders.add(order);
        Map<String, Object> charge = new LinkedHashMap<>();
        charge.put("id", "ch_" + orderNo);
        charge.put("object", "charge");
        charge.put("created", System.currentTimeMillis() / 1000);
        charge.put("livemode", false);
        charge.put("paid", false);
        charge.put("channel", channel);
        charge.put("order_no", orderNo);
        charge.put("amount", card.amount);
        charge.put("currency", r.opt("feetype") != null ? r.opt("feetype") : "cny");
        charge.put("subject", card.name);
        charge.put("body", card.name);
        // The credential holds only its object name, without the channel payment parameters that a
        // Ping++ charge carries for the client to pay with.
        charge.put("credential", Collections.singletonMap("object", "credential"));
        return Collections.singletonMap("result", charge);
    }

    private static final String[] APPLY_FIELDS = {"realname", "gender", "mobile", "idcard", "works", "type", "intro",
            "front", "reverse", "inhand"};

    private Object vapply(Req r) throws Fail {
        User u = me(r);
        Map<String, String> apply = new LinkedHashMap<>();
        for (String key : APPLY_FIELDS) apply.put(key, r.opt(key));
        apply.put("status", "pending");
        data.applies.put(u.id, apply);
        return null;
    }

    /** 自己的申请，性别给表单显示成 男/女；没有申请为 null */
    private Object vapplyInfo(Req r) throws Fail {
        Map<String, String> apply = data.applies.get(me(r).id);
        if (apply == null) return null;
        Map<String, String> m = new LinkedHashMap<>(apply);
        m.put("gender", "1".equals(apply.get("gender")) ? "男" : "2".equals(apply.get("gender")) ? "女" : apply.get("gender"));
        for (String key : new String[]{"front", "reverse", "inhand"}) m.put(key, image(apply.get(key)));
        return m;
    }

    // ---------------------------------------------------------------- 小工具

    private static <T> List<T> page(List<T> all, int page, int size) {
        int from = Math.max(page - 1, 0) * size;
        return from >= all.size() ? Collections.<T>emptyList() : all.subList(from, Math.min(from + size, all.size()));
    }

    private static String format(long millis) {
        return new SimpleDateFormat(DATE).format(new Date(millis));
    }

    /** 列表上显示的开播时间 "MM-dd HH:mm" */
    private static String shortDate(String date) {
        try {
            return new SimpleDateFormat("MM-dd HH:mm").format(new SimpleDateFormat(DATE).parse(date));
        } catch (ParseException | NullPointerException e) {
            return date;
        }
    }
}
