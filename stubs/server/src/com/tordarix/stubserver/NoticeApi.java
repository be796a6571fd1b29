// Stand-in for the app's backend: station messages (notices) and feedback.
package com.tordarix.stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.tordarix.stubserver.StubServer.fail;
import static com.tordarix.stubserver.StubServer.ok;

/*
 * A notice is a NoticeModel map (category "1" order, "2" logistics, "3" activity, "4" task; targetId the
 * thing it tells of) plus its receiver and isRead; the list is newest first. Feedback keeps the title, the text
 * and the names and sizes of the uploaded pictures.
 */
final class NoticeApi {
    private NoticeApi() {
    }

    static void register(StubServer s) {
        s.route("POST", "notices", r -> notices(s, r));
        s.route("POST", "readNotice", r -> {
            mine(s, r).put("isRead", "1");
            return ok(null);
        });
        s.route("POST", "removeNotice", r -> {
            s.notices.remove(mine(s, r));
            return ok(null, "删除成功");
        });
        s.route("POST", "feedback", r -> feedback(s, r));
    }

    static Map<String, Object> add(StubServer s, User to, String title, String content, String category, String targetId) {
        Map<String, Object> n = new LinkedHashMap<>();
        n.put("id", s.nextId());
        n.put("title", title);
        n.put("content", content);
        n.put("category", category);
        n.put("targetId", targetId);
        n.put("receiver", to.id);
        n.put("isRead", "0");
        n.put("createdAt", StubServer.now());
        s.notices.add(0, n);
        return n;
    }

    private static StubServer.Reply notices(StubServer s, Req r) {
        User me = r.user();
        List<Map<String, Object>> all = new ArrayList<>();
        for (Map<String, Object> n : s.notices) if (n.get("receiver").equals(me.id)) all.add(n);
        int num = page(r.get("pageNum"), 1), size = page(r.get("pageSize"), 15);
        int from = Math.min((num - 1) * size, all.size()), to = Math.min(from + size, all.size());
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("list", new ArrayList<>(all.subList(from, to)));
        return ok(m);
    }

    private static int page(String v, int dflt) {
        try {
            int n = v.isEmpty() ? dflt : Integer.parseInt(v);
            if (n < 1) throw fail(400, "分页参数错误");
            return n;
        } catch (NumberFormatException e) {
            throw fail(400, "分页参数错误");
        }
    }

    private static Map<String, Object> mine(StubServer s, Req r) {
        User me = r.user();
        String id = r.require("id", "缺少消息id");
        for (Map<String, Object> n : s.notices) {
            if (n.get("id").equals(id) && n.get("receiver").equals(me.id)) return n;
        }
        throw fail(400, "消息不存在");
    }

    private static StubServer.Reply feedback(StubServer s, Req r) {
        User me = r.user();
        Map<String, Object> f = new LinkedHashMap<>();
        f.put("id", s.nextId());
        f.put("creator", me.id);
        f.put("name", r.require("name", "请输入标题"));
        f.put("content", r.require("content", "请输入反馈内容"));
        List<String> pictures = new ArrayList<>();
        for (Req.Part p : r.files) {
            if (p.name.equals("pictures") && p.bytes.length > 0) pictures.add(p.fileName + " (" + p.bytes.length + " B)");
        }
        if (pictures.size() > 9) throw fail(400, "最多上传9张图片");
        f.put("pictures", pictures);
        f.put("createdAt", StubServer.now());
        s.feedbacks.add(f);
        return ok(null, "反馈成功");
    }
}
