/*
 * Reports whether the device has an active, connected network, read from ConnectivityManager
 * through the application context.
 */
package com.velmeren.weisivideo.baselibrary.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.velmeren.weisivideo.baselibrary.TKBaseApplication;

/**
 * 网络状态工具类
 */
public class NetworkUtils {

    /**
     * 当前是否有已连接的网络
     */
    @SuppressWarnings("deprecation")
    public static boolean isConnected() {
        // TKBaseApplication.myApplication must be set before the first call.
        ConnectivityManager cm = (ConnectivityManager) TKBaseApplication.myApplication
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network gives false. Being connected does not prove the internet can be
        // reached.
        return info != null && info.isConnected();
    }
}
