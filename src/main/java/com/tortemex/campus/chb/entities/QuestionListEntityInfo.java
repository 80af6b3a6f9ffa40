/*
 * Read-only pair of an int id, which reads 0 if never set, and its text.
 */
package com.tortemex.campus.chb.entities;

/**
 * 密保问题：id 和内容
 */
public class QuestionListEntityInfo {

    private int id;
    private String desc;

    public int getId() {
        return id;
    }

    public String getDesc() {
        return desc;
    }
}
