/*
 * One photo within an activity, with its poster's nickname and avatar, the like and comment values
 * as strings, and the viewer's islike flag. Only like and islike have setters, so a like change
 * can update this item in place.
 */
package com.tortemex.campus.chb.entities;

/**
 * 活动里的一张照片（我的收藏里另带所属活动 aid、title）
 */
public class FlexibleDetailList {

    private String id;
    private String aid;
    private String title;
    private String nickname;
    private String avatar;
    private String imageurl;
    private String description;
    private String like;
    private String comment;
    private int islike;

    public String getId() {
        return id;
    }

    public String getAid() {
        return aid;
    }

    public String getTitle() {
        return title;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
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

    /**
     * The value is stored as given; because like is a String, any new count must be formatted by
     * the caller.
     */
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
