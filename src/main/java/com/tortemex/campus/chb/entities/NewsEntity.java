/*
 * A news list result whose errno is an Integer, unlike the int codes elsewhere, so it can be null.
 * Compare it by value with equals or after unboxing, since == on two Integers compares references.
 */
package com.tortemex.campus.chb.entities;

import java.util.ArrayList;

/**
 * 新闻列表的返回（也用作一般的返回，此时没有 info）
 */
public class NewsEntity {

    private Integer errno;
    private String errstr;
    private Info info;

    public Integer getErrno() {
        return errno;
    }

    public String getErrstr() {
        return errstr;
    }

    public Info getInfo() {
        return info;
    }

    public static class Info {
        private Integer nextpage;
        private ArrayList<NewsList> list;

        public Integer getNextpage() {
            return nextpage;
        }

        public ArrayList<NewsList> getList() {
            return list;
        }
    }
}
