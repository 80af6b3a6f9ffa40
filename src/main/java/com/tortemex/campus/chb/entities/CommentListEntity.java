/*
 * Result code plus an Info holding one page of comments. nextpage is an Integer, so it can be
 * null, and unboxing it then throws NullPointerException.
 */
package com.tortemex.campus.chb.entities;

import java.util.ArrayList;

/**
 * 评论列表的返回
 */
public class CommentListEntity {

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
        private ArrayList<CommentList> list;

        public Integer getNextpage() {
            return nextpage;
        }

        public ArrayList<CommentList> getList() {
            return list;
        }
    }
}
