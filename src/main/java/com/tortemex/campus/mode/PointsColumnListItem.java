/*
 * Maps the "info" array of a JSON reply into a list of PointsColumnItem entries, and each entry
 * pairs an "id" value with a "name" string.
 */
package com.tortemex.campus.mode;

import com.tortemex.util.net.parser.AbstractIFJSONItem;

import java.util.List;

public class PointsColumnListItem extends BaseClubItem {
    private static final long serialVersionUID = 1587846250826040218L;

    public List<PointsColumnItem> mColumnList;

    public PointsColumnListItem() {
        // Unlike the paged items, this list sits directly under "info" rather than under
        // "info/list".
        addMappingRuleArrayField("mColumnList", "info", PointsColumnItem.class);
    }

    public static class PointsColumnItem extends AbstractIFJSONItem {
        private static final long serialVersionUID = 456130606921448927L;

        public int mCid;

        public String mColumnName;


        public PointsColumnItem() {
            addMappingRuleField("mCid", "id");
            addMappingRuleField("mColumnName", "name");

        }
    }
}
