/*
 * Result code plus one page of NoticeList items. nextpage is an Integer that can be null, and list
 * is returned as stored.
 */
package com.tortemex.campus.chb.entities;

import java.util.ArrayList;

/**
 * 我的通知（mzc.user.notice.list）的返回
 */
public class NoticeEntity {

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
        private ArrayList<NoticeList> list;

        public Integer getNextpage() {
            return nextpage;
        }

        public ArrayList<NoticeList> getList() {
            return list;
        }
    }
}
