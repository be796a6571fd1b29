// Stand-in for the app's backend: news (资讯) and videos by type, details, collecting, complaints, my videos, publishing.
package com.tordarix.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.tordarix.stubserver.StubServer.fail;
import static com.tordarix.stubserver.StubServer.ok;

/*
 * News and videos are VideoInfoModel maps; isStar and starCount are filled per asking user. News comes from
 * data.json ("informations") and from addNews, as an administrator enters it; videos are published by users,
 * shared (isShare "1") ones listed for everybody, private ones ("2") only under their publisher's own list.
 * Collecting a news item or a video again takes it back out ("取消收藏成功").
 */
public final class NewsApi {
    private static final Map<StubServer, NewsApi> BY_SERVER = new ConcurrentHashMap<>();

    private final StubServer s;
    private final List<Map<String, Object>> news = new CopyOnWriteArrayList<>();
    private final List<Map<String, Object>> videos = new CopyOnWriteArrayList<>();
    /** user id -> ids collected, in the order collected. */
    private final Map<String, Set<String>> newsStars = new ConcurrentHashMap<>(), videoStars = new ConcurrentHashMap<>();
    private final List<Map<String, String>> complaints = new CopyOnWriteArrayList<>();

    private NewsApi(StubServer s) {
        this.s = s;
    }

    static void register(StubServer s) {
        NewsApi a = new NewsApi(s);
        BY_SERVER.put(s, a);
        JsonElement seed = s.data().get("informations");
        if (seed != null) {
            for (JsonElement e : seed.getAsJsonArray()) {
                JsonObject o = e.getAsJsonObject();
                a.addNews(o.get("typeId").getAsString(), o.get("name").getAsString(), o.get("content").getAsString());
            }
        }
        s.route("GET", "informationType", r -> ok(s.data().getAsJsonArray("informationTypes")));
        s.route("POST", "informationsByType", r -> ok(a.page(r, a.byType(r, "informationTypes", a.news, null), a.newsStars)));
        s.route("POST", "informationDetail", r -> ok(a.model(a.find(a.news, r.require("informationId", "缺少资讯id"), "资讯不存在"), r.user(), a.newsStars)));
        s.route("POST", "collectInformation", r -> a.collect(r, a.news, "informationId", "资讯不存在", a.newsStars));
        s.route("POST", "complaintInformatiion", a::complaint);
        s.route("POST", "myCollectInformations", r -> ok(a.page(r, a.collected(r.user(), a.news, a.newsStars), a.newsStars)));
        s.route("GET", "videoType", r -> ok(s.data().getAsJsonArray("videoTypes")));
        s.route("POST", "videosByType", r -> ok(a.page(r, a.byType(r, "videoTypes", a.videos, null), a.videoStars)));
        s.route("POST", "myVideosByType", r -> ok(a.page(r, a.byType(r, "videoTypes", a.videos, r.user()), a.videoStars)));
        s.route("POST", "playVideo", a::playVideo);
        s.route("POST", "collectVideo", r -> a.collect(r, a.videos, "videoId", "视频不存在", a.videoStars));
        s.route("POST", "cancelCollect", a::cancelCollect);
        s.route("POST", "myCollectVideos", r -> ok(a.page(r, a.collected(r.user(), a.videos, a.videoStars), a.videoStars)));
        s.route("POST", "delVideo", a::delVideo);
        s.route("POST", "publishVideo", a::publishVideo);
    }

    /** The news and videos kept by this server. */
    public static NewsApi of(StubServer s) {
        return BY_SERVER.get(s);
    }

    /** A news item of the type, as an administrator enters it. */
    public Map<String, Object> addNews(String typeId, String name, String content) {
        Map<String, Object> m = item(typeId, name, "");
        m.put("category", 1);
        m.put("mainPicture", "files/news-" + m.get("id") + ".png");
        m.put("content", content);
        news.add(m);
        return m;
    }

