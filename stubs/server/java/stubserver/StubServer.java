// Stand-in for the app's backend: a small working replacement server for every endpoint of
// net/CommonApi.kt, with real logic over in-memory state (nothing is persisted). JDK HttpServer + Gson.
//
// Values chosen (the app <-> server protocol; the README's "Values the code leaves open" lists them too):
// - Replies: {"code","result","msg","data"}; result "1" ok / "0" failed (msg in Chinese);
//   code "200" ok, "401" bad or missing token, "400" other errors. HTTP status is always 200.
// - Form POST everywhere; a call carrying USER_ID/TOKEN must carry a token issued to that USER_ID.
// - sms_code TYPE "1" log in / register, "2" bind phone: code logged on stdout, data {code, key_id};
//   update_phone needs REGKEY = that key_id. Register/login take no code (the app checks it).
// - need_or_buy (post type): "1" sale, "0" buy. Feed ORDER: DEFAULT (posts naming one of my followed
//   brands first, then newest), DISTANCE (nearest to LAT/LNG or my last location), DATE (newest).
//   AREA_ID "" or "0" = all areas; a post's area is the area nearest its LAT/LNG. PAGE zero-based, 10 a page.
// - deal/list MODE: "SALE" my sell posts, "BUY" my buy posts. PRIVATE "1" private quote, "0" public.
// - A user's quotes on one post form one thread (resp_id); later quotes and the owner's replies are its items.
// - Messages: type "reply" (one per quote/reply, to the other side) or "sys"; status "0" unread, "1" read.
// - vip_identity "1" ordinary, "2" VIP, "3" super VIP. Sign-in +10 score a day; 300 points = one month VIP.
// - need_valid_contacts = 2 minus friends who confirmed my verify requests; need_invate_contacts =
//   2 minus phones I SMS-invited that have registered (each such registration also gives me 100 points).
// - Directory: viewing an entry's contacts costs one of today's views (5 ordinary, 20 VIP, unlimited
//   super VIP: rest_count -1) and also collects it; is_collect / is_view are 0 or 1.
// - uploadContact CONTENT: JSON array [{"name":"张三","phone":"13800000000"}].
// - order/create data: "order_no=..&service_id=..&subject=..&total_amount=..&pay_type=alipay|wxpay".
// - publish/upload_image: multipart, every part with a filename is stored; data {image_url: full URL(s),
//   image: relative path(s) "uploads/<name>"}, comma-joined when several; GET /uploads/<name> serves them.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class StubServer {
    static final int NEED_VALID = 2, NEED_INVITE = 2, SIGN_SCORE = 10, INVITE_SCORE = 100, EXCHANGE_SCORE = 300;
    static final int[] VIEW_LIMIT = {0, 5, 20, -1};
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    static class Cat { String cat_id, name; List<Cat> items = new ArrayList<>(); }
    static class Ref {
        List<Map<String, String>> areas, industries, vip, svip, sys_messages;
        List<Cat> categories;
        Map<String, String> notice, service;
    }
    static class User {
        int id, score, visits, vipLevel = 1;
        String name = "", avatar = "", phone = "", openid = "", inviteCode = "", regDate = "", lastSign = "", areaId = "";
        LocalDate vipUntil;
        Double lat, lng;
        Set<String> cats = new LinkedHashSet<>();
        Map<Integer, String> remarks = new HashMap<>();
        LinkedList<String> words = new LinkedList<>();
        Set<Integer> notInterested = new HashSet<>(), collects = new LinkedHashSet<>(), readSys = new HashSet<>();
        LinkedHashSet<Integer> viewed = new LinkedHashSet<>();
        Map<Integer, String> entryViews = new LinkedHashMap<>(); // directory entry id -> day first viewed
        List<String[]> contacts = new ArrayList<>();             // {name, phone}
    }
    static class Post {
        int id, views; User owner; String content = "", images = "", type = "", areaId = "", catId = "";
        double lat, lng; long time; boolean finished, banned, deleted;
        List<Resp> resps = new ArrayList<>();
    }
    static class Resp { int id; Post post; User user; boolean priv; List<Item> items = new ArrayList<>(); }
    static class Item { User user; String content; long time; }
    static class Msg { int id; User to, from; Post post; String content; long time; boolean read; }
    static class Entry {
        int id, clicks; User user; long time;
        String industryId = "", areaId = "", company = "", wechat = "", web = "", intro = "", qrcode = "";
    }
    static class Req { int id; User from, to; String status = "0"; long time; } // 0 pending, 1 confirmed, 2 ignored
    static class Fail extends RuntimeException {
        final String code;
        Fail(String code, String msg) { super(msg); this.code = code; }
    }

    final HttpServer http;
    final Path uploads;
    final Ref ref;
    final SecureRandom random = new SecureRandom();
    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<String, User> tokens = new HashMap<>();
    final Map<String, String> smsKeys = new HashMap<>();     // phone -> key_id
    final Map<Integer, Post> posts = new LinkedHashMap<>();
    final Post service = new Post();                          // demand -1: each user's thread with customer service
    final List<Msg> msgs = new ArrayList<>();
    final Map<Integer, Entry> entries = new LinkedHashMap<>();
    final List<Req> requests = new ArrayList<>();
    final Set<String> smsInvites = new LinkedHashSet<>();     // "inviterId:phone"
    final List<Map<String, Object>> orders = new ArrayList<>();
    int seq = 0;
    String msg;                                               // success message of the current call

    StubServer(int port) throws IOException {
        try (InputStreamReader r = new InputStreamReader(
                StubServer.class.getResourceAsStream("/stubserver/data.json"), StandardCharsets.UTF_8)) {
            ref = GSON.fromJson(r, Ref.class);
        }
        service.id = -1;
        uploads = Files.createTempDirectory("stubserver-uploads");
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public int port() { return http.getAddress().getPort(); }

    public void stop() { http.stop(0); }

    public static void main(String[] args) {
        StubServer s = start(Integer.getInteger("server.port", 8765));
        System.out.println("stub server listening on http://127.0.0.1:" + s.port() + "/");
    }

    // ---------------------------------------------------------------- HTTP

    void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
        if (ex.getRequestMethod().equals("GET") && path.startsWith("uploads/")) {
            Path f = uploads.resolve(path.substring(8)).normalize();
            boolean ok = uploads.equals(f.getParent()) && Files.isRegularFile(f);
            byte[] b = ok ? Files.readAllBytes(f) : new byte[0];
            String type = URLConnection.guessContentTypeFromName(f.toString());
            if (type != null) ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(ok ? 200 : 404, ok ? b.length : -1);
            ex.getResponseBody().write(b);
            ex.close();
            return;
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        try {
            Object data;
            synchronized (this) {
                msg = "操作成功";
                data = path.equals("publish/upload_image") ? upload(ex) : route(path, params(ex));
                reply.putAll(m("code", "200", "result", "1", "msg", msg, "data", data));
            }
        } catch (Fail f) {
            reply.putAll(m("code", f.code, "result", "0", "msg", f.getMessage()));
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply.putAll(m("code", "400", "result", "0", "msg", "请求有误: " + e));
        }
        byte[] b = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, b.length);
        ex.getResponseBody().write(b);
        ex.close();
    }

    static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        String q = ex.getRequestURI().getRawQuery(), body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String s : ((q == null ? "" : q) + "&" + body).split("&")) {
            int i = s.indexOf('=');
            if (i > 0) p.put(URLDecoder.decode(s.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(s.substring(i + 1), StandardCharsets.UTF_8));
        }
        return p;
    }

    Object route(String path, Map<String, String> p) {
        return switch (path) {
            case "user/sms_code" -> smsCode(p);
            case "user/register" -> register(p);
            case "user/login_by_phone" -> login(p);
            case "user/weixin_login" -> wxLogin(p);
            case "user/get_user_info" -> profile(me(p), p.get("TOKEN"));
            case "user/modify_user_info" -> modifyUser(p);
            case "user/user_brand_info" -> m("items", cats(me(p), true));
            case "user/update_phone" -> updatePhone(p);
            case "area/list" -> ref.areas.stream().map(a -> m("area_id", a.get("area_id"), "name", a.get("name"))).toList();
            case "area/get_area" -> getArea(p);
            case "category/category_list" -> cats(me(p), false);
            case "category/category_tree" -> categoryTree(me(p));
            case "category/add_category" -> toggleCategory(p);
            case "demand/list" -> feed(p, null);
            case "sellinfo/list", "sellinfo/search" -> feed(p, "1");
            case "buyinfo/list", "buyinfo/search" -> feed(p, "0");
            case "sellinfo/add_sell_info" -> addPost(p, "1");
            case "buyinfo/add_buy_info" -> addPost(p, "0");
            case "sellinfo/sell_detail", "buyinfo/buy_detail", "deal/demand_detail" -> detail(p);
            case "deal/reply_to_demand" -> replyToDemand(p);
            case "deal/reply_to_response" -> replyToResponse(p);
            case "deal/list" -> tradeList(p);
            case "deal/response_list" -> respList(p);
            case "deal/delete_demand" -> ownPost(p, d -> d.deleted = true, "删除成功");
            case "info/finished" -> ownPost(p, d -> d.finished = true, "已成交");
            case "info/baned" -> ownPost(p, d -> d.banned = true, "已屏蔽");
            case "info/not_interest" -> { me(p).notInterested.add(num(p, "DEMAND_ID")); yield m(); }
            case "info/history" -> { User v = me(p); yield page(reversed(v.viewed).stream().map(posts::get).filter(d -> !d.deleted).toList(), p, d -> row(d, v)); }
            case "info/related" -> { User v = me(p); yield page(sorted(d -> resp(d, v) != null), p, d -> row(d, v)); }
            case "info/dealed" -> { User v = me(p); yield page(sorted(d -> d.finished && (d.owner == v || resp(d, v) != null)), p, d -> row(d, v)); }
            case "info/history_keywords" -> historyKeywords(me(p));
            case "notify" -> { me(p); yield ref.notice; }
            case "deal/msg_list" -> { User v = me(p); yield page(reversed(msgs.stream().filter(x -> x.to == v).toList()), p, this::msgRow); }
            case "deal/sys_msg_list" -> { User v = me(p); yield ref.sys_messages.stream().map(s -> sysRow(s, v)).toList(); }
            case "deal/sys_msg_detail" -> sysDetail(p);
            case "deal/unread_msg_count" -> m("msg_count", String.valueOf(unread(me(p))));
            case "deal/set_all_msg_readed" -> readAll(me(p));
            case "sign" -> sign(me(p));
            case "exchange/vip" -> exchange(me(p));
            case "profile/get_user_info" -> otherProfile(p);
            case "profile/comments" -> remark(p);
            case "profile/list" -> { User v = me(p), t = user(p.get("TARGET_USER_ID")); yield page(sorted(d -> d.owner == t && !d.banned), p, d -> row(d, v)); }
            case "service/list" -> { me(p); yield m("vip", ref.vip, "svip", ref.svip); }
            case "order/create" -> createOrder(p);
            case "industry/industry_list" -> { me(p); yield ref.industries; }
            case "industry/save_user_industry" -> saveEntry(p);
            case "industry/get_user_industry" -> getEntry(me(p));
            case "industry/list" -> findList(p);
            case "industry/view_detail" -> viewEntry(p);
            case "industry/record_click_web_site" -> { me(p); entry(p).clicks++; yield m(); }
            case "industry/add_collection" -> collect(p, true);
            case "industry/cancel_collection" -> collect(p, false);
            case "industry/collection_list" -> { User v = me(p); yield page(reversed(v.collects).stream().map(entries::get).toList(), p, e -> entryRow(e, v)); }
            case "industry/view_list" -> { User v = me(p); yield page(reversed(v.entryViews.keySet()).stream().map(entries::get).toList(), p, e -> entryRow(e, v)); }
            case "contact/upload_contacts" -> uploadContacts(p);
            case "contact/get_friends_registered" -> friends(me(p));
            case "contact/invite_user_verify" -> inviteVerify(p);
            case "contact/verify_list" -> { User v = me(p); yield requests.stream().filter(r -> r.to == v && r.status.equals("0")).map(this::reqRow).toList(); }
            case "contact/verify_request" -> answerRequest(p, "1", "已确认");
            case "contact/ignore_request" -> answerRequest(p, "2", "已忽略");
            case "contact/invite_user_register" -> inviteRegister(p);
            default -> throw new Fail("400", "接口不存在: " + path);
        };
    }

    // ---------------------------------------------------------------- helpers

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> r = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1]);
        return r;
    }

    static String s(Object o) { return String.valueOf(o); }

    static String str(Map<String, String> p, String k) { return p.getOrDefault(k, "").trim(); }

    static int num(Map<String, String> p, String k) {
        try {
            return Integer.parseInt(str(p, k));
        } catch (NumberFormatException e) {
            throw new Fail("400", "参数错误: " + k);
        }
    }

    static String fmt(long t) { return TIME.format(Instant.ofEpochMilli(t).atZone(ZoneId.systemDefault())); }

    static String today() { return LocalDate.now().toString(); }

    static <T> List<T> reversed(Collection<T> c) {
        List<T> l = new ArrayList<>(c);
        Collections.reverse(l);
        return l;
    }

    static <T> List<Object> page(List<T> l, Map<String, String> p, Function<T, Object> f) {
        int from = Math.max(0, p.containsKey("PAGE") ? num(p, "PAGE") : 0) * 10;
        return l.stream().skip(from).limit(10).map(f).collect(Collectors.toList());
    }

    String token(User u) {
        String t = new java.math.BigInteger(128, random).toString(16);
        tokens.put(t, u);
        return t;
    }

    User me(Map<String, String> p) {
        User u = tokens.get(str(p, "TOKEN"));
        if (u == null || !s(u.id).equals(str(p, "USER_ID"))) throw new Fail("401", "登录已失效，请重新登录");
        return u;
    }

    User user(String id) {
        User u = id == null ? null : users.get(Integer.valueOf(id.matches("\\d+") ? id : "0"));
        if (u == null) throw new Fail("400", "用户不存在");
        return u;
    }

    User byPhone(String phone) {
        return users.values().stream().filter(u -> u.phone.equals(phone)).findFirst().orElse(null);
    }

    static String phone(Map<String, String> p, String k) {
        String ph = str(p, k).replaceAll("\\D", "").replaceFirst("^86(\\d{11})$", "$1");
        if (!ph.matches("1\\d{10}")) throw new Fail("400", "手机号格式不正确");
        return ph;
    }

    int level(User u) { return u.vipUntil != null && !u.vipUntil.isBefore(LocalDate.now()) ? u.vipLevel : 1; }

    int valid(User u) { return (int) requests.stream().filter(r -> r.from == u && r.status.equals("1")).count(); }

    int needInvite(User u) {
        return Math.max(0, NEED_INVITE - (int) smsInvites.stream()
                .filter(k -> k.startsWith(u.id + ":") && byPhone(k.substring(k.indexOf(':') + 1)) != null).count());
    }

    Map<String, String> area(String id) {
        return ref.areas.stream().filter(a -> a.get("area_id").equals(id)).findFirst().orElse(null);
    }

    Map<String, String> nearestArea(double lat, double lng) {
        return ref.areas.stream().min(Comparator.comparingDouble(a ->
                km(lat, lng, Double.parseDouble(a.get("lat")), Double.parseDouble(a.get("lng"))))).orElseThrow();
    }

    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 12742 * Math.asin(Math.sqrt(a));
    }

    double km(Post d, User v) { return v.lat == null ? Double.MAX_VALUE : km(v.lat, v.lng, d.lat, d.lng); }

    /** Remembers the caller's location when the call carries LAT/LNG. */
    static void locate(User v, Map<String, String> p) {
        try {
            v.lat = Double.valueOf(str(p, "LAT"));
            v.lng = Double.valueOf(str(p, "LNG"));
        } catch (NumberFormatException e) {
            // no location in this call: keep the last one
        }
    }

    // ---------------------------------------------------------------- users and sessions

    Object smsCode(Map<String, String> p) {
        String phone = phone(p, "PHONE"), type = str(p, "TYPE");
        if (!type.equals("1") && !type.equals("2")) throw new Fail("400", "短信类型错误");
        String code = String.format("%04d", random.nextInt(10000)), key = Long.toHexString(random.nextLong());
        smsKeys.put(phone, key);
        System.out.println("[sms] to " + phone + ": 验证码 " + code + " (type " + type + ")");
        msg = "验证码已发送";
        return m("code", code, "key_id", key);
    }

    User newUser(String name, String phone) {
        User u = new User();
        u.id = ++seq;
        u.name = name;
        u.phone = phone;
        u.inviteCode = Integer.toString(100000 + u.id * 7919 % 900000, 36).toUpperCase();
        u.regDate = fmt(System.currentTimeMillis());
        u.areaId = ref.areas.get(0).get("area_id");
        users.put(u.id, u);
        return u;
    }

    /** A phone that was SMS-invited has joined: each inviter gets points and one invitation counted. */
    void credit(String phone) {
        smsInvites.stream().filter(k -> k.endsWith(":" + phone))
                .forEach(k -> users.get(Integer.valueOf(k.substring(0, k.indexOf(':')))).score += INVITE_SCORE);
    }

    Object register(Map<String, String> p) {
        String phone = phone(p, "PHONE"), name = str(p, "NAME");
        if (byPhone(phone) != null) throw new Fail("400", "该手机号已注册");
        User u = newUser(name.isEmpty() ? "用户" + phone.substring(7) : name, phone);
        credit(phone);
        msg = "注册成功";
        return profile(u, token(u));
    }

    Object login(Map<String, String> p) {
        User u = byPhone(phone(p, "PHONE"));
        if (u == null) throw new Fail("400", "该手机号未注册");
        msg = "登录成功";
        return profile(u, token(u));
    }

    Object wxLogin(Map<String, String> p) {
        String openid = str(p, "OPENID");
        if (openid.isEmpty()) throw new Fail("400", "缺少OPENID");
        User u = users.values().stream().filter(x -> x.openid.equals(openid)).findFirst().orElse(null);
        if (u == null) {
            u = newUser(str(p, "NAME").isEmpty() ? "微信用户" : str(p, "NAME"), "");
            u.openid = openid;
        }
        if (!str(p, "NAME").isEmpty()) u.name = str(p, "NAME");
        if (!str(p, "AVATAR").isEmpty()) u.avatar = str(p, "AVATAR");
        msg = "登录成功";
        return profile(u, token(u));
    }

    Object updatePhone(Map<String, String> p) {
        User v = me(p);
        String phone = phone(p, "PHONE");
        if (!str(p, "REGKEY").equals(smsKeys.get(phone))) throw new Fail("400", "验证码已失效，请重新获取");
        User owner = byPhone(phone);
        if (owner != null && owner != v) throw new Fail("400", "该手机号已被绑定");
        smsKeys.remove(phone);
        v.phone = phone;
        if (owner == null) credit(phone);
        msg = "绑定成功";
        return m("phone", phone);
    }

    Map<String, Object> pub(User u) {
        return m("user_id", s(u.id), "name", u.name, "avatar", u.avatar, "phone", u.phone,
                "vip_identity", s(level(u)), "vip_level", s(level(u)), "visit_num", s(u.visits), "reg_date", u.regDate,
                "bid_num", s(posts.values().stream().filter(d -> !d.deleted && resp(d, u) != null).count()),
                "deal_num", s(posts.values().stream().filter(d -> !d.deleted && d.owner == u && d.finished).count()));
    }

    Map<String, Object> profile(User u, String token) {
        Map<String, Object> r = pub(u);
        Map<String, String> a = area(u.areaId);
        r.putAll(m("token", token, "openid", u.openid, "invite_code", u.inviteCode, "score", s(u.score),
                "is_sign", u.lastSign.equals(today()) ? "1" : "0", "is_vip", level(u) > 1 ? "1" : "0",
                "vip_date", level(u) > 1 ? u.vipUntil.toString() : "",
                "valid_contacts", s(valid(u)), "need_valid_contacts", s(Math.max(0, NEED_VALID - valid(u))),
                "need_invate_contacts", s(needInvite(u)), "brand_num", s(u.cats.size()),
                "address", a == null ? "" : a.get("name"), "lat", u.lat == null ? "" : s(u.lat), "lng", u.lng == null ? "" : s(u.lng)));
        return r;
    }

    Object modifyUser(Map<String, String> p) {
        User v = me(p);
        if (str(p, "NAME").isEmpty()) throw new Fail("400", "昵称不能为空");
        v.name = str(p, "NAME");
        if (p.containsKey("AVATAR")) v.avatar = str(p, "AVATAR");
        msg = "修改成功";
        return profile(v, p.get("TOKEN"));
    }

    Object otherProfile(Map<String, String> p) {
        User v = me(p), t = str(p, "TARGET_USER_ID").isEmpty() ? v : user(p.get("TARGET_USER_ID"));
        if (t != v) t.visits++;
        Map<String, Object> r = pub(t);
        r.put("comments", v.remarks.getOrDefault(t.id, ""));
        return r;
    }

    Object remark(Map<String, String> p) {
        User v = me(p), t = user(p.get("TARGET_USER_ID"));
        v.remarks.put(t.id, str(p, "COMMENTS"));
        msg = "备注成功";
        Map<String, Object> r = pub(t);
        r.put("comments", str(p, "COMMENTS"));
        return r;
    }

    Object sign(User v) {
        if (v.lastSign.equals(today())) throw new Fail("400", "今天已经签到过了");
        v.lastSign = today();
        v.score += SIGN_SCORE;
        msg = "签到成功，积分+" + SIGN_SCORE;
        return m();
    }

    Object exchange(User v) {
        if (v.score < EXCHANGE_SCORE) throw new Fail("400", "积分不足" + EXCHANGE_SCORE);
        v.score -= EXCHANGE_SCORE;
        if (level(v) > 1) v.vipUntil = v.vipUntil.plusMonths(1);
        else {
            v.vipLevel = 2;
            v.vipUntil = LocalDate.now().plusMonths(1);
        }
        msg = "兑换成功，会员有效期至" + v.vipUntil;
        return m();
    }

    Object getArea(Map<String, String> p) {
        User v = me(p);
        locate(v, p);
        String city = str(p, "CITY");
        Map<String, String> a = ref.areas.stream().filter(x -> !city.isEmpty() && (city.contains(x.get("name")) || x.get("name").contains(city)))
                .findFirst().orElse(v.lat != null ? nearestArea(v.lat, v.lng) : area(v.areaId));
        v.areaId = a.get("area_id");
        return m("area_id", a.get("area_id"), "name", a.get("name"));
    }

    // ---------------------------------------------------------------- categories

    Object cats(User v, boolean onlySelected) {
        return ref.categories.stream().flatMap(g -> g.items.stream()).filter(c -> !onlySelected || v.cats.contains(c.cat_id))
                .map(c -> m("cat_id", c.cat_id, "name", c.name, "selected", v.cats.contains(c.cat_id) ? "1" : "0")).toList();
    }

    Object categoryTree(User v) {
        return ref.categories.stream().map(g -> m("cat_id", g.cat_id, "name", g.name, "items", g.items.stream()
                .map(c -> m("cat_id", c.cat_id, "name", c.name, "selected", v.cats.contains(c.cat_id) ? "1" : "0")).toList())).toList();
    }

    Object toggleCategory(Map<String, String> p) {
        User v = me(p);
        String id = str(p, "CAT_ID");
        if (ref.categories.stream().flatMap(g -> g.items.stream()).noneMatch(c -> c.cat_id.equals(id))) throw new Fail("400", "品牌不存在");
        if (!v.cats.remove(id)) v.cats.add(id);
        msg = v.cats.contains(id) ? "已关注" : "已取消关注";
        return m("cat_id", id, "selected", v.cats.contains(id) ? "1" : "0");
    }

    // ---------------------------------------------------------------- posts

    Post post(Map<String, String> p) {
        int id = num(p, "DEMAND_ID");
        Post d = id == -1 ? service : posts.get(id);
        if (d == null || d.deleted) throw new Fail("400", "该信息不存在或已删除");
        return d;
    }

    Resp resp(Post d, User u) { return d.resps.stream().filter(r -> r.user == u).findFirst().orElse(null); }

    List<Resp> visible(Post d, User v) { return d.resps.stream().filter(r -> !r.priv || r.user == v || d.owner == v).toList(); }

    List<Post> sorted(java.util.function.Predicate<Post> f) {
        return reversed(posts.values()).stream().filter(d -> !d.deleted).filter(f).toList();
    }

    Map<String, Object> itemRow(Item i) {
        return m("user_id", s(i.user.id), "name", i.user.name, "avatar", i.user.avatar, "content", i.content, "create_date", fmt(i.time));
    }

    Map<String, Object> respRow(Resp r) {
        Map<String, Object> row = itemRow(r.items.get(0));
        row.putAll(m("resp_id", s(r.id), "demand_id", s(r.post.id), "private", r.priv ? "1" : "0",
                "items", r.items.stream().skip(1).map(this::itemRow).toList()));
        return row;
    }

    Map<String, Object> row(Post d, User v) {
        List<Resp> vis = visible(d, v);
        Item last = vis.isEmpty() ? null : vis.get(vis.size() - 1).items.get(0);
        Map<String, String> a = area(d.areaId);
        return m("demand_id", s(d.id), "user_id", s(d.owner.id), "name", d.owner.name, "avatar", d.owner.avatar, "phone", d.owner.phone,
                "vip_identity", s(level(d.owner)), "content", d.content, "images", d.images, "create_date", fmt(d.time),
                "distance", v.lat == null ? "" : km(d, v) < 1 ? Math.round(km(d, v) * 1000) + "m" : String.format("%.1fkm", km(d, v)),
                "address", a == null ? "" : a.get("name"), "area_id", d.areaId, "cat_id", d.catId, "need_or_buy", d.type,
                "view_num", s(d.views), "self", d.owner == v ? "1" : "0", "is_ban", d.banned ? "1" : "0",
                "finished", d.finished ? "1" : "0", "lat", s(d.lat), "lng", s(d.lng), "resp_num", s(d.resps.size()),
                "response", m("resp_num", s(d.resps.size()), "content", last == null ? "" : last.content,
                        "create_date", last == null ? "" : fmt(last.time), "name", last == null ? "" : last.user.name,
                        "user_id", last == null ? "" : s(last.user.id)),
                "responses", vis.stream().map(this::respRow).toList());
    }

    Object feed(Map<String, String> p, String type) {
        User v = me(p);
        locate(v, p);
        String word = str(p, "WORD"), area = str(p, "AREA_ID");
        if (!word.isEmpty()) {
            v.words.remove(word);
            v.words.addFirst(word);
        }
        Comparator<Post> newest = Comparator.comparingInt(d -> -d.id);
        Comparator<Post> order = switch (str(p, "ORDER")) {
            case "DISTANCE" -> Comparator.<Post>comparingDouble(d -> km(d, v)).thenComparing(newest);
            case "DATE" -> newest;
            default -> Comparator.<Post>comparingInt(d -> v.cats.contains(d.catId) ? 0 : 1).thenComparing(newest);
        };
        return page(posts.values().stream().filter(d -> !d.deleted && !d.banned && !d.finished && !v.notInterested.contains(d.id)
                        && (type == null || type.equals(d.type)) && (area.isEmpty() || area.equals("0") || area.equals(d.areaId))
                        && d.content.toLowerCase().contains(word.toLowerCase())).sorted(order).toList(), p, d -> row(d, v));
    }

    Object addPost(Map<String, String> p, String type) {
        User v = me(p);
        String content = str(p, "CONTENT");
        if (content.isEmpty() || content.length() > 200) throw new Fail("400", "内容不能为空且不超过200字");
        locate(v, p);
        Post d = new Post();
        d.id = ++seq;
        d.owner = v;
        d.type = type;
        d.content = content;
        d.images = str(p, "IMAGES");
        d.time = System.currentTimeMillis();
        if (v.lat != null) {
            d.lat = v.lat;
            d.lng = v.lng;
        }
        d.areaId = v.lat != null ? nearestArea(d.lat, d.lng).get("area_id") : v.areaId;
        d.catId = ref.categories.stream().flatMap(g -> g.items.stream()).filter(c -> content.contains(c.name))
                .map(c -> c.cat_id).findFirst().orElse("");
        posts.put(d.id, d);
        msg = "发布成功";
        return m("demand_id", s(d.id));
    }

    Object detail(Map<String, String> p) {
        User v = me(p);
        Post d = post(p);
        if (d != service && d.owner != v) {
            d.views++;
            v.viewed.remove(d.id);
            v.viewed.add(d.id);
        }
        msgs.stream().filter(x -> x.to == v && x.post == d).forEach(x -> x.read = true);
        Resp mine = resp(d, v);
        Object demand = d == service ? m("demand_id", "-1", "name", ref.service.get("name"), "content", ref.service.get("content"),
                "user_id", "", "need_or_buy", "", "finished", "0", "create_date", fmt(System.currentTimeMillis())) : row(d, v);
        return m("demand", demand, "me_responses", mine == null ? m() : respRow(mine),
                "resp_num", d == service ? "0" : s(d.resps.size() - (mine == null ? 0 : 1)),
                "responses", d == service ? List.of() : visible(d, v).stream().filter(r -> r != mine).map(this::respRow).toList());
    }

    void message(User to, User from, Post d, String content) {
        if (to == null || to == from) return;
        Msg x = new Msg();
        x.id = ++seq;
        x.to = to;
        x.from = from;
        x.post = d;
        x.content = content;
        x.time = System.currentTimeMillis();
        msgs.add(x);
    }

    Item item(User u, Map<String, String> p) {
        Item i = new Item();
        i.user = u;
        i.content = str(p, "CONTENT");
        i.time = System.currentTimeMillis();
        if (i.content.isEmpty()) throw new Fail("400", "请输入内容");
        return i;
    }

    Object replyToDemand(Map<String, String> p) {
        User v = me(p);
        Post d = post(p);
        if (d.owner == v) throw new Fail("400", "不能给自己的信息报价");
        if (d.finished || d.banned) throw new Fail("400", "该信息已关闭");
        Item i = item(v, p);
        Resp r = resp(d, v);
        if (r == null) {
            r = new Resp();
            r.id = ++seq;
            r.post = d;
            r.user = v;
            r.priv = str(p, "PRIVATE").equals("1");
            d.resps.add(r);
        }
        r.items.add(i);
        message(d.owner, v, d, i.content);
        msg = "报价成功";
        return m("resp_id", s(r.id), "demand_id", s(d.id));
    }

    Object replyToResponse(Map<String, String> p) {
        User v = me(p);
        Post d = post(p);
        Resp r = d.resps.stream().filter(x -> s(x.id).equals(str(p, "RESP_ID"))).findFirst().orElseThrow(() -> new Fail("400", "该报价不存在"));
        if (v != d.owner && v != r.user) throw new Fail("400", "无权回复该报价");
        Item i = item(v, p);
        r.items.add(i);
        message(v == r.user ? d.owner : r.user, v, d, i.content);
        msg = "回复成功";
        return m("resp_id", s(r.id), "demand_id", s(d.id));
    }

    Object tradeList(Map<String, String> p) {
        User v = me(p);
        String type = switch (str(p, "MODE")) { case "SALE" -> "1"; case "BUY" -> "0"; default -> null; };
        return page(sorted(d -> d.owner == v && (type == null || type.equals(d.type))), p, d -> row(d, v));
    }

    Object respList(Map<String, String> p) {
        User v = me(p);
        Post d = post(p);
        return (d == service ? Stream.ofNullable(resp(d, v)) : visible(d, v).stream()).map(this::respRow).toList();
    }

    Object ownPost(Map<String, String> p, java.util.function.Consumer<Post> change, String done) {
        User v = me(p);
        Post d = post(p);
        if (d.owner != v) throw new Fail("400", "只能操作自己发布的信息");
        change.accept(d);
        msg = done;
        return m("demand_id", s(d.id));
    }

    Object historyKeywords(User v) {
        Stream<String> brands = ref.categories.stream().flatMap(g -> g.items.stream()).filter(c -> v.cats.contains(c.cat_id)).map(c -> c.name);
        return Stream.concat(v.words.stream(), brands).distinct().limit(10).map(w -> m("keyword", w)).toList();
    }

    // ---------------------------------------------------------------- messages

    Object msgRow(Msg x) {
        return m("msg_id", s(x.id), "type", "reply", "status", x.read ? "1" : "0", "user_id", s(x.from.id), "name", x.from.name,
                "avatar", x.from.avatar, "content", x.content, "create_date", fmt(x.time), "demand_id", s(x.post.id),
                "self", x.post.owner == x.to ? "1" : "0");
    }

    Map<String, Object> sysRow(Map<String, String> s, User v) {
        Map<String, Object> r = new LinkedHashMap<>(s);
        r.putAll(m("type", "sys", "status", v.readSys.contains(Integer.valueOf(s.get("msg_id"))) ? "1" : "0", "avatar", ""));
        return r;
    }

    Object sysDetail(Map<String, String> p) {
        User v = me(p);
        Map<String, String> s = ref.sys_messages.stream().filter(x -> x.get("msg_id").equals(str(p, "MSG_ID"))).findFirst()
                .orElseThrow(() -> new Fail("400", "消息不存在"));
        v.readSys.add(Integer.valueOf(s.get("msg_id")));
        return sysRow(s, v);
    }

    long unread(User v) {
        return msgs.stream().filter(x -> x.to == v && !x.read).count()
                + ref.sys_messages.stream().filter(s -> !v.readSys.contains(Integer.valueOf(s.get("msg_id")))).count();
    }

    Object readAll(User v) {
        msgs.stream().filter(x -> x.to == v).forEach(x -> x.read = true);
        ref.sys_messages.forEach(s -> v.readSys.add(Integer.valueOf(s.get("msg_id"))));
        msg = "已全部标为已读";
        return m("msg_count", "0");
    }

    // ---------------------------------------------------------------- orders

    Object createOrder(Map<String, String> p) {
        User v = me(p);
        Map<String, String> plan = Stream.concat(ref.vip.stream(), ref.svip.stream()).filter(x -> x.get("id").equals(str(p, "SERVICE_ID")))
                .findFirst().orElseThrow(() -> new Fail("400", "套餐不存在"));
        String pay = switch (str(p, "TYPE")) { case "1" -> "alipay"; case "2" -> "wxpay"; default -> throw new Fail("400", "请选择支付方式"); };
        if (!plan.get("price").equals(str(p, "MONEY"))) throw new Fail("400", "订单金额不正确");
        String no = DateTimeFormatter.ofPattern("yyyyMMddHHmmss").format(java.time.LocalDateTime.now()) + (++seq);
        orders.add(m("order_no", no, "user_id", v.id, "service_id", plan.get("id"), "money", plan.get("price"), "pay_type", pay, "paid", false));
        return "order_no=" + no + "&service_id=" + plan.get("id") + "&subject=" + plan.get("type").toUpperCase() + plan.get("desc")
                + "&total_amount=" + plan.get("price") + "&pay_type=" + pay;
    }

    // ---------------------------------------------------------------- industry directory

    Entry entry(Map<String, String> p) {
        Entry e = entries.get(num(p, "USER_INDUSTRY_ID"));
        if (e == null) throw new Fail("400", "该名录不存在");
        return e;
    }

    Map<String, Object> entryRow(Entry e, User v) {
        return m("u_i_id", s(e.id), "user_id", s(e.user.id), "name", e.user.name, "avatar", e.user.avatar,
                "vip_identity", s(level(e.user)), "phone", e.user.phone, "company_name", e.company, "industry_id", e.industryId,
                "area_id", e.areaId, "wechat", e.wechat, "web_site", e.web, "intro", e.intro, "qrcode_img", e.qrcode,
                "click_count", s(e.clicks), "create_date", fmt(e.time), "is_collect", v.collects.contains(e.id) ? 1 : 0,
                "is_view", e.user == v || v.entryViews.containsKey(e.id) ? 1 : 0);
    }

    Object saveEntry(Map<String, String> p) {
        User v = me(p);
        if (area(str(p, "AREA_ID")) == null) throw new Fail("400", "请选择地区");
        List<String> ids = ref.industries.stream().map(i -> i.get("industry_id")).toList();
        if (str(p, "INDUSTRY_ID").isEmpty() || !ids.containsAll(List.of(str(p, "INDUSTRY_ID").split(",")))) throw new Fail("400", "请选择行业");
        if (str(p, "COMPANY_NAME").isEmpty()) throw new Fail("400", "请输入店铺名称");
        Entry e = entries.values().stream().filter(x -> x.user == v).findFirst().orElseGet(Entry::new);
        if (e.user == null) {
            e.id = ++seq;
            e.user = v;
            entries.put(e.id, e);
        }
        e.time = System.currentTimeMillis();
        e.industryId = str(p, "INDUSTRY_ID");
        e.areaId = str(p, "AREA_ID");
        e.company = str(p, "COMPANY_NAME");
        e.wechat = str(p, "WECHAT");
        e.web = str(p, "WEB_SITE");
        e.intro = str(p, "INTRO");
        e.qrcode = str(p, "QRCODE_IMG");
        locate(v, p);
        msg = "保存成功";
        return entryRow(e, v);
    }

    Object getEntry(User v) {
        return entries.values().stream().filter(x -> x.user == v).findFirst().map(e -> entryRow(e, v))
                .orElseThrow(() -> new Fail("400", "尚未加入行业名录"));
    }

    Object findList(Map<String, String> p) {
        User v = me(p);
        String area = str(p, "AREA_ID"), ind = str(p, "INDUSTRY_ID"), word = str(p, "KEY_WORD");
        return page(entries.values().stream().filter(e -> (area.isEmpty() || area.equals("0") || area.equals(e.areaId))
                        && (ind.isEmpty() || ind.equals("0") || List.of(e.industryId.split(",")).contains(ind))
                        && (e.company + e.intro + e.user.name).contains(word))
                .sorted(Comparator.<Entry>comparingInt(e -> -level(e.user)).thenComparingLong(e -> -e.time)).toList(), p, e -> entryRow(e, v));
    }

    Object viewEntry(Map<String, String> p) {
        User v = me(p);
        Entry e = entry(p);
        int limit = VIEW_LIMIT[level(v)];
        if (e.user != v && !v.entryViews.containsKey(e.id)) {
            if (limit >= 0 && v.entryViews.values().stream().filter(today()::equals).count() >= limit)
                throw new Fail("400", "今日查看次数已用完，开通会员可查看更多");
            v.entryViews.put(e.id, today());
            v.collects.add(e.id);
        }
        Map<String, Object> r = entryRow(e, v);
        r.put("rest_count", limit < 0 ? -1 : (int) Math.max(0, limit - v.entryViews.values().stream().filter(today()::equals).count()));
        return r;
    }

    Object collect(Map<String, String> p, boolean add) {
        User v = me(p);
        Entry e = entry(p);
        if (e.user == v) throw new Fail("400", "不能收藏自己的名录");
        if (add) v.collects.add(e.id);
        else v.collects.remove(e.id);
        msg = add ? "收藏成功" : "已取消收藏";
        return entryRow(e, v);
    }

    // ---------------------------------------------------------------- contacts and invitations

    Object uploadContacts(Map<String, String> p) {
        User v = me(p);
        List<Map<String, String>> list;
        try {
            list = GSON.fromJson(str(p, "CONTENT"), new TypeToken<List<Map<String, String>>>() { }.getType());
        } catch (RuntimeException e) {
            throw new Fail("400", "通讯录格式错误");
        }
        Map<String, String[]> byPhone = new LinkedHashMap<>();
        for (Map<String, String> c : list == null ? List.<Map<String, String>>of() : list) {
            String ph = String.valueOf(c.get("phone")).replaceAll("\\D", "").replaceFirst("^86(\\d{11})$", "$1");
            if (ph.matches("1\\d{10}") && !ph.equals(v.phone)) byPhone.putIfAbsent(ph, new String[]{c.getOrDefault("name", ph), ph});
        }
        v.contacts = new ArrayList<>(byPhone.values());
        msg = "已上传" + v.contacts.size() + "个联系人";
        return m();
    }

    Object friends(User v) {
        List<Object> reg = new ArrayList<>(), unreg = new ArrayList<>();
        for (String[] c : v.contacts) {
            User u = byPhone(c[1]);
            if (u != null) reg.add(m("name", c[0], "phone", c[1], "user_id", s(u.id), "avatar", u.avatar,
                    "isSend", requests.stream().anyMatch(r -> r.from == v && r.to == u && !r.status.equals("2"))));
            else unreg.add(m("name", c[0], "phone", c[1], "user_id", "0", "isSend", smsInvites.contains(v.id + ":" + c[1])));
        }
        return m("registered", reg, "unregistered", unreg);
    }

    Object inviteVerify(Map<String, String> p) {
        User v = me(p);
        User u = str(p, "TO_USER_ID").matches("[1-9]\\d*") ? users.get(num(p, "TO_USER_ID")) : byPhone(phone(p, "TO_USER_PHONE"));
        if (u == null) throw new Fail("400", "该用户未注册");
        if (u == v) throw new Fail("400", "不能邀请自己");
        if (requests.stream().anyMatch(r -> r.from == v && r.to == u && !r.status.equals("2"))) throw new Fail("400", "已向该好友发送过邀请");
        Req r = new Req();
        r.id = ++seq;
        r.from = v;
        r.to = u;
        r.time = System.currentTimeMillis();
        requests.add(r);
        msg = "邀请已发送";
        return m("request_id", s(r.id));
    }

    Object reqRow(Req r) {
        return m("request_id", s(r.id), "from_user_id", s(r.from.id), "phone", r.from.phone, "name", r.from.name,
                "avatar", r.from.avatar, "create_date", fmt(r.time));
    }

    Object answerRequest(Map<String, String> p, String status, String done) {
        User v = me(p);
        Req r = requests.stream().filter(x -> s(x.id).equals(str(p, "REQUEST_ID")) && x.to == v && s(x.from.id).equals(str(p, "FROM_USER_ID"))
                && x.status.equals("0")).findFirst().orElseThrow(() -> new Fail("400", "该请求不存在或已处理"));
        r.status = status;
        msg = done;
        return m("request_id", s(r.id));
    }

    Object inviteRegister(Map<String, String> p) {
        User v = me(p);
        String phone = phone(p, "TO_USER_PHONE");
        if (byPhone(phone) != null) throw new Fail("400", "该用户已注册");
        smsInvites.add(v.id + ":" + phone);
        System.out.println("[sms] to " + phone + ": " + v.name + " 邀请您注册，邀请码 " + v.inviteCode);
        msg = "邀请短信已发送";
        return m();
    }

    // ---------------------------------------------------------------- image upload

    Object upload(HttpExchange ex) throws IOException {
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")));
        if (!bm.find()) throw new Fail("400", "请使用multipart上传");
        byte[] body = ex.getRequestBody().readAllBytes(), delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        String host = Optional.ofNullable(ex.getRequestHeaders().getFirst("Host")).orElse("127.0.0.1:" + port());
        List<String> urls = new ArrayList<>(), paths = new ArrayList<>();
        for (int at = indexOf(body, delim, 0), next; at >= 0 && (next = indexOf(body, delim, at + delim.length)) > 0; at = next) {
            int head = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), at);
            if (head < 0 || head > next) continue;
            Matcher fm = Pattern.compile("filename=\"([^\"]*)\"").matcher(new String(body, at, head - at, StandardCharsets.UTF_8));
            if (!fm.find()) continue;
            Matcher xm = Pattern.compile("(\\.[A-Za-z0-9]{1,5})$").matcher(fm.group(1));
            String name = "img" + (++seq) + "_" + Long.toHexString(random.nextLong() >>> 16) + (xm.find() ? xm.group(1) : ".jpg");
            Files.write(uploads.resolve(name), Arrays.copyOfRange(body, head + 4, next - 2));
            paths.add("uploads/" + name);
            urls.add("http://" + host + "/uploads/" + name);
        }
        if (paths.isEmpty()) throw new Fail("400", "没有收到图片");
        msg = "上传成功";
        return m("image_url", String.join(",", urls), "image", String.join(",", paths));
    }

    static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }
}
