// Stand-in for the app's backend: goods categories, goods per seller, goods detail, buying (orders) and paying.
package com.tordarix.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.tordarix.stubserver.StubServer.fail;
import static com.tordarix.stubserver.StubServer.ok;

/*
 * Goods are ProductTypeModel maps (status 2 on sale, 3 off sale), orders OrderModel maps (status "1" unpaid,
 * "3" paid), both kept in StubServer (goods(), orders()). Balance payment (payMethod 3) settles at once;
 * Alipay (1) and WeChat (2) get the fields their SDKs take and stay unpaid, as no payment platform answers here.
 * The receiver address is one of the buyer's address book (AddressApi).
 */
final class GoodsApi {
    private final StubServer s;

    private GoodsApi(StubServer s) {
        this.s = s;
    }

    static void register(StubServer s) {
        GoodsApi a = new GoodsApi(s);
        s.route("GET", "goodsType", r -> ok(s.data().getAsJsonArray("goodsTypes")));
        s.route("POST", "aroundGoods", a::aroundGoods);
        s.route("POST", "findGoods", a::findGoods);
        s.route("POST", "goodsDetail", r -> ok(a.goods(r.require("id", "缺少商品id"))));
        s.route("POST", "buyGoods", a::buyGoods);
        s.route("POST", "payOrder", a::payOrder);
    }

    /** A new goods record of the seller, on sale; its delivery address is the seller's registered one. */
    static Map<String, Object> newGoods(StubServer s, User seller, String typeId, String name, String price, int stock) {
        Map<String, Object> g = new LinkedHashMap<>();
        String now = StubServer.now();
        g.put("id", s.nextId());
        g.put("createdAt", now);
        g.put("creator", seller.id);
        g.put("deletedAt", "");
        g.put("name", name);
        g.put("status", 2);
        g.put("typeId", Integer.parseInt(typeId));
        Map<String, Object> addr = new LinkedHashMap<>();
        addr.put("region", seller.region);
        addr.put("address", seller.address);
        g.put("deliveryAddress", addr);
        g.put("delivery", 1);
        g.put("price", price);
        g.put("stock", String.valueOf(stock));
        g.put("description", name);
        g.put("updatedAt", now);
        g.put("version", "0");
        g.put("mainPictures", new ArrayList<>(Collections.singletonList(picture(s, "main"))));
        g.put("pictures", new ArrayList<>(Collections.singletonList(picture(s, "detail"))));
        s.goods.add(g);
        return g;
    }

    private static Map<String, Object> picture(StubServer s, String kind) {
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("picUrl", s.baseUrl() + "files/goods-" + kind + ".png");
        return p;
    }

