// Replacement of the app's backend, which cannot be had: accounts, security codes, passwords, profiles, third-party bindings, nations, version check and the message center.
package backend;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static backend.Backend.m;

class Accounts {

    static class User {
        String uid;
        String mobile = "";
        String nationCode = "86";
        String password = "";
        String nickName = "";
        String photo = "";
        String realName = "";
        String birthday = "";
        String uniqueCode = "";
        String token;
        int sex;
        int loginType = 1;
        /** False for a person known only by a mobile someone invited; true once signed up. */
        boolean registered;
        long updated;
    }

    static class Third {
        String uid;
        String openId;
        String unionId;
        int loginType;
    }

    static class Message {
        String msgId;
        String toUid;
        String senderUid;
        int type;
        int status;
        long sendTime;
        long readTime;
        Object content;
    }

    /** Region and dialing code of the nations offered at sign-in. */
    private static final String[][] NATIONS = {
            {"CN", "86"}, {"HK", "852"}, {"MO", "853"}, {"TW", "886"}, {"US", "1"}, {"CA", "1"}, {"GB", "44"},
            {"JP", "81"}, {"KR", "82"}, {"SG", "65"}, {"MY", "60"}, {"TH", "66"}, {"AU", "61"}, {"NZ", "64"},
            {"DE", "49"}, {"FR", "33"}, {"IT", "39"}, {"ES", "34"}, {"RU", "7"}, {"IN", "91"}};

    private final Backend b;
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, String> codes = new HashMap<>();
    final List<Third> thirds = new ArrayList<>();
    final List<Message> messages = new ArrayList<>();
    private int latestVersion;
    private String latestName = "";
    private String latestUrl = "";
    private String latestMessage = "";
    private int latestStatus;

    Accounts(Backend b) {
        this.b = b;
    }

    void routes() {
        b.route("user/login", this::login);
        b.route("user/logout", r -> {
            b.me(r).token = null;
            return null;
        });
        b.route("user/update", this::update);
        b.route("third_party/login", this::thirdLogin);
        b.route("third_party/bind_mobile", this::bindMobile);
        b.route("bind/third", this::bindThird);
        b.route("unbind/third", this::unbindThird);
        b.route("query/thirds", this::queryThirds);
        b.route("weixin/get_token", r -> {
            throw new Backend.Fail(-1, "无法连接微信服务");
        });
        b.route("weixin/get_userinfo", r -> {
            throw new Backend.Fail(-1, "无法连接微信服务");
        });
        b.route("security_code/generate", this::makeCode);
        b.route("code/verify", r -> m("verifyResult", codeOk(r.s("mobile"), r.s("code")) ? 1 : 0));
        b.route("mobile/verify", r -> m("existStatus", signedUp(r.s("mobile")) || openToSignUp(r) ? 1 : 0));
        b.route("mobile/change", this::changeMobile);
        b.route("mobile/password_setting_status", r -> {
            User u = byMobile(r.s("mobile"));
            return m("passwordSettingStatus", u != null && !u.password.isEmpty() ? 1 : 0);
        });
        b.route("password/verify", this::verifyPassword);
        b.route("psw/update", this::updatePassword);
        b.route("nation/retrieve", this::nations);
        b.route("version/update_detect", this::version);
        b.route("msg/retrieve", this::messages);
        b.route("friend/retrieve", this::search);
        b.route("friend/detail", r -> {
            b.me(r);
            User u = users.get(r.s("friend_id"));
            if (u == null) throw new Backend.Fail(-1, "用户不存在");
            return info(u, false);
        });
    }

    // ---- lookups ----

    User byToken(String token) {
        for (User u : users.values()) if (token.equals(u.token)) return u;
        return null;
    }

    /** The signed-up user with this mobile, else the invited one, else null. */
    User byMobile(String mobile) {
        if (mobile == null || mobile.isEmpty()) return null;
        User found = null;
        for (User u : users.values()) {
            if (mobile.equals(u.mobile) && (found == null || u.registered)) found = u;
        }
        return found;
    }

