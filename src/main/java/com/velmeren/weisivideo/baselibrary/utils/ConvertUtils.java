/*
 * Converts dp to whole pixels with the display density of the application resources, or of the
 * system resources when the application field is not set.
 */
package com.velmeren.weisivideo.baselibrary.utils;

import android.content.res.Resources;

import com.velmeren.weisivideo.baselibrary.TKBaseApplication;

/**
 * 单位转换工具类
 */
public class ConvertUtils {

    /**
     * dp转px（四舍五入）
     */
    public static int dp2px(float dpValue) {
        Resources resources = TKBaseApplication.myApplication != null
                ? TKBaseApplication.myApplication.getResources() : Resources.getSystem();
        float density = resources.getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to the nearest pixel: 10.3 dp at density 3 gives
        // 30.9 + 0.5 = 31.4, which becomes 31.
        return (int) (dpValue * density + 0.5f);
    }
}
