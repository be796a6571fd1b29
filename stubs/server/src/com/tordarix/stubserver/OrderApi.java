// Stand-in for the app's backend: the buyer's and the seller's order lists, order details, refund, cancel, confirm receipt.
package com.tordarix.stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static com.tordarix.stubserver.StubServer.fail;
import static com.tordarix.stubserver.StubServer.ok;

/*
 * Works on the OrderModel maps GoodsApi.buyGoods keeps in StubServer.orders() (creator = buyer, seller = seller id).
 * Status: "1" unpaid, "3" paid (waiting to leave), "2" refund applied, "4" shipped, "5" on the way, "6" arrived
 * (the buyer confirms), "7" done, "9" cancelled. List filters: "88" = paid, not done (2-6); "77" = ended (7, 9);
 * "4" = left the seller (4-6).
 * Test setup: ship(server, orderId, shippingMethod) is the seller's 出库 (it gives the order its shipping and
 * the buyer's receive code); the delivery endpoints may call it too.
 */
public final class OrderApi {
    private final StubServer s;

    private OrderApi(StubServer s) {
        this.s = s;
    }

    static void register(StubServer s) {
        OrderApi a = new OrderApi(s);
        s.route("POST", "myOrders", r -> ok(a.list(r, true)));
        s.route("POST", "goodsOrders", r -> ok(a.list(r, false)));
        s.route("POST", "orderDetail", a::orderDetail);
        s.route("POST", "refund", a::refund);
        s.route("POST", "cancelDetail", a::cancelDetail);
        s.route("POST", "finishShipping", a::finishShipping);
    }

    /** The seller's 出库: the order gets its shipping (id, receive code) and status "4". */
    public static Map<String, Object> ship(StubServer s, String orderId, int shippingMethod) {
        Map<String, Object> o = s.orderById(orderId);
        @SuppressWarnings("unchecked")
        Map<String, Object> sh = (Map<String, Object>) o.get("shipping");
        @SuppressWarnings("unchecked")
        Map<String, Object> to = (Map<String, Object>) o.get("receiverAddr"), from = (Map<String, Object>) o.get("senderAddr");
        sh.put("id", s.nextId());
        sh.put("msgCode", String.valueOf(1000 + (int) (Math.random() * 9000))); // 4 digits: the courier's code box takes 4
        sh.put("shippingMethod", shippingMethod);
        sh.put("shippingAt", StubServer.now());
        sh.put("status", "1");
        sh.put("name", o.get("name"));
        sh.put("creator", o.get("seller"));
        sh.put("receiverName", to.get("name"));
        sh.put("receiverPhone", to.get("phone"));
        sh.put("receiverAddr", "" + to.get("region") + to.get("address"));
        sh.put("senderName", from.get("name"));
        sh.put("senderPhone", from.get("phone"));
        sh.put("senderAddr", "" + from.get("region") + from.get("address"));
        o.put("shippingId", sh.get("id"));
        o.put("status", "4");
        o.put("updatedAt", StubServer.now());
        return o;
    }

