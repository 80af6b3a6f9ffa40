/*
 * Follows the same paged layout as VideoListItem: "info/info" fills mTopItem and "info/list" fills
 * the inherited mItems, here with MoreItem entries. MoreItem reads its link, image and duration
 * from "vediourl", "imageurl" and "videotime". These keys differ from the ones VideoItem uses, so
 * each class matches its own reply layout.
 */
package com.tortemex.campus.mode;

import com.tortemex.campus.requestor.BaseClubPageRequestor;
import com.tortemex.util.net.parser.AbstractIFJSONItem;

public class VideoMoreItem extends BaseClubPageRequestor.PageItem {

    private static final long serialVersionUID = 1L;

    public MoreItem mTopItem;

    public VideoMoreItem() {
        addMappingRuleField("mTopItem", "info/info");
    }

    @Override
    public void addDataArrayMapping() {
        addMappingRuleArrayField("mItems", "info/list", MoreItem.class);
    }

    public static class MoreItem extends AbstractIFJSONItem {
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

        public MoreItem() {
            addMappingRuleField("mId", "id");
            addMappingRuleField("mTitle", "title");
            addMappingRuleField("mDesc", "stitle");
            addMappingRuleField("mSource", "vediourl");
            addMappingRuleField("mImg", "imageurl");
            addMappingRuleField("mTopicId", "type");
            addMappingRuleField("mTimeLength", "videotime");
            // Shares the "title" key with mTitle, so both fields take the reply's one title value.
            addMappingRuleField("mSeriesTitle", "title");
            addMappingRuleField("mSeriesImg", "bannerImg");
            addMappingRuleField("mSeriesContent", "content");
        }

        /**
         * A nonzero mTopicId, read from "type", means TOPIC, and 0 means VIDEO.
         */
        public VideoType getVideoType() {
            return mTopicId != 0 ? VideoType.TOPIC : VideoType.VIDEO;
        }

        public enum VideoType {
            VIDEO, TOPIC
        }
    }
}
