// Stands in for the club activity detail (mzc.activity.detail, param aid) and the enrolment
// (mzc.activity.enroll: aid, userid, token; once per user and activity, kept in "enrollments"),
// over the "activities" section that HomeArea lists.
package stubs.campus;

import com.google.gson.*;
import stubs.campus.Campus.*;

public class ClubArea implements Area {
    static final String[] KEYS = {"name", "address", "organizer", "contactperson", "phone", "servicetarget", "longitude",
            "latitude", "begindate", "enddate", "descript_o", "descript_t", "caneroll", "isover"};

    public void register(Campus c) {
        c.register("mzc.activity.detail", this::detail);
        c.register("mzc.activity.enroll", this::enroll);
    }

    static JsonObject activity(Req q) throws Fail {
        JsonObject a = q.c.find("activities", "aid", q.param("aid"));
        if (a == null) throw new Fail(103, "活动不存在");
        return a;
    }

    Object detail(Req q) throws Fail {
        JsonObject a = activity(q), r = new JsonObject();
        for (String k : KEYS) if (a.has(k)) r.add(k, a.get(k));
        if (a.has("description")) r.add("descript", a.get("description"));
        for (String k : new String[]{"image", "image_o", "image_t"}) if (a.has(k)) r.addProperty(k, Campus.FILES + a.get(k).getAsString());
        return r;
    }

    Object enroll(Req q) throws Fail {
        JsonObject a = activity(q), u = q.user();
        if (!a.has("caneroll") || a.get("caneroll").getAsInt() != 1 || a.get("isover").getAsInt() != 0) throw new Fail(102, "该活动不能报名");
        JsonArray all = q.c.list("enrollments");
        for (JsonElement e : all)
            if (e.getAsJsonObject().get("aid").equals(a.get("aid")) && e.getAsJsonObject().get("userid").equals(u.get("userid")))
                throw new Fail(109, "您已报名该活动");
        all.add(Campus.obj("aid", a.get("aid"), "userid", u.get("userid")));
        q.msg = "报名成功";
        return null;
    }
}
