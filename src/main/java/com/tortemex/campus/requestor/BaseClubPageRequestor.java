package com.tortemex.campus.requestor;

import android.content.Context;

import com.tortemex.NeedOverrideException;
import com.tortemex.campus.mode.BaseClubItem;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * A paged campus request: request() asks page 1, requestNextPage() the page after the last one
 * loaded (params page and limit). The items of the pages loaded so far are kept in order.
 */
public abstract class BaseClubPageRequestor extends BaseClubRequestor {
    public static final int PAGE_SIZE = 10;

    private int mPageIndex;
    private int mRequestPage = 1;
    private final List<Object> mDataList = new ArrayList<Object>();

    /**
     * A page of the answer: subclasses map their array into mItems in addDataArrayMapping(),
     * which this constructor calls.
     */
    public static class PageItem extends BaseClubItem {
        private static final long serialVersionUID = -2707036117366624375L;

        public List mItems;

        public PageItem() {
            addDataArrayMapping();
        }

        public void addDataArrayMapping() {
            throw new NeedOverrideException("PageItem.addDataArrayMapping");
        }
    }

    public BaseClubPageRequestor(Context context, OnModelProcessListener listener) {
        super(context, listener);
    }

    @Override
    public void request() {
        mRequestPage = 1;
        super.request();
    }

    public void requestNextPage() {
        mRequestPage = mPageIndex + 1;
        super.request();
    }

    /** The last page loaded (0 before the first). */
    public int getPageIndex() {
        return mPageIndex;
    }

    /** Items of all pages loaded so far. */
    public List getDataList() {
        return mDataList;
    }

    @Override
    protected List<NameValuePair> buildParams() {
        List<NameValuePair> params = super.buildParams();
        params.add(new BasicNameValuePair("page", String.valueOf(mRequestPage)));
        params.add(new BasicNameValuePair("limit", String.valueOf(PAGE_SIZE)));
        return params;
    }

    @Override
    protected void onItemParsed(BaseClubItem item) {
        if (getLastRequestResult() != VShareRequestResult.SUCCESS) {
            return;
        }
        if (mRequestPage == 1) {
            mDataList.clear();
        }
        mPageIndex = mRequestPage;
        List items = ((PageItem) item).mItems;
        if (items != null) {
            mDataList.addAll(items);
        }
    }
}
