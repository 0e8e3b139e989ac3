package com.velmeren.weisivideo.baselibrary.jpush;

import android.util.Log;

/**
 * All levels go to android.util.Log only while LOG_ENABLE is true. Since it is a compile-time
 * constant, setting it false turns every call into a no-op.
 */
public class Logger {
    //是否打印Log日志
    private static final boolean LOG_ENABLE = true;

    /**
     * information
     *
     * @param tag 标签
     * @param msg 日志
     */
    public static void i(String tag, String msg) {
        if (LOG_ENABLE) {
            Log.i(tag, msg);
        }
    }

    /**
     * details
     *
     * @param tag 标签
     * @param msg 日志
     */
    public static void v(String tag, String msg) {
        if (LOG_ENABLE) {
            Log.v(tag, msg);
        }
    }


    /**
     * print Log
     *
     * @param tag 标签
     * @param msg 日志
     */
    public static void d(String tag, String msg) {
        if (LOG_ENABLE) {
            Log.d(tag, msg);
        }
    }



    /**
     * alarm
     *
     * @param tag 标签
     * @param msg 日志
     */
    public static void w(String tag, String msg) {
        if (LOG_ENABLE) {
            Log.w(tag, msg);
        }
    }

    /**
     * error
     *
     * @param tag 标签
     * @param msg 日志
     */
    public static void e(String tag, String msg) {
        if (LOG_ENABLE) {
            Log.e(tag, msg);
        }
    }

}