    /** Goods of the category from sellers in my city (all cities if mine is unknown). */
    private StubServer.Reply aroundGoods(Req r) {
        User me = r.user();
        String typeId = r.require("typeId", "请选择商品分类");
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> g : s.goods) {
            User seller = s.userById((String) g.get("creator"));
            boolean near = me.city.isEmpty() || seller == null || me.city.equals(seller.city);
            if (typeId.equals(String.valueOf(g.get("typeId"))) && near) found.add(g);
        }
        return ok(page(r, found));
    }

    /** Goods of the category; with userId only that seller's goods, otherwise the goods on sale. */
    private StubServer.Reply findGoods(Req r) {
        r.user();
        String typeId = r.require("typeId", "请选择商品分类"), seller = r.get("userId");
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> g : s.goods) {
            if (!typeId.equals(String.valueOf(g.get("typeId")))) continue;
            if (seller.isEmpty() ? Integer.valueOf(2).equals(g.get("status")) : seller.equals(g.get("creator"))) found.add(g);
        }
        return ok(page(r, found));
    }

    static Map<String, Object> page(Req r, List<Map<String, Object>> all) {
        int num = parse(r.get("pageNum"), 1), size = parse(r.get("pageSize"), 15);
        if (num < 1 || size < 1) throw fail(400, "分页参数错误");
        int from = Math.min((num - 1) * size, all.size()), to = Math.min(from + size, all.size());
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("list", new ArrayList<>(all.subList(from, to)));
        return m;
    }

    private static int parse(String v, int dflt) {
        try {
            return v.isEmpty() ? dflt : Integer.parseInt(v);
        } catch (NumberFormatException e) {
            throw fail(400, "分页参数错误");
        }
    }

    private Map<String, Object> goods(String id) {
        for (Map<String, Object> g : s.goods) if (g.get("id").equals(id)) return g;
        throw fail(400, "商品不存在");
    }

    private StubServer.Reply buyGoods(Req r) {
        User me = r.user();
        Map<String, Object> addr = AddressApi.find(s, me, r.get("receiverAddress"));
        if (addr == null) throw fail(400, "请选择收货地址");
        JsonElement infos = r.json.get("goodsInfos");
        if (infos == null || !infos.isJsonArray() || infos.getAsJsonArray().size() == 0) throw fail(400, "请选择商品");
        String orderId = s.nextId(), now = StubServer.now();
        List<Map<String, Object>> details = new ArrayList<>();
        double amount = 0;
        String seller = null, name = null;
        for (JsonElement e : (JsonArray) infos) {
            JsonObject info = e.getAsJsonObject();
            Map<String, Object> g = goods(info.has("goodsId") ? info.get("goodsId").getAsString() : "");
            int count = info.has("count") ? info.get("count").getAsInt() : 0;
            if (!Integer.valueOf(2).equals(g.get("status"))) throw fail(400, "商品已下架");
            if (g.get("creator").equals(me.id)) throw fail(400, "不能购买自己的商品");
            if (seller != null && !seller.equals(g.get("creator"))) throw fail(400, "请分别购买不同庄主的商品");
            if (count < 1) throw fail(400, "购买数量不能少于1");
            if (count > Integer.parseInt((String) g.get("stock"))) throw fail(400, "库存不足");
            seller = (String) g.get("creator");
            name = name == null ? (String) g.get("name") : name;
            double price = Double.parseDouble((String) g.get("price"));
            amount += price * count;
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("createdAt", now);
            d.put("creator", Long.parseLong(me.id));
            d.put("deletedAt", "");
            d.put("goodsCount", count);
            d.put("goodsId", Long.parseLong((String) g.get("id")));
            d.put("goodsName", g.get("name"));
            d.put("id", Long.parseLong(s.nextId()));
            d.put("orderId", Long.parseLong(orderId));
            d.put("price", price);
            d.put("status", 1);
            d.put("updatedAt", now);
            d.put("version", 0);
            details.add(d);
        }
        for (Map<String, Object> d : details) {
            Map<String, Object> g = goods(String.valueOf(d.get("goodsId")));
            g.put("stock", String.valueOf(Integer.parseInt((String) g.get("stock")) - (Integer) d.get("goodsCount")));
        }
        User sellerUser = s.userById(seller);
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("amount", amount);
        o.put("createdAt", now);
        o.put("creator", Long.parseLong(me.id));
        o.put("deletedAt", "");
        o.put("description", "");
        o.put("id", orderId);
        o.put("name", name);
        o.put("orderNum", "GO" + orderId);
        o.put("payAmount", String.format("%.2f", amount));
        o.put("cause", "");
        o.put("payCardNum", "");
        o.put("payMethod", "");
        o.put("receiver", Long.parseLong(me.id));
        o.put("shippingId", "");
        o.put("status", "1");
        o.put("storeId", seller);
        o.put("seller", seller);
        o.put("updatedAt", now);
        o.put("version", 0);
        o.put("receiverAddr", receiverAddr(addr));
        o.put("senderAddr", receiverAddr(sellerUser == null ? null : sellerUser.addressModel()));
        o.put("orderDetails", details);
        o.put("shipping", shipping(orderId, now));
        s.orders.add(o);
        return ok(o, "下单成功");
    }

    private static Map<String, Object> receiverAddr(Map<String, Object> a) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String k : new String[]{"phone", "name", "province", "city", "region", "address", "town"}) {
            m.put(k, a == null ? "" : a.get(k));
        }
        return m;
    }

    /** DeliveryModel of an order not shipped yet: no id, nothing to pay for it. */
    private static Map<String, Object> shipping(String orderId, String now) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String k : new String[]{"address", "city", "creator", "id", "name", "province", "receiverName",
                "receiverPhone", "region", "shippingAt", "status", "msgCode", "receiverAddr", "senderAddr",
                "senderPhone", "senderName"}) {
            m.put(k, "");
        }
        m.put("amount", "0");
        m.put("category", 0);
        m.put("createdAt", now);
        m.put("updatedAt", now);
        m.put("deletedAt", "");
        m.put("description", "");
        m.put("feeAmount", 0.0);
        m.put("feeMethod", 0);
        m.put("orderId", Long.parseLong(orderId));
        m.put("shipper", "");
        m.put("shippingMethod", 0);
        m.put("town", "");
        m.put("version", 0);
        return m;
    }

    private StubServer.Reply payOrder(Req r) {
        User me = r.user();
        Map<String, Object> o = s.orderById(r.require("orderId", "缺少订单id"));
        if (o == null || !String.valueOf(o.get("creator")).equals(me.id)) throw fail(400, "订单不存在");
        if (!"1".equals(o.get("status"))) throw fail(400, "订单已支付或已取消");
        String method = r.require("payMethod", "请选择支付方式");
        double amount = (Double) o.get("amount");
        String trade = "GP" + s.nextId();
        Map<String, Object> p = MoneyApi.payResult(trade, method, o.get("payAmount"));
        if (method.equals("3")) {
            MoneyApi.of(s).spend(me, "balance", amount, "购买商品：" + o.get("name"));
            o.put("payMethod", "3");
            o.put("status", "3");
            o.put("updatedAt", StubServer.now());
        }
        return ok(p, "3".equals(method) ? "支付成功" : "请完成支付");
    }
}
