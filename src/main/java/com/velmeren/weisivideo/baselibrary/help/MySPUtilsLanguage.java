/*
 * Keeps the in-app language and country choice in the "language" preference store, through one
 * lazily created shared instance. Saving null stores "", and reads fall back to "". Callers such
 * as the settings screen can therefore treat a blank pair as following the system locale.
 */
package com.velmeren.weisivideo.baselibrary.help;

import com.velmeren.weisivideo.baselibrary.utils.SPUtils;

/**
 * 应用内语言的存储文件，读取结果均不为null，未存储时为""
 */
public class MySPUtilsLanguage {
    //唯一实例
    private static volatile MySPUtilsLanguage mysputilslanguage;
    //SP工具类
    private final SPUtils sputils_language;

    private static final String KEY_LOCALE_LANGUAGE = "locale_language";
    private static final String KEY_LOCALE_COUNTRY = "locale_country";

    private MySPUtilsLanguage() {
        this.sputils_language = new SPUtils("language");
    }

    /**
     * 获取唯一实例
     */
    public static MySPUtilsLanguage getInstance() {
        // Double-checked locking: the volatile field lets this unlocked check see a fully built
        // instance. The second check inside the lock stops two threads that both saw null from
        // each creating a store.
        if (mysputilslanguage == null) {
            synchronized (MySPUtilsLanguage.class) {
                if (mysputilslanguage == null) {
                    mysputilslanguage = new MySPUtilsLanguage();
                }
            }
        }
        return mysputilslanguage;
    }

    private String get(String key) {
        String value = sputils_language.getString(key, "");
        // Guards against SPUtils returning null even with a "" default, which keeps the non-null
        // read promise.
        return value == null ? "" : value;
    }

    //语言，如 zh
    public void saveLocaleLanguage(String language) {
        sputils_language.put(KEY_LOCALE_LANGUAGE, language == null ? "" : language);
    }

    public String getLocaleLanguage() {
        return get(KEY_LOCALE_LANGUAGE);
    }

    //国家，如 CN
    public void saveLocaleCountry(String country) {
        sputils_language.put(KEY_LOCALE_COUNTRY, country == null ? "" : country);
    }

    public String getLocaleCountry() {
        return get(KEY_LOCALE_COUNTRY);
    }
}
