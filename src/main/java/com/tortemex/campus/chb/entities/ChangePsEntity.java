/*
 * Read-only result code and message; nothing in this class sets them.
 */
package com.tortemex.campus.chb.entities;

/**
 * 通过密保重设密码的返回
 */
public class ChangePsEntity {

    private int errno;
    private String errstr;

    public int getErrno() {
        return errno;
    }

    public String getErrstr() {
        return errstr;
    }
}
