/*
 * One search hit whose title, avatar and image list describe a user. All four fields are read-only
 * through getters.
 */
package com.tortemex.campus.chb.entities;

import java.util.List;

/**
 * 搜索结果：一个用户（id 为用户 id）和他的照片
 */
public class FlexibleSearchList {

    private String id;
    private String title;
    private String avatar;
    private List<String> images;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getAvatar() {
        return avatar;
    }

    public List<String> getImages() {
        return images;
    }
}
