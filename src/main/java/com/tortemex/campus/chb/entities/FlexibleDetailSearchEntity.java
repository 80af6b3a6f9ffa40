/*
 * Result code plus the searched user's info, which carries the photo list and paging value.
 */
package com.tortemex.campus.chb.entities;

/**
 * 搜索到的用户的照片列表的返回
 */
public class FlexibleDetailSearchEntity {

    private int errno;
    private FlexibleDetailSearchInfo info;

    public int getErrno() {
        return errno;
    }

    public FlexibleDetailSearchInfo getInfo() {
        return info;
    }
}
