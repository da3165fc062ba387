// Stand-in for the app's backend: the pages opened in web views (built from the store), the pictures
// named in the data (solid-colour PNGs made per name), uploaded files, the video and the APK download.
package stubserver;

import org.json.JSONException;
import org.json.JSONObject;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class Pages {
    private Pages() {
    }

    static StubServer.Reply handle(Store s, StubServer.Req r) throws JSONException {
        String path = r.path, name = path.substring(path.indexOf('/') + 1);
        JSONObject me = s.byToken(r.auth);
        if (path.startsWith("pic/")) return new StubServer.Reply(200, "image/png", png(name));
        if (path.startsWith("file/")) {
            byte[] data = s.files.get(name);
            return data == null ? Api.fail(404, "no such file") : new StubServer.Reply(200, s.fileTypes.get(name), data);
        }
        if (path.startsWith("video/")) return new StubServer.Reply(200, "video/mp4", mp4());
        if (path.startsWith("apk/")) return new StubServer.Reply(200, "application/vnd.android.package-archive", apk(name));
        switch (path) {
            case "app/invite/toH5":
                if (me == null) return html("会员中心", "<p>请先登录后查看会员权益。</p>");
                return html(esc(me.getString("nickname")) + "的会员中心",
                        "<p>身份:" + Store.ROLE_NAMES[Store.role(me)] + "</p><p>我的邀请码:<b>" + esc(me.getString("inviteCode")) + "</b></p>"
                                + "<p>直属粉丝 " + s.direct(me).size() + " 人,推荐粉丝 " + s.recommend(me).size() + " 人,团队 " + s.team(me).size() + " 人</p>"
                                + "<p>本月预估收入 ¥" + Store.money(s.estimated(me, Store.month(0), Store.month(1)))
                                + ",可提现 ¥" + Store.money(s.cash(me)) + "</p>"
                                + "<p><button onclick=\"android.inviteAction()\">邀请好友</button></p>" + ruleLinks());
            case "app/invite/toUnloginH5": {
                int supers = 0;
                for (JSONObject u : s.users) if (Store.role(u) == 3) supers++;
                String link = r.get("url").isEmpty() ? "" : "<p><a href=\"" + esc(r.get("url")) + "\">进入领券页</a></p>";
                return html("成为超级会员", "<p>已有 " + supers + " 位超级会员,今日 " + s.goods.size() + " 款好券可领。</p>"
                        + "<p>超级会员自购返佣 " + pct(Store.OWN_SHARE[3]) + ",邀请好友下单再得 " + pct(Store.UP_SHARE[1]) + "。</p>"
                        + "<p>登录后在\"我的\"页面升级。</p>" + link + ruleLinks());
            }
            case "app/frontPage/getRegisterProtocal":
                return html("喵喵用户协议", "<p>1. 注册需填写有效手机号和邀请人的邀请码,每个手机号只能注册一个账号。</p>"
                        + "<p>2. 本平台商品来自淘宝、天猫,购买与售后由商家负责。</p>"
                        + "<p>3. 佣金按《收益规则》计算,订单确认收货后结算。</p>"
                        + "<p>4. 客服微信:" + esc(s.serviceWx) + "。</p><p>当前注册用户 " + s.users.size() + " 人。</p>");
            case "app/frontPage/getServeProtocal":
                return html("超级会员服务协议", "<p>超级会员自购订单获得佣金的 " + pct(Store.OWN_SHARE[3]) + ";运营商 " + pct(Store.OWN_SHARE[2])
                        + ";喵喵会员 " + pct(Store.OWN_SHARE[4]) + "。</p><p>直属粉丝的订单另得 " + pct(Store.UP_SHARE[1])
                        + ",推荐粉丝的订单另得 " + pct(Store.UP_SHARE[2]) + "。</p><p>违规刷单的订单佣金不予结算。</p>");
            case "app/frontPage/getMakeNewProtocal":
                return html("活动规则", "<p>1. 好友用您的邀请码注册,即成为您的直属粉丝。</p><p>2. 直属粉丝下单,您得佣金的 "
                        + pct(Store.UP_SHARE[1]) + ";直属粉丝邀请的好友下单,您得 " + pct(Store.UP_SHARE[2]) + "。</p>"
                        + (me == null ? "" : "<p>您已邀请 " + s.direct(me).size() + " 位好友。</p>"));
            case "app/frontPage/getIncomeRule": {
                StringBuilder b = new StringBuilder("<table border=\"1\"><tr><th>身份</th><th>自购</th><th>直属粉丝</th><th>推荐粉丝</th></tr>");
                for (int role = 2; role <= 4; role++) {
                    b.append("<tr><td>").append(Store.ROLE_NAMES[role]).append("</td><td>").append(pct(Store.OWN_SHARE[role]))
                            .append("</td><td>").append(pct(Store.UP_SHARE[1])).append("</td><td>").append(pct(Store.UP_SHARE[2])).append("</td></tr>");
                }
                return html("收益规则", b + "</table><p>预估收入:已付款和已结算订单的佣金;结算收入:确认收货后的佣金,可提现。</p>"
                        + "<p>失效订单不计佣金。提现到支付宝,1-3个工作日到账。</p>");
            }
            case "app/frontPage/shareCouponH5": {
                JSONObject sharer = s.user(r.get("id"));
                String by = sharer == null ? "" : "<p>分享人:" + esc(sharer.getString("nickname")) + ",邀请码 " + esc(sharer.getString("inviteCode")) + "</p>";
                if (r.get("numIid").isEmpty()) {
                    StringBuilder b = new StringBuilder(by);
                    for (JSONObject g : s.goods) {
                        b.append("<p><a href=\"").append(Store.BASE).append("app/frontPage/shareCouponH5?numIid=").append(g.getString("numiid"))
                                .append("&id=").append(esc(r.get("id"))).append("\">").append(esc(g.getString("title"))).append("</a></p>");
                    }
                    return html("好券推荐", b.toString());
                }
                JSONObject g = Store.find(s.goods, "numiid", r.get("numIid"));
                if (g == null) return html("领券", "<p>商品不存在或已下架。</p>");
                JSONObject v = s.goodsJson(g, null);
                return html(esc(v.getString("title")), "<img src=\"" + v.getString("pic") + "\" width=\"200\"><p>在售价 ¥" + v.getString("price")
                        + ",券 ¥" + v.getString("couponprice") + ",券后 ¥" + Store.money(g.getDouble("price") - g.getDouble("couponprice"))
                        + "</p><p>" + esc(v.getString("nick")) + " · 月销 " + v.getString("volume") + "</p>" + by);
            }
            default:
                return Api.fail(404, "no such path");
        }
    }

    static String esc(String s) throws JSONException {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String pct(double share) throws JSONException {
        return Math.round(share * 100) + "%";
    }

    static String ruleLinks() throws JSONException {
        return "<p><a href=\"javascript:android.ruleAction()\">活动规则</a> | <a href=\"javascript:android.protocolAction()\">超级会员服务协议</a></p>";
    }

    static StubServer.Reply html(String title, String body) throws JSONException {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + title + "</title></head><body><h2>" + title + "</h2>" + body + "</body></html>";
        return new StubServer.Reply(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    /** A solid-colour PNG whose colour comes from the name (banners are wide). */
    static byte[] png(String name) throws JSONException {
        int w = name.startsWith("banner") ? 480 : 200, h = 200;
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xffff) / 65536f, 0.45f, 0.9f);
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        int[] px = new int[w * h];
        Arrays.fill(px, rgb);
        img.setRGB(0, 0, w, h, px, 0, w);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    /** The header box of an MP4 file: enough for a download, not a playable film. */
    static byte[] mp4() throws JSONException {
        return new byte[]{0, 0, 0, 0x18, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1'};
    }

    /** A small zip named like the APK, holding its version. */
    static byte[] apk(String name) throws JSONException {
        // The reply is a zip with one version.txt entry holding the requested name. A real Android
        // package also carries a manifest and a signature, and the system installer refuses to
        // install a package without them, so this download cannot be installed.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("version.txt"));
            zip.write(name.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
