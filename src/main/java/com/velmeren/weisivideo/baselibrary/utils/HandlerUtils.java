/*
 * Provides a Handler subclass that holds its context and listener only through weak references, so
 * queued messages do not keep an activity reachable. Each message reaches
 * OnReceiveMessageListener.handlerMessage only if both referents are still alive and, for an
 * activity, only if it is not finishing.
 */
package com.velmeren.weisivideo.baselibrary.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * 防内存泄漏的Handler
 */
public class HandlerUtils {

    /**
     * 弱引用持有页面和监听，页面已结束或已回收时不再分发消息
     */
    public static class HandlerHolder extends Handler {
        private final WeakReference<Context> contextRef;
        /**
         * The caller must keep its own strong reference to the listener, for example in a field. A
         * lambda held nowhere else can be collected, and later messages are then dropped without
         * notice.
         */
        private final WeakReference<OnReceiveMessageListener> listenerRef;

        /**
         * @param looper   消息所在线程的Looper，为null时使用主线程
         * @param context  所属页面
         * @param listener 消息回调
         */
        public HandlerHolder(Looper looper, Context context, OnReceiveMessageListener listener) {
            // A null looper means the main thread, so handleMessage runs there.
            super(looper != null ? looper : Looper.getMainLooper());
            this.contextRef = new WeakReference<>(context);
            this.listenerRef = new WeakReference<>(listener);
        }

        @Override
        public void handleMessage(Message msg) {
            Context context = contextRef.get();
            OnReceiveMessageListener listener = listenerRef.get();
            // The message is discarded, not retried, once either referent has been collected.
            if (context == null || listener == null) {
                return;
            }
            // A context that is not an activity, such as the application, only needs to still be
            // reachable.
            if (context instanceof Activity && ((Activity) context).isFinishing()) {
                return;
            }
            listener.handlerMessage(msg);
        }
    }

    /**
     * 消息回调
     */
    public interface OnReceiveMessageListener {
        void handlerMessage(Message msg);
    }
}
