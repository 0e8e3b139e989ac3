/*
 * Shows short toasts through the application context from any thread. On the main thread it shows
 * them directly; otherwise it posts them to one Handler bound to the main looper, created on first
 * use. Blank text and resource id 0 show nothing, and the type arguments are ignored.
 */
package com.velmeren.weisivideo.baselibrary.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.velmeren.weisivideo.baselibrary.TKBaseApplication;

/**
 * 短提示工具类，任意线程调用都在主线程显示
 */
public class ToastUtils {

    private static Handler mainHandler;

    /**
     * 显示文本提示，空白文本不显示
     *
     * @param text 文本
     * @param type 样式类型（不影响显示）
     */
    public static void showShortToastFromText(String text, int type) {
        show(text);
    }

    /**
     * 显示字符串资源提示
     *
     * @param resId 字符串资源
     * @param type  样式类型（不影响显示）
     */
    public static void showShortToastFromRes(int resId, int type) {
        showShortToastFromRes(resId);
    }

    /**
     * 显示字符串资源提示
     */
    public static void showShortToastFromRes(int resId) {
        // 0 is never a valid resource id, so it is treated as nothing to show.
        if (resId == 0) {
            return;
        }
        show(TKBaseApplication.myApplication.getString(resId));
    }

    private static void show(final String text) {
        if (StringUtils.isBlank(text)) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(TKBaseApplication.myApplication, text, Toast.LENGTH_SHORT).show();
        } else {
            // The lock keeps two background threads from each creating a handler.
            synchronized (ToastUtils.class) {
                if (mainHandler == null) {
                    mainHandler = new Handler(Looper.getMainLooper());
                }
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(TKBaseApplication.myApplication, text, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
