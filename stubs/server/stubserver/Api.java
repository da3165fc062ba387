// Stand-in for the app's backend: the JSON endpoints under /duoduo/app (and /duoduo/login), each
// answer computed from the store and the request, in the envelope {"code", "msg", "data"}.
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

final class Api {
    private Api() {
    }

    /** Paths that answer without a logged-in user; every other app/User, app/Order and the listed ones need one. */
    private static final List<String> PUBLIC = Arrays.asList("app/User/sendmessage", "app/User/register",
            "app/User/forgotpassword", "app/User/bindWX");
    private static final List<String> NEED_USER = Arrays.asList("app/Message/getMessage", "app/Message/getUserOtherMessage",
            "app/Message/addMessageByYYS", "app/Message/getUploadFilesList", "app/invite/getInviteUrl");

    static StubServer.Reply json(int code, String msg, Object data) throws JSONException {
        String text = new JSONObject().put("code", code).put("msg", msg).put("data", data).toString();
        return new StubServer.Reply(code == 404 || code == 500 ? code : 200, "application/json; charset=utf-8",
                text.getBytes(StandardCharsets.UTF_8));
    }

    static StubServer.Reply ok(String msg, Object data) throws JSONException {
        return json(1, msg, data);
    }

    static StubServer.Reply fail(int code, String msg) throws JSONException {
        return json(code, msg, new JSONObject());
    }

    /** {"pages", "list"} of one page (page_num from 1, page_size). */
    static JSONObject page(StubServer.Req r, List<?> all) throws JSONException {
        int size = Math.max(1, num(r.get("page_size"), 20)), num = Math.max(1, num(r.get("page_num"), 1));
        int pages = (all.size() + size - 1) / size;
        JSONArray list = new JSONArray();
        for (int i = (num - 1) * size; i < Math.min(all.size(), num * size); i++) list.put(all.get(i));
        return new JSONObject().put("pages", pages).put("total", all.size()).put("list", list);
    }

