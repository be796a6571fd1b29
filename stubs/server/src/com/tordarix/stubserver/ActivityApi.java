// Stand-in for the app's backend: activities (活动) — publishing, grabbing, signing up and paying, the lists of both roles.
package com.tordarix.stubserver;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import static com.tordarix.stubserver.StubServer.fail;
import static com.tordarix.stubserver.StubServer.ok;

/*
 * Category "2" 专团: a 员外 publishes it (for one friend or for all), a 庄主 grabs it ("1" open → "3"), the 员外 confirms
 * by paying the fee ("4"), the 庄主 confirms ("5"), the 员外 ends it ("6").
 * Category "1" 组团: a 庄主 publishes it with pictures ("2" open), others sign up and pay per person ("3" once someone
 * paid; "8" once the sign-up window has passed), the organiser 执行 ("5"), a participant ends it ("6"). "7" cancelled.
 * Sign-ups are entries {id, activityId, userId, peopleCount, amount, payMethod, status "1" unpaid / "2" paid}.
 * Balance payment (payMethod 3) settles at once (WeChat/Alipay end unpaid here), so paid money goes back to the
 * balance on cancelling; ending an activity pays the organiser what was paid.
 */
public final class ActivityApi {
    private final StubServer s;
    final List<Map<String, Object>> activities = new CopyOnWriteArrayList<>();
    final List<Map<String, Object>> entries = new CopyOnWriteArrayList<>();

    private ActivityApi(StubServer s) {
        this.s = s;
    }

    static ActivityApi register(StubServer s) {
        ActivityApi a = new ActivityApi(s);
        s.route("POST", "councillorPublishActivity", a::councillorPublish);
        s.route("POST", "landlordPublishActivity", a::landlordPublish);
        s.route("POST", "activityDetail", r -> ok(a.view(a.activity(r.require("activityId", "缺少活动id")), r.user())));
        s.route("POST", "aroundActivitys", r -> ok(a.list(r, x -> r.require("category", "缺少活动类型").equals(x.get("category"))
                && !r.user().id.equals(x.get("creator")) && ("1".equals(x.get("category"))
                ? "23".contains((String) x.get("status")) : "1".equals(x.get("status")) && "".equals(x.get("receiver"))))));
        s.route("GET", "friendActivitys", r -> ok(a.list(r, x -> "1".equals(x.get("status")) && r.user().id.equals(x.get("receiver")))));
        s.route("POST", "grobCouncillorActivity", a::grobCouncillor);
        s.route("POST", "grobLandlordActivity", a::grobLandlord);
        s.route("POST", "payLandlordActivity", a::payLandlord);
        s.route("POST", "changeActivityMember", a::changeMember);
        s.route("POST", "payActivityAmount", a::payAmount);
        s.route("POST", "confirmActivity", a::confirm);
        s.route("POST", "cancelActivity", a::cancel);
        s.route("POST", "completeActivity", a::complete);
        // 员外
        s.route("GET", "myGrobingActivity", r -> ok(a.list(r, x -> a.created(x, r) && "1".equals(x.get("status")))));
        s.route("GET", "myActiveActivity", r -> ok(a.list(r, x -> (a.created(x, r) && "3458".contains((String) x.get("status"))
                || a.paidEntry(x, r.user()) != null && !a.ended(x)) && !"1".equals(x.get("status")))));
        s.route("GET", "myCompleteActivity", r -> ok(a.list(r, x -> a.ended(x) && (a.created(x, r) || a.entry(x, r.user()) != null))));
        s.route("GET", "waitPayActivity", a::waitPay);
        // 庄主
        s.route("GET", "myGrobedActivity", r -> ok(a.list(r, x -> a.grabbed(x, r) && "34".contains((String) x.get("status")))));
        s.route("GET", "myExecutingActivity", r -> ok(a.list(r, x -> !a.ended(x) && ("1".equals(x.get("category"))
                ? a.created(x, r) : a.grabbed(x, r) && "5".equals(x.get("status"))))));
        s.route("GET", "myFinishedActivity", r -> ok(a.list(r, x -> a.ended(x) && (a.grabbed(x, r)
                || "1".equals(x.get("category")) && a.created(x, r)))));
        s.route("GET", "myPropressActivity", r -> ok(a.list(r, x -> !a.ended(x) && a.paidEntry(x, r.user()) != null)));
        s.route("GET", "myPropressedActivity", r -> ok(a.list(r, x -> a.ended(x) && a.entry(x, r.user()) != null)));
        return a;
    }

