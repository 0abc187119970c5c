// Replacement of the app's backend, which cannot be had: voice chat accounts (callers and angels), labels, photos, check records, coupons, call rights and call records.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import static backend.Backend.m;
import static backend.Backend.str;

class Voice {

    static class Account {
        String uid;
        String accid;
        String nickName = "";
        String photo = "";
        String signature = "";
        String liveAddress = "";
        String audition = "";
        String alipay = "";
        String realName = "";
        String mobile = "";
        int sex;
        int role;
        int checkStatus;
        int answerType;
        int marryType;
        int constellation;
        int age;
        int callStatus;
        int angelLevel = 1;
        int goodEvaluate;
        int onlineTime;
        int missCallCount;
        int alipayLockStatus;
        /** Calls in a row this angel did not answer. */
        int missStreak;
        /** Amounts in cents: the price of a minute, the caller's balance, an angel's earnings and what may be withdrawn. */
        long price = 100;
        long remain;
        long earn;
        long available;
        long paid;
        long registered;
        final List<Integer> labels = new ArrayList<>();
        final List<Photo> photos = new ArrayList<>();
    }

    static class Photo {
        int pid;
        String photo;
    }

    static class Coupon {
        int couponId;
        String uid;
        int activityType;
        int levelMax;
        int status = 1;
        /** False while it is only offered as a reward, until the user draws it. */
        boolean drawn = true;
        long startDate;
        long expDate;
    }

    static class Check {
        String id;
        String uid;
        int checkType;
        String checkDesc;
        int readStatus;
        long modified;
    }

    static class Call {
        String callerUid;
        String calleeUid;
        String callId;
        int accepted;
        int code;
        int callWait;
        String description;
        long start;
    }

    /** The labels an angel can pick: id and name. */
    private static final String[] LABELS = {"温柔", "幽默", "知性", "开朗", "声音甜美", "善解人意", "成熟稳重", "阳光"};

    private final Backend b;
    final Map<String, Account> accounts = new LinkedHashMap<>();
    final List<Coupon> coupons = new ArrayList<>();
    final List<Check> checks = new ArrayList<>();
    final List<Call> calls = new ArrayList<>();
    private int nextPid = 1;
    private int nextCoupon = 1;

    Voice(Backend b) {
        this.b = b;
    }

