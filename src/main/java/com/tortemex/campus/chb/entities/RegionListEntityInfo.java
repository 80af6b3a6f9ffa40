/*
 * Holds one region's code and name, readable only through getters.
 */
package com.tortemex.campus.chb.entities;

/**
 * 地区：编码和名称
 */
public class RegionListEntityInfo {

    private String code;
    private String name;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
