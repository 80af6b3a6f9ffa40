/*
 * One page of a point column's products. PageItem's constructor calls addDataArrayMapping, which
 * puts each info/list element into mItems as a ProductItem. BaseClubPageRequestor then appends
 * them to its data list.
 */
package com.tortemex.campus.mode;

import com.tortemex.campus.requestor.BaseClubPageRequestor;
import com.tortemex.util.net.parser.AbstractIFJSONItem;

/**
 * A page of a point column's products, from the info/list array.
 */
public class PointsProductListItem extends BaseClubPageRequestor.PageItem {
    private static final long serialVersionUID = 1L;

    @Override
    public void addDataArrayMapping() {
        addMappingRuleArrayField("mItems", "info/list", ProductItem.class);
    }

    /**
     * One product; PointsDetailItem also reads it alone from info. The key image fills mImg and
     * descript fills mDescript.
     */
    public static class ProductItem extends AbstractIFJSONItem {
        private static final long serialVersionUID = 1L;

        public int mId;

        public String mName;

        public String mImg;

        public int mPoints;

        public String mDescript;

        public ProductItem() {
            addMappingRuleField("mId", "id");
            addMappingRuleField("mName", "name");
            addMappingRuleField("mImg", "image");
            addMappingRuleField("mPoints", "points");
            addMappingRuleField("mDescript", "descript");
        }
    }
}
