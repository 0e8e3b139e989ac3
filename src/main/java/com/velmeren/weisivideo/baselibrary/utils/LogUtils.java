/*
 * Writes info and error entries to Logcat. Info joins any number of values with spaces under the
 * caller's tag, or under the default tag when the tag is null. Error always uses the default tag.
 */
package com.velmeren.weisivideo.baselibrary.utils;

import android.util.Log;

/**
 * 日志工具类
 */
public class LogUtils {

    private static final String TAG = "LogUtils";

    /**
     * information，多个内容以空格连接
     */
    public static void i(String tag, Object... msg) {
        // For example, i("A", "x", 3, null) logs "x 3 null" under tag A.
        Log.i(tag == null ? TAG : tag, join(msg));
    }

    /**
     * error
     */
    public static void e(String msg) {
        Log.e(TAG, msg == null ? "null" : msg);
    }

    private static String join(Object... msg) {
        // A null varargs array, as from i(tag, (Object[]) null), logs the text "null".
        if (msg == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < msg.length; i++) {
            if (i > 0) {
                sb.append(' ');
            }
            sb.append(msg[i]);
        }
        return sb.toString();
    }
}