    /** The user with this mobile, made (not signed up) when nobody has it yet. */
    User byMobileOrInvite(String mobile) {
        User u = byMobile(mobile);
        if (u == null) {
            u = newUser();
            u.mobile = mobile;
        }
        return u;
    }

    private User newUser() {
        User u = new User();
        u.uid = b.id();
        u.updated = b.stamp();
        users.put(u.uid, u);
        return u;
    }

    private boolean signedUp(String mobileOrOpenId) {
        User u = byMobile(mobileOrOpenId);
        if (u != null && u.registered) return true;
        for (Third t : thirds) if (t.openId.equals(mobileOrOpenId)) return true;
        return false;
    }

    /** A logged-out caller may go on with any mobile: the code flow (PSW_UPDATE with a code) signs a new one up. */
    private boolean openToSignUp(Backend.Req r) {
        return (r.token == null || byToken(r.token) == null) && r.s("mobile").matches("\\d{5,16}");
    }

    private boolean codeOk(String mobile, String code) {
        return !code.isEmpty() && code.equals(codes.get(mobile));
    }

    private void useCode(Backend.Req r, String mobileKey, String codeKey) {
        if (!codeOk(r.s(mobileKey), r.s(codeKey))) throw new Backend.Fail(-3, "验证码错误");
        codes.remove(r.s(mobileKey));
    }

    /** The public face of a user (WMUser fields). */
    Map<String, Object> pub(User u) {
        if (u == null) return null;
        return m("uid", u.uid, "nickName", u.nickName, "photo", u.photo, "realName", u.realName, "mobile", u.mobile,
                "uniqueCode", u.uniqueCode, "sex", u.sex);
    }

    /** UserInfo fields; the token only for the user's own login answers. */
    Map<String, Object> info(User u, boolean withToken) {
        Map<String, Object> o = pub(u);
        o.put("birthday", u.birthday);
        o.put("nationCode", u.nationCode);
        o.put("loginType", u.loginType);
        o.put("userType", 1);
        if (withToken) o.put("userToken", u.token);
        return o;
    }

    private Map<String, Object> signIn(User u, int loginType) {
        u.token = Backend.randomHex(16);
        u.loginType = loginType;
        return info(u, true);
    }

    // ---- sign-in and passwords ----

    private Object login(Backend.Req r) {
        User u = byMobile(r.s("mobile"));
        if (u == null || !u.registered || u.password.isEmpty()) throw new Backend.Fail(-10, "该手机号未注册");
        if (!u.password.equals(r.s("password"))) throw new Backend.Fail(-11, "密码错误");
        return signIn(u, 1);
    }

    private Object makeCode(Backend.Req r) {
        String mobile = r.s("mobile");
        if (mobile.isEmpty()) throw new Backend.Fail(-2, "手机号为空");
        String code = String.format("%06d", Backend.RANDOM.nextInt(1000000));
        codes.put(mobile, code);
        System.out.println("backend: security code for " + mobile + ": " + code);
        return null;
    }

    /** With a code: sets the password of that mobile, signing it up when new. Without: the signed-in user's own. */
    private Object updatePassword(Backend.Req r) {
        if (r.s("password").isEmpty()) throw new Backend.Fail(-2, "密码为空");
        User u;
        if (r.has("code")) {
            useCode(r, "mobile", "code");
            u = byMobileOrInvite(r.s("mobile"));
            if (!u.registered) {
                u.registered = true;
                u.loginType = 1;
                if (r.has("nation_code")) u.nationCode = r.s("nation_code").replace("+", "");
            }
        } else {
            u = b.me(r);
            if (!u.mobile.equals(r.s("mobile"))) throw new Backend.Fail(-1, "手机号不一致");
        }
        u.password = r.s("password");
        u.updated = b.stamp();
        return null;
    }

    private Object verifyPassword(Backend.Req r) {
        User u = byMobile(r.s("mobile"));
        if (u == null) u = b.me(r);
        return m("verifyResult", !u.password.isEmpty() && u.password.equals(r.s("password")) ? 1 : 0);
    }

