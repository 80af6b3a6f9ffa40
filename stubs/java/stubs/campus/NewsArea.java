// Stands in for the campus news calls: the column list (mzc.news.list by cid, page and limit), one
// article (mzc.news.get) and the like of an article by device (serviceindex/like, type 1).
package stubs.campus;

import com.google.gson.*;
import java.util.*;
import stubs.campus.Campus.*;

public class NewsArea implements Area {
    public void register(Campus c) {
        c.register("mzc.news.list", this::list);
        c.register("mzc.news.get", this::get);
        c.register("serviceindex/like", this::like);
    }

    Object list(Req q) throws Fail {
        String cid = q.param("cid");
        int page = num(q.param("page")), limit = num(q.param("limit"));
        if (page < 1 || limit < 1) throw new Fail(102, "分页参数错误");
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : q.c.list("news")) if (e.getAsJsonObject().get("cid").getAsString().equals(cid)) all.add(e.getAsJsonObject());
        JsonArray rows = new JsonArray();
        for (int i = (page - 1) * limit; i < Math.min(all.size(), page * limit); i++) {
            JsonObject n = all.get(i), r = Campus.obj("id", n.get("id").getAsString(), "title", n.get("title").getAsString(),
                    "type", n.get("type").getAsString(), "tag", n.get("tag").getAsString(), "like", n.get("like").getAsString());
            JsonArray img = n.getAsJsonArray("img");
            for (int k = 0; k < img.size(); k++) r.addProperty("imgurl" + (k + 1), Campus.FILES + "news/" + img.get(k).getAsString());
            if (n.has("video")) r.addProperty("videourl", Campus.FILES + "news/" + n.get("video").getAsString());
            rows.add(r);
        }
        return Campus.obj("nextpage", page * limit < all.size() ? page + 1 : 0, "list", rows);
    }

    Object get(Req q) throws Fail {
        JsonObject n = news(q, "newsId");
        List<String> pics = new ArrayList<>();
        for (JsonElement e : n.getAsJsonArray("img")) pics.add(Campus.FILES + "news/" + e.getAsString());
        return Campus.obj("title", n.get("title").getAsString(), "content", n.get("content").getAsString(), "pics", pics);
    }

    Object like(Req q) throws Fail {
        String device = q.param("deviceId");
        if (!"1".equals(q.param("type"))) throw new Fail(102, "类型错误");
        JsonObject n = news(q, "id");
        for (JsonElement e : q.c.list("newslikes")) {
            JsonObject l = e.getAsJsonObject();
            if (l.get("id").getAsString().equals(q.param("id")) && l.get("deviceId").getAsString().equals(device)) throw new Fail(104, "已经赞过了");
        }
        q.c.list("newslikes").add(Campus.obj("id", q.param("id"), "deviceId", device));
        n.addProperty("like", n.get("like").getAsInt() + 1);
        q.msg = "点赞成功";
        return Campus.obj("like", n.get("like").getAsString());
    }

    static JsonObject news(Req q, String param) throws Fail {
        JsonObject n = q.c.find("news", "id", q.param(param));
        if (n == null) throw new Fail(103, "没有这条资讯");
        return n;
    }

    static int num(String s) throws Fail {
        try { return Integer.parseInt(s); } catch (NumberFormatException e) { throw new Fail(102, "参数错误"); }
    }
}
