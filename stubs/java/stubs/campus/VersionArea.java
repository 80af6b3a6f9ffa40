// Stands in for the campus update check (mzc.version.check and serviceindex/checkVersion):
// the latest version for the "os" asked, with the URL that serves its APK.
package stubs.campus;

import com.google.gson.JsonObject;
import stubs.campus.Campus.*;

public class VersionArea implements Area {
    public void register(Campus c) {
        c.register("mzc.version.check", this::check);
        c.register("serviceindex/checkVersion", this::check);
    }

    Object check(Req q) throws Fail {
        JsonObject v = q.c.find("versions", "os", q.param("os"));
        if (v == null) throw new Fail(103, "没有新版本");
        return Campus.obj("officialid", v.get("officialid").getAsString(), "url", Campus.FILES + v.get("file").getAsString(),
                "explanation", v.get("explanation"), "install", v.get("install").getAsString());
    }
}
