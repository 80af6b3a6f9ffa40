/*
 * One notice's title, time added and content, all kept as strings and exposed through getters
 * only.
 */
package com.tortemex.campus.chb.entities;

/**
 * 一条通知
 */
public class NoticeList {

    private String title;
    private String addtime;
    private String content;

    public String getTitle() {
        return title;
    }

    public String getAddtime() {
        return addtime;
    }

    public String getContent() {
        return content;
    }
}
