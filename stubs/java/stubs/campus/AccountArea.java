// Stands in for the campus account calls: SMS codes (mzc.authenticode.send, types 1 register,
// 3 reset password, 4 bind phone), sign-up by phone (mzc.user.register.phone), log-in (mzc.user.login) and
// password reset by SMS code or by the user's two security questions (questionid1/2, answer1/2 of "users",
// descriptions in "securityquestions").
package stubs.campus;

import com.google.gson.JsonObject;
import stubs.campus.Campus.*;

public class AccountArea implements Area {
    public void register(Campus c) {
        c.register("mzc.authenticode.send", this::send);
        c.register("mzc.user.register.phone", this::registerPhone);
        c.register("mzc.user.login", this::login);
        c.register("mzc.user.resetpassword.phone", this::resetByPhone);
        c.register("mzc.user.securityquestion.get", this::questions);
        c.register("mzc.user.resetpassword.securityquestion", this::resetByQuestions);
    }

    Object send(Req q) throws Fail {
        String phone = q.param("phone"), type = q.param("type");
        boolean known = q.c.find("users", "phone", phone) != null;
        if (!phone.matches("1\\d{10}") || !type.matches("[134]")) throw new Fail(102, "手机号或类型错误");
        if (type.equals("1") && known) throw new Fail(109, "该手机号已注册");
        if (type.equals("3") && !known) throw new Fail(103, "该手机号未注册");
        q.c.sendCode(phone, type);
        q.msg = "验证码已发送";
        return null;
    }

    Object registerPhone(Req q) throws Fail {
        String phone = q.param("phone"), password = q.rsa("password");
        if (q.c.find("users", "phone", phone) != null) throw new Fail(109, "该手机号已注册");
        q.c.checkCode(phone, "1", q.param("authenticode"));
        JsonObject u = Campus.obj("userid", q.c.nextId("users", "userid"), "phone", phone, "password", password,
                "token", Campus.token(), "imei", q.opt("imei"));
        q.c.list("users").add(u);
        q.msg = "注册成功";
        return Campus.obj("userid", u.get("userid"), "token", u.get("token"));
    }

    Object login(Req q) throws Fail {
        JsonObject u = q.c.find("users", "phone", q.param("phone"));
        String password = q.rsa("password");
        if (u == null) throw new Fail(103, "该手机号未注册");
        if (!password.equals(u.get("password").getAsString())) throw new Fail(108, "密码错误");
        u.addProperty("token", Campus.token());
        q.msg = "登录成功";
        return Campus.obj("userid", u.get("userid"), "token", u.get("token"));
    }

    Object resetByPhone(Req q) throws Fail {
        JsonObject u = q.c.find("users", "phone", q.param("phone"));
        String password = q.rsa("password");
        if (u == null) throw new Fail(103, "该手机号未注册");
        q.c.checkCode(u.get("phone").getAsString(), "3", q.param("authenticode"));
        return setPassword(q, u, password);
    }

    Object questions(Req q) throws Fail {
        JsonObject u = byNickname(q);
        return Campus.obj("questionid1", str(u, "questionid1"), "questionid2", str(u, "questionid2"),
                "questiondesc1", desc(q, str(u, "questionid1")), "questiondesc2", desc(q, str(u, "questionid2")));
    }

    Object resetByQuestions(Req q) throws Fail {
        JsonObject u = byNickname(q);
        String a1 = q.rsa("answer1"), a2 = q.rsa("answer2"), password = q.rsa("password");
        if (str(u, "answer1") == null || !a1.equals(str(u, "answer1")) || !a2.equals(str(u, "answer2")))
            throw new Fail(108, "密保答案错误");
        return setPassword(q, u, password);
    }

    static Object setPassword(Req q, JsonObject u, String password) throws Fail {
        if (password.isEmpty()) throw new Fail(102, "密码不能为空");
        u.addProperty("password", password);
        q.msg = "密码已重置";
        return null;
    }

    static JsonObject byNickname(Req q) throws Fail {
        JsonObject u = q.c.find("users", "nickname", q.param("nickname"));
        if (u == null) throw new Fail(103, "该昵称不存在");
        return u;
    }

    static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    static String desc(Req q, String id) {
        JsonObject d = q.c.find("securityquestions", "id", id);
        return d == null ? null : str(d, "desc");
    }
}