    private Object changeMobile(Backend.Req r) {
        User me = b.me(r);
        String mobile = r.s("new_mobile");
        User other = byMobile(mobile);
        if (other != null && other != me && other.registered) throw new Backend.Fail(-12, "该号码已注册");
        useCode(r, "new_mobile", "code");
        me.mobile = mobile;
        me.updated = b.stamp();
        return null;
    }

    private Object update(Backend.Req r) {
        User u = b.me(r);
        if (r.p.containsKey("unique_code")) {
            String code = r.s("unique_code");
            for (User o : users.values()) {
                if (o != u && o.uniqueCode.equalsIgnoreCase(code)) throw new Backend.Fail(-24, "该ME号已被抢注");
            }
            u.uniqueCode = code;
        }
        if (r.p.containsKey("nick_name")) u.nickName = r.s("nick_name");
        if (r.p.containsKey("sex")) u.sex = r.i("sex");
        if (r.p.containsKey("birthday")) u.birthday = r.s("birthday");
        if (r.p.containsKey("photo")) u.photo = r.s("photo");
        u.updated = b.stamp();
        return info(u, false);
    }

    // ---- third-party accounts ----

    private Third third(int loginType, String openId) {
        for (Third t : thirds) if (t.loginType == loginType && t.openId.equals(openId)) return t;
        return null;
    }

    private Object thirdLogin(Backend.Req r) {
        int type = r.i("login_type");
        String openId = r.s("open_id");
        if (openId.isEmpty()) throw new Backend.Fail(-2, "open_id为空");
        Third t = third(type, openId);
        User u;
        if (t != null) {
            u = users.get(t.uid);
        } else {
            if (r.has("mobile")) {
                User other = byMobile(r.s("mobile"));
                if (other != null && other.registered) throw new Backend.Fail(-12, "该号码已注册");
                u = byMobileOrInvite(r.s("mobile"));
            } else {
                u = newUser();
            }
            u.registered = true;
            u.nickName = r.s("nick_name");
            u.photo = r.s("photo");
            u.sex = r.i("sex");
            if (r.has("password") && r.has("mobile")) u.password = r.s("password");
            if (r.has("nation_code")) u.nationCode = r.s("nation_code").replace("+", "");
            u.updated = b.stamp();
            t = new Third();
            t.uid = u.uid;
            t.loginType = type;
            t.openId = openId;
            t.unionId = r.s("union_id");
            thirds.add(t);
        }
        return signIn(u, type);
    }

    private Object bindMobile(Backend.Req r) {
        User me = b.me(r);
        User other = byMobile(r.s("mobile"));
        if (other != null && other != me && other.registered) throw new Backend.Fail(-12, "该号码已注册");
        useCode(r, "mobile", "code");
        me.mobile = r.s("mobile");
        me.password = r.s("password");
        if (r.has("nation_code")) me.nationCode = r.s("nation_code").replace("+", "");
        me.updated = b.stamp();
        return null;
    }

    private Object bindThird(Backend.Req r) {
        User me = b.me(r);
        Third t = third(r.i("login_type"), r.s("open_id"));
        if (t != null && !t.uid.equals(me.uid)) throw new Backend.Fail(-13, "该账号已绑定其他用户");
        if (t == null) {
            t = new Third();
            t.uid = me.uid;
            t.loginType = r.i("login_type");
            t.openId = r.s("open_id");
            thirds.add(t);
        }
        t.unionId = r.s("union_id");
        return null;
    }

    private Object unbindThird(Backend.Req r) {
        User me = b.me(r);
        Third t = third(r.i("login_type"), r.s("open_id"));
        if (t == null || !t.uid.equals(me.uid)) throw new Backend.Fail(-14, "未绑定该账号");
        thirds.remove(t);
        return null;
    }

    private Object queryThirds(Backend.Req r) {
        User me = b.me(r);
        List<Object> list = new ArrayList<>();
        for (Third t : thirds) {
            if (t.uid.equals(me.uid)) {
                list.add(m("uid", t.uid, "loginType", t.loginType, "openId", t.openId, "unionId", t.unionId, "status", 1));
            }
        }
        return m("list", list);
    }

    // ---- lists ----

