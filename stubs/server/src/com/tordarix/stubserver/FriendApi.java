// Stand-in for the app's backend: friend requests and friends by category, chat notes between users or in a group, and groups.
package com.tordarix.stubserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.tordarix.stubserver.StubServer.fail;
import static com.tordarix.stubserver.StubServer.ok;

/*
 * A friend request goes from one user to another with the category the sender files the other under ("1" 任务好友,
 * "2" 亲密好友, "3" 家庭成员); accepting it makes both friends under that category. A chat note goes to a user, to
 * the customer service account (data.json "customerService") or to a group the sender belongs to; clearing the
 * history hides the notes for the one who cleared it only.
 */
public final class FriendApi {

    /** A friend request; status "0" waiting, "1" accepted, "2" refused. */
    public static final class Request {
        public final String from, to;
        public String category, status = "0";

        Request(String from, String to, String category) {
            this.from = from;
            this.to = to;
            this.category = category;
        }
    }

    /** A chat note; category 1 text, 2 picture (content = the picture's address). */
    public static final class Note {
        public final String id, sender, receiver, category, content, createdAt = StubServer.now();
        final Set<String> clearedBy = ConcurrentHashMap.newKeySet();

        Note(String id, String sender, String receiver, String category, String content) {
            this.id = id;
            this.sender = sender;
            this.receiver = receiver;
            this.category = category;
            this.content = content;
        }

        /** ChatItemModel. */
        Map<String, Object> model() {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("category", Integer.parseInt(category));
            m.put("content", content);
            m.put("createdAt", createdAt);
            m.put("creator", Long.parseLong(sender));
            m.put("deletedAt", "");
            m.put("id", Long.parseLong(id));
            m.put("receiver", Long.parseLong(receiver));
            m.put("sender", Long.parseLong(sender));
            m.put("status", 1);
            m.put("updatedAt", createdAt);
            m.put("version", 0);
            return m;
        }
    }

    public static final class Group {
        public final String id, name, owner, createdAt = StubServer.now();
        public final List<String> members = new CopyOnWriteArrayList<>();

        Group(String id, String name, String owner) {
            this.id = id;
            this.name = name;
            this.owner = owner;
        }

        Map<String, Object> model() {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", id);
            m.put("name", name);
            m.put("groupIcon", "");
            m.put("owner", owner);
            m.put("memberCount", members.size());
            m.put("createdAt", createdAt);
            return m;
        }
    }

    private static final Map<StubServer, FriendApi> BY_SERVER = new ConcurrentHashMap<>();
    private static final List<String> CATEGORIES = Arrays.asList("1", "2", "3");

    private final StubServer s;
    private final List<Request> requests = new CopyOnWriteArrayList<>();
    /** user id -> friend id -> category. */
    private final Map<String, Map<String, String>> friends = new ConcurrentHashMap<>();
    private final List<Note> notes = new CopyOnWriteArrayList<>();
    private final List<Group> groups = new CopyOnWriteArrayList<>();

    private FriendApi(StubServer s) {
        this.s = s;
    }

    static void register(StubServer s) {
        FriendApi a = new FriendApi(s);
        BY_SERVER.put(s, a);
        s.route("POST", "searchUser", a::searchUser);
        s.route("POST", "addFriend", a::addFriend);
        s.route("GET", "friendReqList", r -> ok(a.requestsTo(r.user())));
        s.route("POST", "acceptFriend", r -> a.answer(r, true));
        s.route("POST", "refuseFriend", r -> a.answer(r, false));
        s.route("GET", "friends", r -> ok(a.friendsOf(r.user())));
        s.route("POST", "removeFriend", a::removeFriend);
        s.route("POST", "findChatNote", a::findChatNote);
        s.route("POST", "newChatNote", a::newChatNote);
        s.route("POST", "removeChatHistory", a::removeChatHistory);
        s.route("POST", "crerateGroup", a::createGroup);
        s.route("POST", "groupList", r -> ok(a.groupsOf(r.user())));
    }

    /** The friends, requests, notes and groups kept by this server. */
    public static FriendApi of(StubServer s) {
        return BY_SERVER.get(s);
    }

    /** The category the user files the friend under, or null if they are not friends. */
    public String category(User u, User friend) {
        return friends.getOrDefault(u.id, Map.of()).get(friend.id);
    }

