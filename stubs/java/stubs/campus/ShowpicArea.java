// Stands in for the campus photo-sharing calls ("晒图", mzc.showpic.*): activities, one activity's photos,
// like, comments, complaint, upload ("upfile"), search by nickname and one user's photos, my activities
// (serviceuser/myActivity) and my collection = the photos the user liked (mzc.showpic.like.list).
// Sections: showpic_activities (over once endTime is past), showpic_images, showpic_likes,
// showpic_comments, showpic_complaints.
package stubs.campus;

import com.google.gson.*;
import java.time.LocalDate;
import java.util.*;
import java.util.function.Function;
import stubs.campus.Campus.*;

public class ShowpicArea implements Area {
    public void register(Campus c) {
        c.register("mzc.showpic.list", q -> page(q, all(q.c, "showpic_activities", null, null), a -> activity(q.c, a), new JsonObject()));
        c.register("serviceuser/myActivity", this::mine);
        c.register("mzc.showpic.image.list", this::images);
        c.register("mzc.showpic.like", this::like);
        c.register("mzc.showpic.like.list", this::liked);
        c.register("mzc.showpic.comment.list", this::comments);
        c.register("mzc.showpic.comment", this::comment);
        c.register("mzc.showpic.complaint", this::complaint);
        c.register("mzc.showpic.image.upload", this::upload);
        c.register("mzc.showpic.image.list.search", this::search);
        c.register("mzc.showpic.image.detail.search", this::userImages);
    }

