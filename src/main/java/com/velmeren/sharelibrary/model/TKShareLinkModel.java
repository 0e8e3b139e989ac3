/*
 * Mutable holder for one shared link: an icon resource id, title, description and URL, each with
 * an unchecked getter and setter.
 */
package com.velmeren.sharelibrary.model;

/**
 * 分享链接的内容：图标资源、标题、描述和链接地址
 */
public class TKShareLinkModel {

    /**
     * An int resource id, not an image; it stays 0 until set.
     */
    private int icon;
    private String title;
    private String desc;
    private String url;

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
