/*
 * Models the version-check response as an errno status plus a nested Info that carries the latest
 * version details.
 */
package com.tortemex.campus.chb.entities;

/**
 * 版本检测的返回，info 中是最新版本号、下载地址、说明和是否强制安装（"1"）
 */
public class VersionEntity {

    private int errno;
    private Info info;

    public int getErrno() {
        return errno;
    }

    public Info getInfo() {
        return info;
    }

    /**
     * All four fields are strings, including install, so a caller tests for forced install by
     * comparing text, not a number.
     */
    public static class Info {
        private String officialid;
        private String url;
        private String explanation;
        private String install;

        public String getOfficialid() {
            return officialid;
        }

        public String getUrl() {
            return url;
        }

        public String getExplanation() {
            return explanation;
        }

        public String getInstall() {
            return install;
        }
    }
}