    /** The latest request from one user to another, or null. */
    public Request request(User from, User to) {
        for (int i = requests.size() - 1; i >= 0; i--) {
            Request q = requests.get(i);
            if (q.from.equals(from.id) && q.to.equals(to.id)) return q;
        }
        return null;
    }

    /** The notes the user still sees with the other user or group, oldest first. */
    public List<Note> history(User u, String other) {
        List<Note> list = new ArrayList<>();
        Group g = group(other);
        for (Note n : notes) {
            if (n.clearedBy.contains(u.id)) continue;
            boolean between = g != null ? n.receiver.equals(g.id)
                    : n.sender.equals(u.id) && n.receiver.equals(other) || n.sender.equals(other) && n.receiver.equals(u.id);
            if (between) list.add(n);
        }
        return list;
    }

    /** A group the owner made with the given members. */
    public Group createGroup(User owner, String name, User... members) {
        Group g = new Group(s.nextId(), name, owner.id);
        g.members.add(owner.id);
        for (User m : members) if (!g.members.contains(m.id)) g.members.add(m.id);
        groups.add(g);
        return g;
    }

    private StubServer.Reply searchUser(Req r) {
        User me = r.user();
        String nickName = r.get("nickName"), code = r.get("code"), userCode = r.get("userCode");
        if (nickName.isEmpty() && code.isEmpty() && userCode.isEmpty()) throw fail(400, "请输入要查找的用户");
        List<Map<String, Object>> list = new ArrayList<>();
        for (User u : s.users) {
            if (u == me) continue;
            if (u.nickName != null && u.nickName.equals(nickName) || u.code().equals(code) || u.code().equals(userCode)) {
                Map<String, Object> m = u.userInfo();
                m.put("headImg", u.userIcon);
                list.add(m);
            }
        }
        return ok(list);
    }

    private StubServer.Reply addFriend(Req r) {
        User me = r.user();
        String category = r.require("category", "请选择好友分类");
        if (!CATEGORIES.contains(category)) throw fail(400, "好友分类不正确");
        User other = s.userById(r.require("userId", "请选择要添加的用户"));
        if (other == null) throw fail(400, "用户不存在");
        if (other == me) throw fail(400, "不能添加自己为好友");
        if (category(me, other) != null) throw fail(400, "对方已经是您的好友");
        Request q = request(me, other);
        if (q != null && q.status.equals("0")) q.category = category;
        else requests.add(new Request(me.id, other.id, category));
        return ok("好友申请已发送");
    }

