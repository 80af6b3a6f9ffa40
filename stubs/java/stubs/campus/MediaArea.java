// Stands in for the campus media calls: video columns (mzc.video.list: cid, page, limit; the column's
// top video and a page of the others), the points market (mzc.point.column.list, mzc.point.product.list
// by cid and page, mzc.point.product.detail by id) and the books (mzc.book.list by page; mzc.book.downurl
// by bookid, answered in XML with the book's epubURL).
package stubs.campus;

import com.google.gson.*;
import stubs.campus.Campus.*;

public class MediaArea implements Area {
    public void register(Campus c) {
        c.register("mzc.video.list", this::videos);
        c.register("mzc.point.column.list", q -> q.c.list("point_columns"));
        c.register("mzc.point.product.list", q -> Campus.obj("list", page(q, filter(q, "point_products", "cid", q.param("cid")))));
        c.register("mzc.point.product.detail", q -> out(find(q, "point_products", q.param("id"))));
        c.register("mzc.book.list", q -> Campus.obj("list", page(q, q.c.list("books"))));
        c.register("mzc.book.downurl", this::downurl);
    }

    Object videos(Req q) throws Fail {
        JsonArray column = filter(q, "videos", "cid", q.param("cid")), rest = new JsonArray();
        JsonObject top = null;
        for (JsonElement e : column)
            if (top == null && e.getAsJsonObject().has("top")) top = out(e.getAsJsonObject()); else rest.add(e);
        JsonObject info = Campus.obj("list", page(q, rest));
        if (top != null) info.add("info", top);
        return info;
    }

    Object downurl(Req q) throws Fail {
        JsonObject book = find(q, "books", q.param("bookid"));
        return new Raw("text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"utf-8\"?><book><id>" + book.get("id")
                + "</id><epubURL>" + Campus.FILES + book.get("file").getAsString() + "</epubURL></book>");
    }

    static JsonArray filter(Req q, String section, String key, String value) {
        JsonArray r = new JsonArray();
        for (JsonElement e : q.c.list(section)) if (e.getAsJsonObject().get(key).getAsString().equals(value)) r.add(e);
        return r;
    }

    static JsonObject find(Req q, String section, String id) throws Fail {
        JsonObject o = q.c.find(section, "id", id);
        if (o == null) throw new Fail(103, "没有找到");
        return o;
    }

    /** The page asked for (page, limit), with file paths made URLs. */
    static JsonArray page(Req q, JsonArray all) throws Fail {
        int page, limit;
        try { page = Integer.parseInt(q.param("page")); limit = Integer.parseInt(q.param("limit")); } catch (NumberFormatException e) { throw new Fail(102, "分页参数错误"); }
        JsonArray rows = new JsonArray();
        for (int i = Math.max(0, (page - 1) * limit); i < Math.min(all.size(), page * limit); i++) rows.add(out(all.get(i).getAsJsonObject()));
        return rows;
    }

    static JsonObject out(JsonObject o) {
        JsonObject r = o.deepCopy();
        for (String k : new String[]{"image", "videourl"}) if (r.has(k)) r.addProperty(k, Campus.FILES + r.get(k).getAsString());
        return r;
    }
}
