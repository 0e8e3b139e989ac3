package com.velmeren.weisivideo.baselibrary.entity;

import java.util.List;

/**
 * 我参与的房间列表（分页）
 */
public class MyReplayEntity {

    private List<DataBean> data;
    private int total;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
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

        public void setSerial(String serial) {
            this.serial = serial;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getMaster() {
            return master;
        }

        public void setMaster(String master) {
            this.master = master;
        }
    }
}
