/*
 * Process-wide lazy singleton holding channel settings: company id, domain, the home extension
 * button flag and its URL, and the user agreement URL. Each String setter turns null into an empty
 * string, so the stored strings are never null. The app icon is read from the application info
 * rather than stored.
 */
package com.velmeren.weisivideo.baselibrary;

import android.content.Context;

/**
 * 渠道扩展配置（公司ID、域名、首页扩展按钮、用户协议地址等），由Application启动时写入
 */
public class TKExtManage {
    //唯一实例
    private static volatile TKExtManage instance;

    /**
     * Empty strings rather than null until set; the setters preserve that.
     */
    private String companyId = "";
    private String companyDomain = "";
    private boolean showHomeExtBtn = false;
    private String homeExtUrl = "";
    private String userAgreementUrl = "";

    private TKExtManage() {
    }

    /**
     * 获取唯一实例
     */
    public static TKExtManage getInstance() {
        // Double-checked locking: the volatile field makes a fully built instance visible to other
        // threads, and the second check inside the lock stops two threads from each creating one.
        if (instance == null) {
            synchronized (TKExtManage.class) {
                if (instance == null) {
                    instance = new TKExtManage();
                }
            }
        }
        return instance;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId == null ? "" : companyId;
    }

    public void setCompanyDomain(String companyDomain) {
        this.companyDomain = companyDomain == null ? "" : companyDomain;
    }

    public void setShowHomeExtBtn(boolean showHomeExtBtn) {
        this.showHomeExtBtn = showHomeExtBtn;
    }

    public void setHomeExtUrl(String homeExtUrl) {
        this.homeExtUrl = homeExtUrl == null ? "" : homeExtUrl;
    }

    public String getUserAgreementUrl() {
        return userAgreementUrl;
    }

    public void setUserAgreementUrl(String userAgreementUrl) {
        this.userAgreementUrl = userAgreementUrl == null ? "" : userAgreementUrl;
    }

    /**
     * 应用图标资源（清单中application的icon）
     */
    public int getAppLogoRes(Context context) {
        // Returns 0 when the manifest declares no application icon.
        return context.getApplicationInfo().icon;
    }
}
