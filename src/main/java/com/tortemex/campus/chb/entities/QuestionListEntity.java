/*
 * Result code plus info as a list of QuestionListEntityInfo, each pairing a question id with its
 * text.
 */
package com.tortemex.campus.chb.entities;

import java.util.ArrayList;

/**
 * 全部密保问题（mzc.user.all.securityquestion.list）的返回
 */
public class QuestionListEntity {

    private int errno;
    private ArrayList<QuestionListEntityInfo> info;

    public int getErrno() {
        return errno;
    }

    public ArrayList<QuestionListEntityInfo> getInfo() {
        return info;
    }
}
