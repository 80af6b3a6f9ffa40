/*
 * Requests the ad list with no extra params. The answer parses into an AdListItem, which
 * getAdListItem returns after onSuccess and null before the first parsed answer.
 */
package com.tortemex.campus.requestor;

import android.content.Context;

import com.tortemex.campus.mode.AdListItem;
import com.tortemex.campus.mode.BaseClubItem;

/**
 * The ad columns with their pictures (mzc.ad.list).
 */
public class AdListRequestor extends BaseClubRequestor {

    public AdListRequestor(Context context, OnModelProcessListener listener) {
        super(context, listener);
    }

    @Override
    protected String getMethod() {
        return "mzc.ad.list";
    }

    @Override
    protected BaseClubItem createItem() {
        return new AdListItem();
    }

    public AdListItem getAdListItem() {
        return (AdListItem) getItem();
    }
}
