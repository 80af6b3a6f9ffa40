/*
 * Holds the user-centre details: avatar and nickname strings, and newnotice kept as an int flag
 * rather than a boolean.
 */
package com.tortemex.campus.chb.entities;

/**
 * 用户中心：头像、昵称、是否有新通知（1 有）
 */
public class UserCenterInfo {

    private String avatar;
    private String nickname;
    private int newnotice;

    public String getAvatar() {
        return avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public int getNewnotice() {
        return newnotice;
    }
}
