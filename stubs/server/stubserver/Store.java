// Stand-in for the app's backend: the stub server's state (seed.json plus what the app sends)
// and the rules that compute money, teams and goods views from it.
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

class Store {
    static final String BASE = "https://api.example:10088/duoduo/";
    static final String PIC = BASE + "pic/";
    static final String[] ROLE_NAMES = {"", "", "运营商", "超级会员", "喵喵会员"};
    // An order's commission is shared along the invite chain: the buyer keeps a part by role
    // (2: 70 %, 3: 50 %, 4: 30 %), the buyer's inviter gets 20 % and that one's inviter 10 %.
    static final double[] OWN_SHARE = {0, 0, 0.7, 0.5, 0.3};
    static final double[] UP_SHARE = {0, 0.2, 0.1};
    static final List<String> TIME_KEYS = Arrays.asList("regTime", "starttime", "endtime", "createTime", "getTime", "time");

    final long t0 = System.currentTimeMillis() / 1000;
    final Random random = new Random();
    int apkVersion;
    final int startApkVersion;
    String serviceWx;
    List<JSONObject> users, categories, goods, banners, posts, orders, withdrawals, messages, notices, novice, faq;
    final List<JSONObject> feedback = new ArrayList<>(), couponFeedback = new ArrayList<>(), applications = new ArrayList<>();
    final List<String> down = new ArrayList<>();
    final Map<String, String> tokens = new HashMap<>(), codes = new HashMap<>(), fileTypes = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    int seq = 5000;

    Store(int apkVersion) throws JSONException {
        this.apkVersion = startApkVersion = apkVersion;
        load();
    }

    void load() throws JSONException {
        JSONObject s;
        try (InputStream in = StubServer.class.getResourceAsStream("seed.json")) {
            s = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException("stubserver: cannot read seed.json", e);
        }
        serviceWx = s.getString("serviceWx");
        users = list(s, "users");
        categories = list(s, "categories");
        goods = list(s, "goods");
        banners = list(s, "banners");
        posts = list(s, "posts");
        orders = list(s, "orders");
        withdrawals = list(s, "withdrawals");
        messages = list(s, "messages");
        notices = list(s, "notices");
        novice = list(s, "novice");
        faq = list(s, "faq");
        for (JSONObject u : users) {
            for (String k : new String[]{"photo", "zfb", "zfbRealname", "taobao", "openid"}) u.put(k, u.optString(k));
            if (u.getString("photo").isEmpty()) u.put("photo", PIC + "avatar_" + u.getString("id") + ".png");
            if (!u.has("favorites")) u.put("favorites", new JSONArray());
            u.put("sjApplied", false);
        }
        for (JSONObject g : goods) g.put("videoId", g.optString("videoId"));
        for (JSONObject o : orders) {
            JSONObject g = find(goods, "numiid", o.getString("numIid"));
            o.put("productInfo", g.getString("title"));
            o.put("payPrice", round2((g.getDouble("price") - g.getDouble("couponprice")) * o.getInt("num")));
            o.put("commission", round2(o.getDouble("payPrice") * g.getDouble("commissionrate") / 100));
            if (!o.has("getTime")) o.put("getTime", 0L);
        }
        for (JSONObject w : withdrawals) if (!w.has("tx_finance")) w.put("tx_finance", JSONObject.NULL);
    }

