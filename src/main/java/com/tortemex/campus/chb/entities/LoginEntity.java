/*
 * Result code and message with an Info. getInfo returns null when info was never filled, so check
 * it before reading the user id or token.
 */
package com.tortemex.campus.chb.entities;

/**
 * 登录（及类似）的返回，info 中是用户 id 和令牌
 */
public class LoginEntity {

    private int errno;
    private String errstr;
    private Info info;

    public int getErrno() {
        return errno;
    }

    public String getErrstr() {
        return errstr;
    }

    public Info getInfo() {
        return info;
    }

    public static class Info {
        private String userid;
        private String token;

        public String getUserid() {
            return userid;
        }

        public String getToken() {
            return token;
        }
    }
}
