// Stand-in for the app's backend: the address book (delivery addresses, the default one, the home address).
package com.tordarix.stubserver;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.tordarix.stubserver.StubServer.fail;
import static com.tordarix.stubserver.StubServer.ok;

/*
 * Each user's addresses are AddressModel maps in StubServer.addresses. The registered (home) address joins the
 * book on first use as its default entry, with the id userInfo gives ("addr" + user id); editing that entry
 * changes the registered address too.
 */
final class AddressApi {
    private static final String[] FIELDS = {"name", "phone", "province", "city", "region", "town", "village",
            "address", "regionId"};

    private AddressApi() {
    }

    static void register(StubServer s) {
        s.route("GET", "myDeliveryAddr", r -> ok(book(s, r.user())));
        s.route("GET", "myDefaultAddr", r -> ok(defaultAddress(s, r.user())));
        s.route("POST", "addrDetail", r -> ok(mine(s, r.user(), r.require("id", "缺少地址id"))));
        s.route("POST", "addAddr", r -> addAddr(s, r));
        s.route("POST", "editAddr", r -> editAddr(s, r));
        s.route("POST", "removeDetail", r -> {
            List<Map<String, Object>> book = book(s, r.user());
            book.remove(mine(s, r.user(), r.require("id", "缺少地址id")));
            return ok(null, "删除成功");
        });
    }

    /** The user's address book, the registered address first. */
    static List<Map<String, Object>> book(StubServer s, User u) {
        return s.addresses.computeIfAbsent(u.id, k -> {
            List<Map<String, Object>> book = new CopyOnWriteArrayList<>();
            if (!u.region.isEmpty() || !u.address.isEmpty()) book.add(u.addressModel());
            return book;
        });
    }

    /** The user's address of that id, or null. */
    static Map<String, Object> find(StubServer s, User u, String id) {
        for (Map<String, Object> a : book(s, u)) if (a.get("id").equals(id)) return a;
        return null;
    }

    private static Map<String, Object> mine(StubServer s, User u, String id) {
        Map<String, Object> a = find(s, u, id);
        if (a == null) throw fail(400, "地址不存在");
        return a;
    }

    private static Map<String, Object> defaultAddress(StubServer s, User u) {
        for (Map<String, Object> a : book(s, u)) if ("1".equals(a.get("isDefault"))) return a;
        return null;
    }

    private static StubServer.Reply addAddr(StubServer s, Req r) {
        User me = r.user();
        check(r);
        Map<String, Object> a = me.addressModel();
        a.put("id", s.nextId());
        a.put("isDefault", "0");
        a.put("createdAt", StubServer.now());
        a.put("updatedAt", a.get("createdAt"));
        set(s, me, a, r);
        book(s, me).add(a);
        return ok(null, "添加成功");
    }

    private static StubServer.Reply editAddr(StubServer s, Req r) {
        User me = r.user();
        Map<String, Object> a = mine(s, me, r.require("id", "缺少地址id"));
        check(r);
        a.put("updatedAt", StubServer.now());
        set(s, me, a, r);
        if (a.get("id").equals(me.addressModel().get("id"))) {
            me.province = r.get("province");
            me.city = r.get("city");
            me.region = r.get("region");
            me.town = r.get("town");
            me.regionId = r.get("regionId");
            me.address = r.get("address");
        }
        return ok(null, "修改成功");
    }

    private static void check(Req r) {
        r.require("name", "请输入姓名");
        r.require("phone", "请输入手机号");
        r.require("province", "请选择所在地区");
        r.require("address", "请输入详细地址");
    }

    /** Takes the sent fields; isDefault "1" makes it the only default, "0" clears it, anything else keeps it. */
    private static void set(StubServer s, User me, Map<String, Object> a, Req r) {
        for (String k : FIELDS) a.put(k, r.get(k));
        String isDefault = r.get("isDefault");
        if (isDefault.equals("1")) {
            for (Map<String, Object> other : book(s, me)) other.put("isDefault", "0");
        }
        if (isDefault.equals("1") || isDefault.equals("0")) a.put("isDefault", isDefault);
    }
}
