package com.tortemex.campus.mode;

/**
 * One point product, read from info.
 */
public class PointsDetailItem extends BaseClubItem {
    private static final long serialVersionUID = 1L;

    public PointsProductListItem.ProductItem mProduct;

    public PointsDetailItem() {
        addMappingRuleField("mProduct", "info");
    }
}
