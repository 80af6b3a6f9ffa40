/*
 * Immutable holder of an upload address and two form values, all set once in the constructor. The
 * constructor's first argument is never stored, so no getter can return it.
 */
package com.tortemex.campus.chb.entities;

/**
 * 晒图上传：地址，以及随照片发送的活动 id（getUid，作 aid 发送）和描述（getToken，作 desc 发送）
 */
public class FilePostEntity {

    private String url;
    private String uid;
    private String token;

    /** userid 不随表单发送（HttpMultipartPost 取登录用户的） */
    public FilePostEntity(String userid, String url, String aid, String desc) {
        this.url = url;
        this.uid = aid;
        this.token = desc;
    }

    public String getUrl() {
        return url;
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }
}
