/*
 * Returns the device brand string that the platform reports in Build.BRAND.
 */
package com.velmeren.weisivideo.baselibrary.utils;

import android.os.Build;

/**
 * 设备信息工具类
 */
public class DeviceUtils {

    /**
     * 设备品牌（如 samsung）
     */
    public static String getDeviceBrand() {
        return Build.BRAND;
    }
}
