// Replacement server for the app (not part of the app build): every method code the app calls, doing the work on the state in Store.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

class Api {
    static class Req {
        String method, channel, install, userId, deviceId, base;
        JsonObject body;
    }

    private static final long DAY = 86400;
    private final Store st;
    private final SecureRandom rnd = new SecureRandom();

    Api(Store st) {
        this.st = st;
    }

    Object call(Req r) throws Exception {
        if ("4".equals(r.channel)) return synth(r);
        synchronized (st) {
            if ("2".equals(r.channel)) return "1003".equals(r.method) ? share(r) : fail("1", "未知请求");
            switch (r.method) {
                case "1114": { JsonObject o = ok(); o.addProperty("timestamp", "" + now()); return o; }
                case "1002": return loginEmail(r);
                case "1004": return loginOrRegister(r);
                case "1005": return register(r);
                case "1006": return emailAuth(r);
                case "1007": return smsCode(r);
                case "1008": return bindMobile(r);
                case "1009": return unregister(r);
                case "1010": return dailyStart(r);
                case "1011": return sign(r);
                case "1015": return reportCoins(r);
                case "1016": return spendCoins(r);
                case "1020": return userMusic(r);
                case "1024": return seed("record_samples", r);
                case "1025": return seed("text_sample_types", r);
                case "1026": return textSamples(r);
                case "1027": return seed("config", r);
                case "1030": return bills(r);
                case "1031": return invitors(r);
                case "1032": return bindInviter(r);
                case "1034": return inviteInfo(r);
                case "1035": return inviteHistory(r);
                case "1041": return seed("products", r);
                case "1042": return consumeInfo(r);
                case "1043": return coupons(r);
                case "1044": return redeem(r);
                case "1045": return seed("packs", r);
                case "1050": return orderStatus(r);
                case "1051": return realOrderStatus(r);
                case "1060": return textCheck(r);
                case "1061": return publishWork(r);
                case "1076": return seed("music", r);
                case "1083": return seed("real_types", r);
                case "1084": return seed("1".equals(s(r.body, "type")) ? "real_samples" : "real_anchors", r);
                case "1088": return feedback(r);
                case "1101": return anchors(r);
                case "1102": return seed("anchor_types", r);
                case "1108": return linkParse(r);
                case "1155": return textControl(r);
                case "1175": return order(r, true);
                case "1176": return order(r, false);
                case "1177": return fail("1", "语音识别服务未授权");
                case "1178": return weChatLink(r);
                default: return fail("1", "未知请求");
            }
        }
    }

    // ---- accounts and sessions

    private JsonObject smsCode(Req r) {
        String phone = s(r.body, "telephone");
        if (!phone.matches("1\\d{10}")) return fail("1", "手机号格式不正确");
        JsonObject sms = st.col("sms");
        JsonObject e = sms.has(phone) ? sms.getAsJsonObject(phone) : new JsonObject();
        int count = today().equals(s(e, "day")) ? e.get("count").getAsInt() : 0;
        if (count >= conf("smsperday")) return fail("1", "短信条数超出每日最大值");
        String code = String.format("%06d", rnd.nextInt(1000000));
        e.addProperty("code", code);
        e.addProperty("expires", now() + 600);
        e.addProperty("day", today());
        e.addProperty("count", count + 1);
        sms.add(phone, e);
        st.save("sms");
        JsonObject o = ok();
        o.addProperty("code", code);
        return o;
    }

    /** A code sent to the phone in the last ten minutes, used up by the login or bind it allows. */
    private boolean takeCode(String phone) {
        JsonObject e = st.col("sms").getAsJsonObject(phone);
        if (e == null || !e.has("code") || e.get("expires").getAsLong() < now()) return false;
        e.remove("code");
        st.save("sms");
        return true;
    }

    private JsonObject loginOrRegister(Req r) {
        if (!"SMS".equals(s(r.body, "authtype"))) return fail("1", "暂不支持该登录方式");
        String phone = s(r.body, "authname");
        if (!takeCode(phone)) return fail("1", "验证码已失效，请重新获取");
        JsonObject u = find("telephone", phone);
        if (u == null) {
            u = newUser("SMS", phone);
            u.addProperty("telephone", phone);
            u.addProperty("name", s(r.body, "name"));
        }
        return login(r, u);
    }

    private JsonObject loginEmail(Req r) throws Exception {
        JsonObject u = find("authname", s(r.body, "authname"));
        if (u == null || !"email".equals(s(u, "authtype"))) return fail("1001", "用户不存在");
        if (!hash(s(u, "salt"), s(r.body, "authpassword")).equals(s(u, "pwhash"))) return fail("1002", "密码错误");
        return login(r, u);
    }

    private JsonObject register(Req r) throws Exception {
        String email = s(r.body, "authname"), pwd = s(r.body, "authpassword");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return fail("1", "邮箱格式不正确");
        if (pwd.length() < 6) return fail("1", "密码至少6位");
        if (find("authname", email) != null) return fail("1", "该邮箱已注册");
        JsonObject u = newUser("email", email);
        u.addProperty("email", email);
        u.addProperty("salt", hex(8));
        u.addProperty("pwhash", hash(s(u, "salt"), pwd));
        st.save("users");
        JsonObject o = ok();
        o.addProperty("descinfo", "注册成功");
        return o;
    }

