// Stand-in for the app's backend: shared logistics (shipping orders to create, grab, carry and pay for) and self-delivery.
package com.tordarix.stubserver;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import static com.tordarix.stubserver.StubServer.fail;
import static com.tordarix.stubserver.StubServer.ok;

/*
 * A shipping is a DeliveryModel map: one made by addShipping is kept here, one of a goods order is that order's own
 * "shipping" map (OrderApi.ship gives it its id and receive code), so the order and its shipping share one state.
 * shippingMethod 2 = shared logistics, 1 = the seller delivers himself. Status: "1" waiting (shipper "" until someone
 * grabs it), "2" picked up (the sender pays the freight), "3" on the way, "4" delivered (the courier gave the
 * receiver's code; the freight goes to him), "9" cancelled by the sender. An order follows: "5" on the way, "6" arrived.
 */
public final class LogisticsApi {
    private static final Map<StubServer, LogisticsApi> BY_SERVER = new ConcurrentHashMap<>();

    private final StubServer s;
    private final List<Map<String, Object>> created = new CopyOnWriteArrayList<>();
    /** How many times the red points (todoCount) were asked for. */
    public final AtomicInteger countsAsked = new AtomicInteger();

    private LogisticsApi(StubServer s) {
        this.s = s;
    }

    static void register(StubServer s) {
        LogisticsApi a = new LogisticsApi(s);
        BY_SERVER.put(s, a);
        s.route("GET", "aroundShippings", r -> a.list(r, (me, sh) -> waiting(sh) && !me.id.equals(sh.get("creator")) && a.near(me, sh)));
        s.route("GET", "myShareShipping", r -> a.list(r, (me, sh) -> waiting(sh) && me.id.equals(sh.get("creator"))));
        s.route("GET", "myRobbedShipping", r -> a.list(r, (me, sh) -> me.id.equals(sh.get("creator")) && !"".equals(sh.get("shipper")) && going(sh)));
        s.route("GET", "myGrobShipping", r -> a.list(r, (me, sh) -> me.id.equals(sh.get("shipper")) && going(sh)));
        s.route("GET", "myFinishShipping", r -> a.list(r, (me, sh) -> "4".equals(sh.get("status"))
                && (me.id.equals(sh.get("creator")) || me.id.equals(sh.get("shipper")))));
        s.route("POST", "shippingDetail", a::detail);
        s.route("POST", "shippingDetailByOrder", a::detailByOrder);
        s.route("POST", "addShipping", a::add);
        s.route("POST", "setShippingAmount", a::setAmount);
        s.route("POST", "grobShipping", a::grab);
        s.route("POST", "cancelShipping", a::cancel);
        s.route("POST", "pickUpGoods", a::pickUp);
        s.route("POST", "payDelivery", a::pay);
        s.route("POST", "startDelivery", a::start);
        s.route("POST", "confirmReceive", a::confirm);
    }

    /** The logistics kept by this server. */
    public static LogisticsApi of(StubServer s) {
        return BY_SERVER.get(s);
    }

    /** Every shipping, newest first: those made by addShipping and those of shipped orders. */
    public List<Map<String, Object>> shippings() {
        List<Map<String, Object>> all = new ArrayList<>(created);
        for (Map<String, Object> o : s.orders) {
            if (!"".equals(shipping(o).get("id"))) all.add(shipping(o));
        }
        all.sort(Comparator.comparing((Map<String, Object> sh) -> Long.parseLong((String) sh.get("id"))).reversed());
        return all;
    }

    /** The shipping of that id, or null. */
    public Map<String, Object> shipping(String id) {
        for (Map<String, Object> sh : shippings()) if (sh.get("id").equals(id)) return sh;
        return null;
    }

    /** The red points of the shared logistics tabs: my shippings waiting to be grabbed, those I grabbed and carry. */
    void todo(User u, Map<String, Object> counts) {
        countsAsked.incrementAndGet();
        counts.put("shippingWaitGrob", (int) shippings().stream().filter(sh -> waiting(sh) && u.id.equals(sh.get("creator"))).count());
        counts.put("grobShipping", (int) shippings().stream().filter(sh -> going(sh) && u.id.equals(sh.get("shipper"))).count());
    }

    private interface Filter {
        boolean test(User me, Map<String, Object> sh);
    }

