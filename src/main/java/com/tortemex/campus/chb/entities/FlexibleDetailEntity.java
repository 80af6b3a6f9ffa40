/*
 * Result code plus an Info describing one activity: its description, start and end time, paging
 * value and a page of photo items.
 */
package com.tortemex.campus.chb.entities;

import java.util.List;

/**
 * 一个活动的照片列表的返回
 */
public class FlexibleDetailEntity {

    private int errno;
    private Info info;

    public int getErrno() {
        return errno;
    }

    public Info getInfo() {
        return info;
    }

    public static class Info {
        private String description;
        private Integer nextpage;
        private String startTime;
        private String endTime;
        /**
         * isOver is a primitive int, so it reads 0 if never set, while the Integer nextpage reads
         * null.
         */
        private int isOver;
        private List<FlexibleDetailList> list;

        public String getDescription() {
            return description;
        }

        public Integer getNextpage() {
            return nextpage;
        }

        public String getStartTime() {
            return startTime;
        }

        public String getEndTime() {
            return endTime;
        }

        public int getIsOver() {
            return isOver;
        }

        public List<FlexibleDetailList> getList() {
            return list;
        }
    }
}