    private JsonObject emailAuth(Req r) {
        JsonObject o = ok();
        o.addProperty("descinfo", find("authname", s(r.body, "authname")) != null ? "该邮箱已注册" : "该邮箱可以注册");
        return o;
    }

    private JsonObject bindMobile(Req r) {
        JsonObject u = user(r);
        if (u == null) return notLoggedIn();
        String phone = s(r.body, "telephone");
        JsonObject other = find("telephone", phone);
        if (other != null && other != u) return fail("1", "该手机号已绑定其他账号");
        if (!takeCode(phone)) return fail("1", "验证码已失效，请重新获取");
        u.addProperty("telephone", phone);
        st.save("users");
        JsonObject o = ok();
        o.addProperty("userid", s(u, "userid"));
        return o;
    }

    private JsonObject unregister(Req r) throws Exception {
        JsonObject u = user(r);
        if (u == null) return notLoggedIn();
        boolean match = s(u, "authtype").equals(s(r.body, "authtype")) && s(u, "authname").equals(s(r.body, "authname"))
                && (!u.has("pwhash") || hash(s(u, "salt"), s(r.body, "authpassword")).equals(s(u, "pwhash")));
        if (!match) return fail("1", "账号信息不符，无法注销");
        users().remove(s(u, "userid"));
        st.col("sessions").entrySet().removeIf(e -> s(e.getValue().getAsJsonObject(), "userid").equals(s(u, "userid")));
        st.save("users", "sessions");
        JsonObject o = ok();
        o.addProperty("descinfo", "账号已注销");
        return o;
    }

    private JsonObject newUser(String authtype, String authname) {
        JsonObject c = st.col("users");
        int id = c.has("next") ? c.get("next").getAsInt() : 10001;
        c.addProperty("next", id + 1);
        JsonObject u = new JsonObject();
        u.addProperty("userid", "" + id);
        u.addProperty("authtype", authtype);
        u.addProperty("authname", authname);
        u.addProperty("created", now());
        u.addProperty("coins", 0);
        u.addProperty("coinsupdateindex", 0);
        u.addProperty("vipend", 0);
        u.addProperty("svipend", 0);
        users().add("" + id, u);
        return u;
    }

    /** Opens a session for this install; the transport sends the install id and user id with every later call. */
    private JsonObject login(Req r, JsonObject u) {
        JsonObject sess = new JsonObject();
        sess.addProperty("userid", s(u, "userid"));
        sess.addProperty("sid", hex(16));
        sess.addProperty("expires", now() + 30 * DAY);
        st.col("sessions").add(r.install, sess);
        JsonArray installs = arr(u, "installs");
        if (!installs.contains(new com.google.gson.JsonPrimitive(r.install))) installs.add(r.install);
        st.save("users", "sessions");
        JsonObject o = ok();
        for (String k : new String[]{"userid", "name", "telephone", "email", "photo", "coins", "authtype", "authname", "authunionid"}) o.addProperty(k, s(u, k));
        o.addProperty("sid", s(sess, "sid"));
        o.addProperty("enabled", canPickInviter(u) ? "1" : "0");
        o.addProperty("descinfo", "登录成功");
        return o;
    }

    /** The logged-in user: the user id the transport sent, with an open session on this install. */
    private JsonObject user(Req r) {
        JsonObject sess = st.col("sessions").getAsJsonObject(r.install);
        if (r.userId.isEmpty() || sess == null || !r.userId.equals(s(sess, "userid")) || sess.get("expires").getAsLong() < now()) return null;
        return users().getAsJsonObject(r.userId);
    }

    private JsonObject users() {
        JsonObject c = st.col("users");
        if (!c.has("list")) c.add("list", new JsonObject());
        return c.getAsJsonObject("list");
    }

    private JsonObject find(String key, String value) {
        if (value.isEmpty()) return null;
        for (Map.Entry<String, JsonElement> e : users().entrySet()) {
            if (value.equals(s(e.getValue().getAsJsonObject(), key))) return e.getValue().getAsJsonObject();
        }
        return null;
    }

    // ---- membership, coins, sign-in

    private JsonObject consumeInfo(Req r) {
        JsonObject u = user(r);
        if (u == null) return notLoggedIn();
        monthReset(u);
        long vip = u.get("vipend").getAsLong(), svip = u.get("svipend").getAsLong();
        JsonObject o = ok();
        o.addProperty("userid", s(u, "userid"));
        o.addProperty("coins", s(u, "coins"));
        o.addProperty("coinsupdateindex", s(u, "coinsupdateindex"));
        o.addProperty("vipStatus", status(vip));
        o.addProperty("vipendtime", vip == 0 ? "" : time(vip));
        o.addProperty("svipendtime", svip == 0 ? "" : time(svip));
        o.addProperty("isinsvip", status(svip));
        o.addProperty("vipDays", "" + Math.max(0, (vip - now() + DAY - 1) / DAY));
        o.addProperty("svipDays", "" + Math.max(0, (svip - now() + DAY - 1) / DAY));
        o.addProperty("viptextsize", "" + vipSize(u));
        o.addProperty("viptextnum", "" + num(u, "viptextnum"));
        o.addProperty("freetextsize", "" + conf("freetextsize"));
        o.addProperty("freetextnum", "" + num(u, "freetextnum"));
        o.addProperty("viplimit", "" + conf("viplimit"));
        o.addProperty("sviplimit", "" + conf("sviplimit"));
        o.addProperty("viptextnumMonth", "" + num(u, "viptextnum"));
        o.addProperty("sviptextnumMonth", "" + num(u, "viptextnum"));
        o.addProperty("upsvipmonths", "0");
        o.addProperty("isshowtext", "1");
        o.addProperty("deladsnew", "0");
        return o;
    }