    void routes() {
        b.route("voice/user/register", r -> {
            Accounts.User me = b.me(r);
            Account a = accounts.get(me.uid);
            if (a == null) {
                a = new Account();
                a.uid = me.uid;
                a.accid = "wm" + me.uid;
                a.sex = me.sex;
                a.registered = System.currentTimeMillis();
                accounts.put(me.uid, a);
            }
            if (r.has("photo")) a.photo = r.s("photo");
            if (r.has("nick_name")) a.nickName = r.s("nick_name");
            // the sex chosen on the sign-up screen comes under an empty name
            if (r.has("")) a.sex = r.i("");
            return view(a, true);
        });
        b.route("voice/user/update", r -> update(mine(r), r));
        b.route("voice/angel/update", r -> update(mine(r), r));
        b.route("voice/angel/register", this::registerAngel);
        b.route("voice/angel/retrieve", r -> {
            Accounts.User me = b.me(r);
            Account a = accounts.get(r.has("angel_uid") ? r.s("angel_uid") : me.uid);
            if (a == null) throw new Backend.Fail(-30, "语音账号不存在");
            return view(a, a.uid.equals(me.uid));
        });
        b.route("voice/angel/audition/update", r -> {
            Account a = mine(r);
            a.audition = r.s("audition");
            check(a, 2, "试听语音审核中");
            return m("audition", b.url(a.audition));
        });
        b.route("voice/angel/label/insert", r -> {
            Account a = mine(r);
            for (JsonElement e : r.array("json")) addLabel(a, lid(e.getAsJsonObject()));
            return null;
        });
        b.route("voice/angel/label/delete", r -> {
            mine(r).labels.remove(Integer.valueOf(r.i("lid")));
            return null;
        });
        b.route("angel/photo/insert", r -> {
            Account a = mine(r);
            Photo p = new Photo();
            p.pid = nextPid++;
            p.photo = r.s("photo");
            a.photos.add(p);
            check(a, 3, "照片审核中");
            return m("pid", p.pid);
        });
        b.route("voice/angel/photo/update", r -> {
            Photo p = photo(mine(r), r.i("pid"));
            p.photo = r.s("photo");
            check(mine(r), 3, "照片审核中");
            return m("pid", p.pid);
        });
        b.route("voice/angel/photo/delete", r -> {
            Account a = mine(r);
            a.photos.remove(photo(a, r.i("pid")));
            return m("pid", r.i("pid"));
        });
        b.route("voice/label/retrieve", r -> m("voiceLabels", labels(r.i("sex"))));
        b.route("angels/label_display", r -> m("voiceFemaleLabels", labels(2), "voiceMaleLabels", labels(1),
                "femaleRandom", m("lid", 0, "labelName", "随机", "status", 1), "maleRandom", m("lid", 0, "labelName", "随机", "status", 1)));
        // voice chat is switched on for everyone on this server
        b.route("voice/tag/show", r -> m("showResult", "1"));
        b.route("angel/list/retrieve", r -> {
            List<Account> list = angels(b.me(r).uid, 0, 0);
            Comparator<Account> order = r.i("sort") == 1
                    ? Comparator.comparingInt((Account a) -> a.goodEvaluate).thenComparingInt(a -> a.onlineTime)
                    : Comparator.comparingLong((Account a) -> a.registered);
            list.sort(order.reversed());
            int size = Math.max(1, r.i("size"));
            return m("voiceAngels", views(Backend.page(list, (Math.max(1, r.i("start")) - 1) * size, size)));
        });
        // The home sends the sex it shows under an empty name (its label id goes under the same
        // empty name first and is replaced by the sex), so only a "lid", when sent, picks a label.
        b.route("angels/random/retrieve", r -> pageOfAngels(r, 0, r.i("")));
        b.route("angels/retrieve_bylid", r -> pageOfAngels(r, r.i("lid"), r.i("")));
        b.route("angel/offline/check", r -> m("tipsCode", mine(r).missStreak >= 3 ? -43 : 0));
        b.route("angel/reward/retrieve", r -> m("status", 0, "voiceCoupons", coupons(b.me(r).uid, false)));
        b.route("angel/reward/draw", r -> {
            Accounts.User me = b.me(r);
            boolean any = false;
            for (Coupon c : coupons) {
                if (c.uid.equals(me.uid) && !c.drawn && c.activityType == r.i("activity_type")) {
                    c.drawn = true;
                    any = true;
                }
            }
            if (!any) throw new Backend.Fail(-46, "奖励已领取");
            return m("voiceCoupons", coupons(me.uid, true));
        });
        b.route("angel/charge/exchange", this::exchange);
        b.route("call/right/check", this::rightCheck);
        b.route("call/status/update", r -> {
            Account a = mine(r);
            a.callStatus = r.i("call_status");
            if (a.callStatus == 1) a.missStreak = 0;
            return null;
        });
        b.route("call/succ_notify", this::callNotify);
        b.route("call/list/retrieve", this::callList);
        b.route("call/record/retrieve", r -> {
            Accounts.User me = b.me(r);
            List<Object> list = new ArrayList<>();
            for (int i = calls.size() - 1; i >= 0; i--) {
                Call c = calls.get(i);
                if (c.accepted == 1 && (r.i("bill_type") == 2 ? c.calleeUid : c.callerUid).equals(me.uid)) list.add(view(c));
            }
            return m("voiceCallRecords", list);
        });
        b.route("check/record/retrieve", r -> {
            Accounts.User me = b.me(r);
            List<Object> list = new ArrayList<>();
            for (Check c : checks) {
                if (c.uid.equals(me.uid)) {
                    list.add(m("id", c.id, "uid", c.uid, "checkType", c.checkType, "checkDesc", c.checkDesc, "status", 0,
                            "readStatus", c.readStatus, "gmtModified", c.modified));
                }
            }
            return m("voiceCheckRecords", list);
        });
        b.route("check/record/update", r -> {
            Accounts.User me = b.me(r);
            for (JsonElement e : r.array("record_ids")) {
                String id = str(e.getAsJsonObject(), "record_id");
                for (Check c : checks) if (c.id.equals(id) && c.uid.equals(me.uid)) c.readStatus = r.i("read_status");
            }
            return null;
        });
    }

