/*
 * Base of the campus answers: maps errno and errstr from the JSON and turns errno into the result
 * that requestors store.
 */
package com.tortemex.campus.mode;

import com.tortemex.campus.requestor.BaseClubRequestor;
import com.tortemex.util.net.parser.AbstractIFJSONItem;

/**
 * Answer of the campus service: {errno, errstr, info}, errno 100 meaning success.
 */
public abstract class BaseClubItem extends AbstractIFJSONItem {
    private static final long serialVersionUID = 2318309342170524687L;
    /**
     * Only this errno counts as success; an int field left unset by the parse stays 0 and gives
     * FAILED.
     */
    private static final int RESULT_CODE_SUCCESS = 100;

    public int mErrno;

    public String mErrstr;

    /**
     * Subclass constructors add their own mapping rules after these.
     */
    public BaseClubItem() {
        addMappingRuleField("mErrno", "errno");
        addMappingRuleField("mErrstr", "errstr");
    }

    public BaseClubRequestor.VShareRequestResult getResultCode() {
        return mErrno == RESULT_CODE_SUCCESS ? BaseClubRequestor.VShareRequestResult.SUCCESS
                : BaseClubRequestor.VShareRequestResult.FAILED;
    }

    public String getErrstr() {
        return mErrstr;
    }
}
