/*
 * Holds two questions side by side, each as an id and a description string. The accessors ending
 * in 1 and 2 read and write the matching pair with no checks.
 */
package com.tortemex.campus.chb.entities;

public class QuestionItem {

    private String questiondesc1;
    private String questiondesc2;
    private String questionid1;
    private String questionid2;

    public String getid1() {
        return questionid1;
    }

    public void setid1(String id) {
        this.questionid1 = id;
    }

    public String getQuestion1() {
        return questiondesc1;
    }
    public void setQuestion1(String desc) {
        this.questiondesc1 = desc;
    }

    public String getid2() {
        return questionid2;
    }

    public void setid2(String id) {
        this.questionid2 = id;
    }

    public String getQuestion2() {
        return questiondesc2;
    }
    public void setQuestion2(String desc) {
        this.questiondesc2 = desc;
    }
}
