package com.tortemex.campus.requestor;

import android.content.Context;

import com.tortemex.campus.mode.BaseClubItem;
import com.tortemex.campus.mode.VideoListItem;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.List;

/**
 * The videos of one column, page by page (mzc.video.list, param cid): a top item and the list.
 */
public class VideoListRequestor extends BaseClubPageRequestor {
    public static String[] COLUMN_TITLE = { "推荐", "讲座", "社团" };
    public static int[] COLUMN_ID = { 1, 2, 3 };

    private final int mColumnId;

    public VideoListRequestor(Context context, OnModelProcessListener listener, int columnId) {
        super(context, listener);
        mColumnId = columnId;
    }

    @Override
    protected String getMethod() {
        return "mzc.video.list";
    }

    @Override
    protected BaseClubItem createItem() {
        return new VideoListItem();
    }

    @Override
    protected void addParams(List<NameValuePair> params) {
        params.add(new BasicNameValuePair("cid", String.valueOf(mColumnId)));
    }

    /** The column's top video of the last page loaded, or null. */
    public VideoListItem.VideoItem getTopone() {
        VideoListItem item = (VideoListItem) getItem();
        return item == null ? null : item.mTopItem;
    }
}