    /** Mine (as buyer) or my goods' (as seller) orders, newest first, by status and shipping way. */
    private List<Map<String, Object>> list(Req r, boolean bought) {
        User me = r.user();
        String status = r.get("status"), way = r.get("shippingMethod");
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> o : s.orders) {
            if (!me.id.equals(bought ? String.valueOf(o.get("creator")) : o.get("seller"))) continue;
            String st = (String) o.get("status");
            boolean match = status.isEmpty() || status.equals(st)
                    || status.equals("88") && "23456".contains(st) || status.equals("77") && (st.equals("7") || st.equals("9"))
                    || status.equals("4") && "56".contains(st);
            if (match && (way.isEmpty() || way.equals(String.valueOf(shipping(o).get("shippingMethod"))))) found.add(o);
        }
        Collections.reverse(found);
        int num = number(r.get("pageNum"), 1), size = number(r.get("pageSize"), Integer.MAX_VALUE);
        if (num < 1 || size < 1) throw fail(400, "分页参数错误");
        int from = (int) Math.min((long) (num - 1) * size, found.size()), to = (int) Math.min((long) from + size, found.size());
        return new ArrayList<>(found.subList(from, to));
    }

    /** OrderItemBean; creator and nickName are the seller's (the screen's 联系卖家). */
    private StubServer.Reply orderDetail(Req r) {
        Map<String, Object> o = mine(r, r.require("orderId", "缺少订单id"), true);
        User seller = s.userById((String) o.get("seller"));
        Map<String, Object> m = new java.util.LinkedHashMap<>();
        for (String k : new String[]{"id", "name", "payAmount", "createdAt", "status", "orderDetails"}) m.put(k, o.get(k));
        m.put("creator", o.get("seller"));
        m.put("nickName", seller == null ? "" : seller.nickName);
        m.put("shipping", shipping(o).get("id").equals("") ? null : shipping(o));
        return ok(m);
    }

    private StubServer.Reply refund(Req r) {
        Map<String, Object> o = mine(r, r.require("orderId", "缺少订单id"), false);
        if (!"3".equals(o.get("status"))) throw fail(400, "当前订单不能申请退款");
        return set(o, "2", "申请退款成功");
    }

    /** The buyer cancels an unpaid order, the seller one not shipped yet; paid balance and stock go back. */
    private StubServer.Reply cancelDetail(Req r) {
        Map<String, Object> o = mine(r, r.require("orderId", "缺少订单id"), true);
        String cause = r.require("cause", "请填写取消原因");
        boolean buyer = r.user().id.equals(String.valueOf(o.get("creator")));
        if (!"1".equals(o.get("status")) && (buyer || !"3".equals(o.get("status")))) throw fail(400, "当前订单不能取消");
        User payer = s.userById(String.valueOf(o.get("creator")));
        if ("3".equals(o.get("status")) && "3".equals(o.get("payMethod")) && payer != null) {
            MoneyApi.of(s).earn(payer, (Double) o.get("amount"), "订单退款：" + o.get("name"));
        }
        for (Object d : (List<?>) o.get("orderDetails")) {
            Map<?, ?> line = (Map<?, ?>) d;
            for (Map<String, Object> g : s.goods) {
                if (g.get("id").equals(String.valueOf(line.get("goodsId")))) {
                    g.put("stock", String.valueOf(Integer.parseInt((String) g.get("stock")) + (Integer) line.get("goodsCount")));
                }
            }
        }
        o.put("cause", cause);
        return set(o, "9", "订单取消成功");
    }

    /** The buyer confirms receipt (by shipping id, or the order id the detail screen may send); the seller is paid. */
    private StubServer.Reply finishShipping(Req r) {
        String id = r.require("shippingId", "缺少物流单id");
        Map<String, Object> o = null;
        for (Map<String, Object> x : s.orders) if (id.equals(shipping(x).get("id")) || id.equals(x.get("id"))) o = x;
        if (o == null) throw fail(400, "订单不存在");
        o = mine(r, (String) o.get("id"), false);
        if (!"456".contains((String) o.get("status"))) throw fail(400, "订单尚未发货");
        User seller = s.userById((String) o.get("seller"));
        if (seller != null) MoneyApi.of(s).earn(seller, (Double) o.get("amount"), "商品收入：" + o.get("name"));
        return set(o, "7", "确认收货成功");
    }

    /** The order of the signed-in buyer (or, with sellerToo, of its seller), else 400. */
    private Map<String, Object> mine(Req r, String orderId, boolean sellerToo) {
        User me = r.user();
        Map<String, Object> o = s.orderById(orderId);
        if (o == null || !me.id.equals(String.valueOf(o.get("creator"))) && !(sellerToo && me.id.equals(o.get("seller")))) {
            throw fail(400, "订单不存在");
        }
        return o;
    }

    private static StubServer.Reply set(Map<String, Object> o, String status, String message) {
        o.put("status", status);
        o.put("updatedAt", StubServer.now());
        return ok(o.get("id"), message);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> shipping(Map<String, Object> o) {
        return (Map<String, Object>) o.get("shipping");
    }

    private static int number(String v, int dflt) {
        try {
            return v.isEmpty() ? dflt : Integer.parseInt(v);
        } catch (NumberFormatException e) {
            throw fail(400, "分页参数错误");
        }
    }
}