    /** The seed list under key, with time offsets ("-2d", "+12h", "0") turned into Unix seconds. */
    List<JSONObject> list(JSONObject s, String key) throws JSONException {
        List<JSONObject> l = new ArrayList<>();
        JSONArray a = s.getJSONArray(key);
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            for (String k : TIME_KEYS) if (o.opt(k) instanceof String) o.put(k, at(o.getString(k)));
            l.add(o);
        }
        return l;
    }

    long at(String offset) throws JSONException {
        if (offset.isEmpty() || offset.equals("0")) return t0;
        char unit = offset.charAt(offset.length() - 1);
        long n = Long.parseLong(offset.substring(0, offset.length() - 1));
        return t0 + n * (unit == 'd' ? 86400 : unit == 'h' ? 3600 : unit == 'm' ? 60 : 1);
    }

    static long now() throws JSONException {
        return System.currentTimeMillis() / 1000;
    }

    static long day(int offset) throws JSONException {
        return LocalDate.now().plusDays(offset).atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
    }

    static long month(int offset) throws JSONException {
        return LocalDate.now().withDayOfMonth(1).plusMonths(offset).atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
    }

    static double round2(double v) throws JSONException {
        return Math.round(v * 100) / 100.0;
    }

    static String money(double v) throws JSONException {
        return String.format("%.2f", v);
    }

    static JSONObject find(List<JSONObject> l, String key, String value) throws JSONException {
        for (JSONObject o : l) if (o.optString(key).equals(value)) return o;
        return null;
    }

    String nextId() throws JSONException {
        return String.valueOf(++seq);
    }

    // ---- users and teams

    JSONObject user(String id) throws JSONException {
        return id == null || id.isEmpty() ? null : find(users, "id", id);
    }

    JSONObject byMobile(String mobile) throws JSONException {
        return mobile == null || mobile.isEmpty() ? null : find(users, "mobile", mobile);
    }

    JSONObject byToken(String token) throws JSONException {
        return token == null ? null : user(tokens.get(token));
    }

    JSONObject byInvite(String code) throws JSONException {
        for (JSONObject u : users) if (u.getString("inviteCode").equalsIgnoreCase(code.trim())) return u;
        return null;
    }

    static int role(JSONObject u) throws JSONException {
        return u.getInt("role");
    }

    static JSONObject roleJson(JSONObject u) throws JSONException {
        return new JSONObject().put("id", String.valueOf(role(u))).put("description", ROLE_NAMES[role(u)]);
    }

    JSONObject addUser(String mobile, String passwd, JSONObject inviter, String nickname, String photo) throws JSONException {
        int id = 1000;
        for (JSONObject u : users) id = Math.max(id, u.getInt("id"));
        String sid = String.valueOf(id + 1);
        JSONObject u = new JSONObject().put("id", sid).put("mobile", mobile).put("passwd", passwd)
                .put("nickname", nickname.isEmpty() ? "喵喵" + mobile.substring(Math.max(0, mobile.length() - 4)) : nickname)
                .put("role", 4).put("inviteCode", "MM" + sid).put("inviter", inviter.getString("id")).put("regTime", now())
                .put("photo", photo.isEmpty() ? PIC + "avatar_" + sid + ".png" : photo)
                .put("zfb", "").put("zfbRealname", "").put("taobao", "").put("openid", "")
                .put("favorites", new JSONArray()).put("sjApplied", false);
        users.add(u);
        return u;
    }

    /** Logs the user in: a new token, and the user as the app stores it. */
    JSONObject login(JSONObject u) throws JSONException {
        String token = Long.toHexString(random.nextLong() & Long.MAX_VALUE) + u.getString("id");
        tokens.put(token, u.getString("id"));
        u.put("loginTime", now());
        return userJson(u, token);
    }

    JSONObject userJson(JSONObject u, String token) throws JSONException {
        StringBuilder chain = new StringBuilder(), roles = new StringBuilder();
        for (JSONObject p = user(u.getString("inviter")); p != null; p = user(p.getString("inviter"))) {
            chain.append(chain.length() > 0 ? "," : "").append(p.getString("id"));
            roles.append(roles.length() > 0 ? "," : "").append(role(p));
        }
        return new JSONObject().put("id", u.getString("id")).put("name", u.getString("nickname"))
                .put("nickname", u.getString("nickname")).put("photo", u.getString("photo"))
                .put("mobile", u.getString("mobile")).put("wxno", u.getString("openid"))
                .put("realname", u.getString("zfbRealname")).put("inviteCode", u.getString("inviteCode"))
                .put("pids", "mm_" + u.getString("id") + "_0_0").put("fPids", chain.toString())
                .put("fPidsRoles", roles.toString()).put("regTime", String.valueOf(u.getLong("regTime")))
                .put("locked", "0").put("isenabled", "1").put("loginTime", String.valueOf(u.optLong("loginTime", now())))
                .put("income", money(settled(u))).put("roleLevel", String.valueOf(role(u)))
                .put("token", token == null ? "" : token).put("money", money(cash(u))).put("role", roleJson(u));
    }

    List<JSONObject> direct(JSONObject u) throws JSONException {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject x : users) if (x.getString("inviter").equals(u.getString("id"))) l.add(x);
        return l;
    }

    List<JSONObject> recommend(JSONObject u) throws JSONException {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject d : direct(u)) l.addAll(direct(d));
        return l;
    }

    /** Everyone below the user in the invite chain. */
    List<JSONObject> team(JSONObject u) throws JSONException {
        List<JSONObject> l = new ArrayList<>(direct(u));
        for (int i = 0; i < l.size(); i++) l.addAll(direct(l.get(i)));
        return l;
    }

    // ---- money

    /** Steps from the buyer up the invite chain to the user: 0 = own order, 1, 2; -1 = no share. */
    int level(JSONObject u, JSONObject order) throws JSONException {
        JSONObject x = user(order.getString("buyer"));
        for (int i = 0; i <= 2 && x != null; i++, x = user(x.getString("inviter"))) {
            if (x.getString("id").equals(u.getString("id"))) return i;
        }
        return -1;
    }

    double income(JSONObject u, JSONObject order) throws JSONException {
        int level = level(u, order);
        if (level < 0 || order.getInt("status") == 3) return 0;
        return round2(order.getDouble("commission") * (level == 0 ? OWN_SHARE[role(u)] : UP_SHARE[level]));
    }

    /** Orders the user earns from (own and team orders within two steps), newest first. */
    List<JSONObject> incomeOrders(JSONObject u) throws JSONException {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject o : orders) if (level(u, o) >= 0) l.add(o);
        l.sort((a, b) -> Long.compare(b.optLong("createTime"), a.optLong("createTime")));
        return l;
    }

    double settled(JSONObject u) throws JSONException {
        double sum = 0;
        for (JSONObject o : incomeOrders(u)) if (o.getInt("status") == 2) sum += income(u, o);
        return round2(sum);
    }

    /** Settled income minus withdrawals that are pending or paid (refused ones give the money back). */
    double cash(JSONObject u) throws JSONException {
        double sum = settled(u);
        for (JSONObject w : withdrawals) {
            if (!w.getString("user").equals(u.getString("id"))) continue;
            Object f = w.get("tx_finance");
            if (f == JSONObject.NULL || ((JSONObject) f).getString("txStatus").equals("1")) sum -= w.getDouble("money");
        }
        return round2(sum);
    }

    /** Estimated income (paid or settled orders) from orders created in [from, to). */
    double estimated(JSONObject u, long from, long to) throws JSONException {
        double sum = 0;
        for (JSONObject o : incomeOrders(u)) {
            long t = o.getLong("createTime");
            if (o.getInt("status") != 3 && t >= from && t < to) sum += income(u, o);
        }
        return round2(sum);
    }

    int count(JSONObject u, long from, long to) throws JSONException {
        int n = 0;
        for (JSONObject o : incomeOrders(u)) {
            long t = o.getLong("createTime");
            if (o.getInt("status") != 3 && t >= from && t < to) n++;
        }
        return n;
    }

    double settledBetween(JSONObject u, long from, long to) throws JSONException {
        double sum = 0;
        for (JSONObject o : incomeOrders(u)) {
            long t = o.getLong("getTime");
            if (o.getInt("status") == 2 && t >= from && t < to) sum += income(u, o);
        }
        return round2(sum);
    }

    // ---- views the app reads

    JSONObject goodsJson(JSONObject g, JSONObject viewer) throws JSONException {
        String n = g.getString("numiid");
        double price = g.getDouble("price"), coupon = g.getDouble("couponprice");
        double commission = round2((price - coupon) * g.getDouble("commissionrate") / 100);
        String video = g.getString("videoId");
        JSONObject o = new JSONObject().put("id", String.valueOf(goods.indexOf(g) + 1)).put("numiid", n)
                .put("title", g.getString("title")).put("content", g.getString("title"))
                .put("description", "券后" + money(price - coupon) + "元," + g.getString("nick") + "发货")
                .put("cjcId", g.getString("cid")).put("cid", g.getString("cid"))
                .put("clickurl", BASE + "app/frontPage/shareCouponH5?numIid=" + n)
                .put("itemUrl", BASE + "app/frontPage/shareCouponH5?numIid=" + n)
                .put("commissionrate", g.getString("commissionrate")).put("couponprice", g.getString("couponprice"))
                .put("couponremaincount", String.valueOf(100 + g.getInt("volume") % 900)).put("coupontotalcount", "1000")
                .put("pic", PIC + "goods_" + n + ".png")
                .put("bannerPics", PIC + "goods_" + n + "_1.png," + PIC + "goods_" + n + "_2.png," + PIC + "goods_" + n + "_3.png")
                .put("price", g.getString("price")).put("sellerid", "88" + n.substring(n.length() - 4))
                .put("volume", g.getString("volume")).put("starttime", String.valueOf(g.getLong("starttime")))
                .put("endtime", String.valueOf(g.getLong("endtime"))).put("settop", g.getString("settop"))
                .put("praise", String.valueOf(g.getInt("volume") / 10)).put("view", String.valueOf(g.getInt("volume") * 3))
                .put("show", "1").put("usertype", g.getString("usertype")).put("isVideo", video.isEmpty() ? "0" : "1")
                .put("provcity", "浙江 杭州").put("nick", g.getString("nick")).put("commission", money(commission))
                .put("videoId", video.isEmpty() ? "" : BASE + video)
                .put("showCommission", money(commission * OWN_SHARE[viewer == null ? 4 : role(viewer)]));
        return o;
    }

    JSONObject orderJson(JSONObject o, JSONObject viewer) throws JSONException {
        JSONObject g = find(goods, "numiid", o.getString("numIid"));
        return new JSONObject().put("id", o.getString("id")).put("orderNum", o.getString("orderNum"))
                .put("productInfo", o.getString("productInfo")).put("createTime", String.valueOf(o.getLong("createTime")))
                .put("getTime", String.valueOf(o.getLong("getTime"))).put("payPrice", money(o.getDouble("payPrice")))
                .put("num", String.valueOf(o.getInt("num"))).put("status", String.valueOf(o.getInt("status")))
                .put("commission", money(o.getDouble("commission")))
                .put("buyer", o.getString("buyer")).put("coupon", g == null ? JSONObject.NULL : goodsJson(g, viewer));
    }

    JSONObject messageJson(JSONObject m) throws JSONException {
        JSONObject from = user(m.getString("from"));
        if (m.getString("type").equals("tx")) from = user(m.getString("to"));
        JSONObject sender = from == null
                ? new JSONObject().put("id", "0").put("nickname", "系统消息").put("photo", PIC + "system.png")
                : new JSONObject().put("id", from.getString("id")).put("nickname", from.getString("nickname")).put("photo", from.getString("photo"));
        return new JSONObject().put("id", m.getString("id")).put("title", m.getString("title"))
                .put("content", m.getString("content")).put("time", String.valueOf(m.getLong("time")))
                .put("type", m.getString("type")).put("user", sender);
    }

    void addMessage(JSONObject to, JSONObject from, String type, String title, String content) throws JSONException {
        messages.add(new JSONObject().put("id", nextId()).put("to", to.getString("id"))
                .put("from", from == null ? "" : from.getString("id")).put("type", type).put("title", title)
                .put("content", content).put("time", now()).put("read", false));
    }
}
