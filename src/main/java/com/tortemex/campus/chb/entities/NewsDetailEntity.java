/*
 * Read-only news detail: a result code and an Info with title, content and picture list.
 */
package com.tortemex.campus.chb.entities;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 资讯详情的返回（mzc.news.get），整个对象作为参数传给 ImageDetailFragment
 */
public class NewsDetailEntity implements Serializable {

    private int errno;
    private Info info;

    public int getErrno() {
        return errno;
    }

    public Info getInfo() {
        return info;
    }

    /**
     * Info must be Serializable too; otherwise, serializing the outer object with a non-null info
     * throws NotSerializableException.
     */
    public static class Info implements Serializable {
        private String title;
        private String content;
        private ArrayList<String> pics;

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public ArrayList<String> getPics() {
            return pics;
        }
    }
}
