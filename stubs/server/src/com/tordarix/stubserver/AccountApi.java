// Stand-in for the app's backend: sign-in, registration, SMS codes, user info, announcement, version, todo counts.
package com.tordarix.stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static com.tordarix.stubserver.StubServer.fail;
import static com.tordarix.stubserver.StubServer.ok;

/*
 * WeChat / Alipay login: there is no WeChat or Alipay to ask, so the code the SDK hands back stands for the
 * account itself (openid = WeChat code, Alipay user id = Alipay auth code). A user bound to it is signed in.
 * Otherwise the reply is a LoginBean with an empty phone (the app then opens registration) and the id is
 * kept for the device's clientId; the next registry from that clientId binds it to the new user.
 */
final class AccountApi {
    private final StubServer s;
    private final Map<String, String> pendingWechat = new ConcurrentHashMap<>(); // clientId -> openid
    private final Map<String, String> pendingAli = new ConcurrentHashMap<>();    // clientId -> alipay user id

    private AccountApi(StubServer s) {
        this.s = s;
    }

    static void register(StubServer s) {
        AccountApi a = new AccountApi(s);
        s.route("POST", "msgCode", a::msgCode);
        s.route("POST", "registry", a::registry);
        s.route("POST", "signin", a::signin);
        s.route("POST", "login", a::codeLogin);
        s.route("POST", "resetPwd", a::resetPwd);
        s.route("POST", "wechatLogin", r -> a.thirdLogin(r, false));
        s.route("POST", "aliLogin", r -> a.thirdLogin(r, true));
        s.route("GET", "aliAuthInfo", a::aliAuthInfo);
        s.route("GET", "registryAnnounce", r -> ok(s.data().getAsJsonObject("registryAnnounce")));
        s.route("POST", "checkNewVersion", a::checkNewVersion);
        s.route("GET", "todoCount", r -> ok(s.todoCount(r.user())));
        s.route("POST", "userInfo", a::userInfo);
    }

    private StubServer.Reply msgCode(Req r) {
        String phone = phone(r);
        // No SMS goes out: every phone gets the one fixed StubServer.SMS_CODE, and the reply hands
        // that code back in its data.
        s.smsCodes.put(phone, StubServer.SMS_CODE);
        return ok(StubServer.SMS_CODE, "验证码已发送");
    }

    private StubServer.Reply registry(Req r) {
        String phone = phone(r);
        checkCode(r, phone);
        if (s.userByPhone(phone) != null) throw fail(400, "该手机号已注册");
        String password = r.require("password", "请输入密码");
        if (password.length() < 6) throw fail(400, "密码不能少于六位");
        if (!password.equals(r.get("rePassword"))) throw fail(400, "两次输入的密码不一致");
        // the WeChat path opens registration without a "type" extra, so the app sends only the role then
        String role = r.get("role"), type = r.get("type");
        if (type.isEmpty()) type = role.equals("ROLE_LANDLORD") ? "0" : role.equals("ROLE_COUNCILLOR") ? "1" : "";
        if (!type.equals("0") && !type.equals("1")) throw fail(400, "请选择用户类型");
        User u = new User();
        u.id = s.nextId();
        u.phone = phone;
        u.password = password;
        u.type = type;
        u.role = type.equals("0") ? "ROLE_LANDLORD" : "ROLE_COUNCILLOR";
        u.surname = r.get("surname");
        u.name = r.get("name");
        u.nickName = r.get("nickName").isEmpty() ? u.surname + u.name : r.get("nickName");
        u.province = r.get("province");
        u.city = r.get("city");
        u.region = r.get("region");
        u.town = r.get("town");
        u.regionId = r.get("regionId");
        u.address = r.get("address");
        u.lon = r.get("lon");
        u.location = r.get("location");
        u.clientId = r.get("clientId");
        if (!u.clientId.isEmpty()) {
            String wx = pendingWechat.remove(u.clientId), ali = pendingAli.remove(u.clientId);
            if (wx != null) u.wechatId = wx;
            if (ali != null) u.aliId = ali;
        }
        s.smsCodes.remove(phone);
        s.users.add(u);
        return ok(u.registerBean(), "注册成功");
    }

