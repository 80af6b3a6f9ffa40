// Stands in for the campus user centre (mzc.user.center): the user's nickname and avatar ("pic") and
// whether one of the user's notices is unread (newnotice 1).
package stubs.campus;

import com.google.gson.*;
import stubs.campus.Campus.*;

public class UserCenterArea implements Area {
    public void register(Campus c) {
        c.register("mzc.user.center", this::center);
    }

    Object center(Req q) throws Fail {
        JsonObject u = q.user();
        int unread = 0;
        for (JsonElement e : q.c.list("notices")) {
            JsonObject n = e.getAsJsonObject();
            if (n.get("userid").getAsString().equals(u.get("userid").getAsString()) && n.get("read").getAsInt() == 0) unread = 1;
        }
        return Campus.obj("nickname", u.has("nickname") ? u.get("nickname") : null, "avatar", u.has("pic") ? u.get("pic") : null,
                "newnotice", unread);
    }
}