    Object mine(Req q) throws Fail {
        String uid = q.param("uid");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject a : all(q.c, "showpic_activities", null, null))
            for (JsonObject i : all(q.c, "showpic_images", "aid", text(a, "id")))
                if (text(i, "userid").equals(uid)) { rows.add(a); break; }
        if (rows.isEmpty()) throw new Fail(103, "还没有参加过活动");
        return page(q, rows, a -> activity(q.c, a), new JsonObject());
    }

    Object images(Req q) throws Fail {
        JsonObject a = find(q.c, "showpic_activities", q.param("aid"), "没有这个活动");
        String viewer = q.opt("userid");
        JsonObject info = Campus.obj("description", text(a, "description"), "startTime", text(a, "startTime"),
                "endTime", text(a, "endTime"), "isOver", over(a));
        return page(q, all(q.c, "showpic_images", "aid", text(a, "id")), i -> photo(q.c, i, viewer), info);
    }

    Object like(Req q) throws Fail {
        JsonObject u = q.user();
        JsonObject i = find(q.c, "showpic_images", q.param("id"), "没有这张照片");
        if (!"2".equals(q.param("type"))) throw new Fail(102, "类型错误");
        if (liked(q.c, text(i, "id"), text(u, "userid"))) throw new Fail(104, "已经赞过了");
        q.c.list("showpic_likes").add(Campus.obj("id", text(i, "id"), "userid", text(u, "userid")));
        q.msg = "点赞成功";
        return null;
    }

    Object liked(Req q) throws Fail {
        String uid = text(q.user(), "userid");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject l : all(q.c, "showpic_likes", "userid", uid)) rows.add(q.c.find("showpic_images", "id", text(l, "id")));
        if (rows.isEmpty()) throw new Fail(103, "还没有收藏");
        return page(q, rows, i -> {
            JsonObject r = photo(q.c, i, uid);
            r.addProperty("aid", text(i, "aid"));
            r.addProperty("title", text(q.c.find("showpic_activities", "id", text(i, "aid")), "title"));
            return r;
        }, new JsonObject());
    }

    Object comments(Req q) throws Fail {
        JsonObject i = find(q.c, "showpic_images", q.param("id"), "没有这张照片");
        if (!"2".equals(q.param("type"))) throw new Fail(102, "类型错误");
        List<JsonObject> rows = all(q.c, "showpic_comments", "pid", text(i, "id"));
        if (rows.isEmpty()) throw new Fail(103, "暂无评论");
        return page(q, rows, m -> comment(q.c, m), new JsonObject());
    }

    Object comment(Req q) throws Fail {
        JsonObject u = q.user();
        JsonObject i = find(q.c, "showpic_images", q.param("id"), "没有这张照片");
        JsonObject m = Campus.obj("id", q.c.nextId("showpic_comments", "id"), "pid", text(i, "id"), "userid", text(u, "userid"),
                "comment", q.param("comment"));
        q.c.list("showpic_comments").add(m);
        q.msg = "评论成功";
        return comment(q.c, m);
    }

    Object complaint(Req q) throws Fail {
        JsonObject u = q.user();
        JsonObject i = find(q.c, "showpic_images", q.param("pid"), "没有这张照片");
        String reason = q.opt("reason"), detail = q.opt("detail");
        if (reason == null ? detail == null : !reason.matches("[1-5](,[1-5])*")) throw new Fail(102, "请选择或填写投诉原因");
        q.c.list("showpic_complaints").add(Campus.obj("pid", text(i, "id"), "userid", text(u, "userid"), "reason", reason, "detail", detail));
        q.msg = "投诉成功";
        return null;
    }

    Object upload(Req q) throws Fail {
        JsonObject u = q.user();
        JsonObject a = find(q.c, "showpic_activities", q.param("aid"), "没有这个活动");
        if (over(a) == 1) throw new Fail(102, "活动已结束");
        String desc = q.param("desc");
        JsonObject i = Campus.obj("id", q.c.nextId("showpic_images", "id"), "aid", text(a, "id"), "userid", text(u, "userid"),
                "image", q.file("upfile"), "description", desc);
        q.c.list("showpic_images").add(i);
        q.msg = "上传成功";
        return Campus.obj("id", text(i, "id"), "imageurl", url(text(i, "image")));
    }

    Object search(Req q) throws Fail {
        String name = q.param("nickname");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject u : all(q.c, "users", null, null))
            if (text(u, "nickname").contains(name) && !all(q.c, "showpic_images", "userid", text(u, "userid")).isEmpty()) rows.add(u);
        if (rows.isEmpty()) return Campus.obj("nextpage", 0);
        return page(q, rows, u -> {
            List<String> images = new ArrayList<>();
            for (JsonObject i : all(q.c, "showpic_images", "userid", text(u, "userid"))) if (images.size() < 3) images.add(url(text(i, "image")));
            return Campus.obj("id", text(u, "userid"), "title", text(u, "nickname"), "avatar", text(u, "pic"), "images", images);
        }, new JsonObject());
    }

    Object userImages(Req q) throws Fail {
        JsonObject u = q.c.find("users", "userid", q.param("uid"));
        if (u == null) throw new Fail(103, "没有这个用户");
        JsonObject info = Campus.obj("nickname", text(u, "nickname"), "uid", text(u, "userid"), "avatar", text(u, "pic"));
        return page(q, all(q.c, "showpic_images", "userid", text(u, "userid")), i -> photo(q.c, i, q.opt("userid")), info);
    }

    static JsonObject activity(Campus c, JsonObject a) {
        List<JsonObject> imgs = all(c, "showpic_images", "aid", text(a, "id"));
        Set<String> users = new HashSet<>();
        List<String> images = new ArrayList<>();
        for (JsonObject i : imgs) {
            users.add(text(i, "userid"));
            if (images.size() < 3) images.add(url(text(i, "image")));
        }
        return Campus.obj("id", text(a, "id"), "title", text(a, "title"), "joinNum", users.size() + "", "picNum", imgs.size() + "",
                "isOver", over(a), "images", images);
    }

    static JsonObject photo(Campus c, JsonObject i, String viewer) {
        JsonObject u = c.find("users", "userid", text(i, "userid"));
        return Campus.obj("id", text(i, "id"), "nickname", text(u, "nickname"), "avatar", text(u, "pic"), "imageurl", url(text(i, "image")),
                "description", text(i, "description"), "like", all(c, "showpic_likes", "id", text(i, "id")).size() + "",
                "comment", all(c, "showpic_comments", "pid", text(i, "id")).size() + "", "islike", liked(c, text(i, "id"), viewer) ? 1 : 0);
    }

    static JsonObject comment(Campus c, JsonObject m) {
        JsonObject u = c.find("users", "userid", text(m, "userid"));
        return Campus.obj("nickname", text(u, "nickname"), "comment", text(m, "comment"), "avatar", text(u, "pic"));
    }

    /** One page (page, limit) of the rows made into answers, with nextpage 0 after the last. */
    static Object page(Req q, List<JsonObject> rows, Function<JsonObject, JsonObject> f, JsonObject info) throws Fail {
        int page = num(q.param("page")), limit = num(q.param("limit"));
        JsonArray list = new JsonArray();
        for (int k = (page - 1) * limit; k < Math.min(rows.size(), page * limit); k++) list.add(f.apply(rows.get(k)));
        info.addProperty("nextpage", page * limit < rows.size() ? page + 1 : 0);
        info.add("list", list);
        return info;
    }

    static int num(String v) throws Fail {
        try {
            int n = Integer.parseInt(v);
            if (n > 0) return n;
        } catch (NumberFormatException e) { }
        throw new Fail(102, "分页参数错误");
    }

    /** The section's objects (newest first) whose key has the value, or all when key is null. */
    static List<JsonObject> all(Campus c, String section, String key, String value) {
        List<JsonObject> out = new ArrayList<>();
        synchronized (c) {
            for (JsonElement e : c.list(section)) if (key == null || text(e.getAsJsonObject(), key).equals(value)) out.add(0, e.getAsJsonObject());
        }
        return out;
    }

    static JsonObject find(Campus c, String section, String id, String missing) throws Fail {
        JsonObject o = c.find(section, "id", id);
        if (o == null) throw new Fail(103, missing);
        return o;
    }

    static boolean liked(Campus c, String id, String userid) {
        for (JsonObject l : all(c, "showpic_likes", "id", id)) if (text(l, "userid").equals(userid)) return true;
        return false;
    }

    static int over(JsonObject a) { return text(a, "endTime").compareTo(LocalDate.now().toString()) < 0 ? 1 : 0; }

    static String url(String image) { return image.startsWith("http") ? image : Campus.FILES + "showpic/" + image; }

    static String text(JsonObject o, String key) { return o == null || !o.has(key) || o.get(key).isJsonNull() ? "" : o.get(key).getAsString(); }
}
