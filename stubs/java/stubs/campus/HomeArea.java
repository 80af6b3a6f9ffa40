// Stands in for the campus calls of the main screen: the club activity list (mzc.activity.list by page
// and limit), the ad columns (mzc.ad.list) and the feedback (mzc.comment.feedback, kept in "feedbacks").
package stubs.campus;

import com.google.gson.*;
import stubs.campus.Campus.*;

public class HomeArea implements Area {
    static final String[] ITEM_KEYS = {"aid", "name", "description", "image", "url", "isover", "begindate", "enddate"};

    public void register(Campus c) {
        c.register("mzc.activity.list", this::activities);
        c.register("mzc.ad.list", this::ads);
        c.register("mzc.comment.feedback", this::feedback);
    }

    Object activities(Req q) throws Fail {
        int page, limit;
        try { page = Integer.parseInt(q.param("page")); limit = Integer.parseInt(q.param("limit")); } catch (NumberFormatException e) { throw new Fail(102, "分页参数错误"); }
        JsonArray all = q.c.list("activities"), rows = new JsonArray();
        for (int i = (page - 1) * limit; i >= 0 && i < Math.min(all.size(), page * limit); i++) rows.add(item(all.get(i).getAsJsonObject()));
        if (rows.size() == 0) throw new Fail(103, "没有更多活动");
        return Campus.obj("info", item(all.get(0).getAsJsonObject()), "list", rows);
    }

    static JsonObject item(JsonObject a) {
        JsonObject r = new JsonObject();
        for (String k : ITEM_KEYS) if (a.has(k)) r.add(k, a.get(k));
        if (a.has("image")) r.addProperty("image", Campus.FILES + a.get("image").getAsString());
        if (a.has("url")) r.addProperty("url", Campus.FILES + a.get("url").getAsString());
        return r;
    }

    Object ads(Req q) throws Fail {
        JsonArray columns = new JsonArray();
        for (JsonElement e : q.c.list("ads")) {
            JsonObject ad = e.getAsJsonObject(), column = null;
            for (JsonElement c : columns) if (c.getAsJsonObject().get("code").equals(ad.get("code"))) column = c.getAsJsonObject();
            if (column == null) columns.add(column = Campus.obj("code", ad.get("code"), "content", new JsonArray()));
            column.getAsJsonArray("content").add(Campus.obj("imageurl", Campus.FILES + ad.get("imageurl").getAsString(),
                    "title", ad.get("title"), "desc", ad.get("desc")));
        }
        if (columns.size() == 0) throw new Fail(103, "没有广告");
        return columns;
    }

    Object feedback(Req q) throws Fail {
        String content = q.param("content");
        Object userid = q.opt("userid") == null ? null : q.user().get("userid");
        q.c.list("feedbacks").add(Campus.obj("id", q.c.nextId("feedbacks", "id"), "userid", userid, "content", content,
                "addtime", System.currentTimeMillis() / 1000));
        q.msg = "感谢您的反馈";
        return null;
    }
}
