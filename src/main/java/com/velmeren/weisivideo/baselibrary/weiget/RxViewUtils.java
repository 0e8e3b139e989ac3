/*
 * Attaches a throttled click listener to each given view. Each listener keeps its own timing
 * state, so clicks on different views never block each other, and the singleton itself holds
 * nothing.
 */
package com.velmeren.weisivideo.baselibrary.weiget;

import android.os.SystemClock;
import android.view.View;

/**
 * 防重复点击：同一控件两次被接受的点击间隔小于指定时间时，后一次点击被丢弃
 */
public class RxViewUtils {

    private static volatile RxViewUtils instance;

    private RxViewUtils() {
    }

    public static RxViewUtils getInstance() {
        if (instance == null) {
            synchronized (RxViewUtils.class) {
                if (instance == null) {
                    instance = new RxViewUtils();
                }
            }
        }
        return instance;
    }

    /**
     * 为多个控件设置点击监听
     *
     * @param listener   点击回调
     * @param intervalMs 同一控件两次点击的最小间隔（毫秒）
     * @param views      控件
     */
    public void setOnClickListeners(final Action1<View> listener, final long intervalMs, View... views) {
        if (views == null) {
            return;
        }
        for (View view : views) {
            if (view == null) {
                continue;
            }
            // 每个控件一个监听，各自记录上次被接受的点击时间
            view.setOnClickListener(new View.OnClickListener() {
                // Lets the first click pass even when uptime is still below the interval.
                private boolean hasAccepted = false;
                private long lastAcceptedTime;

                @Override
                public void onClick(View v) {
                    // elapsedRealtime is not affected by wall-clock changes.
                    long now = SystemClock.elapsedRealtime();
                    // With intervalMs 500 and clicks at 0, 300 and 600 ms, 0 passes, 300 is
                    // dropped and 600 passes, because dropped clicks do not move the reference
                    // time.
                    if (hasAccepted && now - lastAcceptedTime < intervalMs) {
                        return;
                    }
                    hasAccepted = true;
                    lastAcceptedTime = now;
                    if (listener != null) {
                        listener.onRxViewClick(v);
                    }
                }
            });
        }
    }

    /**
     * 点击回调
     */
    public interface Action1<T> {
        void onRxViewClick(T v);
    }
}
