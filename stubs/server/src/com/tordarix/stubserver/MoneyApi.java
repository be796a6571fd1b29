// Stand-in for the app's backend: each user's money (balance, earnings, expenses, withdrawals) and the WeChat/Alipay bindings.
package com.tordarix.stubserver;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.tordarix.stubserver.StubServer.fail;
import static com.tordarix.stubserver.StubServer.ok;

/*
 * User.balance is the withdrawable amount (可提现). An earning adds to it; a pending earning (待确认收益) does not
 * until it is settled elsewhere; a withdrawal to WeChat or Alipay takes from it after the login password and the
 * bound account are checked; a payment is listed under its channel and, paid from the balance, takes from it.
 * Other areas call earn/expect/spend when their payments settle.
 */
public final class MoneyApi {

    /** One line of a user's account. */
    public static final class Bill {
        public final String id, userId, kind, channel, description, createdAt;
        public final BigDecimal amount;

        Bill(String id, String userId, String kind, String channel, BigDecimal amount, String description) {
            this.id = id;
            this.userId = userId;
            this.kind = kind;
            this.channel = channel;
            this.amount = amount;
            this.description = description;
            this.createdAt = StubServer.now();
        }

        /** WithDrawModel. */
        Map<String, Object> model() {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", id);
            m.put("createdAt", createdAt);
            m.put("description", description);
            m.put("amount", amount.toPlainString());
            return m;
        }
    }

    public static final String INCOME = "income", PENDING = "pending", WITHDRAWAL = "withdrawal", PAYMENT = "payment";
    private static final Map<StubServer, MoneyApi> BY_SERVER = new ConcurrentHashMap<>();

    private final StubServer s;
    private final List<Bill> bills = new CopyOnWriteArrayList<>();

    private MoneyApi(StubServer s) {
        this.s = s;
    }

    /**
     * PayResultModel of a payment: for Alipay (1) the order string, for WeChat (2) the request to pay through;
     * balance (3), or an amount of null (nothing to pay), leaves them empty. Other methods: 400.
     */
    static Map<String, Object> payResult(String trade, String method, Object amount) {
        if (!method.equals("1") && !method.equals("2") && !method.equals("3")) throw fail(400, "不支持的支付方式");
        Map<String, Object> p = new LinkedHashMap<>();
        for (String k : new String[]{"sign", "appId", "partnerId", "prepayId", "packAge", "nonceStr", "timestamp"}) p.put(k, "");
        p.put("outTradeNo", trade);
        // Both payment requests are built from fixed values and carry the fixed sign "stub"
        // instead of a real signature, so the Alipay or WeChat Pay SDK on the phone cannot
        // complete a real payment with them; only the trade number, the amount and the WeChat
        // timestamp vary.
        if (amount != null && method.equals("1")) {
            p.put("sign", "app_id=2021000000000000&method=alipay.trade.app.pay&out_trade_no=" + trade
                    + "&total_amount=" + amount + "&sign_type=RSA2&sign=stub");
        } else if (amount != null && method.equals("2")) {
            p.put("appId", "WX_APP_ID_PLACEHOLDER");
            p.put("partnerId", "1900000109");
            p.put("prepayId", "wx" + trade);
            p.put("packAge", "Sign=WXPay");
            p.put("nonceStr", trade);
            p.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            p.put("sign", "stub");
        }
        p.put("payMethod", Integer.parseInt(method));
        return p;
    }

    static void register(StubServer s) {
        MoneyApi a = new MoneyApi(s);
        BY_SERVER.put(s, a);
        s.route("GET", "accountInfo", r -> ok(a.accountInfo(r.user())));
        s.route("POST", "withdraw", r -> a.page(r, INCOME, null));
        s.route("POST", "withdrew", r -> a.page(r, WITHDRAWAL, null));
        s.route("POST", "proceeds", r -> a.page(r, PENDING, null));
        s.route("POST", "alipayDisburse", r -> a.page(r, PAYMENT, "alipay"));
        s.route("POST", "wechatDisburse", r -> a.page(r, PAYMENT, "wechat"));
        s.route("POST", "balanceDisburse", r -> a.page(r, PAYMENT, "balance"));
        s.route("POST", "billsByCategory", a::billsByCategory);
        s.route("POST", "wechatWithdraw", r -> a.withdrawTo(r, "wechat"));
        s.route("POST", "alipayWithdraw", r -> a.withdrawTo(r, "alipay"));
        s.route("POST", "bindWechat", r -> a.bind(r, false));
        s.route("POST", "bindAliPay", r -> a.bind(r, true));
    }

    /** The money kept by this server. */
    public static MoneyApi of(StubServer s) {
        return BY_SERVER.get(s);
    }

    /** An earning the user may withdraw now. */
    public Bill earn(User u, double amount, String description) {
        synchronized (u) {
            BigDecimal a = money(amount);
            u.balance = balance(u).add(a).doubleValue();
            return add(u, INCOME, "balance", a, description);
        }
    }

    /** An earning still to be confirmed (待确认收益); not withdrawable. */
    public Bill expect(User u, double amount, String description) {
        return add(u, PENDING, "", money(amount), description);
    }

    /** A payment through "alipay", "wechat" or "balance"; the balance must cover a balance payment. */
    public Bill spend(User u, String channel, double amount, String description) {
        synchronized (u) {
            BigDecimal a = money(amount);
            if (channel.equals("balance")) {
                if (balance(u).compareTo(a) < 0) throw fail(400, "余额不足");
                u.balance = balance(u).subtract(a).doubleValue();
            }
            return add(u, PAYMENT, channel, a, description);
        }
    }

