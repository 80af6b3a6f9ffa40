/*
 * Describes a JSON reply whose "info" array becomes a list of AdItem entries. Each AdItem holds a
 * code string and a list of AdPic records with image URL, title and description. Each constructor
 * registers the rules for its own fields, and each array rule names the element class to use.
 */
package com.tortemex.campus.mode;

import com.tortemex.util.net.parser.AbstractIFJSONItem;

import java.util.List;

public class AdListItem extends BaseClubItem {
    private static final long serialVersionUID = 1587846250826040218L;

    public List<AdItem> mColumnList;

    public AdListItem() {
        // The array under "info" is read into mColumnList, with one AdItem per element.
        addMappingRuleArrayField("mColumnList", "info", AdItem.class);
    }

    public static class AdItem extends AbstractIFJSONItem {
        private static final long serialVersionUID = 456130606921448927L;

        public String mCode;

        public List<AdPic> mConent;


        public AdItem() {
            addMappingRuleField("mCode", "code");
            addMappingRuleArrayField("mConent", "content/", AdPic.class);
        }

        public static class AdPic extends AbstractIFJSONItem {
            private static final long serialVersionUID = 1L;

            public String mUrl;
            public String mTitle;
            public String mDes;


            public AdPic() {
                addMappingRuleField("mUrl", "imageurl");
                addMappingRuleField("mTitle", "title");
                addMappingRuleField("mDes", "desc");

            }
        }
    }

}