    /** A membership as the app reads it (PayInfoManage, UserCenterFragment): "-1" never a member, "1" active, "0" expired. */
    private static String status(long end) {
        return end == 0 ? "-1" : end > now() ? "1" : "0";
    }

    private JsonObject spendCoins(Req r) {
        JsonObject u = user(r);
        if (u == null) return notLoggedIn();
        int n = toInt(s(r.body, "coins"));
        if (n <= 0) return fail("1", "金币数不正确");
        if (num(u, "coins") < n) return fail("1", "金币不足");
        return addCoins(r, u, -n);
    }

    private JsonObject reportCoins(Req r) {
        JsonObject u = user(r);
        if (u == null) return notLoggedIn();
        int n = toInt(s(r.body, "coins"));
        if (!"每日签到".equals(s(r.body, "descinfo"))) return fail("1", "未知任务");
        if (n <= 0 || n > conf("signcoinsmax")) return fail("1", "金币数不正确");
        if (!arr(u, "signdays").contains(new com.google.gson.JsonPrimitive(today()))) return fail("1", "请先签到");
        if (arr(u, "signgranted").contains(new com.google.gson.JsonPrimitive(today()))) return fail("1", "今天的签到奖励已领取");
        arr(u, "signgranted").add(today());
        return addCoins(r, u, n);
    }

    private JsonObject addCoins(Req r, JsonObject u, int n) {
        u.addProperty("coins", num(u, "coins") + n);
        u.addProperty("coinsupdateindex", num(u, "coinsupdateindex") + 1);
        JsonObject e = r.body.deepCopy();
        e.addProperty("userid", s(u, "userid"));
        e.addProperty("change", n);
        e.addProperty("time", now());
        list("ledger").add(e);
        st.save("users", "ledger");
        JsonObject o = ok();
        o.addProperty("coins", s(u, "coins"));
        return o;
    }

    private JsonObject dailyStart(Req r) {
        JsonObject u = user(r);
        JsonArray days = u != null ? arr(u, "startdays") : arr(st.col("active"), r.install);
        if (!days.contains(new com.google.gson.JsonPrimitive(today()))) days.add(today());
        st.save("users", "active");
        return ok();
    }

    private JsonObject sign(Req r) {
        JsonObject u = user(r);
        if (u == null) return notLoggedIn();
        JsonArray days = arr(u, "signdays");
        boolean signed = days.contains(new com.google.gson.JsonPrimitive(today()));
        JsonObject o = ok();
        if ("0".equals(s(r.body, "type"))) {
            o.addProperty("signed", signed ? "1" : "0");
            return o;
        }
        if (signed) return fail("1", "今天已签到");
        days.add(today());
        st.save("users");
        int streak = 0;
        for (LocalDate d = LocalDate.now(); days.contains(new com.google.gson.JsonPrimitive(d.toString())); d = d.minusDays(1)) streak++;
        o.addProperty("days", "" + streak);
        return o;
    }

    private JsonObject coupons(Req r) {
        JsonObject u = user(r);
        JsonObject o = ok();
        JsonArray out = new JsonArray();
        o.add("coupo", out);
        if (u == null) return o;
        if (!u.has("coupons")) {
            JsonArray mine = arr(u, "coupons");
            for (JsonElement t : seedList("coupons", r, "coupo")) {
                JsonObject c = t.getAsJsonObject().deepCopy();
                c.addProperty("start_time", "" + now());
                c.addProperty("end_time", "" + (now() + c.get("days").getAsLong() * DAY));
                mine.add(c);
            }
            st.save("users");
        }
        for (JsonElement e : arr(u, "coupons")) {
            JsonObject c = e.getAsJsonObject().deepCopy();
            if (toLong(s(c, "end_time")) < now() || c.has("used")) continue;
            c.addProperty("endtime", time(toLong(s(c, "end_time"))));
            out.add(c);
        }
        return o;
    }

    private JsonObject redeem(Req r) {
        JsonObject u = user(r);
        if (u == null) return notLoggedIn();
        for (JsonElement e : seedList("redeem", r, "codes")) {
            JsonObject c = e.getAsJsonObject();
            if (!s(c, "code").equals(s(r.body, "code"))) continue;
            JsonObject used = st.col("redeemed");
            if (used.has(s(c, "code"))) return fail("1", "兑换码已使用");
            used.addProperty(s(c, "code"), s(u, "userid"));
            String key = "2".equals(s(c, "vipindex")) ? "svipend" : "vipend";
            u.addProperty(key, Math.max(now(), u.get(key).getAsLong()) + c.get("days").getAsLong() * DAY);
            st.save("users", "redeemed");
            JsonObject o = ok();
            o.addProperty("vipindex", toInt(s(c, "vipindex")));
            return o;
        }
        return fail("1", "兑换码无效");
    }

    // ---- orders (never paid here: the payment services are stand-ins that answer unpaid)