    /** Friend2Data of the requests waiting for the user, newest first. */
    private List<Map<String, Object>> requestsTo(User u) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Request q : requests) {
            User from = s.userById(q.from);
            if (q.to.equals(u.id) && q.status.equals("0") && from != null) list.add(0, friend2Data(from));
        }
        return list;
    }

    private StubServer.Reply answer(Req r, boolean accept) {
        User me = r.user();
        User from = s.userById(r.require("userId", "请选择好友申请"));
        Request q = from == null ? null : request(from, me);
        if (q == null || !q.status.equals("0")) throw fail(400, "没有该好友申请");
        q.status = accept ? "1" : "2";
        if (accept) {
            friends.computeIfAbsent(me.id, k -> new ConcurrentHashMap<>()).put(from.id, q.category);
            friends.computeIfAbsent(from.id, k -> new ConcurrentHashMap<>()).put(me.id, q.category);
        }
        return ok(null, accept ? "已添加好友" : "已拒绝");
    }

    /** AllFriendData: the user's friends under "1", "2" and "3". */
    private Map<String, Object> friendsOf(User u) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String c : CATEGORIES) {
            List<Map<String, Object>> list = new ArrayList<>();
            friends.getOrDefault(u.id, Map.of()).forEach((id, category) -> {
                User f = s.userById(id);
                if (category.equals(c) && f != null) list.add(friend2Data(f));
            });
            m.put(c, list);
        }
        return m;
    }

    private StubServer.Reply removeFriend(Req r) {
        User me = r.user();
        User other = s.userById(r.require("userId", "请选择好友"));
        if (other == null || category(me, other) == null) throw fail(400, "对方不是您的好友");
        friends.get(me.id).remove(other.id);
        friends.getOrDefault(other.id, new ConcurrentHashMap<>()).remove(me.id);
        return ok(null, "删除成功");
    }

    /** ChatModel: one page of the history with the receiver. */
    private StubServer.Reply findChatNote(Req r) {
        User me = r.user();
        String receiver = receiver(r, me);
        int num = number(r.get("pageNum"), 1), size = number(r.get("pageSize"), 15);
        List<Note> all = history(me, receiver);
        int total = all.size(), pages = (total + size - 1) / size;
        int from = Math.min((num - 1) * size, total), to = Math.min(from + size, total);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Note n : all.subList(from, to)) list.add(n.model());
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("endRow", to);
        m.put("hasNextPage", num < pages);
        m.put("hasPreviousPage", num > 1);
        m.put("isFirstPage", num == 1);
        m.put("isLastPage", num >= pages);
        m.put("list", list);
        m.put("navigateFirstPage", 1);
        m.put("navigateLastPage", Math.max(pages, 1));
        List<Integer> nums = new ArrayList<>();
        for (int i = 1; i <= pages; i++) nums.add(i);
        m.put("navigatePages", 8);
        m.put("navigatepageNums", nums);
        m.put("nextPage", num < pages ? num + 1 : 0);
        m.put("pageNum", num);
        m.put("pageSize", size);
        m.put("pages", pages);
        m.put("prePage", num - 1);
        m.put("size", list.size());
        m.put("startRow", list.isEmpty() ? 0 : from + 1);
        m.put("total", total);
        return ok(m);
    }

    private StubServer.Reply newChatNote(Req r) {
        User me = r.user();
        String receiver = receiver(r, me);
        String category = r.require("category", "缺少消息类型");
        String content;
        if (category.equals("1")) {
            content = r.require("content", "请输入消息内容");
        } else if (category.equals("2")) {
            Req.Part file = r.files.isEmpty() ? null : r.files.get(0);
            if (file == null || file.bytes.length == 0) throw fail(400, "请选择图片");
            String path = "files/chat-" + s.nextId() + "-" + file.fileName.replaceAll("[^A-Za-z0-9._-]", "");
            s.files.put(path, file.bytes);
            content = s.baseUrl() + path;
        } else {
            throw fail(400, "消息类型不正确");
        }
        notes.add(new Note(s.nextId(), me.id, receiver, category, content));
        return ok(null, "发送成功");
    }

    private StubServer.Reply removeChatHistory(Req r) {
        User me = r.user();
        String receiver = receiver(r, me);
        for (Note n : history(me, receiver)) n.clearedBy.add(me.id);
        return ok("聊天记录已清空");
    }

    private StubServer.Reply createGroup(Req r) {
        User me = r.user();
        String name = r.require("name", "请输入群名称");
        List<User> members = new ArrayList<>();
        for (String id : r.get("members").split(",")) {
            if (id.trim().isEmpty()) continue;
            User m = s.userById(id.trim());
            if (m == null) throw fail(400, "用户不存在");
            members.add(m);
        }
        return ok(createGroup(me, name, members.toArray(new User[0])).model());
    }

    private List<Map<String, Object>> groupsOf(User u) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Group g : groups) if (g.members.contains(u.id)) list.add(g.model());
        return list;
    }

    /** The chat partner: another user, the customer service account, or a group the user is in. */
    private String receiver(Req r, User me) {
        String id = r.require("receiver", "请选择聊天对象");
        Group g = group(id);
        if (g != null && g.members.contains(me.id)) return id;
        if (id.equals(me.id)) throw fail(400, "不能和自己聊天");
        if (s.userById(id) == null && !id.equals(s.data().getAsJsonObject("customerService").get("id").getAsString())) {
            throw fail(400, "用户不存在");
        }
        return id;
    }

    private Group group(String id) {
        for (Group g : groups) if (g.id.equals(id)) return g;
        return null;
    }

    private static Map<String, Object> friend2Data(User u) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("userId", u.id);
        m.put("nickName", u.nickName == null ? "" : u.nickName);
        return m;
    }

    private static int number(String v, int dflt) {
        try {
            int n = v.isEmpty() ? dflt : Integer.parseInt(v);
            if (n < 1) throw fail(400, "分页参数错误");
            return n;
        } catch (NumberFormatException e) {
            throw fail(400, "分页参数错误");
        }
    }
}
