/*
 * Result code plus one page of FlexibleSearchList users. getList returns the stored list itself,
 * so changes made through it change this object.
 */
package com.tortemex.campus.chb.entities;

import java.util.ArrayList;

/**
 * 按昵称搜索晒图的返回
 */
public class FlexibleSearchEntity {

    private int errno;
    private Info info;

    public int getErrno() {
        return errno;
    }

    public Info getInfo() {
        return info;
    }

    public static class Info {
        private Integer nextpage;
        private ArrayList<FlexibleSearchList> list;

        public Integer getNextpage() {
            return nextpage;
        }

        public ArrayList<FlexibleSearchList> getList() {
            return list;
        }
    }
}
