/*
 * Maps a paged JSON reply of activities. The object under "info/info" becomes mTopItem, and the
 * array under "info/list" fills the inherited mItems list through addDataArrayMapping.
 * ActivityItem holds an activity's id, texts, media links, duration text and date range, and it
 * sorts itself into VIDEO or TOPIC by one integer field.
 */
package com.tortemex.campus.mode;

import com.tortemex.campus.requestor.BaseClubPageRequestor;
import com.tortemex.util.net.parser.AbstractIFJSONItem;

public class ClubListItem extends BaseClubPageRequestor.PageItem {
    private static final long serialVersionUID = 1L;

    public ActivityItem mTopItem;

    public ClubListItem() {
        addMappingRuleField("mTopItem", "info/info");
    }

    /**
     * Supplies the page's array rule; the element class given here decides the type of each entry
     * in mItems.
     */
    @Override
    public void addDataArrayMapping() {
        addMappingRuleArrayField("mItems", "info/list", ActivityItem.class);
    }

    public static class ActivityItem extends AbstractIFJSONItem {
        private static final long serialVersionUID = 1L;

        public int mId;

        public String mTitle;

        public String mDesc;

        public String mSource;

        public String mImg;

        public String mWebUrl;

        public int mTopicId;

        public String mTimeLength;

        public String beginTime;

        public String endTime;

        public ActivityItem() {
            addMappingRuleField("mId", "aid");
            addMappingRuleField("mTitle", "name");
            addMappingRuleField("mDesc", "description");
            addMappingRuleField("mSource", "videoUrl");
            addMappingRuleField("mImg", "image");
            addMappingRuleField("mWebUrl", "url");
            // mTopicId is filled from the "isover" key, and getVideoType reads only this value.
            addMappingRuleField("mTopicId", "isover");
            addMappingRuleField("mTimeLength", "durationText");
            addMappingRuleField("beginTime", "begindate");
            addMappingRuleField("endTime", "enddate");
        }

        public VideoType getVideoType() {
            return mTopicId != 0 ? VideoType.TOPIC : VideoType.VIDEO;
        }

        public enum VideoType {
            VIDEO, TOPIC
        }
    }

}