    private JsonObject order(Req r, boolean alipay) {
        JsonObject u = user(r);
        if (u == null) return notLoggedIn();
        String type = s(r.body, "type");
        // a real-person order is asked what the app says is due now ("paid"), not its whole fee
        String due = s(r.body, "6".equals(type) ? "paid" : "fee");
        double fee = toDouble(due);
        if (!type.matches("[2-7]")) return fail("1", "订单类型不正确");
        if (type.matches("[2-5]")) {
            JsonObject p = product(r, s(r.body, "productName"));
            if (p == null) return fail("1", "商品不存在");
            double price = toDouble(s(p, "promotionPrice")) * Math.max(1, toInt(s(r.body, "quantity")));
            if (fee <= 0 || fee > price) return fail("1", "订单金额不正确");
        } else if (fee <= 0) {
            return fail("1", "订单金额不正确");
        }
        JsonObject orders = st.col("orders");
        JsonObject o = null;
        for (Map.Entry<String, JsonElement> e : orders.entrySet()) {
            JsonObject x = e.getValue().getAsJsonObject();
            if (s(x, "userid").equals(s(u, "userid")) && x.get("created").getAsLong() > now() - 5 && x.get("request").equals(r.body)) o = x;
        }
        if (o == null) {
            o = new JsonObject();
            o.addProperty("out_trade_no", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + hex(4));
            o.addProperty("userid", s(u, "userid"));
            o.addProperty("type", type);
            o.addProperty("pay", alipay ? "alipay" : "wechat");
            o.addProperty("fee", due);
            o.addProperty("productName", s(r.body, "productName"));
            o.addProperty("subject", s(r.body, "subject"));
            o.addProperty("status", "1");
            o.addProperty("created", now());
            o.add("request", r.body);
            orders.add(s(o, "out_trade_no"), o);
            st.save("orders");
        }
        JsonObject reply = ok();
        String no = s(o, "out_trade_no");
        if (alipay) {
            // The order string is only trade number, amount and subject joined here; Alipay's app
            // payment takes a merchant-signed string with the app id and a biz_content field, so
            // Alipay does not accept this one.
            reply.addProperty("data", "out_trade_no=" + no + "&total_amount=" + s(o, "fee") + "&subject=" + s(o, "subject"));
        } else {
            // partnerid and sign are fixed placeholders and prepayid is built from the trade
            // number, whereas a WeChat Pay app request needs the merchant id, a prepay id issued
            // by WeChat Pay and a signature; only package carries the value WeChat Pay uses.
            reply.addProperty("partnerid", "stand-in");
            reply.addProperty("prepayid", "wx" + no);
            reply.addProperty("noncestr", hex(8));
            reply.addProperty("timestamp", "" + now());
            reply.addProperty("package", "Sign=WXPay");
            reply.addProperty("orderno", no);
            reply.addProperty("sign", "");
        }
        return reply;
    }

    private JsonObject product(Req r, String id) {
        for (String f : new String[]{"products", "packs"}) {
            for (JsonElement e : seedList(f, r, "product")) if (id.equals(s(e.getAsJsonObject(), "productId"))) return e.getAsJsonObject();
        }
        return null;
    }

    private JsonObject myOrder(Req r, JsonObject u, String no) {
        JsonObject o = st.col("orders").getAsJsonObject(no);
        return o != null && s(o, "userid").equals(s(u, "userid")) ? o : null;
    }

    private JsonObject orderStatus(Req r) {
        JsonObject u = user(r);
        if (u == null) return notLoggedIn();
        JsonObject o = myOrder(r, u, s(r.body, "orderid"));
        if (o == null) return fail("1", "订单不存在");
        JsonObject reply = ok();
        reply.addProperty("orderstatus", s(o, "status"));
        return reply;
    }

    /** Real-person orders: "4" (redo) only after an audition ("3"), "6" (accepted) only once done ("5"). */
    private JsonObject realOrderStatus(Req r) {
        JsonObject u = user(r);
        if (u == null) return notLoggedIn();
        JsonObject o = myOrder(r, u, s(r.body, "out_trade_no"));
        if (o == null || !"6".equals(s(o, "type"))) return fail("1", "订单不存在");
        String to = s(r.body, "status"), cur = s(o, "status");
        if (cur.equals("0") || cur.equals("1")) return fail("1", "订单未支付");
        if (!(to.equals("4") && cur.equals("3")) && !(to.equals("6") && cur.equals("5"))) return fail("1", "订单状态不允许此操作");
        o.addProperty("status", to);
        o.addProperty("note", s(r.body, "note"));
        st.save("orders");
        return ok();
    }

    private JsonObject bills(Req r) {
        JsonObject u = user(r);
        if (u == null) return notLoggedIn();
        JsonArray history = new JsonArray();
        for (JsonObject o : paidOrders(s(u, "userid"))) {
            JsonObject h = new JsonObject();
            h.addProperty("name", s(o, "productName"));
            h.addProperty("fee", s(o, "fee"));
            h.addProperty("time", time(o.get("created").getAsLong()));
            h.addProperty("userid", s(o, "userid"));
            h.addProperty("type", billType(o));
            h.addProperty("description", s(o, "subject"));
            h.addProperty("tradeno", s(o, "out_trade_no"));
            history.add(h);
        }
        JsonObject o = ok();
        o.add("history", history);
        return o;
    }

    /**
     * An order's kind in the bill codes the orders page reads (BillHistoryAdapter, BillsActivity): VIP 12 by Alipay,
     * SVIP 14 by Alipay, either 13 by WeChat; packs and works 3 by Alipay, 4 by WeChat; real-person dubbing 18.
     */
    private static String billType(JsonObject o) {
        boolean alipay = !"wechat".equals(s(o, "pay"));
        switch (s(o, "type")) {
            case "2": return alipay ? "12" : "13";
            case "3": case "4": return alipay ? "14" : "13";
            case "6": return "18";
            default: return alipay ? "3" : "4";
        }
    }