    /** A video the user published: shared (isShare "1") or private ("2"); size in bytes. */
    public Map<String, Object> addVideo(User owner, String typeId, String name, boolean shared, String fileName, int size) {
        Map<String, Object> v = item(typeId, name, owner.id);
        v.put("category", 2);
        v.put("url", "files/video-" + v.get("id") + "/" + fileName);
        v.put("poster", "files/video-" + v.get("id") + ".jpg");
        v.put("mainPicture", v.get("poster"));
        v.put("isShare", shared ? "1" : "2");
        v.put("size", size);
        videos.add(v);
        return v;
    }

    public List<Map<String, Object>> news() {
        return news;
    }

    public List<Map<String, Object>> videos() {
        return videos;
    }

    public List<Map<String, String>> complaints() {
        return complaints;
    }

    /** Whether the user has collected the news item or video of this id. */
    public boolean collected(User u, String id) {
        return newsStars.getOrDefault(u.id, Collections.emptySet()).contains(id)
                || videoStars.getOrDefault(u.id, Collections.emptySet()).contains(id);
    }

    private Map<String, Object> item(String typeId, String name, String creator) {
        Map<String, Object> m = new LinkedHashMap<>();
        String now = StubServer.now();
        m.put("id", s.nextId());
        m.put("createdAt", now);
        m.put("updatedAt", now);
        m.put("creator", creator);
        m.put("typeId", typeId);
        m.put("name", name);
        m.put("description", "");
        m.put("status", 1);
        m.put("version", 0);
        m.put("playCount", "0");
        m.put("url", "");
        m.put("poster", "");
        m.put("content", "");
        return m;
    }

    /** VideoInfoModel as the user sees it; file paths become addresses on this server. */
    private Map<String, Object> model(Map<String, Object> item, User u, Map<String, Set<String>> stars) {
        Map<String, Object> m = new LinkedHashMap<>(item);
        for (String k : new String[]{"mainPicture", "poster", "url"}) {
            if (!"".equals(m.get(k))) m.put(k, s.baseUrl() + m.get(k));
        }
        m.remove("isShare");
        m.remove("size");
        m.put("isStar", stars.getOrDefault(u.id, Collections.emptySet()).contains(item.get("id")));
        long count = stars.values().stream().filter(ids -> ids.contains(item.get("id"))).count();
        m.put("starCount", String.valueOf(count));
        return m;
    }

    private Map<String, Object> find(List<Map<String, Object>> items, String id, String missing) {
        for (Map<String, Object> m : items) if (m.get("id").equals(id)) return m;
        throw fail(400, missing);
    }