    static int num(String s, int dflt) throws JSONException {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    static boolean codeOk(Store s, String mobile, String code) throws JSONException {
        return !code.isEmpty() && code.equals(s.codes.get(mobile));
    }

    static StubServer.Reply handle(Store s, StubServer.Req r) throws JSONException {
        String path = r.path;
        JSONObject me = s.byToken(r.auth);
        boolean needUser = (path.startsWith("app/User/") && !PUBLIC.contains(path)) || path.startsWith("app/Order/") || NEED_USER.contains(path);
        if (needUser && me == null) return fail(-1, "请先登录");
        switch (path) {
            // ---- account
            case "login": {
                JSONObject u = s.byMobile(r.get("username"));
                if (u == null || u.getString("passwd").isEmpty() || !u.getString("passwd").equals(r.p.get("password"))) {
                    return fail(0, "手机号或密码错误");
                }
                return ok("登录成功", s.login(u));
            }
            case "app/User/sendmessage": {
                String mobile = r.get("mobile");
                if (!mobile.matches("1\\d{10}")) return fail(0, "请输入正确的手机号");
                String code = String.format("%06d", s.random.nextInt(1000000));
                s.codes.put(mobile, code);
                System.out.println("stubserver SMS to " + mobile + ": 验证码 " + code);
                return ok("验证码已发送至" + mobile.substring(0, 3) + "****" + mobile.substring(7), new JSONObject());
            }
            case "app/User/register": {
                String mobile = r.get("mobile");
                if (!codeOk(s, mobile, r.get("code"))) return fail(0, "验证码错误");
                if (s.byMobile(mobile) != null) return fail(0, "该手机号已注册");
                JSONObject inviter = s.byInvite(r.get("recommend_code"));
                if (inviter == null) return fail(0, "邀请码不存在");
                if (r.get("passwd").isEmpty()) return fail(0, "请输入密码");
                JSONObject u = s.addUser(mobile, r.get("passwd"), inviter, "", "");
                u.put("phoneMark", r.get("phone_mark"));
                s.codes.remove(mobile);
                return ok("注册成功", s.login(u));
            }
            case "app/User/forgotpassword": {
                JSONObject u = s.byMobile(r.get("mobile"));
                if (u == null) return fail(0, "该手机号未注册");
                if (!codeOk(s, u.getString("mobile"), r.get("code"))) return fail(0, "验证码错误");
                if (r.get("passwd").isEmpty() || !r.get("passwd").equals(r.get("repasswd"))) return fail(0, "两次输入的密码不一致");
                u.put("passwd", r.get("passwd"));
                s.codes.remove(u.getString("mobile"));
                return ok("密码修改成功", new JSONObject());
            }
            case "app/pub/checkWX": {
                JSONObject u = r.get("openid").isEmpty() ? null : Store.find(s.users, "openid", r.get("openid"));
                return u == null ? fail(-3, "该微信尚未绑定手机号") : ok("登录成功", s.login(u));
            }
            case "app/User/bindWX": {
                String mobile = r.get("mobile"), openid = r.get("openid");
                if (openid.isEmpty()) return fail(0, "没有微信授权信息");
                if (!codeOk(s, mobile, r.get("code"))) return fail(0, "验证码错误");
                JSONObject u = s.byMobile(mobile);
                if (u == null) {
                    JSONObject inviter = s.byInvite(r.get("recommend_code"));
                    if (inviter == null) return fail(0, "新用户请输入正确的邀请码");
                    u = s.addUser(mobile, "", inviter, r.get("nickname"), r.get("photo"));
                    u.put("phoneMark", r.get("phone_mark"));
                }
                for (JSONObject x : s.users) if (x.getString("openid").equals(openid)) x.put("openid", "");
                u.put("openid", openid);
                s.codes.remove(mobile);
                return ok("绑定成功", s.login(u));
            }
            case "app/User/userDetail":
                return ok("", s.userJson(me, null));
            case "app/User/updatenickname":
                if (r.get("nickname").isEmpty()) return fail(0, "昵称不能为空");
                me.put("nickname", r.get("nickname"));
                return ok("修改成功", new JSONObject().put("nickname", me.getString("nickname")));
            case "app/User/updateUserPhoto": {
                StubServer.Part f = null;
                for (StubServer.Part x : r.files) if (f == null || x.name.equals("photo")) f = x;
                if (f == null || f.data.length == 0) return fail(0, "请选择图片");
                String id = s.nextId();
                s.files.put(id, f.data);
                s.fileTypes.put(id, f.type);
                me.put("photo", Store.BASE + "file/" + id);
                return ok("修改成功", new JSONObject().put("photo", me.getString("photo")));
            }
            case "app/User/checkBinds":
                return ok("", new JSONObject().put("IsZFBBind", !me.getString("zfb").isEmpty()).put("ZFB", me.getString("zfb"))
                        .put("ZFBRealname", me.getString("zfbRealname")).put("IsTaoBaoBind", !me.getString("taobao").isEmpty())
                        .put("IsWXBind", !me.getString("openid").isEmpty()));
            case "app/User/bindUserZFB":
                if (r.get("zfb_num").isEmpty() || r.get("name").isEmpty()) return fail(0, "请填写支付宝账号和真实姓名");
                if (!codeOk(s, me.getString("mobile"), r.get("code"))) return fail(0, "验证码错误");
                me.put("zfb", r.get("zfb_num")).put("zfbRealname", r.get("name"));
                s.codes.remove(me.getString("mobile"));
                return ok("支付宝绑定成功", new JSONObject().put("status", "1"));
            case "app/User/unbindWxOrZfb":
                if (r.get("type").equals("zfbnum")) me.put("zfb", "").put("zfbRealname", "");
                else me.put("openid", "");
                return ok("解绑成功", new JSONObject().put("status", "1"));
            case "app/User/updateUserOrderLastNumber":
                if (r.get("order_last_6").isEmpty()) return fail(0, "请输入淘宝订单号");
                me.put("taobao", r.get("order_last_6"));
                return ok("淘宝账号绑定成功", new JSONObject().put("order_last_6", me.getString("taobao")));

            // ---- money and team
            case "app/User/getUserIncomeInfo":
                return ok("", new JSONObject().put("cash_money", s.cash(me))
                        .put("month_income", s.estimated(me, Store.month(0), Store.month(1)))
                        .put("day_income", s.estimated(me, Store.day(0), Store.day(1)))
                        .put("fanscount", s.direct(me).size() + s.recommend(me).size())
                        .put("canUpdate", Store.role(me) == 3 && !me.getBoolean("sjApplied")).put("role", Store.roleJson(me)));
            case "app/User/getUserIncome":
                return ok("", new JSONObject().put("totalIncome", Store.money(s.settled(me))).put("cashmoney", Store.money(s.cash(me)))
                        .put("lastMonthJSIncome", Store.money(s.settledBetween(me, Store.month(-1), Store.month(0))))
                        .put("currentMonthYGIncome", Store.money(s.estimated(me, Store.month(0), Store.month(1))))
                        .put("dayTotal", s.count(me, Store.day(0), Store.day(1)))
                        .put("dayYGIncome", Store.money(s.estimated(me, Store.day(0), Store.day(1))))
                        .put("lastdayTotal", s.count(me, Store.day(-1), Store.day(0)))
                        .put("lastdayYGIncome", Store.money(s.estimated(me, Store.day(-1), Store.day(0)))));
            case "app/User/getUserIncomeDetail":
                return ok("", page(r, incomeRows(s, me, me, r)));
            case "app/User/getIncomeDetailByUser_id": {
                JSONObject member = member(s, me, r.get("user_id"));
                return member == null ? fail(0, "该用户不在您的团队中") : ok("", page(r, incomeRows(s, member, me, r)));
            }
            case "app/Order/getOrderByUser":
                return ok("", page(r, orderRows(s, me, me, num(r.get("status"), 0), r.get("create_time"))));
            case "app/Order/getOrderByUser_id": {
                JSONObject member = member(s, me, r.get("user_id"));
                return member == null ? fail(0, "该用户不在您的团队中") : ok("", page(r, orderRows(s, member, me, 0, "")));
            }
            case "app/User/getTxAppliction": {
                double amount;
                try {
                    amount = Store.round2(Double.parseDouble(r.get("money")));
                } catch (NumberFormatException e) {
                    amount = 0;
                }
                if (amount <= 0) return fail(0, "请输入正确的提现金额");
                if (me.getString("zfb").isEmpty()) return fail(0, "请先绑定支付宝");
                if (amount > s.cash(me)) return fail(0, "可提现余额不足");
                JSONObject w = new JSONObject().put("id", s.nextId()).put("user", me.getString("id")).put("money", Store.money(amount))
                        .put("time", Store.now()).put("zh_type", r.get("zh_type")).put("account", me.getString("zfb"))
                        .put("tx_finance", JSONObject.NULL);
                s.withdrawals.add(w);
                s.addMessage(me, null, "tx", "提现申请已提交", "您申请提现" + Store.money(amount) + "元到支付宝" + me.getString("zfb") + ",预计1-3个工作日到账。");
                return ok("提现申请已提交", withdrawalJson(w));
            }
            case "app/User/getCashMoneyList": {
                List<JSONObject> l = new ArrayList<>();
                for (JSONObject w : s.withdrawals) if (w.getString("user").equals(me.getString("id"))) l.add(withdrawalJson(w));
                l.sort(Comparator.comparingLong((JSONObject w) -> Long.parseLong(w.optString("time"))).reversed());
                return ok("", page(r, l));
            }
            case "app/User/getFans": {
                String type = r.get("fans_type");
                List<JSONObject> fans = type.equals("DirectFans") ? s.direct(me) : type.equals("RecommendFans") ? s.recommend(me) : new ArrayList<>(s.direct(me));
                if (type.equals("AllFans") || type.isEmpty()) fans.addAll(s.recommend(me));
                List<JSONObject> l = new ArrayList<>();
                for (JSONObject f : fans) {
                    double income = 0;
                    for (JSONObject o : s.orders) if (o.getString("buyer").equals(f.getString("id"))) income += s.income(me, o);
                    l.add(new JSONObject().put("id", f.getString("id")).put("name", f.getString("nickname"))
                            .put("nickname", f.getString("nickname")).put("mobile", f.getString("mobile")).put("photo", f.getString("photo"))
                            .put("pid", f.getString("inviter")).put("pids", "mm_" + f.getString("id") + "_0_0")
                            .put("reg_time", String.valueOf(f.getLong("regTime"))).put("login_time", String.valueOf(f.optLong("loginTime", f.getLong("regTime"))))
                            .put("super_level", String.valueOf(Store.role(f))).put("income", Store.money(Store.round2(income)))
                            .put("isEnabled", "1").put("locked", "0").put("expired", "0").put("wxno", f.getString("openid")).put("passwd", ""));
                }
                return ok("", page(r, l));
            }
            case "app/User/getSJApplication":
                if (Store.role(me) != 3) return fail(0, "只有超级会员可以申请成为运营商");
                if (me.getBoolean("sjApplied")) return fail(0, "您已提交申请,请等待审核");
                me.put("sjApplied", true);
                s.applications.add(new JSONObject().put("user", me.getString("id")).put("time", Store.now()));
                return ok("申请已提交,请等待审核", new JSONObject());
            case "app/User/getUserFyUserListByPage": {
                List<JSONObject> l = new ArrayList<>();
                for (JSONObject m : s.team(me)) {
                    if (!String.valueOf(Store.role(m)).equals(r.get("role_id"))) continue;
                    l.add(new JSONObject().put("id", m.getString("id")).put("nickname", m.getString("nickname"))
                            .put("mobile", m.getString("mobile")).put("photo", m.getString("photo")).put("regTime", String.valueOf(m.getLong("regTime"))));
                }
                return ok("", page(r, l));
            }
            case "app/User/getYYSUpMember": {
                if (Store.role(me) != 2) return fail(0, "只有运营商可以升级会员");
                JSONObject m = member(s, me, r.get("user_id"));
                if (m == null || m == me) return fail(0, "该用户不在您的团队中");
                if (Store.role(m) != 4) return fail(0, m.getString("nickname") + "已是" + Store.ROLE_NAMES[Store.role(m)]);
                m.put("role", 3);
                s.addMessage(m, me, "xt", "会员升级", "恭喜您被升级为超级会员,分享商品即可获得佣金。");
                return ok("已将" + m.getString("nickname") + "升级为超级会员", new JSONObject().put("role", Store.roleJson(m)));
            }

            // ---- goods
            case "app/Coupon/getCatelist": {
                JSONArray a = new JSONArray();
                for (JSONObject c : s.categories) {
                    a.put(new JSONObject().put("id", c.getString("id")).put("name", c.getString("name"))
                            .put("pic", Store.PIC + "category_" + c.getString("id") + ".png").put("sort", c.getString("id"))
                            .put("description", c.getString("name")).put("keywords", c.getString("keywords")).put("type", "0")
                            .put("show", "1").put("open", "1").put("time", String.valueOf(s.t0)));
                }
                return ok("", a);
            }
            case "app/frontPage/getBanners": {
                JSONArray a = new JSONArray();
                for (int i = 0; i < s.banners.size(); i++) {
                    a.put(new JSONObject().put("numIid", s.banners.get(i).getString("numIid")).put("url", Store.PIC + "banner_" + (i + 1) + ".png"));
                }
                return ok("", a);
            }
            case "app/Coupon/getCouponList":
            case "app/Coupon/getCouponByCid":
            case "app/Coupon/getCouponListByTitle":
            case "app/Coupon/getTodyCommend":
            case "app/Coupon/getFlash":
            case "app/Coupon/getSuperBargain":
            case "app/Coupon/getVideoCoupon":
            case "app/Coupon/getJJMailed": {
                List<JSONObject> l = new ArrayList<>();
                for (JSONObject g : s.goods) if (chosen(s, path.substring("app/Coupon/".length()), g, r)) l.add(s.goodsJson(g, me));
                sort(l, r.get("type"), r.get("value"));
                JSONObject data = page(r, l);
                return ok("", data.put("isLastPage", num(r.get("page_num"), 1) >= data.getInt("pages")));
            }
            case "app/Coupon/getCouponUrl": {
                String n = r.get("num_iid"), uid = me == null ? "0" : me.getString("id");
                return ok("", new JSONObject().put("pid", "mm_" + uid + "_0_0")
                        .put("url", Store.BASE + "app/frontPage/shareCouponH5?numIid=" + n + "&id=" + uid));
            }
            case "app/Coupon/goodDetail": {
                JSONObject g = Store.find(s.goods, "numiid", r.get("num_iid"));
                return g == null ? fail(-2, "商品不存在或已下架") : ok("", new JSONObject().put("cur_coupon", s.goodsJson(g, me)));
            }
            case "app/Coupon/guessLike": {
                JSONObject g = Store.find(s.goods, "numiid", r.get("num_iid"));
                JSONArray a = new JSONArray();
                for (JSONObject x : s.goods) {
                    if (g != null && x != g && x.getString("cid").equals(g.getString("cid"))) a.put(s.goodsJson(x, me));
                }
                return ok("", a);
            }
            case "app/Coupon/getUserTaoKouLing": {
                JSONObject g = Store.find(s.goods, "numiid", r.get("numIid"));
                if (g == null) return ok("商品不存在", new JSONObject().put("status", "0"));
                String seed = g.getString("numiid") + (me == null ? "" : me.getString("id"));
                String tkl = Long.toString((seed.hashCode() & 0xffffffffL) * 7919L, 36).toUpperCase();
                return ok("", new JSONObject().put("status", "1").put("tkl", "￥" + tkl + "￥"));
            }
            case "app/User/setFavorites":
            case "app/User/getExistFavorites":
            case "app/User/getDeleteFavorites": {
                String n = path.endsWith("setFavorites") ? r.get("good_id") : r.get("numIid");
                JSONArray fav = me.getJSONArray("favorites");
                int at = -1;
                for (int i = 0; i < fav.length(); i++) if (fav.getString(i).equals(n)) at = i;
                String status;
                if (path.endsWith("setFavorites")) {
                    boolean known = Store.find(s.goods, "numiid", n) != null;
                    if (known && at < 0) fav.put(n);
                    status = known ? "1" : "0";
                } else if (path.endsWith("getDeleteFavorites")) {
                    if (at >= 0) fav.remove(at);
                    status = at >= 0 ? "1" : "0";
                } else {
                    status = at >= 0 ? "1" : "0";
                }
                return ok("", new JSONObject().put("status", status));
            }
            case "app/User/getFavoritesList": {
                List<JSONObject> l = new ArrayList<>();
                JSONArray fav = me.getJSONArray("favorites");
                for (int i = fav.length() - 1; i >= 0; i--) {
                    JSONObject g = Store.find(s.goods, "numiid", fav.getString(i));
                    if (g != null) l.add(s.goodsJson(g, me));
                }
                return ok("", page(r, l));
            }
            case "app/User/insertFeedbackCoupon":
                if (r.get("content").isEmpty()) return ok("请选择反馈内容", new JSONObject().put("status", "0"));
                s.couponFeedback.add(new JSONObject().put("mobile", me.getString("mobile")).put("coupon_id", r.get("coupon_id"))
                        .put("content", r.get("content")).put("time", Store.now()));
                return ok("反馈成功", new JSONObject().put("status", "1"));
            case "app/Coupon/getQuanList": {
                List<JSONObject> l = new ArrayList<>();
                for (JSONObject p : s.posts) {
                    JSONArray ids = p.getJSONArray("coupons"), coupons = new JSONArray();
                    for (int i = 0; i < ids.length(); i++) {
                        JSONObject g = Store.find(s.goods, "numiid", ids.getString(i));
                        if (g != null) coupons.put(s.goodsJson(g, me));
                    }
                    l.add(new JSONObject().put("id", p.getString("id")).put("title", p.getString("title"))
                            .put("description", p.getString("description")).put("couponList", coupons.length() == 0 ? "" : coupons));
                }
                return ok("", page(r, l));
            }

            // ---- messages and help
            case "app/Message/getMessage": {
                JSONArray a = new JSONArray();
                for (JSONObject m : s.messages) {
                    if (m.getString("to").equals(me.getString("id")) && !m.getBoolean("read")) a.put(s.messageJson(m));
                }
                return ok("", a);
            }
            case "app/Message/getUserOtherMessage": {
                List<JSONObject> mine = new ArrayList<>();
                for (JSONObject m : s.messages) if (m.getString("to").equals(me.getString("id"))) mine.add(m);
                mine.sort(Comparator.comparingLong((JSONObject m) -> m.optLong("time")).reversed());
                JSONObject data = page(r, mine);
                JSONArray shown = data.getJSONArray("list"), list = new JSONArray();
                for (int i = 0; i < shown.length(); i++) {
                    shown.getJSONObject(i).put("read", true);
                    list.put(s.messageJson(shown.getJSONObject(i)));
                }
                return ok("", data.put("list", list));
            }
            case "app/Message/addMessageByYYS": {
                if (r.get("title").isEmpty() || r.get("content").isEmpty()) return fail(0, "请输入标题和内容");
                List<String> roles = Arrays.asList(r.get("recieveType").split("\\s*,\\s*"));
                int n = 0;
                for (JSONObject m : s.team(me)) {
                    if (roles.contains(String.valueOf(Store.role(m)))) {
                        s.addMessage(m, me, "yh", r.get("title"), r.get("content"));
                        n++;
                    }
                }
                return n == 0 ? fail(0, "您的团队中没有所选类型的成员") : ok("已发送给" + n + "位成员", new JSONObject().put("count", n));
            }
            case "app/Message/getMessageByUser":
                return ok("", page(r, articles(s.notices, "notice")));
            case "app/Message/getNewStrategy":
                return ok("", page(r, articles(s.novice, "novice")));
            case "app/Message/getQuestionList": {
                List<JSONObject> l = new ArrayList<>();
                for (JSONObject q : s.faq) l.add(new JSONObject().put("id", q.getString("id")).put("question", q.getString("question")).put("answer", q.getString("answer")));
                return ok("", page(r, l));
            }
            case "app/Message/getUploadFilesList": {
                if (r.get("content").isEmpty()) return fail(0, "请输入反馈内容");
                JSONArray files = new JSONArray();
                for (StubServer.Part f : r.files) {
                    String id = s.nextId();
                    s.files.put(id, f.data);
                    s.fileTypes.put(id, f.type);
                    files.put(new JSONObject().put("id", id).put("name", f.filename).put("size", f.data.length).put("url", Store.BASE + "file/" + id));
                }
                s.feedback.add(new JSONObject().put("mobile", me.getString("mobile")).put("content", r.get("content"))
                        .put("time", Store.now()).put("files", files));
                return ok("反馈已提交", new JSONObject().put("files", files.length()));
            }
            case "app/pub/getPtWX":
                return ok("", new JSONObject().put("wx", s.serviceWx).put("url", Store.PIC + "service_qr_" + s.serviceWx + ".png"));
            case "app/pub/getLatestAPK":
                return ok("", new JSONObject().put("v", String.valueOf(s.apkVersion)).put("url", Store.BASE + "apk/duoduo-" + s.apkVersion + ".apk"));
            case "app/invite/getInviteUrl":
                return ok("", new JSONObject().put("h5_url", Store.BASE + "app/invite/toUnloginH5")
                        .put("tb_url", Store.BASE + "app/frontPage/shareCouponH5?id=" + me.getString("id"))
                        .put("title", me.getString("nickname") + "邀请你一起领券省钱")
                        .put("content", "注册时填写邀请码" + me.getString("inviteCode") + ",购物领券还能赚佣金")
                        .put("logo", Store.PIC + "logo.png"));
            default:
                return path.startsWith("app/invite/") || path.startsWith("app/frontPage/") ? Pages.handle(s, r) : fail(404, "no such path");
        }
    }

    /** A member of the user's team (or the user), by id. */
    static JSONObject member(Store s, JSONObject me, String id) throws JSONException {
        JSONObject m = s.user(id);
        return m != null && (m == me || s.team(me).contains(m)) ? m : null;
    }

    /** Settled income of whose, as {income, time (settled, as date text), order}, newest first, within start_time/end_time when given. */
    static List<JSONObject> incomeRows(Store s, JSONObject whose, JSONObject viewer, StubServer.Req r) throws JSONException {
        long from = num(r.get("start_time"), 0), to = num(r.get("end_time"), Integer.MAX_VALUE);
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject o : s.incomeOrders(whose)) {
            long t = o.getLong("getTime");
            if (o.getInt("status") != 2 || t < from || t > to) continue;
            l.add(new JSONObject().put("income", Store.money(s.income(whose, o))).put("time", String.valueOf(t)).put("order", s.orderJson(o, viewer)));
        }
        l.sort(Comparator.comparingLong((JSONObject x) -> Long.parseLong(x.optString("time"))).reversed());
        // the app shows this time as it comes (CommissionDetailsActivity, GroupFinanceFragment): a date text
        for (JSONObject x : l) x.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(x.getLong("time") * 1000)));
        return l;
    }

    /** Orders whose bought, as {income, order}, by status (0 = all), created at or after create_time when given. */
    static List<JSONObject> orderRows(Store s, JSONObject whose, JSONObject viewer, int status, String createTime) throws JSONException {
        long from = num(createTime, 0);
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject o : s.incomeOrders(whose)) {
            if (!o.getString("buyer").equals(whose.getString("id")) || (status != 0 && o.getInt("status") != status)) continue;
            if (o.getLong("createTime") < from) continue;
            l.add(new JSONObject().put("income", Store.money(s.income(whose, o))).put("order", s.orderJson(o, viewer)));
        }
        return l;
    }

    static JSONObject withdrawalJson(JSONObject w) throws JSONException {
        return new JSONObject().put("id", w.getString("id")).put("money", w.getString("money"))
                .put("time", String.valueOf(w.getLong("time"))).put("zh_type", w.optString("zh_type")).put("tx_finance", w.get("tx_finance"));
    }

    static List<JSONObject> articles(List<JSONObject> src, String kind) throws JSONException {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject a : src) {
            String html = "<html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"></head><body>"
                    + "<h3>" + Pages.esc(a.getString("title")) + "</h3><p>" + Pages.esc(a.getString("content")) + "</p></body></html>";
            l.add(new JSONObject().put("id", a.getString("id")).put("title", a.getString("title")).put("content", a.getString("content"))
                    .put("content_h5", html).put("time", String.valueOf(a.getLong("time"))).put("type", kind)
                    .put("photo", Store.PIC + kind + "_" + a.getString("id") + ".png"));
        }
        return l;
    }

    /** Whether the goods belongs to that list: each list has its own rule. */
    static boolean chosen(Store s, String list, JSONObject g, StubServer.Req r) throws JSONException {
        double price = g.getDouble("price"), coupon = g.getDouble("couponprice");
        long now = Store.now(), end = g.getLong("endtime");
        switch (list) {
            case "getCouponByCid":
                return g.getString("cid").equals(r.get("cid"));
            case "getCouponListByTitle":
                return !r.get("title").isEmpty() && g.getString("title").toLowerCase().contains(r.get("title").toLowerCase())
                        && (!r.get("hasCoupon").equals("1") || coupon > 0);
            case "getTodyCommend":
                return g.getString("settop").equals("1");
            case "getFlash":
                return end > now && end - now <= 86400;
            case "getSuperBargain":
                return coupon >= price * 0.4;
            case "getVideoCoupon":
                return !g.getString("videoId").isEmpty();
            case "getJJMailed":
                return price - coupon <= 9.9;
            default:
                return true;
        }
    }

    /**
     * CommodityActivity's sorts: type "comprehensive" with value 0 (recommended first, then the list's own order),
     * 1 (newest coupons), 2 (highest commission), 3 (biggest coupon); "actualprice" (price after coupon) and
     * "volume" with value "1" ascending and "0" descending.
     */
    static void sort(List<JSONObject> l, String type, String value) throws JSONException {
        Comparator<JSONObject> c;
        if (type.equals("actualprice")) {
            c = Comparator.comparingDouble(g -> g.optDouble("price") - g.optDouble("couponprice"));
        } else if (type.equals("volume")) {
            c = Comparator.comparingInt(g -> g.optInt("volume"));
        } else {
            switch (value) {
                case "1":
                    c = Comparator.comparingLong((JSONObject g) -> g.optLong("starttime")).reversed();
                    break;
                case "2":
                    c = Comparator.comparingDouble((JSONObject g) -> g.optDouble("commission")).reversed();
                    break;
                case "3":
                    c = Comparator.comparingDouble((JSONObject g) -> g.optDouble("couponprice")).reversed();
                    break;
                default:
                    c = Comparator.comparingInt((JSONObject g) -> -g.optInt("settop"));
            }
            l.sort(c);
            return;
        }
        l.sort(value.equals("1") ? c : c.reversed());
    }
}