    private List<JsonObject> paidOrders(String userId) {
        List<JsonObject> l = new ArrayList<>();
        for (Map.Entry<String, JsonElement> e : st.col("orders").entrySet()) {
            JsonObject o = e.getValue().getAsJsonObject();
            if (s(o, "userid").equals(userId) && "2".equals(s(o, "status"))) l.add(o);
        }
        return l;
    }

    // ---- invitations: two levels; earnings are a share of the invitees' paid orders

    private boolean canPickInviter(JsonObject u) {
        return !u.has("inviter") && u.get("created").getAsLong() > now() - 7 * DAY;
    }

    private JsonObject invitors(Req r) {
        JsonObject u = user(r);
        if (u == null) return notLoggedIn();
        JsonArray list = new JsonArray();
        if (canPickInviter(u)) {
            for (Map.Entry<String, JsonElement> e : users().entrySet()) {
                JsonObject x = e.getValue().getAsJsonObject();
                if (x != u && arr(x, "installs").contains(new com.google.gson.JsonPrimitive(r.install))) {
                    JsonObject i = new JsonObject();
                    i.addProperty("userid", s(x, "userid"));
                    i.addProperty("authName", s(x, "authname"));
                    i.addProperty("photo", s(x, "photo"));
                    list.add(i);
                }
            }
        }
        JsonObject o = ok();
        o.add("invitor", list);
        return o;
    }

    private JsonObject bindInviter(Req r) {
        JsonObject u = user(r);
        if (u == null) return notLoggedIn();
        String id = r.body.has("invitorid") ? s(r.body, "invitorid") : s(r.body, "invitecode");
        JsonObject x = users().getAsJsonObject(id);
        if (x == null || x == u) return fail("1", "邀请人不存在");
        if (u.has("inviter")) return fail("1", "已绑定邀请人");
        if (s(u, "userid").equals(s(x, "inviter"))) return fail("1", "不能绑定自己邀请的用户");
        u.addProperty("inviter", id);
        st.save("users");
        JsonObject o = ok();
        o.addProperty("descinfo", "绑定成功");
        return o;
    }

    private List<JsonObject> invitees(String userId) {
        List<JsonObject> l = new ArrayList<>();
        for (Map.Entry<String, JsonElement> e : users().entrySet()) {
            if (userId.equals(s(e.getValue().getAsJsonObject(), "inviter"))) l.add(e.getValue().getAsJsonObject());
        }
        return l;
    }

    private double earned(JsonObject invitee, double rate) {
        double sum = 0;
        for (JsonObject o : paidOrders(s(invitee, "userid"))) sum += toDouble(s(o, "fee")) * rate;
        return sum;
    }

    private JsonObject inviteInfo(Req r) {
        JsonObject u = user(r);
        if (u == null) return notLoggedIn();
        double total = 0;
        for (JsonObject a : invitees(s(u, "userid"))) {
            total += earned(a, rate(0));
            for (JsonObject b : invitees(s(a, "userid"))) total += earned(b, rate(1));
        }
        JsonObject o = ok();
        o.addProperty("userid", s(u, "userid"));
        o.addProperty("inviteNum", "" + invitees(s(u, "userid")).size());
        o.addProperty("totalCash", String.format("%.2f", total));
        o.addProperty("cash", String.format("%.2f", total - toDouble(s(u, "withdrawn"))));
        return o;
    }

    private JsonObject inviteHistory(Req r) {
        JsonObject u = user(r);
        if (u == null) return notLoggedIn();
        JsonArray history = new JsonArray();
        for (JsonObject a : invitees(s(u, "userid"))) {
            history.add(invitee(a, "一级代理", earned(a, rate(0))));
            for (JsonObject b : invitees(s(a, "userid"))) history.add(invitee(b, "二级代理", earned(b, rate(1))));
        }
        JsonObject o = ok();
        o.add("history", history);
        return o;
    }

    private JsonObject invitee(JsonObject x, String lvl, double fee) {
        JsonObject h = new JsonObject();
        h.addProperty("name", s(x, "authname"));
        h.addProperty("userid", s(x, "userid"));
        h.addProperty("time", time(x.get("created").getAsLong()));
        h.addProperty("lvl", lvl);
        h.addProperty("fee", String.format("%.2f", fee));
        return h;
    }

    // ---- catalogues, feedback, works, checks

    private JsonObject seed(String name, Req r) {
        JsonObject o = st.seed(name, r.base).getAsJsonObject();
        o.addProperty("status", "0");
        return o;
    }

    private JsonArray seedList(String name, Req r, String key) {
        return st.seed(name, r.base).getAsJsonObject().getAsJsonArray(key);
    }

    private JsonObject textSamples(Req r) {
        JsonObject o = ok();
        JsonArray items = new JsonArray();
        for (JsonElement e : seedList("text_samples", r, "items")) {
            if (s(e.getAsJsonObject(), "typeId").equals(s(r.body, "typeId"))) items.add(e);
        }
        o.add("items", items);
        return o;
    }

    private JsonObject anchors(Req r) {
        JsonObject all = seed("anchors", r);
        String id = s(r.body, "anchorid");
        if (id.isEmpty()) return all;
        JsonObject a = anchor(r, id);
        if (a == null) return fail("1", "主播不存在");
        a.addProperty("status", "0");
        return a;
    }

