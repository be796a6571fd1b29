// Stand-in for the app's backend: a registered user and the JSON shapes the app reads for it.
package com.tordarix.stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class User {
    public String id, phone, password, name, surname, nickName;
    /** "0" 庄主 (ROLE_LANDLORD) or "1" 员外 (ROLE_COUNCILLOR). */
    public String type, role;
    public String province = "", city = "", region = "", town = "", regionId = "", address = "";
    public String lon = "", location = "", clientId = "";
    /** WeChat openid / Alipay user id bound to this account, "" if none. */
    public String wechatId = "", aliId = "";
    public String userIcon = "", createdAt = StubServer.now();
    /** The bound ID card (bindIdcard), "" if none. */
    public String realName = "", idNum = "";
    public double balance;

    /** The user's QR/friend code, stored by the app as SpUtils "code". */
    public String code() {
        return "GG" + id;
    }

    /** AddressModel of the registered address (LoginBean.address, UserInfo.address); AddressApi keeps it in the book. */
    public Map<String, Object> addressModel() {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", "addr" + id);
        m.put("address", address);
        m.put("province", province);
        m.put("city", city);
        m.put("region", region);
        m.put("town", town);
        m.put("village", "");
        m.put("regionId", regionId);
        m.put("name", nickName);
        m.put("phone", phone);
        m.put("isDefault", "1");
        m.put("creator", id);
        m.put("userIcon", userIcon);
        m.put("createdAt", createdAt);
        m.put("updatedAt", createdAt);
        m.put("deletedAt", "");
        return m;
    }

    /** LoginBean (signin, login, wechatLogin, aliLogin). */
    public Map<String, Object> loginBean() {
        Map<String, Object> m = registerBean();
        m.put("address", addressModel());
        return m;
    }

    /** RegisterBean: LoginBean with address as text. */
    public Map<String, Object> registerBean() {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", id);
        m.put("phone", phone);
        m.put("name", name);
        m.put("surname", surname);
        m.put("nickName", nickName);
        m.put("code", code());
        m.put("roles", new ArrayList<>(Collections.singletonList(role)));
        m.put("province", province);
        m.put("city", city);
        m.put("region", region);
        m.put("address", region + address);
        m.put("userIcon", userIcon);
        m.put("username", phone);
        m.put("qrCode", code());
        m.put("creator", 0);
        m.put("issuedAt", 0);
        m.put("status", "1");
        m.put("gender", "");
        m.put("bornAt", "");
        m.put("pageNum", "");
        m.put("pageSize", "");
        m.put("version", 0);
        m.put("createdAt", createdAt);
        m.put("updatedAt", createdAt);
        m.put("deletedAt", "");
        return m;
    }

    /** UserInfo (userInfo); the password is not sent back. */
    public Map<String, Object> userInfo() {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", id);
        m.put("phone", phone);
        m.put("tel", phone);
        m.put("name", name);
        m.put("surname", surname);
        m.put("nickName", nickName);
        m.put("callName", nickName);
        m.put("type", Integer.parseInt(type));
        m.put("code", code());
        m.put("userIcon", userIcon);
        m.put("region", region);
        m.put("address", addressModel());
        m.put("addressId", "");
        m.put("balance", balance);
        m.put("incomeAll", "0");
        m.put("payAll", "0");
        m.put("lat", location.contains(" ") ? location.substring(location.indexOf(' ') + 1) : "");
        m.put("lon", lon);
        m.put("password", "");
        m.put("status", "1");
        m.put("createTime", createdAt);
        m.put("userNum", idNum);
        m.put("userNumBack", "");
        m.put("userNumFront", "");
        m.put("userNumPic", "");
        m.put("wechatId", wechatId);
        return m;
    }
}
