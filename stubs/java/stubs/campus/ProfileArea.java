// Stands in for the campus profile calls: user info (mzc.user.get/update, avatar mzc.user.image.update),
// regions and schools, phone binding, security questions, password, nickname (serviceuser/upNickname)
// and the user's notices (mzc.user.notice.list, 10 a page, setread marks the page read).
package stubs.campus;

import com.google.gson.*;
import stubs.campus.Campus.*;

public class ProfileArea implements Area {
    static final String[] FIELDS = {"nickname", "signature", "name", "gender", "birthday", "idcard", "universityid",
            "universityname", "facultie", "majorcode", "entranceyear"};

    public void register(Campus c) {
        c.register("mzc.user.get", this::get);
        c.register("mzc.user.update", this::update);
        c.register("mzc.user.image.update", q -> {
            JsonObject u = q.user();
            u.addProperty("pic", q.file("pic"));
            return Campus.obj("pic", u.get("pic"));
        });
        c.register("mzc.region.list", q -> pick(q.c, "regions", "level", q.param("level"), "code", "name"));
        c.register("mzc.university.list", q -> pick(q.c, "universities", "regioncode", q.param("regioncode"), "id", "name"));
        c.register("mzc.user.phone.bind", this::bindPhone);
        c.register("mzc.user.all.securityquestion.list", q -> {
            q.user();
            return q.c.list("securityquestions");
        });
        c.register("mzc.user.securityquestion.bind", this::bindQuestions);
        c.register("mzc.user.password.update", this::password);
        c.register("serviceuser/upNickname", this::nickname);
        c.register("mzc.user.notice.list", this::notices);
    }

    static String text(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    Object get(Req q) throws Fail {
        JsonObject u = q.user(), info = new JsonObject();
        for (String f : FIELDS) info.add(f, u.get(f));
        info.addProperty("pic", text(u, "pic"));
        info.addProperty("phone", u.has("phone") ? text(u, "phone") : "0");
        info.addProperty("gender", u.has("gender") ? u.get("gender").getAsInt() : 0);
        JsonObject question = q.c.find("securityquestions", "id", text(u, "questionid1"));
        info.addProperty("questiondesc1", question == null ? null : text(question, "desc"));
        return info;
    }

    Object update(Req q) throws Fail {
        JsonObject u = q.user();
        for (String f : FIELDS) if (q.opt(f) != null) u.addProperty(f, q.opt(f));
        if (q.opt("gender") != null) u.addProperty("gender", Integer.parseInt(q.opt("gender")));
        q.msg = "更新成功";
        return null;
    }

    /** The objects of the section whose key has the value, with the two fields asked; 103 when none. */
    static Object pick(Campus c, String section, String key, String value, String f1, String f2) throws Fail {
        JsonArray a = new JsonArray();
        for (JsonElement e : c.list(section)) {
            JsonObject o = e.getAsJsonObject();
            if (value.equals(text(o, key))) a.add(Campus.obj(f1, o.get(f1), f2, o.get(f2)));
        }
        if (a.size() == 0) throw new Fail(103, "没有数据");
        return a;
    }

    Object bindPhone(Req q) throws Fail {
        JsonObject u = q.user(), other = q.c.find("users", "phone", q.param("phone"));
        if (other != null && other != u) throw new Fail(109, "该手机号已被绑定");
        q.c.checkCode(q.param("phone"), "4", q.param("authenticode"));
        u.addProperty("phone", q.param("phone"));
        q.msg = "绑定成功";
        return null;
    }

    Object bindQuestions(Req q) throws Fail {
        JsonObject u = q.user();
        for (String n : new String[]{"1", "2"}) {
            if (q.c.find("securityquestions", "id", q.param("questionid" + n)) == null) throw new Fail(102, "问题不存在");
            u.addProperty("questionid" + n, Integer.parseInt(q.param("questionid" + n)));
            u.addProperty("answer" + n, q.rsa("answer" + n));
        }
        q.msg = "密保绑定成功";
        return null;
    }

    Object password(Req q) throws Fail {
        JsonObject u = q.user();
        if (!q.rsa("oldpassword").equals(text(u, "password"))) throw new Fail(108, "原密码错误");
        u.addProperty("password", q.rsa("newpassword"));
        q.msg = "密码修改成功";
        return null;
    }

    Object nickname(Req q) throws Fail {
        JsonObject u = q.c.find("users", "userid", q.param("uid"));
        if (u == null) throw new Fail(103, "用户不存在");
        u.addProperty("nickname", q.param("nickname"));
        q.msg = "修改成功";
        return null;
    }

    Object notices(Req q) throws Fail {
        JsonObject u = q.user();
        int page = q.opt("page") == null ? 1 : Integer.parseInt(q.opt("page")), all = 0;
        JsonArray list = new JsonArray();
        for (JsonElement e : q.c.list("notices")) {
            JsonObject n = e.getAsJsonObject();
            if (!text(n, "userid").equals(text(u, "userid")) || all++ < (page - 1) * 10 || list.size() == 10) continue;
            if ("1".equals(q.opt("setread"))) n.addProperty("read", 1);
            list.add(Campus.obj("id", n.get("id"), "title", n.get("title"), "content", n.get("content"), "addtime", n.get("addtime")));
        }
        if (list.size() == 0) throw new Fail(103, "暂无通知");
        return Campus.obj("nextpage", all > page * 10 ? page + 1 : 0, "list", list);
    }
}
