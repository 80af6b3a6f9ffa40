/*
 * Requests one points product by its numeric id, which is fixed at construction; a
 * PointsDetailItem is the item type.
 */
package com.tortemex.campus.requestor;

import android.content.Context;

import com.tortemex.campus.mode.BaseClubItem;
import com.tortemex.campus.mode.PointsDetailItem;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.List;

/**
 * One point product (mzc.point.product.detail, param id).
 */
public class PointsDetailRequestor extends BaseClubRequestor {
    private final int mId;

    public PointsDetailRequestor(Context context, OnModelProcessListener listener, int id) {
        super(context, listener);
        mId = id;
    }

    @Override
    protected String getMethod() {
        return "mzc.point.product.detail";
    }

    @Override
    protected BaseClubItem createItem() {
        return new PointsDetailItem();
    }

    @Override
    protected void addParams(List<NameValuePair> params) {
        // String.valueOf turns an id of 42 into "42"; a zero or negative id is sent as given,
        // since nothing here checks it.
        params.add(new BasicNameValuePair("id", String.valueOf(mId)));
    }
}
