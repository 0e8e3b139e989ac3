/*
 * Read-only page of rooms with a total count. There are no setters, so data stays null and total
 * stays 0 unless filled by reflection.
 */
package com.velmeren.weisivideo.baselibrary.entity;

import java.util.List;

/**
 * 我参与的房间列表（分页）
 */
public class MyReplayEntity {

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
        /** 房间名称 */
        private String name;
        /** 房主 */
        private String master;

        public String getSerial() {
            return serial;
        }

        public String getName() {
            return name;
        }

        public String getMaster() {
            return master;
        }
    }
}
