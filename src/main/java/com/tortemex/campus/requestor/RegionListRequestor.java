/*
 * Requests regions with the level parameter fixed to the string "1", using an item type that adds
 * nothing to BaseClubItem.
 */
package com.tortemex.campus.requestor;

import android.content.Context;

import com.tortemex.campus.mode.BaseClubItem;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.List;

/**
 * The first level of the region list (mzc.region.list, level 1).
 */
public class RegionListRequestor extends BaseClubRequestor {

    public RegionListRequestor(Context context, OnModelProcessListener listener) {
        super(context, listener);
    }

    @Override
    protected String getMethod() {
        return "mzc.region.list";
    }

    @Override
    protected BaseClubItem createItem() {
        // The anonymous subclass declares nothing beyond serialVersionUID, so the item holds only
        // what BaseClubItem itself defines.
        return new BaseClubItem() {
            private static final long serialVersionUID = 1L;
        };
    }

    @Override
    protected void addParams(List<NameValuePair> params) {
        params.add(new BasicNameValuePair("level", "1"));
    }
}
