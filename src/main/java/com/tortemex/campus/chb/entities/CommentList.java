/*
 * One comment's author nickname, text and avatar, exposed through getters only; this class never
 * sets them.
 */
package com.tortemex.campus.chb.entities;

/**
 * 一条评论
 */
public class CommentList {

    private String nickname;
    private String comment;
    private String avatar;

    public String getNickname() {
        return nickname;
    }

    public String getComment() {
        return comment;
    }

    public String getAvatar() {
        return avatar;
    }
}
