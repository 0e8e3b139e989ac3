/*
 * Holds no state. The lazily created single instance tells whether the device counts as a tablet
 * and locks an activity's orientation.
 */
package com.velmeren.weisivideo.baselibrary.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;

/**
 * 屏幕工具类
 */
public class ScreenTools {
    //唯一实例
    private static volatile ScreenTools instance;

    private ScreenTools() {
    }

    public static ScreenTools getInstance() {
        if (instance == null) {
            synchronized (ScreenTools.class) {
                if (instance == null) {
                    instance = new ScreenTools();
                }
            }
        }
        return instance;
    }

    /**
     * 是否为平板（最小宽度不小于600dp）
     */
    public boolean isPad(Context context) {
        // smallestScreenWidthDp ignores rotation, so a 360dp-wide phone gives false in both
        // orientations and a 600dp tablet gives true.
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /**
     * 强制横屏
     */
    public void setLandscape(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    /**
     * 强制竖屏
     */
    public void setPortrait(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
}