    public List<Map<String, Object>> activities() {
        return activities;
    }

    public List<Map<String, Object>> entries() {
        return entries;
    }

    /** Open activities of the user's role waiting for the user: 专团 to confirm (庄主), 专团 grabbed to pay (员外). */
    void todoCount(User u, Map<String, Object> m) {
        m.put("activityWaitConfirm", (int) activities.stream().filter(x -> u.id.equals(x.get("grabber")) && "4".equals(x.get("status"))).count());
        m.put("activityWaitGrob", (int) activities.stream().filter(x -> u.id.equals(x.get("creator")) && "1".equals(x.get("status"))).count());
        m.put("activityConfirmProgress", (int) activities.stream().filter(x -> u.id.equals(x.get("creator")) && "2".equals(x.get("category"))
                && "3".equals(x.get("status"))).count());
    }

    // ---- publishing

    private StubServer.Reply councillorPublish(Req r) {
        User me = r.user();
        if (!"ROLE_COUNCILLOR".equals(me.role)) throw fail(400, "只有员外可以发布此类活动");
        Map<String, Object> a = newActivity(me, "2", "1", r.require("name", "活动名称不能为空"),
                r.require("description", "活动内容不能为空"), count(r.require("peopleCount", "可参与活动的人数不能为空")),
                amount(r.require("planAmount", "预计活动费用不能为空")));
        String begin = utc(r.require("beginAt", "活动开始时间不能为空"));
        String receiver = r.get("receiver");
        if (!receiver.isEmpty() && s.userById(receiver) == null) throw fail(400, "好友不存在");
        a.put("beginAt", begin);
        a.put("endAt", begin);
        a.put("receiver", receiver);
        a.put("grobCycle", "2".equals(r.get("grobCycle")) ? 2 : 1);
        a.put("stayIn", code(r.get("stayIn")));
        a.put("haveDinner", code(r.get("haveDinner")));
        activities.add(a);
        return ok(a.get("id"), "活动发布成功");
    }

    private StubServer.Reply landlordPublish(Req r) {
        User me = r.user();
        if (!"ROLE_LANDLORD".equals(me.role)) throw fail(400, "只有庄主可以发布此类活动");
        Map<String, Object> a = newActivity(me, "1", "2", r.require("name", "请输入活动名称"),
                r.require("description", "请输入活动描述"), count(r.require("peopleCount", "请输入开团人数")),
                amount(r.require("planAmount", "请输入个人费用")));
        String begin = utc(r.require("beginAt", "请选择报名开始时间")), end = utc(r.require("endAt", "请选择报名结束时间"));
        if (end.compareTo(begin) < 0) throw fail(400, "报名结束时间不能早于开始时间");
        int limit = count(r.require("peopleCountLimit", "请输入上限人数"));
        a.put("beginAt", begin);
        a.put("endAt", end);
        a.put("peopleCountLimit", String.valueOf(limit));
        a.put("remarks", r.require("remarks", "请输入费用说明"));
        List<Map<String, Object>> pictures = new ArrayList<>();
        for (Req.Part p : r.files) {
            if (!"pictures".equals(p.name) || p.bytes.length == 0) continue;
            Map<String, Object> pic = new LinkedHashMap<>();
            pic.put("activityId", Long.parseLong((String) a.get("id")));
            pic.put("id", Long.parseLong(s.nextId()));
            pic.put("url", s.baseUrl() + "files/activity/" + pic.get("id") + "/" + p.fileName);
            pictures.add(pic);
        }
        if (pictures.isEmpty()) throw fail(400, "请选择图片");
        a.put("activityPictures", pictures);
        activities.add(a);
        return ok(a.get("id"), "活动发布成功");
    }

    private Map<String, Object> newActivity(User me, String category, String status, String name, String description,
                                            int peopleCount, double planAmount) {
        Map<String, Object> a = new LinkedHashMap<>();
        a.put("id", s.nextId());
        a.put("category", category);
        a.put("status", status);
        a.put("name", name);
        a.put("description", description);
        a.put("peopleCount", String.valueOf(peopleCount));
        a.put("peopleCountLimit", String.valueOf(peopleCount));
        a.put("planAmount", money(planAmount));
        a.put("creator", me.id);
        a.put("creatorName", me.nickName == null ? "" : me.nickName);
        a.put("createdAt", StubServer.now());
        a.put("deletedAt", "");
        a.put("foodAmount", "");
        a.put("stayAmount", "");
        a.put("stayIn", "3");
        a.put("haveDinner", "3");
        a.put("remarks", "");
        a.put("grobCycle", 1);
        a.put("scope", 1);
        a.put("version", 0);
        a.put("receiver", "");
        a.put("grabber", "");
        a.put("paid", 0.0);
        return a;
    }

