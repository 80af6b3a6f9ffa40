/*
 * Pages through the book list. The base class adds page and limit, and each page parses into a
 * BookListItem whose books join getDataList.
 */
package com.tortemex.campus.requestor;

import android.content.Context;

import com.tortemex.campus.mode.BaseClubItem;
import com.tortemex.campus.mode.BookListItem;

/**
 * The books, page by page (mzc.book.list).
 */
public class BookListRequestor extends BaseClubPageRequestor {

    public BookListRequestor(Context context, OnModelProcessListener listener) {
        super(context, listener);
    }

    @Override
    protected String getMethod() {
        return "mzc.book.list";
    }

    @Override
    protected BaseClubItem createItem() {
        return new BookListItem();
    }
}
