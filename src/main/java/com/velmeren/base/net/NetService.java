package com.velmeren.base.net;

/**
 * Net 代理接口的回调定义
 */
public interface NetService {

    /**
     * T 为期望的返回数据类型，Net 按它解析响应（String 时直接返回原文）
     */
    interface Respose<T> {
        void onError(int code, String msg);

        void onSuccess(int code, String msg, Object data);
    }
}
