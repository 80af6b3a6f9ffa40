/*
 * Requests one club activity by its string id. The overrides give the base requestor a method
 * name, a new CommonItem as the item type and the id as parameter, and getCommonItem() reads the
 * result back typed.
 */
package com.tortemex.campus.requestor;

import android.content.Context;

import com.tortemex.campus.mode.BaseClubItem;
import com.tortemex.campus.mode.CommonItem;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.List;

/**
 * Details of one club activity (mzc.activity.detail, param aid).
 */
public class ClubCommonRequestor extends BaseClubRequestor {
    private final String mId;

    public ClubCommonRequestor(Context context, OnModelProcessListener listener, String id) {
        super(context, listener);
        mId = id;
    }

    @Override
    protected String getMethod() {
        return "mzc.activity.detail";
    }

    @Override
    protected BaseClubItem createItem() {
        return new CommonItem();
    }

    @Override
    protected void addParams(List<NameValuePair> params) {
        params.add(new BasicNameValuePair("aid", mId));
    }

    public CommonItem getCommonItem() {
        // The cast holds only as long as createItem() keeps returning a CommonItem.
        return (CommonItem) getItem();
    }
}