    // ---- grabbing, signing up, paying

    private StubServer.Reply grobCouncillor(Req r) {
        User me = r.user();
        Map<String, Object> a = activity(r.require("activityId", "缺少活动id"));
        if (!"ROLE_LANDLORD".equals(me.role)) throw fail(400, "只有庄主可以抢单");
        if (!"2".equals(a.get("category")) || !"1".equals(a.get("status"))) throw fail(400, "活动已被抢单");
        if (!"".equals(a.get("receiver")) && !me.id.equals(a.get("receiver"))) throw fail(400, "该活动只对好友开放");
        a.put("grabber", me.id);
        return set(a, "3", "活动抢单成功");
    }

    private StubServer.Reply grobLandlord(Req r) {
        User me = r.user();
        Map<String, Object> a = activity(r.require("activityId", "缺少活动id"));
        if (!"1".equals(a.get("category")) || !"23".contains((String) a.get("status"))) throw fail(400, "活动不在报名中");
        if (me.id.equals(a.get("creator"))) throw fail(400, "不能报名自己组织的活动");
        if (entry(a, me) != null) throw fail(400, "您已报名该活动");
        int n = count(r.require("peopleCount", "请输入报名人数"));
        if (joined(a, null) + n > Integer.parseInt((String) a.get("peopleCountLimit"))) throw fail(400, "报名人数已满");
        String method = r.require("payMethod", "请选择支付方式");
        Map<String, Object> e = new LinkedHashMap<>();
        e.put("id", s.nextId());
        e.put("activityId", a.get("id"));
        e.put("userId", me.id);
        e.put("peopleCount", n);
        e.put("amount", n * Double.parseDouble((String) a.get("planAmount")));
        e.put("payMethod", method);
        e.put("status", "1");
        e.put("createdAt", StubServer.now());
        Map<String, Object> p = pay(me, method, (Double) e.get("amount"), () -> settle(a, e));
        entries.add(e);
        return ok(p, "3".equals(method) ? "支付成功" : "请完成支付");
    }

    /** Pays an unpaid sign-up. */
    private StubServer.Reply payLandlord(Req r) {
        User me = r.user();
        String id = r.require("activityOrderId", "缺少活动订单id");
        String method = r.require("payMethod", "请选择支付方式");
        for (Map<String, Object> e : entries) {
            if (id.equals(e.get("id")) && me.id.equals(e.get("userId"))) {
                if (!"1".equals(e.get("status"))) throw fail(400, "该报名已支付");
                Map<String, Object> a = activity((String) e.get("activityId"));
                if (!"23".contains((String) a.get("status"))) throw fail(400, "活动不在报名中");
                e.put("payMethod", method);
                return ok(pay(me, method, (Double) e.get("amount"), () -> settle(a, e)), "支付成功");
            }
        }
        throw fail(400, "报名不存在");
    }

    /** Fewer people: changed at once; more: the difference is paid (with balance at once). */
    private StubServer.Reply changeMember(Req r) {
        User me = r.user();
        Map<String, Object> a = activity(r.require("activityId", "缺少活动id"));
        Map<String, Object> e = paidEntry(a, me);
        if (e == null || ended(a)) throw fail(400, "您未报名该活动");
        int n = count(r.require("peopleCount", "请输入最新人数"));
        int old = (Integer) e.get("peopleCount");
        if (joined(a, e) + n > Integer.parseInt((String) a.get("peopleCountLimit"))) throw fail(400, "报名人数已满");
        double diff = (n - old) * Double.parseDouble((String) a.get("planAmount"));
        Runnable change = () -> {
            e.put("peopleCount", n);
            e.put("amount", (Double) e.get("amount") + diff);
        };
        if (n <= old) {
            me.balance -= diff;
            change.run();
            return ok(MoneyApi.payResult("", r.require("payMethod", "请选择支付方式"), null), "人数修改成功");
        }
        return ok(pay(me, r.require("payMethod", "请选择支付方式"), diff, change), "支付成功");
    }