    private JsonObject anchor(Req r, String id) {
        for (JsonElement e : seedList("anchors", r, "anchors")) {
            if (id.equals(s(e.getAsJsonObject().getAsJsonObject("anchor"), "id"))) return e.getAsJsonObject();
        }
        return null;
    }

    private JsonObject feedback(Req r) {
        if (s(r.body, "title").isEmpty() && s(r.body, "advice").isEmpty()) return fail("1", "内容不能为空");
        JsonObject e = r.body.deepCopy();
        e.addProperty("userid", r.userId);
        e.addProperty("time", now());
        list("feedback").add(e);
        st.save("feedback");
        JsonObject o = ok();
        o.addProperty("descinfo", "提交成功，感谢您的反馈");
        return o;
    }

    private JsonObject userMusic(Req r) {
        JsonObject u = user(r);
        if (u == null) return notLoggedIn();
        if (s(r.body, "url").isEmpty()) return fail("1", "文件地址为空");
        JsonObject m = r.body.deepCopy();
        m.addProperty("userid", s(u, "userid"));
        JsonArray l = list("usermusic");
        l.add(m);
        st.save("usermusic");
        JsonObject o = ok();
        o.addProperty("ID", "" + l.size());
        return o;
    }

    private JsonObject publishWork(Req r) {
        JsonObject u = user(r);
        if (u == null) return notLoggedIn();
        if (s(r.body, "mp3url").isEmpty()) return fail("1", "作品地址为空");
        JsonObject works = st.col("works");
        int id = works.size() + 1;
        JsonObject w = r.body.deepCopy();
        w.addProperty("userid", s(u, "userid"));
        w.addProperty("expires", now() + conf("workdays") * DAY);
        works.add("" + id, w);
        st.save("works");
        JsonObject o = ok();
        o.addProperty("shareurl", r.base + "/share?id=" + id);
        return o;
    }

    JsonObject work(String id) {
        synchronized (st) {
            return st.col("works").getAsJsonObject(id);
        }
    }

    private JsonObject share(Req r) {
        JsonObject w = st.col("works").getAsJsonObject(s(r.body, "workid"));
        JsonObject o = new JsonObject();
        if (w == null && "0".equals(s(r.body, "workid"))) {
            // a work not on the server yet: its uploaded files are kept as a new one
            w = r.body.deepCopy();
            w.addProperty("mp3url", s(r.body, "shareurl"));
            w.addProperty("expires", now() + conf("workdays") * DAY);
            st.col("works").add("" + (st.col("works").size() + 1), w);
        }
        if (w == null) {
            o.addProperty("code", "404");
            o.addProperty("message", "作品不存在");
        } else if (w.get("expires").getAsLong() < now()) {
            o.addProperty("code", "410");
            o.addProperty("message", "作品已经过期");
        } else {
            w.addProperty("iconurl", s(r.body, "iconurl"));
            st.save("works");
            o.addProperty("code", "200");
            o.addProperty("message", "ok");
        }
        return o;
    }

    /** Only links to media this server holds can be resolved. */
    private JsonObject linkParse(Req r) {
        String url = s(r.body, "url");
        JsonObject o = ok();
        if (url.startsWith(r.base + "/files/") && st.file(url.substring((r.base + "/files/").length())).isFile()) {
            o.addProperty("code", "200");
            JsonObject d = new JsonObject();
            d.addProperty("url", url);
            o.add("data", d);
        } else {
            o.addProperty("code", "400");
            o.addProperty("descinfo", "暂不支持该平台的链接");
        }
        return o;
    }

    private JsonObject textCheck(Req r) {
        String text = s(r.body, "text");
        JsonArray found = new JsonArray();
        for (JsonElement w : seed("config", r).getAsJsonArray("blockedwords")) if (text.contains(w.getAsString())) found.add(w);
        JsonObject resp = new JsonObject();
        resp.addProperty("Suggestion", found.size() == 0 ? "Pass" : "Block");
        resp.add("Keywords", found);
        JsonObject o = ok();
        o.addProperty("retmsg", "ok");
        o.add("Response", resp);
        return o;
    }

    private JsonObject textControl(Req r) {
        JsonObject u = user(r);
        if (u == null) return notLoggedIn();
        if ("2".equals(s(r.body, "type")) && u.get("svipend").getAsLong() < now()) return fail("1", "该主播需开通超级会员");
        monthReset(u);
        long left = Math.max(0, vipSize(u) - num(u, "viptextnum")) + Math.max(0, conf("freetextsize") - num(u, "freetextnum"));
        if (toInt(s(r.body, "textnum")) > left) return fail("1", "剩余字符不足，剩余" + left + "字");
        JsonObject o = ok();
        o.addProperty("descinfo", "剩余" + left + "字");
        return o;
    }

    JsonObject adEvent(String path, String body) {
        synchronized (st) {
            JsonObject e = new JsonObject();
            e.addProperty("path", path);
            e.addProperty("time", now());
            try {
                e.add("event", JsonParser.parseString(body));
            } catch (RuntimeException ex) {
                return fail("1", "请求格式不正确");
            }
            list("adevents").add(e);
            st.save("adevents");
            return ok();
        }
    }

    // ---- synthesis (channel 4: refusals are plain text, see RequestHelper.requestTestWithRetry)