    /** The caller's voice account, which must exist. */
    Account mine(Backend.Req r) {
        Account a = accounts.get(b.me(r).uid);
        if (a == null) throw new Backend.Fail(-30, "语音账号不存在");
        return a;
    }

    /** Sets the fields the request names, then answers with the account. */
    private Object update(Account a, Backend.Req r) {
        if (r.p.containsKey("nick_name")) a.nickName = r.s("nick_name");
        if (r.p.containsKey("photo")) a.photo = r.s("photo");
        if (r.p.containsKey("signature")) a.signature = r.s("signature");
        if (r.p.containsKey("live_address")) a.liveAddress = r.s("live_address");
        if (r.has("sex")) a.sex = r.i("sex");
        if (r.has("age")) a.age = r.i("age");
        if (r.has("answer_type")) a.answerType = r.i("answer_type");
        if (r.has("marry_type")) a.marryType = r.i("marry_type");
        if (r.has("constellation")) a.constellation = r.i("constellation");
        return view(a, true);
    }

    private Object registerAngel(Backend.Req r) {
        Accounts.User me = b.me(r);
        Account a = accounts.get(me.uid);
        if (a == null) {
            a = new Account();
            a.uid = me.uid;
            a.accid = "wm" + me.uid;
            accounts.put(me.uid, a);
        }
        update(a, r);
        a.audition = r.s("audition");
        a.role = 1;
        a.checkStatus = 0;
        a.registered = System.currentTimeMillis();
        a.labels.clear();
        for (JsonElement e : r.array("json")) {
            addLabel(a, lid(e.getAsJsonObject()));
        }
        check(a, 1, "天使资料审核中");
        return view(a, true);
    }

    /** A label entry's id: its "lid", or the value the label screen sends under an empty name. */
    private static int lid(JsonObject o) {
        return Backend.num(o, o.has("lid") ? "lid" : "");
    }

    private void addLabel(Account a, int lid) {
        if (lid < 1 || lid > LABELS.length) throw new Backend.Fail(-2, "标签不存在");
        if (!a.labels.contains(lid)) a.labels.add(lid);
    }

    private Photo photo(Account a, int pid) {
        for (Photo p : a.photos) if (p.pid == pid) return p;
        throw new Backend.Fail(-2, "照片不存在");
    }

    /** A submission waiting for review, shown in the angel's check records. */
    private void check(Account a, int type, String desc) {
        Check c = new Check();
        c.id = b.id();
        c.uid = a.uid;
        c.checkType = type;
        c.checkDesc = desc;
        c.modified = System.currentTimeMillis();
        checks.add(c);
    }

    /** The label list with how many angels of that sex (0 = all) use each label. */
    private List<Object> labels(int sex) {
        List<Object> list = new ArrayList<>();
        for (int lid = 1; lid <= LABELS.length; lid++) {
            int uses = 0;
            for (Account a : accounts.values()) if (a.role == 1 && (sex == 0 || a.sex == sex) && a.labels.contains(lid)) uses++;
            list.add(m("lid", lid, "labelName", LABELS[lid - 1], "status", 1, "useCount", uses));
        }
        return list;
    }

    /** Angels other than the user, optionally with a label and of one sex (0 = any). */
    private List<Account> angels(String uid, int lid, int sex) {
        List<Account> list = new ArrayList<>();
        for (Account a : accounts.values()) {
            if (a.role == 1 && !a.uid.equals(uid) && (lid == 0 || a.labels.contains(lid)) && (sex == 0 || a.sex == sex)) list.add(a);
        }
        return list;
    }

