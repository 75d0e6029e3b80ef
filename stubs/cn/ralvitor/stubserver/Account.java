/*
 * Plain stand-in for the sign-in and payment services (not rebuilt), written for this project from
 * the app's callers (sync/account/AccountApi, the phone code screens, tools/pay/PayApiClient).
 * Sign-in: a phone code is made up and printed to the server's log (System.out) instead of being
 * sent by SMS; the phone and that code then give a uid and an access token (acctk). Third-party
 * sign-in answers a uid for the openid it is given. Payment: an order is made and stays unpaid;
 * only a test's own call to markPaid(orderId) marks one paid.
 */
package cn.ralvitor.stubserver;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

final class Account {

    private static final SecureRandom RANDOM = new SecureRandom();
    /** phone -> last code sent to it */
    private static final Map<String, String> CODES = new ConcurrentHashMap<>();
    /** login name (phone or openid) -> uid */
    private static final Map<String, String> UIDS = new ConcurrentHashMap<>();
    /** uid -> password set at registration */
    private static final Map<String, String> PASSWORDS = new ConcurrentHashMap<>();
    /** token -> uid */
    private static final Map<String, String> TOKENS = new ConcurrentHashMap<>();
    /** uid -> profile fields the app sent (nick, phone, ...) */
    private static final Map<String, JsonObject> PROFILES = new ConcurrentHashMap<>();
    /** order id -> paid */
    private static final Map<Long, Boolean> ORDERS = new ConcurrentHashMap<>();
    private static final AtomicLong NEXT_UID = new AtomicLong(100001);
    private static final AtomicLong NEXT_ORDER = new AtomicLong(1);
    private static volatile String lastUid = "";

    private Account() {
    }

    static void reset() {
        CODES.clear();
        UIDS.clear();
        PASSWORDS.clear();
        TOKENS.clear();
        PROFILES.clear();
        ORDERS.clear();
        lastUid = "";
    }

