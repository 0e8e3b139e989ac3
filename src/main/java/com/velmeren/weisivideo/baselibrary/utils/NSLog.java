/*
 * Writes debug messages to Logcat under a fixed tag.
 */
package com.velmeren.weisivideo.baselibrary.utils;

import android.util.Log;

/**
 * 调试日志
 */
public class NSLog {

    private static final String TAG = "NSLog";

    /**
     * debug
     */
    public static void d(String msg) {
        // Log rejects a null message, so null is logged as the text "null".
        Log.d(TAG, msg == null ? "null" : msg);
    }
}
