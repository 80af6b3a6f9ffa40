/*
 * One photo activity: title, joinNum and picNum kept as strings, an isOver int, and a list of
 * image addresses, all exposed only through getters.
 */
package com.tortemex.campus.chb.entities;

import java.util.List;

/**
 * 晒图活动
 */
public class FlexibleList {

    private String id;
    private String title;
    private String joinNum;
    private String picNum;
    private int isOver;
    private List<String> images;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getJoinNum() {
        return joinNum;
    }

    public String getPicNum() {
        return picNum;
    }

    public int getIsOver() {
        return isOver;
    }

    public List<String> getImages() {
        return images;
    }
}
