/*
 * Decides blankness for any object: only null and character sequences can be blank, so "  null "
 * trims to null and counts as blank.
 */
package com.velmeren.weisivideo.baselibrary.utils;

/**
 * 字符串工具类
 */
public class StringUtils {

    /**
     * 是否为空：null为空；字符序列去掉首尾空白后为空或为"null"时为空；其他对象不为空
     */
    public static boolean isBlank(Object obj) {
        if (obj == null) {
            return true;
        }
        if (obj instanceof CharSequence) {
            String str = obj.toString().trim();
            return str.isEmpty() || "null".equals(str);
        }
        return false;
    }
}