    private Object synth(Req r) throws Exception {
        JsonObject b = r.body;
        String text = s(b, "text");
        if ("1012".equals(r.method)) {
            List<String> frames = Speech.split(text, 300);
            JsonObject t = new JsonObject();
            JsonArray uris = new JsonArray();
            frames.forEach(uris::add);
            t.add("frames", uris);
            t.add("made", new JsonArray());
            String id = newTask(t);
            JsonObject o = ok();
            o.addProperty("taskId", id);
            o.addProperty("totalFrames", frames.size());
            o.add("serverUri", uris);
            return o;
        }
        if ("1013".equals(r.method)) {
            String audio = s(b, "audioUrl");
            File f = audio.startsWith(r.base + "/files/") ? st.file(audio.substring((r.base + "/files/").length())) : null;
            double seconds = f != null && f.isFile() ? Speech.duration(f) : text.length() * 0.25;
            String path = "lrc/" + hex(8) + ".lrc";
            write(st.file(path), Speech.lrc(text, seconds));
            JsonObject o = ok();
            o.addProperty("lrcUrl", r.base + "/files/" + path);
            return o;
        }
        JsonObject anchor, task = null;
        String taskId = s(b, "taskId");
        int frame = toInt(s(b, "currentFrame"));
        synchronized (st) {
            if ("1014".equals(r.method) || "1017".equals(r.method)) {
                task = st.col("tasks").getAsJsonObject(taskId);
                if (task == null) return fail("1", "任务不存在");
            } else if (!"1001".equals(r.method)) {
                return fail("1", "未知请求");
            }
            if ("1017".equals(r.method)) {
                if (task.getAsJsonArray("made").size() < task.getAsJsonArray("frames").size()) return fail("1", "尚有分段未合成");
            } else {
                JsonObject a = anchor(r, s(b, "anchor"));
                if (a == null) return fail("1", "主播不存在");
                anchor = a.getAsJsonObject("anchor");
                if (task != null && (frame < 0 || frame >= task.getAsJsonArray("frames").size())) return fail("1", "分段不存在");
                String refusal = charge(r, anchor, text.replaceAll("\\s", "").length());
                if (refusal != null) return refusal;
            }
            if (task == null) taskId = newTask(new JsonObject());
        }
        JsonObject o = ok();
        o.addProperty("taskId", taskId);
        if ("1017".equals(r.method)) {
            List<File> parts = new ArrayList<>();
            StringBuilder all = new StringBuilder();
            for (int i = 0; i < task.getAsJsonArray("frames").size(); i++) {
                parts.add(st.file("synth/" + taskId + "/" + i + ".mp3"));
                all.append(task.getAsJsonArray("frames").get(i).getAsString());
            }
            File out = st.file("synth/" + taskId + "/all.mp3");
            Speech.concat(parts, out);
            write(st.file("synth/" + taskId + "/all.lrc"), Speech.lrc(all.toString(), Speech.duration(out)));
            o.addProperty("intactOssUrl", r.base + "/files/synth/" + taskId + "/all.mp3");
            o.addProperty("lrcUrl", r.base + "/files/synth/" + taskId + "/all.lrc");
            return o;
        }
        JsonObject a = anchor(r, s(b, "anchor")).getAsJsonObject("anchor");
        File mp3 = st.file("synth/" + taskId + "/" + frame + ".mp3");
        Speech.speak(text, s(a, "voice"), toInt(s(b, "speed")), b.has("anchorVolume") ? toInt(s(b, "anchorVolume")) : 50, mp3);
        o.addProperty("rawMp3Url", r.base + "/files/synth/" + taskId + "/" + frame + ".mp3");
        if ("1".equals(s(a, "issrt"))) {
            write(st.file("synth/" + taskId + "/" + frame + ".lrc"), Speech.lrc(text, Speech.duration(mp3)));
            o.addProperty("ossLrcUrl", r.base + "/files/synth/" + taskId + "/" + frame + ".lrc");
        }
        if (task != null) {
            synchronized (st) {
                if (!task.getAsJsonArray("made").contains(new com.google.gson.JsonPrimitive(frame))) task.getAsJsonArray("made").add(frame);
                st.save("tasks");
            }
        }
        return o;
    }

    private String newTask(JsonObject t) {
        synchronized (st) {
            String id = hex(8);
            t.addProperty("created", now());
            st.col("tasks").add(id, t);
            st.save("tasks");
            return id;
        }
    }

    /**
     * Takes the characters from the caller's allowance, or answers the refusal text: an install
     * without a login has a small trial; a user has the monthly free allowance plus VIP and packs;
     * SVIP voices need SVIP.
     */
    private String charge(Req r, JsonObject anchor, int n) {
        JsonObject u = user(r);
        if (u == null && !r.userId.isEmpty()) return "身份信息失效，请重新登录";
        if (u == null) {
            JsonObject trials = st.col("trials");
            int used = trials.has(r.install) ? trials.get(r.install).getAsInt() : 0;
            if (used + n > conf("trialtextsize")) return "试听额度已用尽，请登录";
            trials.addProperty(r.install, used + n);
            st.save("trials");
            return null;
        }
        boolean vip = u.get("vipend").getAsLong() > now();
        if ("1".equals(s(anchor, "issvip")) && u.get("svipend").getAsLong() < now()) return "本月试听额度已用尽，请开通超级会员";
        monthReset(u);
        long free = Math.max(0, conf("freetextsize") - num(u, "freetextnum")), paid = Math.max(0, vipSize(u) - num(u, "viptextnum"));
        if (n > free + paid) return vip ? "字符包余额不足，请购买字符包" : "试听额度已用尽，请开通会员";
        long fromFree = Math.min(free, n);
        u.addProperty("freetextnum", num(u, "freetextnum") + fromFree);
        u.addProperty("viptextnum", num(u, "viptextnum") + n - fromFree);
        st.save("users");
        return null;
    }

