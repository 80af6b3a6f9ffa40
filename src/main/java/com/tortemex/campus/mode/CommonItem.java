/*
 * Maps the fields of one club record nested under "info" in a JSON reply. These cover its name,
 * descriptions, images, address, contact, coordinates, date range, the caneroll and isover values
 * and a download link. All rules live in the constructor, so a new field needs both a public
 * member here and a matching line there.
 */
package com.tortemex.campus.mode;

public class CommonItem extends BaseClubItem {
    private static final long serialVersionUID = 8629557479872140402L;

    public String mClubName;

    public String mClubDes;

    public String mClubImg;

    public String mClubAddr;

    public String mClubContact;

    public String mClubPhone;

    public int mClubCaneroll;

    public int mClubIsOver;

    /**
     * Longitude and latitude stay strings as sent, so any numeric use needs parsing by the caller.
     */
    public String mClubLon;

    public String mClubLat;

    public String mClubTime;

    public String mClubEndTime;

    public String mClubOrganizer;

    public String mClubTarget;

    public String mClubDescript1;

    public String mClubDescript2;

    public String mClubImage1;

    public String mClubImage2;

    public String mDownUrl;


    /**
     * Every path starts with "info/", so these values come from one object inside the reply rather
     * than from its top level.
     */
    public CommonItem() {
        addMappingRuleField("mClubName", "info/name");
        addMappingRuleField("mClubDes", "info/descript");
        addMappingRuleField("mClubImg", "info/image");
        addMappingRuleField("mClubAddr", "info/address");
        addMappingRuleField("mClubOrganizer", "info/organizer");
        addMappingRuleField("mClubContact", "info/contactperson");
        addMappingRuleField("mClubPhone", "info/phone");
        addMappingRuleField("mClubCaneroll", "info/caneroll");
        addMappingRuleField("mClubIsOver", "info/isover");
        addMappingRuleField("mClubTarget", "info/servicetarget");
        addMappingRuleField("mClubLon", "info/longitude");
        addMappingRuleField("mClubLat", "info/latitude");
        addMappingRuleField("mClubTime", "info/begindate");
        addMappingRuleField("mClubEndTime", "info/enddate");
        addMappingRuleField("mClubDescript1", "info/descript_o");
        addMappingRuleField("mClubDescript2", "info/descript_t");
        addMappingRuleField("mClubImage1", "info/image_o");
        addMappingRuleField("mClubImage2", "info/image_t");
        addMappingRuleField("mDownUrl", "info/downurl");
    }
}
