/*
 * Result code plus one page of FlexibleList activities. Info.nextpage is an Integer, so callers
 * must check it for null before unboxing.
 */
package com.tortemex.campus.chb.entities;

import java.util.ArrayList;

/**
 * 晒图活动列表的返回（我的活动也用它）
 */
public class FlexibleEntity {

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
        private ArrayList<FlexibleList> list;

        public Integer getNextpage() {
            return nextpage;
        }

        public ArrayList<FlexibleList> getList() {
            return list;
        }
    }
}
