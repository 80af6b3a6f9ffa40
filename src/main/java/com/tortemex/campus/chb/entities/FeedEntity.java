/*
 * Feedback result: a numeric code and its text, readable only through getters.
 */
package com.tortemex.campus.chb.entities;

/**
 * 意见反馈的返回
 */
public class FeedEntity {

    private int errno;
    private String errstr;

    public int getErrno() {
        return errno;
    }

    public String getErrstr() {
        return errstr;
    }
}
