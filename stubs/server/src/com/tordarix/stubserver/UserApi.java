// Stand-in for the app's backend: the user's own profile (nickname, phone, password, avatar, ID card).
package com.tordarix.stubserver;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import static com.tordarix.stubserver.StubServer.fail;
import static com.tordarix.stubserver.StubServer.ok;

/*
 * Nickname suggestions come from the user's own name and role (张三, 张庄主 / 张员外, 三). An uploaded avatar is
 * kept here by its URL; the user's userIcon then names it.
 */
public final class UserApi {
    private static final Map<StubServer, UserApi> BY_SERVER = new ConcurrentHashMap<>();

    private final StubServer s;
    private final Map<String, Req.Part> icons = new ConcurrentHashMap<>(); // userIcon URL -> uploaded file

    private UserApi(StubServer s) {
        this.s = s;
    }

    static void register(StubServer s) {
        UserApi a = new UserApi(s);
        BY_SERVER.put(s, a);
        s.route("GET", "nickNameList", a::nickNameList);
        s.route("POST", "updateNickName", a::updateNickName);
        s.route("POST", "updatePhone", a::updatePhone);
        s.route("POST", "updatePwd", a::updatePwd);
        s.route("POST", "updateUserIcon", a::updateUserIcon);
        s.route("POST", "bindIdcard", a::bindIdcard);
    }

    /** The profile data kept by this server. */
    public static UserApi of(StubServer s) {
        return BY_SERVER.get(s);
    }

    /** The file uploaded as the user's current avatar, or null. */
    public Req.Part icon(User u) {
        return icons.get(u.userIcon);
    }

    /** UserInfo rows whose name is a suggested nickname. */
    private StubServer.Reply nickNameList(Req r) {
        User u = r.user();
        Set<String> names = new LinkedHashSet<>();
        names.add(u.surname + u.name);
        names.add(u.surname + (u.type.equals("0") ? "庄主" : "员外"));
        names.add(u.name);
        List<Map<String, Object>> list = new ArrayList<>();
        for (String name : names) {
            if (name.isEmpty()) continue;
            Map<String, Object> m = u.userInfo();
            m.put("name", name);
            list.add(m);
        }
        return ok(list);
    }

    private StubServer.Reply updateNickName(Req r) {
        User u = r.user();
        u.nickName = r.require("nickName", "请输入昵称");
        return ok(u.userInfo(), "昵称修改成功");
    }

    private StubServer.Reply updatePhone(Req r) {
        User u = r.user();
        if (!u.phone.equals(r.get("phone"))) throw fail(400, "原手机号不正确");
        String newPhone = r.require("newPhone", "请输入新手机号");
        if (!newPhone.matches("1\\d{10}")) throw fail(400, "手机号格式不正确");
        String code = r.require("msgCode", "请输入验证码");
        if (!code.equals(s.smsCodes.get(newPhone))) throw fail(400, "验证码错误");
        if (!u.password.equals(r.require("password", "请输入密码"))) throw fail(400, "密码错误");
        if (s.userByPhone(newPhone) != null) throw fail(400, "该手机号已注册");
        u.phone = newPhone;
        s.smsCodes.remove(newPhone);
        return ok(u.userInfo(), "手机号码修改成功");
    }

    private StubServer.Reply updatePwd(Req r) {
        User u = r.user();
        if (!u.password.equals(r.require("oldPassword", "请输入原密码"))) throw fail(400, "原密码错误");
        String password = r.require("password", "请输入新密码");
        if (password.length() < 6) throw fail(400, "密码不能少于六位");
        if (!password.equals(r.get("rePassword"))) throw fail(400, "两次输入的密码不一致");
        u.password = password;
        return ok("密码修改成功", "密码修改成功");
    }

    private StubServer.Reply updateUserIcon(Req r) {
        User u = r.user();
        Req.Part file = null;
        for (Req.Part p : r.files) if ("headPic".equals(p.name)) file = p;
        if (file == null || file.bytes.length == 0) throw fail(400, "请选择头像");
        String name = file.fileName;
        String ext = name.contains(".") ? name.substring(name.lastIndexOf('.')) : "";
        String url = s.baseUrl() + "files/icon-" + u.id + "-" + s.nextId() + ext;
        icons.remove(u.userIcon);
        icons.put(url, file);
        u.userIcon = url;
        return ok(url, "头像修改成功");
    }

    private StubServer.Reply bindIdcard(Req r) {
        User u = r.user();
        String realName = r.require("realName", "请输入姓名");
        String idcard = r.require("idcard", "请输入身份证号码").toUpperCase();
        if (!idcard.matches("\\d{17}[\\dX]")) throw fail(400, "身份证号码格式不正确");
        u.realName = realName;
        u.idNum = idcard;
        return ok(u.userInfo(), "绑定成功");
    }
}