    private Object nations(Backend.Req r) {
        List<Object> list = new ArrayList<>();
        for (String[] n : NATIONS) {
            list.add(m("code", n[1], "nationalName", new Locale("", n[0]).getDisplayCountry(Locale.SIMPLIFIED_CHINESE), "nationalFlag", ""));
        }
        return m("nations", list);
    }

    void setLatestVersion(int code, String name, String url, String message, int status) {
        latestVersion = code;
        latestName = name;
        latestUrl = url;
        latestMessage = message;
        latestStatus = status;
    }

    private Object version(Backend.Req r) {
        int current = r.i("version");
        if (latestVersion > current) {
            return m("apkName", "WithMe", "apkUrl", latestUrl, "apkVersion", latestName, "currentVersion", String.valueOf(latestVersion),
                    "updateStatus", latestStatus, "updateMessage", latestMessage, "changeDate", Backend.fmt(System.currentTimeMillis()), "mergeFlag", 0);
        }
        return m("apkName", "WithMe", "apkUrl", "", "apkVersion", "", "currentVersion", String.valueOf(current), "updateStatus", 0, "mergeFlag", 0);
    }

    /** Signed-up users whose mobile or ME code is the keyword. */
    private Object search(Backend.Req r) {
        User me = b.me(r);
        String key = r.s("keyword");
        List<Object> list = new ArrayList<>();
        for (User u : users.values()) {
            if (u != me && u.registered && !key.isEmpty() && (key.equals(u.mobile) || key.equalsIgnoreCase(u.uniqueCode))) {
                list.add(info(u, false));
            }
        }
        return m("friends", list);
    }

    // ---- message center ----

    /** Leaves a message in a user's message center (type 2 comment, 4 share). */
    void notify(String toUid, String senderUid, int type, Object content) {
        if (toUid == null || toUid.equals(senderUid)) return;
        Message msg = new Message();
        msg.msgId = b.id();
        msg.toUid = toUid;
        msg.senderUid = senderUid;
        msg.type = type;
        msg.sendTime = System.currentTimeMillis();
        msg.content = content;
        messages.add(msg);
    }

    int unread(String uid) {
        int n = 0;
        for (Message msg : messages) if (msg.toUid.equals(uid) && msg.status == 0) n++;
        return n;
    }

    /** Newest first, 20 a page, after the (last_date, last_search_id) cursor; what is sent is marked read. */
    private Object messages(Backend.Req r) {
        User me = b.me(r);
        long lastDate = Backend.parseTime(r.s("last_date"));
        long lastId = r.has("last_search_id") ? Long.parseLong(r.s("last_search_id")) : Long.MAX_VALUE;
        List<Message> mine = new ArrayList<>();
        for (Message msg : messages) {
            if (!msg.toUid.equals(me.uid)) continue;
            long sec = msg.sendTime / 1000 * 1000;
            long id = Long.parseLong(msg.msgId);
            if (r.has("last_date") && (sec > lastDate || (sec == lastDate && id >= lastId))) continue;
            mine.add(msg);
        }
        mine.sort(Comparator.comparingLong((Message x) -> x.sendTime / 1000).thenComparingLong(x -> Long.parseLong(x.msgId)).reversed());
        List<Object> out = new ArrayList<>();
        String nextDate = r.s("last_date");
        String nextId = r.s("last_search_id");
        for (Message msg : Backend.page(mine, 0, 20)) {
            if (msg.status == 0) {
                msg.status = 1;
                msg.readTime = System.currentTimeMillis();
            }
            User s = users.get(msg.senderUid);
            out.add(m("format", "json", "msgId", msg.msgId, "readTime", Backend.fmt(msg.readTime), "sendTime", Backend.fmt(msg.sendTime),
                    "status", msg.status, "type", msg.type, "sender", msg.senderUid, "senderName", s == null ? "" : s.nickName,
                    "senderPhoto", s == null ? "" : s.photo, "content", Backend.GSON.toJson(msg.content)));
            nextDate = Backend.fmt(msg.sendTime);
            nextId = msg.msgId;
        }
        return m("lastDate", nextDate, "lastId", nextId, "messages", out);
    }
}