    /** The 员外 pays the fee of a grabbed 专团 activity, which confirms it ("4"), or adds to it later. */
    private StubServer.Reply payAmount(Req r) {
        User me = r.user();
        Map<String, Object> a = activity(r.require("activityId", "缺少活动id"));
        if (!me.id.equals(a.get("creator")) || !"2".equals(a.get("category")) || !"345".contains((String) a.get("status"))) {
            throw fail(400, "当前活动不能支付费用");
        }
        double fee = amount(r.require("payAmount", "请输入最新金额"));
        if (fee <= 0) throw fail(400, "金额格式错误");
        return ok(pay(me, r.require("payMethod", "请选择支付方式"), fee, () -> {
            a.put("paid", (Double) a.get("paid") + fee);
            if ("3".equals(a.get("status"))) a.put("status", "4");
        }), "支付成功");
    }

    /** PayResultModel; balance (3) runs onPaid at once, WeChat (2) and Alipay (1) get their order to pay. */
    private Map<String, Object> pay(User me, String method, double amount, Runnable onPaid) {
        String trade = "HD" + s.nextId();
        Map<String, Object> p = MoneyApi.payResult(trade, method, money(amount));
        if (method.equals("3")) {
            if (me.balance < amount) throw fail(400, "余额不足");
            me.balance -= amount;
            onPaid.run();
        }
        return p;
    }

    private void settle(Map<String, Object> a, Map<String, Object> e) {
        e.put("status", "2");
        if ("2".equals(a.get("status"))) a.put("status", "3");
    }

    // ---- confirming, cancelling, ending

    /** The organiser: confirms a paid 专团 activity, or carries out (执行) a 组团 activity. */
    private StubServer.Reply confirm(Req r) {
        User me = r.user();
        Map<String, Object> a = activity(r.require("activityId", "缺少活动id"));
        boolean special = "2".equals(a.get("category"));
        if (!me.id.equals(a.get(special ? "grabber" : "creator")) || !(special ? "4" : "8").contains((String) a.get("status"))) {
            throw fail(400, "当前活动不能确认");
        }
        return set(a, "5", "确认活动成功");
    }

    /** The organiser or the 员外 cancels the activity and paid money goes back; a participant takes back the sign-up. */
    private StubServer.Reply cancel(Req r) {
        User me = r.user();
        Map<String, Object> a = activity(r.require("activityId", "缺少活动id"));
        if (ended(a)) throw fail(400, "活动已结束");
        Map<String, Object> mine = entry(a, me);
        if (!me.id.equals(a.get("creator")) && !me.id.equals(a.get("grabber"))) {
            if (mine == null) throw fail(400, "活动不存在");
            refund(mine);
            entries.remove(mine);
            return ok(a.get("id"), "活动取消成功");
        }
        for (Map<String, Object> e : entries) if (a.get("id").equals(e.get("activityId"))) refund(e);
        User creator = s.userById((String) a.get("creator"));
        if (creator != null) creator.balance += (Double) a.get("paid");
        a.put("paid", 0.0);
        return set(a, "7", "活动取消成功");
    }

    /** A participant (or the 员外 of a 专团 activity) ends it; the organiser gets what was paid. */
    private StubServer.Reply complete(Req r) {
        User me = r.user();
        Map<String, Object> a = activity(r.require("activityId", "缺少活动id"));
        if (!"5".equals(a.get("status")) || !me.id.equals(a.get("creator")) && paidEntry(a, me) == null) {
            throw fail(400, "当前活动不能结束");
        }
        User organiser = s.userById((String) a.get("2".equals(a.get("category")) ? "grabber" : "creator"));
        double total = (Double) a.get("paid");
        for (Map<String, Object> e : entries) if (a.get("id").equals(e.get("activityId")) && "2".equals(e.get("status"))) total += (Double) e.get("amount");
        if (organiser != null) organiser.balance += total;
        return set(a, "6", "结束活动成功");
    }

    private void refund(Map<String, Object> e) {
        User u = s.userById((String) e.get("userId"));
        if (u != null && "2".equals(e.get("status"))) u.balance += (Double) e.get("amount");
        e.put("status", "9");
    }

    // ---- lists and views

