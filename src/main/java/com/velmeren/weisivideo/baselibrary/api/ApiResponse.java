/*
 * Read-only generic wrapper for server replies, where T is the data type. An omitted result stays
 * 0.
 */
package com.velmeren.weisivideo.baselibrary.api;

/**
 * 服务器统一返回结构 {result, msg, data}，result 为 0 表示成功
 */
public class ApiResponse<T> {

    private int result;
    private String msg;
    private T data;

    public int getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
