/*
 * Asks for the column list of the points market; it adds no parameters, giving only the method
 * name and a PointsColumnListItem as the item type.
 */
package com.tortemex.campus.requestor;

import android.content.Context;

import com.tortemex.campus.mode.BaseClubItem;
import com.tortemex.campus.mode.PointsColumnListItem;

/**
 * The columns of the points market (mzc.point.column.list).
 */
public class PointsColumnRequestor extends BaseClubRequestor {

    public PointsColumnRequestor(Context context, OnModelProcessListener listener) {
        super(context, listener);
    }

    @Override
    protected String getMethod() {
        return "mzc.point.column.list";
    }

    @Override
    protected BaseClubItem createItem() {
        return new PointsColumnListItem();
    }
}
