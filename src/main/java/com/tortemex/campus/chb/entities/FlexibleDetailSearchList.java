/*
 * One photo of a searched user, with its like and comment values as strings and an islike int.
 * Unlike FlexibleDetailList it has no poster or activity fields; only like and islike can change
 * after creation.
 */
package com.tortemex.campus.chb.entities;

/**
 * 搜索到的用户的一张照片
 */
public class FlexibleDetailSearchList {

    private String id;
    private String imageurl;
    private String description;
    private String like;
    private String comment;
    private int islike;

    public String getId() {
        return id;
    }

    public String getImageurl() {
        return imageurl;
    }

    public String getDescription() {
        return description;
    }

    public String getLike() {
        return like;
    }

    public void setLike(String like) {
        this.like = like;
    }

    public String getComment() {
        return comment;
    }

    public int getIslike() {
        return islike;
    }

    public void setIslike(int islike) {
        this.islike = islike;
    }
}
