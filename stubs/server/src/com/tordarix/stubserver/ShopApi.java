// Stand-in for the app's backend: a 庄主's own goods (publish, edit, shelve, delete), their pictures, and the
// seller's side of incoming orders (出库, changing an unpaid order's total).
package com.tordarix.stubserver;

import com.google.gson.JsonElement;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import static com.tordarix.stubserver.StubServer.fail;
import static com.tordarix.stubserver.StubServer.ok;

/*
 * Goods are the ProductTypeModel maps GoodsApi keeps (status 2 on sale, 3 off sale). Uploaded pictures go into
 * StubServer.files under the path their picUrl names (GoodsApi's test goods get a blank picture there too).
 * delivery gives an order (OrderApi status "3") its shipping through OrderApi.ship: shippingMethod "1"
 * self-delivery, "2" shared logistics, whose freight is the request's amount.
 */
public final class ShopApi {
    private final StubServer s;

    private ShopApi(StubServer s) {
        this.s = s;
    }

    static void register(StubServer s) {
        ShopApi a = new ShopApi(s);
        byte[] png = Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");
        s.files.put("files/goods-main.png", png);
        s.files.put("files/goods-detail.png", png);
        s.route("POST", "publishGoods", a::publishGoods);
        s.route("POST", "editGoods", a::editGoods);
        s.route("POST", "findGoodsByStatus", a::findGoodsByStatus);
        s.route("POST", "underGoods", r -> a.shelve(r, 2, 3, "商品已下架", "下架成功"));
        s.route("POST", "topGoods", r -> a.shelve(r, 3, 2, "商品已在售", "上架成功"));
        s.route("POST", "deleteGoods", a::deleteGoods);
        s.route("POST", "delivery", a::delivery);
        s.route("POST", "updateAmount", a::updateAmount);
    }

    /**
     * The 庄主's counts of orders sold: unpaid, waiting to leave, shipped and not sent yet by the seller (1),
     * grabbed by shared logistics and waiting for the freight (2).
     */
    static void count(StubServer s, User u, Map<String, Object> m) {
        if (!"0".equals(u.type)) return;
        int unpaid = 0, waiting = 0, self = 0, shared = 0;
        for (Map<String, Object> o : s.orders) {
            if (!u.id.equals(o.get("seller"))) continue;
            @SuppressWarnings("unchecked")
            Map<String, Object> sh = (Map<String, Object>) o.get("shipping");
            String st = (String) o.get("status"), way = String.valueOf(sh.get("shippingMethod"));
            if (st.equals("1")) unpaid++;
            if (st.equals("3")) waiting++;
            if (st.equals("4") && way.equals("1")) self++;
            if (st.equals("4") && way.equals("2") && "2".equals(sh.get("status"))) shared++;
        }
        m.put("goodsWaitPay", unpaid);
        m.put("goodsWaitDelivery", waiting);
        m.put("shippingWaitSend1", self);
        m.put("shippingWaitSend2", shared);
    }

    private StubServer.Reply publishGoods(Req r) {
        User me = r.user();
        String name = r.require("name", "请填写产品名称");
        Map<String, Object> g = GoodsApi.newGoods(s, me, typeId(r), name, price(r), stock(r));
        fill(g, r);
        return ok(g.get("id"), "发布成功");
    }

    private StubServer.Reply editGoods(Req r) {
        Map<String, Object> g = mine(r);
        String name = r.require("name", "请填写产品名称");
        g.put("typeId", Integer.parseInt(typeId(r)));
        g.put("name", name);
        g.put("price", price(r));
        g.put("stock", String.valueOf(stock(r)));
        fill(g, r);
        g.put("updatedAt", StubServer.now());
        return ok(g.get("id"), "修改成功");
    }

    /** delivery, description and the uploaded pictures, as publishGoods and editGoods both send them. */
    private void fill(Map<String, Object> g, Req r) {
        int delivery = number(r.get("delivery"), "请选择发货时间");
        if (delivery < 1 || delivery > 4) throw fail(400, "请选择发货时间");
        g.put("delivery", delivery);
        g.put("description", r.require("description", "请填写产品描述"));
        g.put("mainPictures", pictures(r, "mainPictures"));
        g.put("pictures", pictures(r, "pictures"));
    }