    /** The user's bills of one kind, newest first. */
    public List<Bill> bills(User u, String kind) {
        List<Bill> out = new ArrayList<>();
        for (int i = bills.size() - 1; i >= 0; i--) {
            Bill b = bills.get(i);
            if (b.userId.equals(u.id) && b.kind.equals(kind)) out.add(b);
        }
        return out;
    }

    /** AccountInfoModel. */
    private Map<String, Object> accountInfo(User u) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("balance", u.balance);
        m.put("aliNickName", u.aliId.isEmpty() ? "" : "支付宝用户" + tail(u.aliId));
        m.put("wechatNickName", u.wechatId.isEmpty() ? "" : "微信用户" + tail(u.wechatId));
        m.put("proceeds", sum(u, PENDING, null));
        m.put("withdraw", u.balance);
        m.put("withdrew", sum(u, WITHDRAWAL, null));
        m.put("disburse", sum(u, PAYMENT, null));
        m.put("alipayDisburse", sum(u, PAYMENT, "alipay"));
        m.put("wechatDisburse", sum(u, PAYMENT, "wechat"));
        m.put("balanceDisburse", sum(u, PAYMENT, "balance"));
        return m;
    }

    /** WithDrawListModel: one page of the user's bills, newest first. */
    private StubServer.Reply page(Req r, String kind, String channel) {
        User u = r.user();
        int num = positive(r, "pageNum", 1), size = positive(r, "pageSize", 15);
        List<Map<String, Object>> list = new ArrayList<>();
        List<Bill> all = of(u, kind, channel);
        for (int i = (num - 1) * size; i < all.size() && i < num * size; i++) list.add(all.get(i).model());
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("list", list);
        return ok(m);
    }

    /** Category "1" earnings, "2" payments, "3" withdrawals: all of them, newest first. */
    private StubServer.Reply billsByCategory(Req r) {
        User u = r.user();
        String category = r.require("category", "请选择类别");
        List<Bill> all;
        switch (category) {
            case "1": all = bills(u, INCOME); break;
            case "2": all = bills(u, PAYMENT); break;
            case "3": all = bills(u, WITHDRAWAL); break;
            default: throw fail(400, "类别不正确");
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Bill b : all) list.add(b.model());
        return ok(list);
    }

    private StubServer.Reply withdrawTo(Req r, String channel) {
        User u = r.user();
        String text = r.require("amount", "请输入金额");
        BigDecimal amount;
        try {
            amount = new BigDecimal(text);
        } catch (NumberFormatException e) {
            throw fail(400, "金额格式不正确");
        }
        if (amount.signum() <= 0 || amount.scale() > 2) throw fail(400, "金额格式不正确");
        String password = r.require("password", "请输入登录密码");
        if (!password.equals(u.password)) throw fail(400, "登录密码错误");
        boolean wx = channel.equals("wechat");
        if ((wx ? u.wechatId : u.aliId).isEmpty()) throw fail(400, wx ? "请先绑定微信" : "请先绑定支付宝");
        synchronized (u) {
            if (balance(u).compareTo(amount) < 0) throw fail(400, "可提现余额不足");
            u.balance = balance(u).subtract(amount).doubleValue();
            Bill b = add(u, WITHDRAWAL, channel, amount.setScale(2), wx ? "提现到微信" : "提现到支付宝");
            return ok(b.model(), "提现申请已提交");
        }
    }

    /** The auth code stands for the WeChat / Alipay account itself (as in AccountApi's logins). */
    private StubServer.Reply bind(Req r, boolean ali) {
        User u = r.user();
        String id = r.require(ali ? "authCode" : "code", "授权失败");
        for (User o : s.users) {
            if (o != u && id.equals(ali ? o.aliId : o.wechatId)) {
                throw fail(400, ali ? "该支付宝已绑定其他账号" : "该微信已绑定其他账号");
            }
        }
        if (ali) u.aliId = id;
        else u.wechatId = id;
        return ok(u.userInfo(), "绑定成功");
    }

    private Bill add(User u, String kind, String channel, BigDecimal amount, String description) {
        Bill b = new Bill(s.nextId(), u.id, kind, channel, amount, description);
        bills.add(b);
        return b;
    }

    private List<Bill> of(User u, String kind, String channel) {
        List<Bill> out = bills(u, kind);
        if (channel != null) out.removeIf(b -> !b.channel.equals(channel));
        return out;
    }

    private double sum(User u, String kind, String channel) {
        BigDecimal total = BigDecimal.ZERO;
        for (Bill b : of(u, kind, channel)) total = total.add(b.amount);
        return total.doubleValue();
    }

    private static BigDecimal balance(User u) {
        return money(u.balance);
    }

    private static BigDecimal money(double v) {
        return BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP);
    }

    private static String tail(String id) {
        return id.length() > 4 ? id.substring(id.length() - 4) : id;
    }

    private static int positive(Req r, String key, int dflt) {
        String v = r.get(key);
        if (v.isEmpty()) return dflt;
        try {
            int n = Integer.parseInt(v);
            if (n >= 1) return n;
        } catch (NumberFormatException ignored) {
        }
        throw fail(400, "分页参数不正确");
    }
}