    /** Page "start" (from 1) of size angels: online ones first, then in an order fixed for this user. */
    private Object pageOfAngels(Backend.Req r, int lid, int sex) {
        Accounts.User me = b.me(r);
        List<Account> list = angels(me.uid, lid, sex);
        Collections.shuffle(list, new Random(me.uid.hashCode()));
        list.sort(Comparator.comparingInt((Account a) -> a.callStatus == 1 ? 0 : 1));
        int size = Math.max(1, r.i("size"));
        return m("voiceAngels", views(Backend.page(list, (Math.max(1, r.i("start")) - 1) * size, size)));
    }

    private List<Object> views(List<Account> list) {
        List<Object> out = new ArrayList<>();
        for (Account a : list) out.add(view(a, false));
        return out;
    }

    /** The user's coupons: drawn ones (held), or the rewards offered and not drawn yet. */
    private List<Object> coupons(String uid, boolean drawn) {
        List<Object> list = new ArrayList<>();
        for (Coupon c : coupons) {
            if (c.uid.equals(uid) && c.drawn == drawn) {
                list.add(m("couponId", c.couponId, "uid", c.uid, "activityType", c.activityType, "activityDesc", c.levelMax + "分钟免费通话券", "levelMax", c.levelMax,
                        "status", c.status, "couponStatus", couponStatus(c), "startDate", c.startDate, "expDate", c.expDate, "drawCount", 0));
            }
        }
        return list;
    }

    boolean addEarnings(String uid, long cents) {
        Account a = accounts.get(uid);
        if (a == null) return false;
        a.earn += cents;
        a.available += cents;
        return true;
    }

    /** As the app reads it: 0 usable, 1 used, 9 expired. */
    private static int couponStatus(Coupon c) {
        if (c.status != 1) return 1;
        return c.expDate > System.currentTimeMillis() ? 0 : 9;
    }

    int addCoupon(String uid, int activityType, int levelMax, int days, boolean drawn) {
        Coupon c = new Coupon();
        c.drawn = drawn;
        c.couponId = nextCoupon++;
        c.uid = uid;
        c.activityType = activityType;
        c.levelMax = levelMax;
        c.startDate = System.currentTimeMillis();
        c.expDate = c.startDate + days * 86400000L;
        coupons.add(c);
        return c.couponId;
    }

    private Coupon usableCoupon(String uid, int couponId) {
        for (Coupon c : coupons) {
            if (c.couponId == couponId && c.uid.equals(uid) && c.drawn && c.status == 1 && c.expDate > System.currentTimeMillis()) return c;
        }
        return null;
    }

    static String money(long cents) {
        return String.format("%d.%02d", cents / 100, cents % 100);
    }

    /** cents from a yuan amount such as "12.5". */
    static long cents(String yuan) {
        try {
            return Math.round(Double.parseDouble(yuan) * 100);
        } catch (NumberFormatException e) {
            throw new Backend.Fail(-2, "金额格式错误");
        }
    }

    /** The account as VoiceAngel (and TelUser); money and payout details only for its owner. */
    Map<String, Object> view(Account a, boolean own) {
        List<Object> photos = new ArrayList<>();
        for (Photo p : a.photos) photos.add(m("pid", p.pid, "photo", b.url(p.photo), "uid", a.uid, "primary", 0, "photoStatus", 1));
        List<Object> labels = new ArrayList<>();
        for (int lid : a.labels) labels.add(m("lid", lid, "labelName", LABELS[lid - 1], "status", 1, "uid", a.uid));
        Map<String, Object> o = m("uid", a.uid, "accid", a.accid, "nickName", a.nickName, "photo", b.url(a.photo), "sex", a.sex,
                "role", a.role, "age", a.age, "constellation", a.constellation, "marryType", a.marryType, "answerType", a.answerType,
                "liveAddress", a.liveAddress, "signature", a.signature, "audition", b.url(a.audition), "angelLevel", a.angelLevel,
                "callStatus", a.callStatus, "checkStatus", a.checkStatus, "price", money(a.price), "incomePrice", money(a.price),
                "onlineTime", a.onlineTime, "goodEvaluate", a.goodEvaluate, "voiceAngelPhotos", m("voiceAngelPhotos", photos, "size", photos.size()),
                "voiceAngelLabels", m("voiceAngelLabels", labels));
        if (own) {
            o.putAll(m("remainMoney", money(a.remain), "payMoney", a.paid / 100.0, "earnMoney", money(a.earn), "availableRmb", money(a.available),
                    "missCallCount", a.missCallCount, "mobile", a.mobile, "alipay", a.alipay, "realName", a.realName,
                    "alipayLockStatus", a.alipayLockStatus, "voiceCoupons", coupons(a.uid, true)));
        }
        return o;
    }

