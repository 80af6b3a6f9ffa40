package com.tortemex.campus.requestor;

import android.content.Context;

import com.tortemex.util.model.AbstractModel;

/**
 * Base of the operator (M-Zone) requests; their answers are BaseMzoneItem.
 */
public abstract class BaseMzoneRequestor extends AbstractModel {

    public enum ClubRequestResult {
        SUCCESS, FAILED
    }

    public BaseMzoneRequestor(Context context, OnModelProcessListener listener) {
        super(context, listener);
    }
}
