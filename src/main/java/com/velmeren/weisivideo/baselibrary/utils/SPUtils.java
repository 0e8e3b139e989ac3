/*
 * Wraps one SharedPreferences file with string and long reads and writes. The file is named at
 * construction and opened in private mode from TKBaseApplication.myApplication. Each call looks
 * the file up again, so an instance holds only the name.
 */
package com.velmeren.weisivideo.baselibrary.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.velmeren.weisivideo.baselibrary.TKBaseApplication;

import java.util.Map;

/**
 * SharedPreferences工具类，一个实例对应一个存储文件
 */
public class SPUtils {

    private final String spName;

    /**
     * @param spName 存储文件名
     */
    public SPUtils(String spName) {
        this.spName = spName;
    }

    /** 每次从当前的 Application 取，不缓存 */
    private SharedPreferences sp() {
        // Instances built with the same name share one file, because the lookup is by name.
        return TKBaseApplication.myApplication.getSharedPreferences(spName, Context.MODE_PRIVATE);
    }

    /**
     * 存储字符串
     */
    public void put(String key, String value) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // read right after sees the new value.
        sp().edit().putString(key, value).apply();
    }

    /**
     * 存储长整型
     */
    public void put(String key, long value) {
        sp().edit().putLong(key, value).apply();
    }

    /**
     * 读取字符串，不存在时返回默认值
     */
    public String getString(String key, String defaultValue) {
        // Reading a key stored under another type throws ClassCastException, for example getString
        // on a key written with put(key, long).
        return sp().getString(key, defaultValue);
    }

    /**
     * 读取长整型，不存在时返回默认值
     */
    public long getLong(String key, long defaultValue) {
        return sp().getLong(key, defaultValue);
    }

    /**
     * 文件中的所有数据
     */
    public Map<String, ?> getAll() {
        return sp().getAll();
    }

    /**
     * 删除一项
     */
    public void remove(String key) {
        sp().edit().remove(key).apply();
    }

    /**
     * 清空文件
     */
    public void clear() {
        sp().edit().clear().apply();
    }
}
