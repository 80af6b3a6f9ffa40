/*
 * Result code and message plus info as a list of RegionListEntityInfo; the list is returned as
 * stored, not copied.
 */
package com.tortemex.campus.chb.entities;

import java.util.ArrayList;

/**
 * 地区列表（mzc.region.list）的返回
 */
public class RegionListEntity {

    private int errno;
    private String errstr;
    private ArrayList<RegionListEntityInfo> info;

    public int getErrno() {
        return errno;
    }

    public String getErrstr() {
        return errstr;
    }

    public ArrayList<RegionListEntityInfo> getInfo() {
        return info;
    }
}