    static void register() {
        StubServer.route("/account/(identify_code|phone_code)", Account::phoneCode);
        StubServer.route("/account/login/phone", req -> {
            String phone = phone(req.get("usr"));
            if (!codeMatches(phone, req.any("code", "key"))) {
                return StubServer.status(1005, "验证码错误");
            }
            return login(phone, phone);
        });
        StubServer.route("/account/login", req -> {
            String name = phone(req.get("usr"));
            String uid = UIDS.get(name);
            if (uid == null || !req.get("pwd").equals(PASSWORDS.get(uid))) {
                return StubServer.status(1002, "账号或密码错误");
            }
            return login(name, name);
        });
        StubServer.route("/account/register", req -> {
            String phone = phone(req.get("usr"));
            if (!codeMatches(phone, req.any("code", "key"))) {
                return StubServer.status(1005, "验证码错误");
            }
            JsonObject reply = login(phone, phone);
            PASSWORDS.put(UIDS.get(phone), req.get("pwd"));
            return reply;
        });
        StubServer.route("/account/login/oauth", req -> login("oauth:" + req.get("type") + ":" + req.get("openid"), ""));
        StubServer.route("/account/bind_account", req -> {
            String phone = phone(req.get("usr"));
            if (!codeMatches(phone, req.any("code", "key"))) {
                return StubServer.status(1005, "验证码错误");
            }
            JsonObject reply = login(phone, phone);
            UIDS.put("oauth:" + req.get("type") + ":" + req.get("openid"), UIDS.get(phone));
            return reply;
        });
        StubServer.route("/account/bind_sns", req -> {
            String uid = req.uid();
            if (!valid(uid, req.get("acctk"))) {
                return StubServer.status(1004, "登录已失效");
            }
            UIDS.put("oauth:" + req.get("type") + ":" + req.get("openid"), uid);
            return StubServer.ok(userData(uid, req.get("acctk")));
        });
        StubServer.route("/account/check", req -> valid(req.get("uid"), req.get("acctk"))
                ? StubServer.ok(userData(req.get("uid"), req.get("acctk"))) : StubServer.status(1005, "登录已失效"));
        StubServer.route("/account/update", req -> {
            String uid = req.uid();
            if (!valid(uid, req.get("acctk"))) {
                return StubServer.status(1004, "登录已失效");
            }
            JsonObject profile = profile(uid);
            for (String key : new String[] {"nick", "logo", "sex", "normal", "birth", "birth_time",
                    "birth_address", "address"}) {
                if (req.params.containsKey(key)) {
                    profile.addProperty(key, req.get(key));
                }
            }
            return StubServer.ok();
        });
        StubServer.route("/account/bind_phone", req -> {
            String phone = phone(req.any("phone", "usr"));
            if (!codeMatches(phone, req.any("key", "code"))) {
                return StubServer.status(1005, "验证码错误");
            }
            String uid = req.uid();
            if (!valid(uid, req.get("acctk"))) {
                return StubServer.status(1004, "登录已失效");
            }
            profile(uid).addProperty("phone", phone);
            UIDS.put(phone, uid);
            if (req.get("pwd").length() > 0) {
                PASSWORDS.put(uid, req.get("pwd"));
            }
            return StubServer.ok();
        });

        // VIP centre (module/mine/request/VipRequest): nobody is a member here; the goods are
        // placeholders, and their orders stay unpaid.
        StubServer.route("/membership/center", req -> {
            String uid = req.uid();
            JsonObject user = new JsonObject();
            user.addProperty("user_key", uid);
            user.addProperty("nick", uid.isEmpty() ? "" : nick(uid));
            user.addProperty("avatar", logo(uid));
            user.addProperty("vip_status", 0);
            user.addProperty("vip_type", 0);
            user.addProperty("vip_expire_date", 0);
            JsonObject data = new JsonObject();
            data.add("user", user);
            data.add("privilege", new com.google.gson.JsonArray());
            return StubServer.ok(data);
        });
        StubServer.route("/trade/item/list", req -> {
            JsonObject good = new JsonObject();
            good.addProperty("item_id", 1);
            good.addProperty("name", Placeholders.title("会员商品", "本机不能支付"));
            good.addProperty("unit", "");
            good.addProperty("price", 0.0);
            good.addProperty("original_price", 0.0);
            good.addProperty("support_method", "wx,alipay");
            com.google.gson.JsonArray list = new com.google.gson.JsonArray();
            list.add(good);
            return StubServer.ok(list);
        });
        // WeChat binding (settings/wxbind, sync/MyBindingWXActivity): WeChat can't be reached, so
        // nothing is bound.
        StubServer.route("/account/wx_info", req -> {
            JsonObject data = new JsonObject();
            JsonObject p = PROFILES.get(req.uid());
            data.addProperty("mobile_phone_verified", p != null && p.has("phone") ? 1 : 0);
            data.addProperty("wx_bind_success", 0);
            data.addProperty("wx_mp_subscribe", 0);
            data.addProperty("hasBindWx", false);
            data.add("accounts", new com.google.gson.JsonArray());
            return StubServer.ok(data);
        });
        StubServer.route("/account/(wx_bind|bind_third)", req -> StubServer.status(1002, "本机不能连接微信"));

        StubServer.route("/pay/order", req -> {
            long id = NEXT_ORDER.getAndIncrement();
            ORDERS.put(id, false);
            JsonObject order = new JsonObject();
            order.addProperty("order_id", id);
            order.addProperty("pay_method", req.get("pay_method"));
            order.addProperty("status", 0);
            JsonObject data = new JsonObject();
            data.add("order", order);
            // no payment channel here: an empty charge, which the pay screen answers as unpaid
            data.addProperty("payment_info", "");
            StubServer.log("order " + id + " made for item " + req.get("item_id") + "; it stays unpaid");
            return StubServer.ok(data);
        });
        StubServer.route("/pay/order/([^/]+)/result", req -> {
            Boolean paid;
            try {
                paid = ORDERS.get(Long.parseLong(req.group(1)));
            } catch (NumberFormatException e) {
                paid = null;
            }
            if (paid == null) {
                return StubServer.status(1002, "no such order");
            }
            JsonObject data = new JsonObject();
            data.addProperty("pay_status", paid ? 1 : 0);
            return StubServer.ok(data);
        });
    }

