/*
 * Maps a network-layer Throwable to a ResponseThrowable carrying an int code and a short Chinese
 * message. Types are checked in order and the first match wins. HTTP status codes stay below 1000,
 * so they never collide with the local codes 1000 to 1003.
 */
package com.velmeren.weisivideo.baselibrary.api;

import com.google.gson.JsonParseException;

import org.json.JSONException;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import retrofit2.HttpException;

/**
 * 联网异常转换为错误码：HTTP 错误取其状态码，超时 1001，连接失败 1002，解析错误 1003，其他 1000
 */
public class ExceptionHandle {

    private static final int UNKNOWN = 1000;
    private static final int TIMEOUT_ERROR = 1001;
    private static final int NETWORK_ERROR = 1002;
    private static final int PARSE_ERROR = 1003;

    public static ResponseThrowable handleException(Throwable e) {
        if (e instanceof HttpException) {
            // The server status is kept as the code; for example, a 500 reply yields code 500.
            return new ResponseThrowable(((HttpException) e).code(), "网络错误");
        } else if (e instanceof SocketTimeoutException) {
            return new ResponseThrowable(TIMEOUT_ERROR, "连接超时");
        } else if (e instanceof ConnectException || e instanceof UnknownHostException) {
            // A refused connection and a host that cannot be resolved both map to 1002.
            return new ResponseThrowable(NETWORK_ERROR, "连接失败");
        } else if (e instanceof JsonParseException || e instanceof JSONException) {
            // Covers both Gson and org.json parse failures.
            return new ResponseThrowable(PARSE_ERROR, "解析错误");
        }
        // Anything else falls through to 1000, including a null argument, since instanceof is
        // false for null.
        return new ResponseThrowable(UNKNOWN, "未知错误");
    }

    /**
     * Despite its name it does not extend Throwable and cannot be thrown; it is a mutable pair of
     * public code and message.
     */
    public static class ResponseThrowable {
        public int code;
        public String message;

        public ResponseThrowable(int code, String message) {
            this.code = code;
            this.message = message;
        }
    }
}
