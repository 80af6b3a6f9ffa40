package com.tortemex.campus.chb.entities;

/**
 * 注册的返回，info 中是新用户的 id 和令牌
 */
public class RegisterResultEntity {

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