    private long vipSize(JsonObject u) {
        return (u.get("vipend").getAsLong() > now() ? conf("viptextsize") : 0) + num(u, "packchars");
    }

    private void monthReset(JsonObject u) {
        String month = today().substring(0, 7);
        if (!month.equals(s(u, "month"))) {
            u.addProperty("month", month);
            u.addProperty("freetextnum", 0);
            u.addProperty("viptextnum", 0);
        }
    }

    /** Audio the catalogues point at, made on first request: voice previews and record samples spoken, music as tones. */
    boolean make(String path, File f) {
        try {
            String[] p = path.replace(".mp3", "").split("/");
            Req r = new Req();
            r.base = "";
            if (p.length == 2 && p[0].equals("preview")) {
                JsonObject a = anchor(r, p[1]);
                if (a == null) return false;
                JsonObject an = a.getAsJsonObject("anchor");
                Speech.speak(s(an, "desc").isEmpty() ? s(an, "name") : s(an, "desc"), s(an, "voice"), 50, 50, f);
                return true;
            }
            String[][] kinds = {{"record", "record_samples", "items"}, {"music", "music", "items"}};
            for (String[] k : kinds) {
                if (p.length != 2 || !p[0].equals(k[0])) continue;
                for (JsonElement e : seedList(k[1], r, k[2])) {
                    for (JsonElement it : k[0].equals("music") ? e.getAsJsonObject().getAsJsonArray("item") : single(e)) {
                        JsonObject x = it.getAsJsonObject();
                        if (!p[1].equals(s(x, "id"))) continue;
                        if (k[0].equals("music")) Speech.tone(toInt(s(x, "hz")), toInt(s(x, "seconds")), f);
                        else Speech.speak(s(x, "text"), "cmn", 50, 50, f);
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    // ---- small helpers

    private static JsonArray single(JsonElement e) {
        JsonArray a = new JsonArray();
        a.add(e);
        return a;
    }

    static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("status", "0");
        return o;
    }

    private static JsonObject fail(String status, String desc) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("descinfo", desc);
        return o;
    }

    /**
     * Stand-in for the WeChat mini-program link service that the real server asks: a token good for two hours, then
     * for it the user's invite page as the link, or that link as a QR code image (base64 PNG).
     */
    private JsonObject weChatLink(Req r) throws Exception {
        JsonObject u = user(r);
        if (u == null) return notLoggedIn();
        JsonObject tokens = st.col("wechat_tokens");
        JsonObject o = ok();
        if ("token".equals(s(r.body, "action"))) {
            String token = Long.toHexString(rnd.nextLong());
            tokens.addProperty(token, now() + 7200);
            st.save("wechat_tokens");
            o.addProperty("token", token);
            return o;
        }
        JsonElement expires = tokens.get(s(r.body, "token"));
        if (expires == null || expires.getAsLong() < now()) return fail("1", "token无效");
        String link = r.base + "/ext/www.invite-host.example/invite/page/index.html?osid=android&userid=" + s(u, "userid");
        if ("urllink".equals(s(r.body, "action"))) {
            o.addProperty("url_link", link);
        } else {
            BitMatrix code = new QRCodeWriter().encode(link, BarcodeFormat.QR_CODE, 300, 300);
            BufferedImage image = new BufferedImage(code.getWidth(), code.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < code.getWidth(); x++) {
                for (int y = 0; y < code.getHeight(); y++) image.setRGB(x, y, code.get(x, y) ? 0 : 0xFFFFFF);
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            o.addProperty("image", java.util.Base64.getEncoder().encodeToString(png.toByteArray()));
        }
        return o;
    }

    private static JsonObject notLoggedIn() {
        return fail("100047", "请先登录");
    }

    private JsonArray arr(JsonObject o, String k) {
        if (!o.has(k)) o.add(k, new JsonArray());
        return o.getAsJsonArray(k);
    }

    private JsonArray list(String col) {
        return arr(st.col(col), "list");
    }

    private long conf(String k) {
        return st.seed("config", "").getAsJsonObject().get(k).getAsLong();
    }

    /** The commission rate of invite level 1 or 2: the first two fields of proxyReward, the key the app shows them from. */
    private double rate(int level) {
        return Double.parseDouble(st.seed("config", "").getAsJsonObject().get("proxyReward").getAsString().split(";")[level]);
    }

    private static long num(JsonObject o, String k) {
        return toLong(s(o, k));
    }

    private static int toInt(String v) {
        return (int) toLong(v);
    }

    private static long toLong(String v) {
        try {
            return Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static double toDouble(String v) {
        try {
            return Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static String today() {
        return LocalDate.now().toString();
    }

    private static String time(long sec) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(sec * 1000));
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        rnd.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private static String hash(String salt, String pwd) throws Exception {
        byte[] d = MessageDigest.getInstance("SHA-256").digest((salt + pwd).getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        for (byte x : d) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private static void write(File f, String text) throws Exception {
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }
}
