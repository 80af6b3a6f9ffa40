/*
 * Sends the given number as the mobile param of mzc.mzone.checkmobile and parses the answer into a
 * CheckMobileItem. getCommonItem returns that item after onSuccess, and getLastRequestResult tells
 * whether errno was 100.
 */
package com.tortemex.campus.requestor;

import android.content.Context;

import com.tortemex.campus.mode.BaseClubItem;
import com.tortemex.campus.mode.CheckMobileItem;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.List;

/**
 * Asks the campus service whether a number is one of the operator's (info/ismobile "1").
 */
public class CheckMobileRequestor extends BaseClubRequestor {
    /**
     * Fixed at construction, so each number needs a new requestor.
     */
    private final String mMobile;

    public CheckMobileRequestor(Context context, OnModelProcessListener listener, String mobile) {
        super(context, listener);
        mMobile = mobile;
    }

    @Override
    protected String getMethod() {
        return "mzc.mzone.checkmobile";
    }

    @Override
    protected BaseClubItem createItem() {
        return new CheckMobileItem();
    }

    @Override
    protected void addParams(List<NameValuePair> params) {
        params.add(new BasicNameValuePair("mobile", mMobile));
    }

    public CheckMobileItem getCommonItem() {
        return (CheckMobileItem) getItem();
    }
}
