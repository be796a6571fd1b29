// Stand-in for the app's backend: tasks a 员外 (or 庄主) publishes, a 庄主 grabs, confirms, feeds back on; deposit and end.
package com.tordarix.stubserver;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.tordarix.stubserver.StubServer.fail;
import static com.tordarix.stubserver.StubServer.ok;

/*
 * TaskModel maps. Status: 2 waiting to be grabbed, 88 grabbed (the publisher pays the deposit, the 庄主 confirms),
 * 5 executing (the 庄主 feeds back), 6 ended (the deposit goes to the 庄主), 7 cancelled. List filter "66" = 6 or 7.
 * executor is the grabbing 庄主, or before the grab the friend a task is published to (toFriend 1).
 * grabCycle "1" = grabbable for 3 days, "2" = 7 days.
 */
public final class TaskApi {
    private static final Map<StubServer, TaskApi> BY_SERVER = new ConcurrentHashMap<>();

    private final StubServer s;
    private final List<Map<String, Object>> tasks = new CopyOnWriteArrayList<>();

    private TaskApi(StubServer s) {
        this.s = s;
    }

    static void register(StubServer s) {
        TaskApi a = new TaskApi(s);
        BY_SERVER.put(s, a);
        s.route("POST", "publishTask", r -> a.save(r, null));
        s.route("POST", "editTask", r -> a.save(r, a.task(r.require("id", "缺少任务id"))));
        s.route("POST", "taskDetail", r -> ok(a.task(r.require("id", "缺少任务id"))));
        s.route("POST", "taskList", a::taskList);
        s.route("POST", "councillorTasks", r -> ok(a.list(r, "creator")));
        s.route("POST", "landlordBeGrabTasks", r -> ok(a.list(r, "creator")));
        s.route("POST", "landlordGrabTasks", r -> ok(a.list(r, "executor")));
        s.route("POST", "grabTask", a::grabTask);
        s.route("POST", "payTaskDeposit", a::payTaskDeposit);
        s.route("POST", "confirmTask", a::confirmTask);
        s.route("POST", "cancelTask", a::cancelTask);
        s.route("POST", "feedbackTask", a::feedbackTask);
        s.route("POST", "completeTask", a::completeTask);
        s.route("POST", "pickTask", a::pickTask);
    }

    /** The tasks kept by this server. */
    public static TaskApi of(StubServer s) {
        return BY_SERVER.get(s);
    }

    public List<Map<String, Object>> tasks() {
        return tasks;
    }

    public Map<String, Object> taskById(String id) {
        for (Map<String, Object> t : tasks) if (t.get("id").equals(id)) return t;
        return null;
    }

    /** todoCount: my published tasks waiting to be grabbed and grabbed ones waiting for me; those I grabbed, unconfirmed. */
    static void count(StubServer s, User u, Map<String, Object> m) {
        int grob = 0, confirm = 0, grabbed = 0;
        for (Map<String, Object> t : of(s).tasks) {
            if (u.id.equals(t.get("executor")) && status(t) == 88) grabbed++;
            if (!u.id.equals(t.get("creator"))) continue;
            if (status(t) == 2) grob++;
            if (status(t) == 88) confirm++;
        }
        m.put("taskWaitGrob", grob);
        m.put("taskWaitCouncillorConfirm", confirm);
        m.put("taskWaitLandlordConfirm", grabbed);
    }

    /** publishTask, or editTask of my task not yet paid for. */
    private StubServer.Reply save(Req r, Map<String, Object> old) {
        User me = r.user();
        if (old != null && (!me.id.equals(old.get("creator")) || status(old) != 2 || amount(old) > 0)) {
            throw fail(400, "任务不能修改");
        }
        String name = r.require("name", "任务名称不能为空"), description = r.require("description", "任务详情不能为空");
        double price = money(r.require("price", "请输入任务金额"), "任务金额不正确");
        String cycle = r.get("feedbackCycle"), way = r.get("feedbackWay"), grab = r.get("grabCycle");
        if (!cycle.matches("0|5|10|15|30")) throw fail(400, "请选择反馈周期");
        if (!way.matches("1|2|1,2")) throw fail(400, "请选择反馈形式");
        if (!grab.matches("[12]")) throw fail(400, "请选择可抢周期");
        String executor = r.get("executor");
        User friend = executor.isEmpty() ? null : s.userById(executor);
        if (!executor.isEmpty() && (friend == null || !"ROLE_LANDLORD".equals(friend.role))) throw fail(400, "任务好友不存在");
        Map<String, Object> t = old;
        if (t == null) {
            t = new LinkedHashMap<>();
            t.put("id", s.nextId());
            t.put("createdAt", StubServer.now());
            t.put("createdBy", me.nickName);
            t.put("creator", me.id);
            t.put("deletedAt", "");
            t.put("feedbacks", new ArrayList<>());
            t.put("executorName", "");
            t.put("payAmount", 0.0);
            t.put("payAt", "");
            t.put("payMethod", "");
            t.put("status", 2);
            t.put("version", 0);
            t.put("grabbableFrom", System.currentTimeMillis());
        }
        t.put("name", name);
        t.put("description", description);
        t.put("price", price);
        t.put("feedbackCycle", cycle);
        t.put("feedbackWay", way);
        t.put("grabCycle", grab);
        t.put("executor", friend == null ? "" : friend.id);
        t.put("toFriend", friend == null ? 0 : 1);
        t.put("updatedAt", StubServer.now());
        if (old == null) {
            tasks.add(t);
            return ok(null, "任务发布成功");
        }
        t.put("version", (Integer) t.get("version") + 1);
        return ok(null, "任务修改成功");
    }

