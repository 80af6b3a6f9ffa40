/*
 * Requests pages of the school's club activities and reshapes each parsed page before handing it
 * on. Every element of the page's list is replaced by a VideosListViewItem wrapping just that
 * element, and only then does onItemParsed pass the changed item to the base class.
 */
package com.tortemex.campus.requestor;

import android.content.Context;

import com.tortemex.campus.mode.BaseClubItem;
import com.tortemex.campus.mode.ClubListItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The school's club activities, page by page (mzc.activity.list). Each row of the data list is a
 * VideosListViewItem holding one activity.
 */
public class SchoolActivityRequestor extends BaseClubPageRequestor {

    /**
     * Wraps one object in an immutable list of size one, and getVideos() returns that same list on
     * each call.
     */
    public static class VideosListViewItem {
        private final List<Object> mVideos;

        public VideosListViewItem(Object item) {
            mVideos = Collections.singletonList(item);
        }

        public List<Object> getVideos() {
            return mVideos;
        }
    }

    public SchoolActivityRequestor(Context context, OnModelProcessListener listener) {
        super(context, listener);
    }

    @Override
    protected String getMethod() {
        return "mzc.activity.list";
    }

    @Override
    protected BaseClubItem createItem() {
        return new ClubListItem();
    }

    @Override
    protected void onItemParsed(BaseClubItem item) {
        ClubListItem page = (ClubListItem) item;
        // A page whose list is null is passed on unchanged, and an empty list becomes a new empty
        // list.
        if (page.mItems != null) {
            List<Object> rows = new ArrayList<Object>();
            for (Object o : page.mItems) {
                rows.add(new VideosListViewItem(o));
            }
            page.mItems = rows;
        }
        // This call comes last, so the base class receives the wrapped rows and not the raw
        // elements.
        super.onItemParsed(item);
    }
}