    private List<Map<String, Object>> pictures(Req r, String part) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Req.Part p : r.files) {
            if (!part.equals(p.name)) continue;
            String path = "files/goods-" + s.nextId() + "-" + p.fileName.replaceAll("[^A-Za-z0-9._-]", "");
            s.files.put(path, p.bytes);
            list.add(Map.of("picUrl", s.baseUrl() + path));
        }
        return list;
    }

    private String typeId(Req r) {
        String id = r.require("typeId", "请选择产品分类");
        for (JsonElement t : s.data().getAsJsonArray("goodsTypes")) {
            if (id.equals(t.getAsJsonObject().get("id").getAsString())) return id;
        }
        throw fail(400, "请选择产品分类");
    }

    private static String price(Req r) {
        try {
            BigDecimal p = new BigDecimal(r.require("price", "请填写产品单价"));
            if (p.signum() <= 0) throw fail(400, "产品单价必须大于0");
            return p.stripTrailingZeros().toPlainString();
        } catch (NumberFormatException e) {
            throw fail(400, "产品单价格式错误");
        }
    }

    private static int stock(Req r) {
        int n = number(r.require("stock", "请填写产品库存"), "产品库存格式错误");
        if (n < 0) throw fail(400, "产品库存不能为负数");
        return n;
    }

    private static int number(String v, String message) {
        try {
            return Integer.parseInt(v);
        } catch (NumberFormatException e) {
            throw fail(400, message);
        }
    }

    /** My goods with the status ("2" on sale, "3" off sale), paged. */
    private StubServer.Reply findGoodsByStatus(Req r) {
        User me = r.user();
        String status = r.require("status", "缺少商品状态");
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> g : s.goods) {
            if (me.id.equals(g.get("creator")) && status.equals(String.valueOf(g.get("status")))) found.add(g);
        }
        return ok(GoodsApi.page(r, found));
    }

    private StubServer.Reply shelve(Req r, int from, int to, String already, String message) {
        Map<String, Object> g = mine(r);
        if (!Integer.valueOf(from).equals(g.get("status"))) throw fail(400, already);
        g.put("status", to);
        g.put("updatedAt", StubServer.now());
        return ok(g.get("id"), message);
    }

    private StubServer.Reply deleteGoods(Req r) {
        Map<String, Object> g = mine(r);
        if (!Integer.valueOf(3).equals(g.get("status"))) throw fail(400, "请先下架商品");
        s.goods.remove(g);
        return ok(g.get("id"), "删除成功");
    }

    /** The signed-in seller's goods of the request's id, else 400. */
    private Map<String, Object> mine(Req r) {
        User me = r.user();
        String id = r.require("id", "缺少商品id");
        for (Map<String, Object> g : s.goods) {
            if (g.get("id").equals(id) && me.id.equals(g.get("creator"))) return g;
        }
        throw fail(400, "商品不存在");
    }

    /** The seller's 出库 of a paid order. */
    private StubServer.Reply delivery(Req r) {
        Map<String, Object> o = sold(r, "3", "当前订单不能出库");
        String way = r.require("shippingMethod", "请选择送货方式");
        if (!way.equals("1") && !way.equals("2")) throw fail(400, "请选择送货方式");
        String at = r.require("shippingAt", "请选择送货日期");
        int amount = way.equals("2") ? number(r.get("amount"), "请选择物流送达天数") : 0;
        if (way.equals("2") && amount <= 0) throw fail(400, "请选择物流送达天数");
        OrderApi.ship(s, (String) o.get("id"), Integer.parseInt(way));
        @SuppressWarnings("unchecked")
        Map<String, Object> sh = (Map<String, Object>) o.get("shipping");
        sh.put("shippingAt", utc(at));
        sh.put("amount", String.valueOf(amount));
        return ok(o.get("id"), "出库成功");
    }

    /** The app sends "+08:00" times; the server answers dates in its own "...Z" form. */
    private static String utc(String at) {
        try {
            java.util.Date d = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX").parse(at);
            java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            f.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
            return f.format(d);
        } catch (java.text.ParseException e) {
            throw fail(400, "送货日期格式错误");
        }
    }

    /** The seller changes the total of an order not paid yet. */
    private StubServer.Reply updateAmount(Req r) {
        Map<String, Object> o = sold(r, "1", "订单已支付或已取消");
        double amount;
        try {
            amount = Double.parseDouble(r.require("amount", "请输入订单金额"));
        } catch (NumberFormatException e) {
            throw fail(400, "订单金额格式错误");
        }
        if (amount <= 0) throw fail(400, "订单金额必须大于0");
        o.put("amount", amount);
        o.put("payAmount", String.format("%.2f", amount));
        o.put("updatedAt", StubServer.now());
        return ok(o.get("id"), "修改成功");
    }

    /** The order of the request's orderId sold by the signed-in user, in the status. */
    private Map<String, Object> sold(Req r, String status, String wrongStatus) {
        User me = r.user();
        Map<String, Object> o = s.orderById(r.require("orderId", "缺少订单id"));
        if (o == null || !me.id.equals(o.get("seller"))) throw fail(400, "订单不存在");
        if (!status.equals(o.get("status"))) throw fail(400, wrongStatus);
        return o;
    }
}