    // ---- calls ----

    private Object rightCheck(Backend.Req r) {
        Account me = mine(r);
        Account callee = accounts.get(r.s("callee_uid"));
        if (callee == null || callee.role != 1) throw new Backend.Fail(-36, "对方暂时无法接听");
        if (callee.callStatus == 0) throw new Backend.Fail(-38, "对方休息中");
        if (callee.callStatus == 2) throw new Backend.Fail(-40, "对方正在通话中");
        Coupon c = r.has("coupon_id") ? usableCoupon(me.uid, r.i("coupon_id")) : null;
        if (c != null) return m("remainTime", c.levelMax, "tipsCode", 0, "tipsDesc", "", "freeFlag", true);
        if (me.remain < callee.price) throw new Backend.Fail(-35, "余额不足，请先充值");
        return m("remainTime", me.remain / callee.price, "tipsCode", 0, "tipsDesc", "", "freeFlag", false);
    }

    private Object callNotify(Backend.Req r) {
        b.me(r);
        Call c = new Call();
        c.callerUid = r.s("caller_uid");
        c.calleeUid = r.s("callee_uid");
        c.callId = r.s("callID");
        c.accepted = r.i("accepted");
        c.code = r.i("code");
        c.description = r.s("description");
        c.callWait = r.i("call_wait");
        c.start = System.currentTimeMillis();
        calls.add(c);
        Account callee = accounts.get(c.calleeUid);
        if (callee != null) {
            if (c.accepted == 1) {
                callee.missStreak = 0;
            } else {
                callee.missCallCount++;
                callee.missStreak++;
            }
        }
        Coupon coupon = c.accepted == 1 && r.has("coupon_id") ? usableCoupon(c.callerUid, r.i("coupon_id")) : null;
        if (coupon != null) coupon.status = 2;
        return null;
    }

    /** call_type 1 = calls made, 2 = calls received; type 9 = only the unanswered ones. Page "start" from 1. */
    private Object callList(Backend.Req r) {
        Accounts.User me = b.me(r);
        List<Call> list = new ArrayList<>();
        for (int i = calls.size() - 1; i >= 0; i--) {
            Call c = calls.get(i);
            String party = r.i("call_type") == 2 ? c.calleeUid : c.callerUid;
            if (party.equals(me.uid) && (r.i("type") != 9 || c.accepted != 1)) list.add(c);
        }
        int size = Math.max(1, r.i("size"));
        List<Object> out = new ArrayList<>();
        for (Call c : Backend.page(list, (Math.max(1, r.i("start")) - 1) * size, size)) out.add(view(c));
        return m("voiceCallRecords", out);
    }

    /** A call as VoiceCallRecord; the length of a call is not reported to this server, so nothing is charged. */
    private Map<String, Object> view(Call c) {
        Account callee = accounts.get(c.calleeUid);
        Account caller = accounts.get(c.callerUid);
        return m("callStart", String.valueOf(c.start), "accepted", c.accepted, "callWait", c.callWait, "consume", "0.00", "duration", "0",
                "income", "0.00", "price", callee == null ? "0.00" : money(callee.price), "status", c.code, "type", c.accepted == 1 ? 0 : 9,
                "voiceCallee", callee == null ? null : view(callee, false), "voiceCaller", caller == null ? null : view(caller, false));
    }

    // ---- money ----

    private Object exchange(Backend.Req r) {
        Account a = mine(r);
        long amount = cents(r.s("exchange_value"));
        if (amount <= 0 || amount > a.available) throw new Backend.Fail(-45, "可兑换金额不足");
        a.available -= amount;
        a.remain += amount;
        b.pay.record(a.uid, 4, amount, 1, "exchange");
        return view(a, true);
    }
}
