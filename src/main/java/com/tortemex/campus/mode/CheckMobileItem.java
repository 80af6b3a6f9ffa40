/*
 * Reads the string at "info/ismobile" of a JSON reply into mClubName, which is the only field this
 * class adds.
 */
package com.tortemex.campus.mode;

public class CheckMobileItem extends BaseClubItem {
    private static final long serialVersionUID = 8629557479872140402L;

    public String mClubName;


    public CheckMobileItem() {
        addMappingRuleField("mClubName", "info/ismobile");
    }
}
