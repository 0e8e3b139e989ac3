/*
 * Parses a JSON string into an instance of a given class with one shared Gson instance.
 */
package com.velmeren.weisivideo.baselibrary.utils;

import com.google.gson.Gson;

/**
 * JSON解析工具类
 */
public class JsonResolutionUtils {

    private static final Gson GSON = new Gson();

    /**
     * JSON字符串转对象
     */
    public static <T> T JsonToObject(String json, Class<T> clazz) {
        // Gson returns null for null or empty input and throws JsonSyntaxException on malformed
        // JSON.
        return GSON.fromJson(json, clazz);
    }
}
