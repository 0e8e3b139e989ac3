/*
 * Switches the app's locale and then restarts at the start-up screen. If a language or country is
 * given, it is applied with the last argument true. If both are blank, the current language and
 * country are read instead and applied with that argument false. In that case the saved language
 * and country are then emptied. Afterwards StartUpActivity opens in a new task that clears the old
 * one.
 */
package com.velmeren.weisivideo.baselibrary.presenters;

import android.app.Activity;
import android.content.Intent;

import com.velmeren.weisivideo.baselibrary.R;
import com.velmeren.weisivideo.baselibrary.help.MySPUtilsLanguage;
import com.velmeren.weisivideo.baselibrary.ui.activities.StartUpActivity;
import com.velmeren.weisivideo.baselibrary.utils.MultiLanguageUtil;
import com.velmeren.weisivideo.baselibrary.utils.PublicPracticalMethodFromJAVA;
import com.velmeren.weisivideo.baselibrary.utils.StringUtils;
import com.velmeren.weisivideo.baselibrary.views.LanguageSwitchView;

import java.util.Locale;
import java.util.Map;

/**
 * 系统语言切换逻辑处理层
 */
public class LanguageSwitchPresenter {
    private Activity mActivity;
    private LanguageSwitchView languageSwitchView;

    public LanguageSwitchPresenter(Activity mActivity, LanguageSwitchView languageSwitchView) {
        this.mActivity=mActivity;
        this.languageSwitchView=languageSwitchView;
    }

    /**
     * 改变系统语言方法
     * @param language_type 语言类型
     * @param language 语言
     * @param country 国家
     */
    public void changeLanguage(String language_type,String language,String country) {
        //如果有语言和国家参数走以下逻辑
        if(!StringUtils.isBlank(language)||!StringUtils.isBlank(country)){
            // Only one of the two needs to be non-blank; "en" with country "" gives a locale with
            // no country.
            Locale locale=new Locale(language,country);
            MultiLanguageUtil.changeAppLanguage(mActivity,locale,true);
        }else{//语言和国家均为空时，走以下逻辑
            // The map must hold both keys with non-null values, since the Locale constructor
            // rejects null.
            Map<String,String> datas=PublicPracticalMethodFromJAVA.getInstance().getCurrentLanguageAndCountry();
            String locale_language=datas.get("locale_language");//语言
            String locale_country=datas.get("locale_country");//国家
            Locale locale=new Locale(locale_language,locale_country);
            MultiLanguageUtil.changeAppLanguage(mActivity,locale,false);
            // Empty strings replace the stored choice, and this runs only after the locale has
            // been applied.
            MySPUtilsLanguage.getInstance().saveLocaleLanguage("");//清空存储的语言和国家数据
            MySPUtilsLanguage.getInstance().saveLocaleCountry("");
        }
        //语言变更后返回第一页
        PublicPracticalMethodFromJAVA.getInstance().intentToJump(mActivity, StartUpActivity.class, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, null, true,  R.anim.activity_xhold, R.anim.activity_xhold);
    }
}
