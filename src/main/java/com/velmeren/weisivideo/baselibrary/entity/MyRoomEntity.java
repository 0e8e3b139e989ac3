/*
 * Read-only page of replay records with a total count. There are no setters, so data stays null
 * and total stays 0 unless filled by reflection, and each entry carries separate list and replay
 * titles.
 */
package com.velmeren.weisivideo.baselibrary.entity;

import java.util.List;

/**
 * 房间的回放记录列表（分页）
 */
public class MyRoomEntity {

    private List<DataBean> data;
    /**
     * Reported separately from the size of data, so it can differ from the number of items in this
     * page.
     */
    private int total;

    public List<DataBean> getData() {
        return data;
    }

    public int getTotal() {
        return total;
    }

    public static class DataBean {
        /** 房间号 */
        private String serial;
        /** 标题（列表中显示） */
        private String title;
        /** 回放标题 */
        private String recordtitle;
        /** 回放地址 */
        private String url;

        public String getSerial() {
            return serial;
        }

        public String getTitle() {
            return title;
        }

        public String getRecordtitle() {
            return recordtitle;
        }

        public String getUrl() {
            return url;
        }
    }
}