    private StubServer.Reply list(Req r, Filter f) {
        User me = r.user();
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> sh : shippings()) if (shared(sh) && f.test(me, sh)) found.add(model(sh, me));
        int num = page(r.get("pageNum"), 1), size = page(r.get("pageSize"), Integer.MAX_VALUE);
        int from = (int) Math.min((long) (num - 1) * size, found.size()), to = (int) Math.min((long) from + size, found.size());
        return ok(new ArrayList<>(found.subList(from, to)));
    }

    /** Near me: the sender lives in my city (any city if mine is unknown). */
    private boolean near(User me, Map<String, Object> sh) {
        User sender = s.userById((String) sh.get("creator"));
        return me.city.isEmpty() || sender == null || me.city.equals(sender.city);
    }

    /** ShippingDetailModel, for the sender, the shipper, or anyone while it waits to be grabbed. */
    private StubServer.Reply detail(Req r) {
        User me = r.user();
        Map<String, Object> sh = shipping(r.require("shippingId", "缺少物流单id"));
        if (sh == null || !(waiting(sh) && shared(sh)) && !me.id.equals(sh.get("creator")) && !me.id.equals(sh.get("shipper"))) {
            throw fail(400, "物流单不存在");
        }
        return ok(detailModel(sh, me));
    }

    /** The shipping of my order (as its seller or buyer). */
    private StubServer.Reply detailByOrder(Req r) {
        User me = r.user();
        Map<String, Object> o = s.orderById(r.require("orderId", "缺少订单id"));
        if (o == null || !me.id.equals(o.get("seller")) && !me.id.equals(String.valueOf(o.get("creator")))) {
            throw fail(400, "订单不存在");
        }
        if ("".equals(shipping(o).get("id"))) throw fail(400, "订单尚未出库");
        return ok(detailModel(shipping(o), me));
    }

    private StubServer.Reply add(Req r) {
        User me = r.user();
        String senderAddr = r.require("senderAddr", "请输入发货人地址"), senderName = r.require("senderName", "请输入发货人昵称"),
                senderPhone = r.require("senderPhone", "请输入发货人手机号码"), receiverAddr = r.require("receiverAddr", "请输入收货人地址详情"),
                regionId = r.require("regionId", "请选择收货人地址"), receiverName = r.require("receiverName", "请输入收货人昵称"),
                receiverPhone = r.require("receiverPhone", "请输入收货人手机号码"), name = r.require("productName", "请输入产品名称");
        String count = r.require("productCount", "请输入产品数量");
        String amount = fee(r.require("shippingAmout", "请选择物流费用"));
        if (!count.matches("[1-9]\\d{0,5}")) throw fail(400, "产品数量不正确");
        if (!senderPhone.matches("1\\d{10}") || !receiverPhone.matches("1\\d{10}")) throw fail(400, "手机号码格式不正确");
        Map<String, Object> m = new LinkedHashMap<>();
        String now = StubServer.now();
        m.put("id", s.nextId());
        m.put("name", name);
        m.put("productCount", count);
        m.put("amount", amount);
        m.put("status", "1");
        m.put("shippingMethod", 2);
        m.put("creator", me.id);
        m.put("shipper", "");
        m.put("msgCode", String.valueOf(1000 + (int) (Math.random() * 9000)));
        m.put("senderName", senderName);
        m.put("senderPhone", senderPhone);
        m.put("senderAddr", senderAddr);
        m.put("receiverName", receiverName);
        m.put("receiverPhone", receiverPhone);
        m.put("receiverAddr", receiverAddr);
        m.put("regionId", regionId);
        m.put("address", receiverAddr);
        for (String k : new String[]{"province", "city", "region", "town", "description", "deletedAt"}) m.put(k, "");
        m.put("category", 0);
        m.put("feeAmount", 0.0);
        m.put("feeMethod", 0);
        m.put("orderId", 0L);
        m.put("shippingAt", now);
        m.put("createdAt", now);
        m.put("updatedAt", now);
        m.put("version", 0);
        created.add(m);
        return ok(null, "创建物流单成功");
    }

    /** The sender changes the freight while nobody has grabbed the shipping. */
    private StubServer.Reply setAmount(Req r) {
        Map<String, Object> sh = mine(r, r.require("shippingId", "缺少物流单id"), "creator");
        String amount = fee(r.require("amount", "请输入物流费用"));
        if (!waiting(sh)) throw fail(400, "物流单已被抢，不能修改费用");
        sh.put("amount", amount);
        sh.put("updatedAt", StubServer.now());
        return ok(detailModel(sh, r.user()), "物流费用修改成功");
    }

    private StubServer.Reply grab(Req r) {
        User me = r.user();
        Map<String, Object> sh = shipping(r.require("shippingId", "缺少物流单id"));
        if (sh == null || !shared(sh)) throw fail(400, "物流单不存在");
        if (me.id.equals(sh.get("creator"))) throw fail(400, "不能抢自己的物流单");
        if (!waiting(sh)) throw fail(400, "该物流单已被抢");
        sh.put("shipper", me.id);
        sh.put("updatedAt", StubServer.now());
        return ok(sh.get("id"), "抢单成功");
    }

    /** Before pick-up: the shipper gives the shipping back, the sender cancels it (an order then waits to leave again). */
    private StubServer.Reply cancel(Req r) {
        User me = r.user();
        Map<String, Object> sh = shipping(r.require("shippingId", "缺少物流单id"));
        if (sh == null || !me.id.equals(sh.get("creator")) && !me.id.equals(sh.get("shipper"))) throw fail(400, "物流单不存在");
        if (!"1".equals(sh.get("status"))) throw fail(400, "货物已取走，不能取消");
        if (me.id.equals(sh.get("shipper"))) {
            sh.put("shipper", "");
        } else {
            sh.put("status", "9");
            Map<String, Object> o = order(sh);
            if (o != null) {
                o.put("status", "3");
                o.put("updatedAt", StubServer.now());
            }
        }
        sh.put("updatedAt", StubServer.now());
        return ok(detailModel(sh, me), "取消物流单成功");
    }

    private StubServer.Reply pickUp(Req r) {
        Map<String, Object> sh = mine(r, r.require("shippingId", "缺少物流单id"), "shipper");
        if (!"1".equals(sh.get("status"))) throw fail(400, "当前物流单不能取货");
        return step(sh, "2", null, "取货成功");
    }

    /** The sender pays the freight once the goods are picked up: by balance at once; Alipay/WeChat stay unpaid here. */
    private StubServer.Reply pay(Req r) {
        User me = r.user();
        Map<String, Object> sh = mine(r, r.require("shippingId", "缺少物流单id"), "creator");
        if (!"2".equals(sh.get("status"))) throw fail(400, "送货人尚未取货");
        String method = r.require("payMethod", "请选择支付方式");
        String trade = "SP" + s.nextId();
        Map<String, Object> p = MoneyApi.payResult(trade, method, sh.get("amount"));
        if (method.equals("3")) {
            MoneyApi.of(s).spend(me, "balance", Double.parseDouble((String) sh.get("amount")), "物流费：" + sh.get("name"));
            step(sh, "3", "5", null);
        }
        return ok(p, "3".equals(method) ? "支付成功" : "请完成支付");
    }

    /** The seller sets off with a self-delivered order. */
    private StubServer.Reply start(Req r) {
        User me = r.user();
        Map<String, Object> o = s.orderById(r.require("orderId", "缺少订单id"));
        if (o == null || !me.id.equals(o.get("seller"))) throw fail(400, "订单不存在");
        Map<String, Object> sh = shipping(o);
        if ("".equals(sh.get("id")) || shared(sh)) throw fail(400, "该订单不是自送货订单");
        if (!"1".equals(sh.get("status"))) throw fail(400, "订单已发货");
        sh.put("shipper", me.id);
        return step(sh, "3", "5", "发货成功");
    }

    /** The courier (shipper, or the seller delivering himself) gives the receiver's code; a shared freight is paid to him. */
    private StubServer.Reply confirm(Req r) {
        User me = r.user();
        Map<String, Object> sh = mine(r, r.require("shippingId", "缺少物流单id"), "shipper");
        if (!"3".equals(sh.get("status"))) throw fail(400, "货物尚未发出");
        if (!r.require("msgCode", "请输入收货码").equals(sh.get("msgCode"))) throw fail(400, "收货码错误");
        if (shared(sh)) MoneyApi.of(s).earn(me, Double.parseDouble((String) sh.get("amount")), "物流费：" + sh.get("name"));
        return step(sh, "4", "6", "已将货物送到");
    }

    // ---- helpers

    /** The shipping of that id (or of the order of that id, as some screens send) where I am the one named by role. */
    private Map<String, Object> mine(Req r, String id, String role) {
        User me = r.user();
        Map<String, Object> sh = shipping(id);
        if (sh == null && s.orderById(id) != null) sh = shipping(s.orderById(id));
        if (sh == null || !me.id.equals(sh.get(role))) throw fail(400, "物流单不存在");
        return sh;
    }

    private StubServer.Reply step(Map<String, Object> sh, String status, String orderStatus, String message) {
        String now = StubServer.now();
        sh.put("status", status);
        sh.put("updatedAt", now);
        Map<String, Object> o = order(sh);
        if (o != null && orderStatus != null) {
            o.put("status", orderStatus);
            o.put("updatedAt", now);
        }
        return ok(sh.get("id"), message);
    }

    /** DeliveryModel with the order (as Order) it carries, null for one made by addShipping; the shipper gets no receive code. */
    private Map<String, Object> model(Map<String, Object> sh, User me) {
        Map<String, Object> m = new LinkedHashMap<>(sh);
        if (me.id.equals(sh.get("shipper")) && !me.id.equals(sh.get("creator"))) m.put("msgCode", "");
        Map<String, Object> o = order(sh);
        if (o != null) {
            Map<String, Object> order = new LinkedHashMap<>(o);
            order.remove("shipping");
            order.put("feeAmount", 0.0);
            order.put("feeMethod", "");
            order.put("shippingMethod", String.valueOf(sh.get("shippingMethod")));
            order.put("receiverAddr", address(o.get("receiverAddr")));
            order.put("senderAddr", address(o.get("senderAddr")));
            m.put("order", order);
        }
        return m;
    }

    /** ShippingDetailModel: the DeliveryModel plus the order number, the count and the shipper's contact. */
    private Map<String, Object> detailModel(Map<String, Object> sh, User me) {
        Map<String, Object> m = model(sh, me);
        Map<String, Object> o = order(sh);
        m.put("orderNum", o == null ? "" : o.get("orderNum"));
        if (o != null) m.put("productCount", String.valueOf(((Map<?, ?>) ((List<?>) o.get("orderDetails")).get(0)).get("goodsCount")));
        User shipper = s.userById((String) sh.get("shipper"));
        Map<String, Object> info = null;
        if (shipper != null) {
            info = new LinkedHashMap<>();
            info.put("nickName", shipper.nickName);
            info.put("name", shipper.surname + shipper.name);
            info.put("phone", shipper.phone);
        }
        m.put("shipperInfo", info);
        return m;
    }

    /** An order's ReceiverAddress as AddressModel. */
    private static Map<String, Object> address(Object a) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String k : new String[]{"id", "creator", "isDefault", "regionId", "userIcon", "createdAt", "updatedAt", "deletedAt"}) m.put(k, "");
        @SuppressWarnings("unchecked")
        Map<String, Object> from = (Map<String, Object>) a;
        m.putAll(from);
        return m;
    }

    private Map<String, Object> order(Map<String, Object> sh) {
        Object id = sh.get("orderId");
        return id == null || "0".equals(String.valueOf(id)) ? null : s.orderById(String.valueOf(id));
    }

    private static boolean waiting(Map<String, Object> sh) {
        return "1".equals(sh.get("status")) && "".equals(sh.get("shipper"));
    }

    private static boolean going(Map<String, Object> sh) {
        return ("1".equals(sh.get("status")) || "2".equals(sh.get("status")) || "3".equals(sh.get("status")))
                && !"".equals(sh.get("shipper"));
    }

    private static boolean shared(Map<String, Object> sh) {
        return "2".equals(String.valueOf(sh.get("shippingMethod")));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> shipping(Map<String, Object> o) {
        return (Map<String, Object>) o.get("shipping");
    }

    /** A freight in yuan: positive, at most two decimals. */
    private static String fee(String text) {
        try {
            BigDecimal v = new BigDecimal(text);
            if (v.signum() > 0 && v.scale() <= 2) return v.toPlainString();
        } catch (NumberFormatException ignored) {
        }
        throw fail(400, "物流费用格式不正确");
    }

    private static int page(String v, int dflt) {
        try {
            int n = v.isEmpty() ? dflt : Integer.parseInt(v);
            if (n >= 1) return n;
        } catch (NumberFormatException ignored) {
        }
        throw fail(400, "分页参数错误");
    }
}
