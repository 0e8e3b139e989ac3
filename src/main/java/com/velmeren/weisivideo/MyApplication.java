/*
 * At startup, after base initialisation, copies this flavor's build constants into the TKExtManage
 * singleton, enabling the home extension button only when the home extension URL is non-empty.
 */
package com.velmeren.weisivideo;

import android.text.TextUtils;

import com.velmeren.weisivideo.baselibrary.TKBaseApplication;
import com.velmeren.weisivideo.baselibrary.TKExtManage;

public class MyApplication extends TKBaseApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        TKExtManage instance = TKExtManage.getInstance();
        instance.setCompanyId(BuildConfig.company_id);
        instance.setCompanyDomain(BuildConfig.company_domain);
        instance.setShowHomeExtBtn(!TextUtils.isEmpty(BuildConfig.home_ext_url));
        instance.setHomeExtUrl(BuildConfig.home_ext_url);
        instance.setUserAgreementUrl(BuildConfig.user_agreement_ext_url);
    }
}
