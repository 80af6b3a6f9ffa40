/*
 * Requests the products of one points column through BaseClubPageRequestor, with a
 * PointsProductListItem as the item type; this class adds no page parameter itself, only the
 * column id.
 */
package com.tortemex.campus.requestor;

import android.content.Context;

import com.tortemex.campus.mode.BaseClubItem;
import com.tortemex.campus.mode.PointsProductListItem;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.List;

/**
 * The products of one point column, page by page (mzc.point.product.list, param cid).
 */
public class PointsProductListRequestor extends BaseClubPageRequestor {
    private final int mColumnId;

    public PointsProductListRequestor(Context context, OnModelProcessListener listener, int columnId) {
        super(context, listener);
        mColumnId = columnId;
    }

    @Override
    protected String getMethod() {
        return "mzc.point.product.list";
    }

    @Override
    protected BaseClubItem createItem() {
        return new PointsProductListItem();
    }

    @Override
    protected void addParams(List<NameValuePair> params) {
        // mColumnId is final, so every request made through this instance names the same column.
        params.add(new BasicNameValuePair("cid", String.valueOf(mColumnId)));
    }
}
