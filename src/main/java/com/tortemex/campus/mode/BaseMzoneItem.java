/*
 * Base for JSON replies that carry a numeric status under "code" and a message under "info", and
 * it turns that number into a success or failure result for callers.
 */
package com.tortemex.campus.mode;

import com.tortemex.campus.requestor.BaseMzoneRequestor;
import com.tortemex.util.net.parser.AbstractIFJSONItem;

public abstract class BaseMzoneItem extends AbstractIFJSONItem {
    private static final long serialVersionUID = -1627595062142057276L;
    private static final int RESULT_CODE_SUCCESS = 100;

    public String mResultMessage;

    public int mResultCode;

    public BaseMzoneItem() {
        addMappingRuleField("mResultCode", "code");
        addMappingRuleField("mResultMessage", "info");

    }

    /**
     * Only 100 counts as SUCCESS; any other value, such as 0 or 200, gives FAILED.
     */
    public BaseMzoneRequestor.ClubRequestResult getResultCode() {
        return mResultCode == RESULT_CODE_SUCCESS ? BaseMzoneRequestor.ClubRequestResult.SUCCESS
                : BaseMzoneRequestor.ClubRequestResult.FAILED;
    }

    public String getResultMessage() {
        return mResultMessage;
    }


}
