/*
 * A bare result of a code and its text; no field is set in this class.
 */
package com.tortemex.campus.chb.entities;

/**
 * 只有结果码和说明的返回
 */
public class CommonEntity {

    private int errno;
    private String errstr;

    public int getErrno() {
        return errno;
    }

    public String getErrstr() {
        return errstr;
    }
}
