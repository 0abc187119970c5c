// Replacement of the app's backend, which cannot be had: recharge cards, trades (made unpaid; only a test's markPaid pays one), trade records and withdrawals.
package backend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static backend.Backend.m;

/**
 * Serves payment routes from in-memory state: recharge and withdrawal calls go through record,
 * which keys each Trade by a generated outTradeNo in insertion order, and the trade listing walks
 * that map newest first. A recharge takes card pay_id 1 to 4 (pay_id 2 gives 30 yuan, 3000 cents)
 * and stays at status 0 until markPaid adds its cents to the owner's voice account, so
 * out_trade_no/retrieve fails before that. A withdrawal checks the amount against available,
 * consumes the SMS code when a mobile is given, requires a bound Alipay account and records a
 * status-0 trade.
 */
class Pay {

    static class Trade {
        String outTradeNo;
        String uid;
        /** 1 recharge, 3 withdrawal, 4 exchange of earnings into balance. */
        int kind;
        long cents;
        int status;
        long created;
        String source;
        String alipay = "";
        String realName = "";
        String mobile = "";
    }

    /** The recharge cards on sale, in yuan. */
    private static final int[] CARDS = {6, 30, 98, 298};

    private final Backend b;
    final Map<String, Trade> trades = new LinkedHashMap<>();

    Pay(Backend b) {
        this.b = b;
    }

    void routes() {
        b.route("recharge_card/list", r -> {
            b.me(r);
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < CARDS.length; i++) {
                list.add(m("id", i + 1, "money", String.valueOf(CARDS[i]), "addition", "0", "additionFlag", 0));
            }
            return m("recharges", list);
        });
        b.route("ali/trade/construct", r -> {
            Trade t = recharge(r, "alipay");
            String biz = Backend.GSON.toJson(m("out_trade_no", t.outTradeNo, "total_amount", Voice.money(t.cents), "subject", "充值"));
            return m("outTradeNo", t.outTradeNo, "biz_content", biz, "orderString", "out_trade_no=" + t.outTradeNo + "&total_amount=" + Voice.money(t.cents));
        });
        b.route("weixin/trade/construct", r -> {
            Trade t = recharge(r, "weixin");
            String nonce = Backend.randomHex(8);
            String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
            String prepay = "wx" + t.outTradeNo;
            String sign = Backend.md5((prepay + nonce + timestamp).getBytes(java.nio.charset.StandardCharsets.UTF_8)).toUpperCase();
            return m("outTradeNo", t.outTradeNo, "partnerid", "", "prepayid", prepay, "noncestr", nonce, "timestamp", timestamp, "sign", sign);
        });
        b.route("out_trade_no/retrieve", r -> {
            Accounts.User me = b.me(r);
            Trade t = trades.get(r.s("out_trade_no"));
            if (t == null || !t.uid.equals(me.uid)) throw new Backend.Fail(-50, "订单不存在");
            if (t.status != 1) throw new Backend.Fail(-51, "订单未支付");
            return m("outTradeNo", t.outTradeNo, "status", t.status);
        });
        b.route("user/trade/retrieve", r -> {
            Accounts.User me = b.me(r);
            List<String> kinds = Arrays.asList(r.s("user_trade_type").split(";"));
            List<Object> list = new ArrayList<>();
            List<Trade> all = new ArrayList<>(trades.values());
            for (int i = all.size() - 1; i >= 0; i--) {
                Trade t = all.get(i);
                // a recharge shows only once paid: the list is of money that moved
                if (t.uid.equals(me.uid) && kinds.contains(String.valueOf(t.kind)) && !(t.kind == 1 && t.status != 1)) list.add(view(t));
            }
            return m("details", list);
        });
        b.route("withdraw", this::withdraw);
    }

    Trade record(String uid, int kind, long cents, int status, String source) {
        Trade t = new Trade();
        t.outTradeNo = b.id() + Backend.randomHex(4);
        t.uid = uid;
        t.kind = kind;
        t.cents = cents;
        t.status = status;
        t.source = source;
        t.created = System.currentTimeMillis();
        trades.put(t.outTradeNo, t);
        return t;
    }

    private Trade recharge(Backend.Req r, String source) {
        Voice.Account a = b.voice.mine(r);
        int card = r.i("pay_id");
        if (card < 1 || card > CARDS.length) throw new Backend.Fail(-52, "充值卡不存在");
        return record(a.uid, 1, CARDS[card - 1] * 100L, 0, source);
    }

    /** Pays an unpaid recharge: the money goes onto the caller's voice balance. */
    boolean markPaid(String outTradeNo) {
        Trade t = trades.get(outTradeNo);
        if (t == null || t.kind != 1 || t.status != 0) return false;
        t.status = 1;
        Voice.Account a = b.voice.accounts.get(t.uid);
        a.remain += t.cents;
        a.paid += t.cents;
        return true;
    }

    private Object withdraw(Backend.Req r) {
        Voice.Account a = b.voice.mine(r);
        long amount = Voice.cents(r.s("withdraw_price"));
        if (amount <= 0 || amount > a.available) throw new Backend.Fail(-53, "可提现金额不足");
        if (r.has("mobile")) {
            String code = b.accounts.codes.get(r.s("mobile"));
            if (code == null || !code.equals(r.s("sms_code"))) throw new Backend.Fail(-3, "验证码错误");
            b.accounts.codes.remove(r.s("mobile"));
            a.mobile = r.s("mobile");
        }
        if (r.has("alipay")) a.alipay = r.s("alipay");
        if (r.has("real_name")) a.realName = r.s("real_name");
        if (a.alipay.isEmpty()) throw new Backend.Fail(-54, "请先绑定支付宝");
        a.alipayLockStatus = 1;
        a.available -= amount;
        Trade t = record(a.uid, 3, amount, 0, "alipay");
        t.alipay = a.alipay;
        t.realName = a.realName;
        t.mobile = a.mobile;
        return m("uid", a.uid, "alipay", a.alipay, "realName", a.realName, "mobile", a.mobile);
    }

    /** A trade as CashRecordDetail. */
    private Map<String, Object> view(Trade t) {
        return m("uid", t.uid, "outTradeNo", t.outTradeNo, "createTime", t.created, "source", t.source, "price", Voice.money(t.cents),
                "additionPrice", "0.00", "status", t.status, "expDate", 0, "alipay", t.alipay, "realName", t.realName, "mobile", t.mobile);
    }
}
