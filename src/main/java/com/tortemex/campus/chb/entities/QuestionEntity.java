/*
 * Result code and message plus a single QuestionItem as info, rather than a list of questions.
 */
package com.tortemex.campus.chb.entities;

/**
 * 按昵称取密保问题的返回
 */
public class QuestionEntity {

    private int errno;
    private String errstr;
    private QuestionItem info;

    public int getErrno() {
        return errno;
    }

    public String getErrstr() {
        return errstr;
    }

    public QuestionItem getInfo() {
        return info;
    }
}