    /** 待付款: my unpaid sign-ups, each as its activity with id = the sign-up's id and activityId = the activity's. */
    private StubServer.Reply waitPay(Req r) {
        User me = r.user();
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> e : entries) {
            if (!me.id.equals(e.get("userId")) || !"1".equals(e.get("status"))) continue;
            Map<String, Object> v = view(activity((String) e.get("activityId")), me);
            v.put("id", e.get("id"));
            v.put("enrollment", e.get("peopleCount"));
            found.add(v);
        }
        Collections.reverse(found);
        return ok(page(r, found));
    }

    private List<Map<String, Object>> list(Req r, Predicate<Map<String, Object>> filter) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> a : activities) {
            close(a);
            if (filter.test(a)) found.add(view(a, r.user()));
        }
        Collections.reverse(found);
        return page(r, found);
    }

    private static List<Map<String, Object>> page(Req r, List<Map<String, Object>> found) {
        int num = number(r.get("pageNum"), 1), size = number(r.get("pageSize"), Integer.MAX_VALUE);
        if (num < 1 || size < 1) throw fail(400, "分页参数错误");
        int from = (int) Math.min((long) (num - 1) * size, found.size()), to = (int) Math.min((long) from + size, found.size());
        return new ArrayList<>(found.subList(from, to));
    }

    /** ActivityModel as the user sees it: activityId, joinedPeopleCount, and the user's own enrollment and paid amount. */
    private Map<String, Object> view(Map<String, Object> a, User me) {
        Map<String, Object> v = new LinkedHashMap<>(a);
        v.remove("receiver");
        v.remove("grabber");
        v.remove("paid");
        v.put("activityId", a.get("id"));
        v.put("joinedPeopleCount", joined(a, null));
        Map<String, Object> e = entry(a, me);
        v.put("enrollment", e == null ? null : e.get("peopleCount"));
        String paid = "";
        if (e != null && "2".equals(e.get("status"))) paid = money((Double) e.get("amount"));
        else if (me.id.equals(a.get("creator")) && (Double) a.get("paid") > 0) paid = money((Double) a.get("paid"));
        v.put("payAmount", paid);
        return v;
    }

    private Map<String, Object> activity(String id) {
        for (Map<String, Object> a : activities) if (a.get("id").equals(id)) return close(a);
        throw fail(400, "活动不存在");
    }

    /** A 组团 activity whose sign-up window has passed takes no more sign-ups ("8"). */
    private static Map<String, Object> close(Map<String, Object> a) {
        if ("1".equals(a.get("category")) && "23".contains((String) a.get("status"))
                && ((String) a.get("endAt")).compareTo(StubServer.now()) < 0) a.put("status", "8");
        return a;
    }

    /** The user's sign-up that is not taken back, or null. */
    Map<String, Object> entry(Map<String, Object> a, User u) {
        for (Map<String, Object> e : entries) {
            if (a.get("id").equals(e.get("activityId")) && u.id.equals(e.get("userId")) && !"9".equals(e.get("status"))) return e;
        }
        return null;
    }

    private Map<String, Object> paidEntry(Map<String, Object> a, User u) {
        Map<String, Object> e = entry(a, u);
        return e != null && "2".equals(e.get("status")) ? e : null;
    }

    /** People in paid sign-ups, but the one left out. */
    private int joined(Map<String, Object> a, Map<String, Object> except) {
        int n = 0;
        for (Map<String, Object> e : entries) {
            if (e != except && a.get("id").equals(e.get("activityId")) && "2".equals(e.get("status"))) n += (Integer) e.get("peopleCount");
        }
        return n;
    }

    private boolean created(Map<String, Object> a, Req r) {
        return r.user().id.equals(a.get("creator"));
    }

    private boolean grabbed(Map<String, Object> a, Req r) {
        return r.user().id.equals(a.get("grabber"));
    }

    private static boolean ended(Map<String, Object> a) {
        return "679".contains((String) a.get("status"));
    }

    private static StubServer.Reply set(Map<String, Object> a, String status, String message) {
        a.put("status", status);
        return ok(a.get("id"), message);
    }

    private static int count(String v) {
        try {
            int n = Integer.parseInt(v);
            if (n > 0) return n;
        } catch (NumberFormatException ignored) {
        }
        throw fail(400, "人数必须是正整数");
    }

    private static double amount(String v) {
        try {
            double d = Double.parseDouble(v);
            if (d >= 0) return d;
        } catch (NumberFormatException ignored) {
        }
        throw fail(400, "金额格式错误");
    }

    private static String money(double d) {
        return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
    }

    private static String code(String v) {
        return "012".contains(v) && v.length() == 1 ? v : "3";
    }

    /** …Z (as sent) or …+08:00, to the …Z form the app parses. */
    private static String utc(String v) {
        SimpleDateFormat out = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        out.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            if (v.endsWith("Z")) return out.format(out.parse(v));
            return out.format(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX").parse(v));
        } catch (ParseException e) {
            throw fail(400, "时间格式错误");
        }
    }

    private static int number(String v, int dflt) {
        if (v.isEmpty()) return dflt;
        try {
            return Integer.parseInt(v);
        } catch (NumberFormatException e) {
            throw fail(400, "分页参数错误");
        }
    }
}
