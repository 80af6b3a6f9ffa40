/*
 * One news item: id, title, type and tag, up to four image addresses in separate fields, a video
 * address, and like and islike values, all read-only.
 */
package com.tortemex.campus.chb.entities;

/**
 * 新闻列表中的一条
 */
public class NewsList {

    private String id;
    private String title;
    private String type;
    private String tag;
    /**
     * There are four fixed image fields rather than a list, so an item can carry at most four
     * images.
     */
    private String imgurl1;
    private String imgurl2;
    private String imgurl3;
    private String imgurl4;
    private String videourl;
    private String like;
    private int islike;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getTag() {
        return tag;
    }

    public String getImgurl1() {
        return imgurl1;
    }

    public String getImgurl2() {
        return imgurl2;
    }

    public String getImgurl3() {
        return imgurl3;
    }

    public String getImgurl4() {
        return imgurl4;
    }

    public String getVideourl() {
        return videourl;
    }

    public String getLike() {
        return like;
    }

    public int getIslike() {
        return islike;
    }
}
