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

    public void setResult(int result) {
        this.result = result;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