    /** The code last printed to the log for a phone (the run reads it there; a test reads it here). */
    static String codeSentTo(String phone) {
        return CODES.get(phone);
    }

    /** For a test's own use only: marks an order paid. */
    static void markPaid(long orderId) {
        ORDERS.replace(orderId, true);
    }

    /** The uid last signed in on this server, or "". */
    static String lastUid() {
        return lastUid;
    }

    /** The uid an access token was given to, or "". */
    static String uidOfToken(String token) {
        String uid = token == null ? null : TOKENS.get(token);
        return uid == null ? "" : uid;
    }

    /** The uid of a phone, registering it as a new user when unknown (for tests' own use too). */
    static String uidOf(String loginName) {
        return UIDS.computeIfAbsent(loginName, k -> String.valueOf(NEXT_UID.getAndIncrement()));
    }

    /** The nick the user set, or "用户" + uid. */
    static String nick(String uid) {
        JsonObject p = PROFILES.get(uid);
        return p != null && p.has("nick") && p.get("nick").getAsString().length() > 0
                ? p.get("nick").getAsString() : "用户" + uid;
    }

    /** The avatar address the user set, or "". */
    static String logo(String uid) {
        JsonObject p = PROFILES.get(uid);
        return p != null && p.has("logo") ? p.get("logo").getAsString() : "";
    }

    private static JsonObject profile(String uid) {
        return PROFILES.computeIfAbsent(uid, k -> new JsonObject());
    }

    private static boolean valid(String uid, String token) {
        return uid.length() > 0 && uid.equals(TOKENS.get(token));
    }

    private static JsonObject phoneCode(StubServer.Req req) {
        String phone = phone(req.any("usr", "phone"));
        if (!phone.matches("1\\d{10}")) {
            return StubServer.status(1002, "手机号错误");
        }
        String key = req.get("key");
        if ("GET".equals(req.method) && key.length() > 0) {
            return codeMatches(phone, key) ? StubServer.ok() : StubServer.status(1005, "验证码错误");
        }
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        CODES.put(phone, code);
        StubServer.log("phone code for " + phone + ": " + code);
        return StubServer.ok();
    }

    private static boolean codeMatches(String phone, String code) {
        return code.length() > 0 && code.equals(CODES.get(phone));
    }

    /** A phone as the app sends it: plain, or Base64 of the digits. */
    static String phone(String usr) {
        String s = usr == null ? "" : usr.trim();
        if (s.matches("\\+?\\d+")) {
            return s.replace("+86", "");
        }
        try {
            String decoded = new String(Base64.getDecoder().decode(s), StandardCharsets.UTF_8).trim();
            if (decoded.matches("\\d+")) {
                return decoded;
            }
        } catch (IllegalArgumentException notBase64) {
            // a login name that is no phone
        }
        return s;
    }

    private static JsonObject login(String loginName, String phone) {
        String uid = uidOf(loginName);
        String token = UUID.randomUUID().toString().replace("-", "");
        TOKENS.put(token, uid);
        lastUid = uid;
        if (phone.length() > 0) {
            profile(uid).addProperty("phone", phone);
        }
        StubServer.log("signed in " + (loginName.isEmpty() ? "?" : loginName) + " as uid " + uid);
        return StubServer.ok(userData(uid, token));
    }

    private static JsonObject userData(String uid, String token) {
        JsonObject data = new JsonObject();
        data.addProperty("uid", uid);
        data.addProperty("acctk", token);
        data.addProperty("nick", nick(uid));
        data.addProperty("user_key", uid);
        JsonObject p = PROFILES.get(uid);
        if (p != null && p.has("phone")) {
            data.addProperty("phone", p.get("phone").getAsString());
        }
        data.addProperty("is_ssy_binding", "0");
        return data;
    }
}
