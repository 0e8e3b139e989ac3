/*
 * Applies an app language in two ways: by rewriting the configuration of existing Resources, or by
 * wrapping a base context with a configuration for that locale. Language and country are saved
 * through MySPUtilsLanguage. getStoredLocale reads them back and returns null when no language is
 * saved, and then applyStoredLanguage and attachBaseContext change nothing. Every path that
 * applies a locale also sets the default JVM Locale.
 */
package com.velmeren.weisivideo.baselibrary.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.velmeren.weisivideo.baselibrary.help.MySPUtilsLanguage;

import java.util.Locale;

/**
 * 多语言工具类：切换、保存并应用应用内语言
 */
public class MultiLanguageUtil {

    /**
     * 切换应用语言
     *
     * @param context 上下文（同时更新它和Application的资源）
     * @param locale  语言与国家
     * @param persist 是否保存为应用内语言
     */
    public static void changeAppLanguage(Context context, Locale locale, boolean persist) {
        if (context == null || locale == null) {
            return;
        }
        // The default Locale also affects formatting in code that does not pass a locale
        // explicitly.
        Locale.setDefault(locale);
        updateResources(context.getResources(), locale);
        Context appContext = context.getApplicationContext();
        // The application's resources are updated too, so strings read through the application
        // context match. The step is skipped when both are the same object.
        if (appContext != null && appContext != context) {
            updateResources(appContext.getResources(), locale);
        }
        if (persist) {
            // Saved only on request. applyStoredLanguage passes false because the values it
            // applies are already stored.
            MySPUtilsLanguage.getInstance().saveLocaleLanguage(locale.getLanguage());
            MySPUtilsLanguage.getInstance().saveLocaleCountry(locale.getCountry());
        }
    }

    /**
     * 应用已保存的语言（没有保存时不做处理）
     */
    public static void applyStoredLanguage(Context context) {
        Locale locale = getStoredLocale();
        if (locale != null) {
            changeAppLanguage(context, locale, false);
        }
    }

    /**
     * 页面attachBaseContext时调用：返回带已保存语言配置的上下文，没有保存时返回原上下文
     */
    public static Context attachBaseContext(Context base) {
        Locale locale = getStoredLocale();
        if (base == null || locale == null) {
            return base;
        }
        Locale.setDefault(locale);
        // Works on a copy, so the base configuration stays unchanged; createConfigurationContext
        // returns a new context.
        Configuration config = new Configuration(base.getResources().getConfiguration());
        config.setLocale(locale);
        return base.createConfigurationContext(config);
    }

    //已保存的语言，没有时为null
    private static Locale getStoredLocale() {
        String language = MySPUtilsLanguage.getInstance().getLocaleLanguage();
        if (StringUtils.isBlank(language)) {
            return null;
        }
        String country = MySPUtilsLanguage.getInstance().getLocaleCountry();
        // A missing country becomes "", which gives a locale with only a language, such as "en".
        return new Locale(language, country == null ? "" : country);
    }

    /**
     * updateConfiguration changes the given Resources in place; attachBaseContext avoids this by
     * building a new context.
     */
    @SuppressWarnings("deprecation")
    private static void updateResources(Resources resources, Locale locale) {
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
