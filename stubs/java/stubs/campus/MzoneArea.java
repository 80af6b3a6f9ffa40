// Stands in for the campus check of an operator number (mzc.mzone.checkmobile): ismobile "1" when the
// number is one of the operator's subscribers (section "subscribers", as the operator stand-in reads it).
package stubs.campus;

import stubs.campus.Campus.*;

public class MzoneArea implements Area {
    public void register(Campus c) {
        c.register("mzc.mzone.checkmobile", q -> Campus.obj("ismobile", q.c.find("subscribers", "phone", q.param("mobile")) != null ? "1" : "0"));
    }
}