    /** Items of the type (newest first) whose name holds the condition; with owner only theirs, else the shared ones. */
    private List<Map<String, Object>> byType(Req r, String types, List<Map<String, Object>> items, User owner) {
        User me = r.user();
        String typeId = r.require("typeId", "请选择类型"), condition = r.get("condition");
        boolean known = false;
        for (JsonElement t : s.data().getAsJsonArray(types)) {
            known |= typeId.equals(t.getAsJsonObject().get("id").getAsString());
        }
        if (!known) throw fail(400, "类型不存在");
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> m : items) {
            if (!typeId.equals(m.get("typeId")) || !((String) m.get("name")).contains(condition)) continue;
            boolean mine = me.id.equals(m.get("creator"));
            if (owner != null ? mine : !"2".equals(m.get("isShare"))) found.add(0, m);
        }
        return found;
    }

    /** The user's collected items, last collected first. */
    private List<Map<String, Object>> collected(User u, List<Map<String, Object>> items, Map<String, Set<String>> stars) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (String id : stars.getOrDefault(u.id, Collections.emptySet())) {
            for (Map<String, Object> m : items) if (m.get("id").equals(id)) found.add(0, m);
        }
        return found;
    }

    /** VideoListModel of one page. */
    private Map<String, Object> page(Req r, List<Map<String, Object>> all, Map<String, Set<String>> stars) {
        User me = r.user();
        int num = parse(r.get("pageNum"), 1), size = parse(r.get("pageSize"), 15);
        if (num < 1 || size < 1) throw fail(400, "分页参数错误");
        int from = Math.min((num - 1) * size, all.size()), to = Math.min(from + size, all.size());
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> m : all.subList(from, to)) list.add(model(m, me, stars));
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("list", list);
        return m;
    }

    private static int parse(String v, int dflt) {
        try {
            return v.isEmpty() ? dflt : Integer.parseInt(v);
        } catch (NumberFormatException e) {
            throw fail(400, "分页参数错误");
        }
    }

    private StubServer.Reply collect(Req r, List<Map<String, Object>> items, String key, String missing,
                                     Map<String, Set<String>> stars) {
        User me = r.user();
        String id = (String) find(items, r.require(key, missing), missing).get("id");
        Set<String> mine = stars.computeIfAbsent(me.id, k -> Collections.synchronizedSet(new LinkedHashSet<>()));
        if (mine.remove(id)) return ok("取消收藏成功");
        mine.add(id);
        return ok("收藏成功");
    }

    private StubServer.Reply cancelCollect(Req r) {
        User me = r.user();
        String id = (String) find(videos, r.require("videoId", "视频不存在"), "视频不存在").get("id");
        if (!videoStars.getOrDefault(me.id, Collections.emptySet()).remove(id)) throw fail(400, "尚未收藏该视频");
        return ok("取消收藏成功");
    }

    private StubServer.Reply complaint(Req r) {
        User me = r.user();
        Map<String, Object> item = find(news, r.require("informationId", "资讯不存在"), "资讯不存在");
        Map<String, String> c = new LinkedHashMap<>();
        c.put("id", s.nextId());
        c.put("informationId", (String) item.get("id"));
        c.put("userId", me.id);
        c.put("content", r.get("content"));
        c.put("createdAt", StubServer.now());
        complaints.add(c);
        return ok("投诉成功", "投诉成功");
    }

    /** A shared video, or one of the user's own; each play counts. */
    private StubServer.Reply playVideo(Req r) {
        User me = r.user();
        Map<String, Object> v = find(videos, r.require("videoId", "视频不存在"), "视频不存在");
        if ("2".equals(v.get("isShare")) && !me.id.equals(v.get("creator"))) throw fail(400, "视频不存在");
        v.put("playCount", String.valueOf(Integer.parseInt((String) v.get("playCount")) + 1));
        return ok(model(v, me, videoStars));
    }

    private StubServer.Reply delVideo(Req r) {
        User me = r.user();
        Map<String, Object> v = find(videos, r.require("videoId", "视频不存在"), "视频不存在");
        if (!me.id.equals(v.get("creator"))) throw fail(400, "只能删除自己的视频");
        videos.remove(v);
        for (Set<String> ids : videoStars.values()) ids.remove(v.get("id"));
        return ok("视频删除成功", "视频删除成功");
    }

    private StubServer.Reply publishVideo(Req r) {
        User me = r.user();
        String typeId = r.require("typeId", "请选择视频类型"), name = r.require("name", "请输入视频名称");
        String isShare = r.get("isShare");
        if (!isShare.equals("1") && !isShare.equals("2")) throw fail(400, "请选择是否公开");
        boolean known = false;
        for (JsonElement t : s.data().getAsJsonArray("videoTypes")) {
            known |= typeId.equals(t.getAsJsonObject().get("id").getAsString());
        }
        if (!known) throw fail(400, "视频类型不存在");
        Req.Part file = null;
        for (Req.Part p : r.files) if ("video".equals(p.name) && p.bytes.length > 0) file = p;
        if (file == null) throw fail(400, "请选择视频");
        Map<String, Object> v = addVideo(me, typeId, name, isShare.equals("1"), file.fileName, file.bytes.length);
        return ok(model(v, me, videoStars), "视频上传成功");
    }
}
