/*
 * Maps a paged JSON reply of videos. The object at "info/info" becomes mTopItem, and the
 * "info/list" array fills the inherited mItems with VideoItem entries. VideoItem holds id, titles,
 * link, image, duration and series fields, and getVideoType sorts it into VIDEO or TOPIC from the
 * integer read under "type".
 */
package com.tortemex.campus.mode;

import com.tortemex.campus.requestor.BaseClubPageRequestor;
import com.tortemex.util.net.parser.AbstractIFJSONItem;

public class VideoListItem extends BaseClubPageRequestor.PageItem {
    private static final long serialVersionUID = 1L;

    public VideoItem mTopItem;

    public VideoListItem() {
        addMappingRuleField("mTopItem", "info/info");
    }

    @Override
    public void addDataArrayMapping() {
        addMappingRuleArrayField("mItems", "info/list", VideoItem.class);
    }

    public static class VideoItem extends AbstractIFJSONItem {
        private static final long serialVersionUID = 1L;

        public int mId;

        public String mTitle;

        public String mDesc;

        public String mSource;

        public String mImg;

        public int mTopicId;

        public String mTimeLength;

        public String mSeriesTitle;

        public String mSeriesImg;

        public String mSeriesContent;

        public VideoItem() {
            addMappingRuleField("mId", "id");
            addMappingRuleField("mTitle", "title");
            addMappingRuleField("mDesc", "stitle");
            addMappingRuleField("mSource", "videourl");
            addMappingRuleField("mImg", "image");
            // A "type" of 0 gives VIDEO and any other value gives TOPIC; for example, 1 and -1
            // both yield TOPIC.
            addMappingRuleField("mTopicId", "type");
            addMappingRuleField("mTimeLength", "durationtext");
            // Reads the same "title" key as mTitle, so the two fields are filled from one value.
            addMappingRuleField("mSeriesTitle", "title");
            addMappingRuleField("mSeriesImg", "bannerImg");
            addMappingRuleField("mSeriesContent", "content");
        }

        public VideoType getVideoType() {
            return mTopicId != 0 ? VideoType.TOPIC : VideoType.VIDEO;
        }

        public enum VideoType {
            VIDEO, TOPIC
        }
    }
}