    /** 庄主: tasks still grabbable, published to me (friendTask "true") or public ones of others. */
    private StubServer.Reply taskList(Req r) {
        User me = r.user();
        boolean friend = "true".equals(r.get("friendTask"));
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> t : tasks) {
            if (status(t) != 2 || !grabbable(t) || me.id.equals(t.get("creator"))) continue;
            if (friend ? me.id.equals(t.get("executor")) : (Integer) t.get("toFriend") == 0) found.add(t);
        }
        Collections.reverse(found);
        return ok(found);
    }

    /** Mine as publisher (creator) or as the 庄主 executing (executor), newest first, by status. */
    private List<Map<String, Object>> list(Req r, String role) {
        User me = r.user();
        String status = r.require("status", "缺少任务状态");
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> t : tasks) {
            if (!me.id.equals(t.get(role)) || role.equals("executor") && status(t) == 2) continue;
            int st = status(t);
            if (status.equals(String.valueOf(st)) || status.equals("66") && (st == 6 || st == 7)) found.add(t);
        }
        Collections.reverse(found);
        return found;
    }

    private StubServer.Reply grabTask(Req r) {
        User me = r.user();
        Map<String, Object> t = task(r.require("taskId", "缺少任务id"));
        if (!"ROLE_LANDLORD".equals(me.role)) throw fail(400, "只有庄主可以抢单");
        if (me.id.equals(t.get("creator"))) throw fail(400, "不能抢自己发布的任务");
        if (status(t) != 2) throw fail(400, "任务已被抢");
        if (!grabbable(t)) throw fail(400, "任务已过抢单期");
        if ((Integer) t.get("toFriend") == 1 && !me.id.equals(t.get("executor"))) throw fail(400, "该任务仅限指定好友抢单");
        t.put("executor", me.id);
        t.put("executorName", me.nickName);
        return set(t, 88, "抢单成功");
    }

    /** The publisher pays the deposit: by balance it settles here; Alipay/WeChat get their order and stay unpaid. */
    private StubServer.Reply payTaskDeposit(Req r) {
        User me = r.user();
        Map<String, Object> t = mine(r, "creator");
        if (status(t) != 2 && status(t) != 88) throw fail(400, "当前任务不能支付押金");
        if (amount(t) > 0) throw fail(400, "押金已支付");
        double amount = money(r.get("payAmount"), "支付金额不正确");
        String method = r.require("payMethod", "请选择支付方式");
        String trade = "TD" + s.nextId();
        Map<String, Object> p = MoneyApi.payResult(trade, method, amount);
        if (method.equals("3")) {
            MoneyApi.of(s).spend(me, "balance", amount, "任务押金：" + t.get("name"));
            t.put("payAmount", amount);
            t.put("payMethod", "3");
            t.put("payAt", StubServer.now());
            t.put("updatedAt", StubServer.now());
        }
        return ok(p, "3".equals(method) ? "支付成功" : "请完成支付");
    }

    /** The 庄主 who grabbed it takes it on once the deposit is paid. */
    private StubServer.Reply confirmTask(Req r) {
        Map<String, Object> t = mine(r, "executor");
        if (status(t) != 88) throw fail(400, "当前任务不能确认");
        if (amount(t) <= 0) throw fail(400, "员外尚未支付押金");
        return set(t, 5, "接单成功");
    }

    /** The 庄主 drops his grab (the task is grabbable again), or the publisher cancels a task not yet running. */
    private StubServer.Reply cancelTask(Req r) {
        User me = r.user();
        Map<String, Object> t = task(r.require("taskId", "缺少任务id"));
        boolean creator = me.id.equals(t.get("creator"));
        if (!creator && !(status(t) == 88 && me.id.equals(t.get("executor")))) throw fail(400, "任务不存在");
        if (status(t) != 2 && status(t) != 88) throw fail(400, "当前任务不能取消");
        refund(t);
        if (creator) return set(t, 7, "任务取消成功");
        t.put("executor", "");
        t.put("executorName", "");
        t.put("toFriend", 0);
        return set(t, 2, "取消抢单成功");
    }

    /** The executing 庄主 reports: text and the pictures / videos the task's form asks for. */
    private StubServer.Reply feedbackTask(Req r) {
        Map<String, Object> t = mine(r, "executor");
        if (status(t) != 5) throw fail(400, "当前任务不能反馈");
        String content = r.require("content", "反馈内容不能为空");
        List<Map<String, Object>> files = new ArrayList<>();
        int pictures = 0, videos = 0;
        for (Req.Part p : r.files) {
            if (p.bytes.length == 0 || !p.name.equals("pictures") && !p.name.equals("videos")) continue;
            if (p.name.equals("pictures")) pictures++;
            else videos++;
            Map<String, Object> f = new LinkedHashMap<>();
            f.put("url", s.baseUrl() + "files/task-" + t.get("id") + "-" + s.nextId() + "-" + p.fileName);
            files.add(f);
        }
        String way = (String) t.get("feedbackWay");
        if (way.equals("1") && pictures == 0) throw fail(400, "请上传反馈图片");
        if (way.equals("2") && videos == 0) throw fail(400, "请上传反馈视频");
        if (way.equals("1,2") && pictures + videos == 0) throw fail(400, "请上传反馈图片或视频");
        Map<String, Object> f = new LinkedHashMap<>();
        f.put("id", s.nextId());
        f.put("createdAt", StubServer.now());
        f.put("content", content);
        f.put("files", files);
        feedbacks(t).add(f);
        t.put("updatedAt", StubServer.now());
        return ok(f.get("id"), "反馈成功");
    }

    /** The executing 庄主 reports a harvest: the unit price (amount) and the quantity (stock). */
    private StubServer.Reply pickTask(Req r) {
        Map<String, Object> t = mine(r, "executor");
        if (status(t) != 5) throw fail(400, "当前任务不能采收");
        double amount = money(r.require("amount", "请输入商品单价"), "商品单价不正确");
        String stock = r.require("stock", "请输入商品数量");
        if (!stock.matches("[1-9][0-9]*")) throw fail(400, "商品数量不正确");
        t.put("amount", amount);
        t.put("stock", stock);
        t.put("updatedAt", StubServer.now());
        return ok(t.get("id"), "采收成功");
    }

    /** The publisher ends a running task; the deposit goes to the 庄主. */
    private StubServer.Reply completeTask(Req r) {
        Map<String, Object> t = mine(r, "creator");
        if (status(t) != 5) throw fail(400, "当前任务不能结束");
        User executor = s.userById((String) t.get("executor"));
        if (executor != null && amount(t) > 0) MoneyApi.of(s).earn(executor, amount(t), "任务押金：" + t.get("name"));
        return set(t, 6, "任务结束");
    }

    private Map<String, Object> task(String id) {
        Map<String, Object> t = taskById(id);
        if (t == null) throw fail(400, "任务不存在");
        return t;
    }

    /** The request's task where I am its creator / executor, else 400. */
    private Map<String, Object> mine(Req r, String role) {
        User me = r.user();
        Map<String, Object> t = task(r.require("taskId", "缺少任务id"));
        if (!me.id.equals(t.get(role))) throw fail(400, "任务不存在");
        return t;
    }

    /** A deposit paid by balance goes back to the publisher. */
    private void refund(Map<String, Object> t) {
        User creator = s.userById((String) t.get("creator"));
        if (amount(t) > 0 && "3".equals(t.get("payMethod")) && creator != null) {
            MoneyApi.of(s).earn(creator, amount(t), "任务押金退回：" + t.get("name"));
        }
        t.put("payAmount", 0.0);
        t.put("payMethod", "");
        t.put("payAt", "");
    }

    private boolean grabbable(Map<String, Object> t) {
        long days = "2".equals(t.get("grabCycle")) ? 7 : 3;
        return System.currentTimeMillis() - (Long) t.get("grabbableFrom") < days * 24 * 3600 * 1000;
    }

    private static StubServer.Reply set(Map<String, Object> t, int status, String message) {
        t.put("status", status);
        t.put("updatedAt", StubServer.now());
        return ok(t.get("id"), message);
    }

    private static int status(Map<String, Object> t) {
        return (Integer) t.get("status");
    }

    private static double amount(Map<String, Object> t) {
        return (Double) t.get("payAmount");
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> feedbacks(Map<String, Object> t) {
        return (List<Map<String, Object>>) t.get("feedbacks");
    }

    private static double money(String text, String message) {
        try {
            BigDecimal v = new BigDecimal(text.trim());
            if (v.signum() > 0 && v.scale() <= 2) return v.doubleValue();
        } catch (NumberFormatException ignored) {
            // falls through to the error
        }
        throw fail(400, message);
    }
}