    private StubServer.Reply signin(Req r) {
        String phone = r.require("phone", "请输入手机号");
        String password = r.require("password", "请输入密码");
        User u = s.userByPhone(phone);
        if (u == null || !u.password.equals(password)) throw fail(400, "账号或密码错误");
        return signedIn(u, r);
    }

    private StubServer.Reply codeLogin(Req r) {
        String phone = phone(r);
        User u = s.userByPhone(phone);
        if (u == null) throw fail(400, "该手机号未注册");
        checkCode(r, phone);
        s.smsCodes.remove(phone);
        return signedIn(u, r);
    }

    private StubServer.Reply resetPwd(Req r) {
        String phone = phone(r);
        User u = s.userByPhone(phone);
        if (u == null) throw fail(400, "该手机号未注册");
        checkCode(r, phone);
        String password = r.require("newPassword", "请输入新密码");
        if (password.length() < 6) throw fail(400, "密码不能少于六位");
        if (!password.equals(r.get("rePassword"))) throw fail(400, "两次输入的密码不一致");
        u.password = password;
        s.smsCodes.remove(phone);
        return ok("密码重置成功", "密码重置成功");
    }

    private StubServer.Reply thirdLogin(Req r, boolean ali) {
        String id = r.require("code", "授权失败");
        for (User u : s.users) {
            if (id.equals(ali ? u.aliId : u.wechatId)) return signedIn(u, r);
        }
        String clientId = r.get("clientId");
        if (!clientId.isEmpty()) (ali ? pendingAli : pendingWechat).put(clientId, id);
        User blank = new User();
        blank.id = blank.phone = blank.password = blank.name = blank.surname = blank.nickName = "";
        blank.type = "1";
        Map<String, Object> bean = blank.loginBean();
        bean.put("code", "");
        bean.put("qrCode", "");
        bean.put("roles", new ArrayList<String>());
        return ok(bean, "请先注册并绑定手机号");
    }

    private StubServer.Reply aliAuthInfo(Req r) {
        // The sign field is a fixed word, not an RSA2 signature of the other fields as
        // sign_type=RSA2 calls for. Only target_id changes from call to call, taking a fresh id
        // each time.
        String info = "apiname=com.alipay.account.auth&app_id=2021000000000000&app_name=mc&auth_type=AUTHACCOUNT"
                + "&biz_type=openservice&method=alipay.open.auth.sdk.code.get&pid=2088000000000000"
                + "&product_id=APP_FAST_LOGIN&scope=kuaijie&sign_type=RSA2&target_id=" + s.nextId() + "&sign=stub";
        return ok(info);
    }

    private StubServer.Reply checkNewVersion(Req r) {
        String platform = r.require("plateform", "缺少参数 plateform");
        JsonObject v = s.data().getAsJsonObject("appVersions").getAsJsonObject(platform);
        if (v == null) throw fail(400, "不支持的平台");
        return ok(v);
    }

    private StubServer.Reply userInfo(Req r) {
        User me = r.user();
        String id = r.get("id");
        User u = id.isEmpty() ? me : s.userById(id);
        if (u == null) throw fail(400, "用户不存在");
        return ok(u.userInfo());
    }

    private StubServer.Reply signedIn(User u, Req r) {
        if (!r.get("clientId").isEmpty()) u.clientId = r.get("clientId");
        return ok(u.loginBean(), "登录成功").header("Authorization", s.issueToken(u));
    }

    private static String phone(Req r) {
        String phone = r.require("phone", "请输入手机号");
        if (!phone.matches("1\\d{10}")) throw fail(400, "手机号格式不正确");
        return phone;
    }

    private void checkCode(Req r, String phone) {
        String code = r.require("msgCode", "请输入验证码");
        if (!code.equals(s.smsCodes.get(phone))) throw fail(400, "验证码错误");
    }
}
