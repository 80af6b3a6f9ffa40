/*
 * Models the user-centre response as an int errno status plus an info object with the centre's
 * details.
 */
package com.tortemex.campus.chb.entities;

/**
 * 用户中心的返回
 */
public class UserCenterEntity {

    private int errno;
    private UserCenterInfo info;

    public int getErrno() {
        return errno;
    }

    public UserCenterInfo getInfo() {
        return info;
    }
}
