/*
 * One searched user's nickname, id and avatar with a page of their photos. nextpage is an Integer
 * and may be null, and list is returned as held, not copied.
 */
package com.tortemex.campus.chb.entities;

import java.util.List;

/**
 * 搜索到的用户和他的照片
 */
public class FlexibleDetailSearchInfo {

    private String nickname;
    private String uid;
    private String avatar;
    private Integer nextpage;
    private List<FlexibleDetailSearchList> list;

    public String getNickname() {
        return nickname;
    }

    public String getUid() {
        return uid;
    }

    public String getAvatar() {
        return avatar;
    }

    public Integer getNextpage() {
        return nextpage;
    }

    public List<FlexibleDetailSearchList> getList() {
        return list;
    }
}
