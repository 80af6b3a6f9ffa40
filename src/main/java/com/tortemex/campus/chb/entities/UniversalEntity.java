/*
 * Models the response of the mzc.university.list call: an errno status, an errstr message and, in
 * info, the list of schools, each read back through a getter.
 */
package com.tortemex.campus.chb.entities;

import java.util.ArrayList;

/**
 * 学校列表（mzc.university.list）的返回
 */
public class UniversalEntity {

    private int errno;
    private String errstr;
    private ArrayList<UniversalInfo> info;

    public int getErrno() {
        return errno;
    }

    public String getErrstr() {
        return errstr;
    }

    public ArrayList<UniversalInfo> getInfo() {
        return info;
    }
}
