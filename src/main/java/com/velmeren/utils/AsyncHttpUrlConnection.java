/*
 * Runs one HTTP request on a new background thread and reports the outcome through
 * AsyncHttpEvents. send() starts a thread that calls sendHttpMessage, which opens the connection,
 * writes a UTF-8 JSON body only for POST, and then reads either the success body or the error
 * body. Both callbacks fire on that worker thread, so callers must move results to the UI thread
 * themselves. Each instance keeps its request fixed in final fields, so calling send again repeats
 * the same request.
 */
package com.velmeren.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;

/**
 * 异步 HTTP 请求：send() 在后台线程中执行，结果通过 AsyncHttpEvents 回调（回调也在该后台线程中）
 */
public class AsyncHttpUrlConnection {

    /**
     * Used for both the connect and the read timeout, so a stalled server fails after 8 seconds in
     * each phase instead of blocking the thread indefinitely.
     */
    private static final int TIMEOUT_MS = 8000;
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final String method;
    private final String url;
    private final String message;
    private final AsyncHttpEvents events;

    public interface AsyncHttpEvents {
        void onHttpError(String errorMessage);

        void onHttpComplete(String response);
    }

    public AsyncHttpUrlConnection(String method, String url, String message, AsyncHttpEvents events) {
        this.method = method;
        this.url = url;
        this.message = message;
        this.events = events;
    }

    /**
     * Each call starts a fresh named thread with no pool or cancellation, so two calls run the
     * request twice in parallel.
     */
    public void send() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                sendHttpMessage();
            }
        }, "AsyncHttpUrlConnection").start();
    }

    private void sendHttpMessage() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            // Disabling caches makes every call reach the server instead of reusing a stored
            // response.
            connection.setUseCaches(false);
            connection.setDoInput(true);
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);

            // 只有 POST 带请求体
            if ("POST".equals(method)) {
                // A null message becomes an empty body with Content-Length 0, instead of a
                // NullPointerException.
                byte[] body = (message == null ? "" : message).getBytes(UTF_8);
                connection.setDoOutput(true);
                // Fixed-length mode sends Content-Length up front without buffering the body. The
                // length must equal the bytes written, which holds because the same array is
                // written next.
                connection.setFixedLengthStreamingMode(body.length);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream outputStream = connection.getOutputStream();
                try {
                    outputStream.write(body);
                } finally {
                    outputStream.close();
                }
            }

            // Sends the request if it has not gone out yet. A connection failure throws
            // IOException here, which the catch reports.
            int responseCode = connection.getResponseCode();
            // Only 200 to 299 counts as success; for example, 204 goes on to read the body and 404
            // is reported as an error.
            if (responseCode < 200 || responseCode >= 300) {
                String errorBody = readStream(connection.getErrorStream());
                events.onHttpError("Non-2xx response to " + method + " " + url + ": " + responseCode
                        + (errorBody.isEmpty() ? "" : " " + errorBody));
                // Returning here keeps onHttpComplete from also firing after an error.
                return;
            }
            String response = readStream(connection.getInputStream());
            events.onHttpComplete(response);
        } catch (IOException e) {
            // Also catches a malformed URL, since MalformedURLException is an IOException.
            events.onHttpError("HTTP " + method + " " + url + " error: " + e.getMessage());
        } finally {
            // Disconnecting in finally releases the connection on every path, including errors and
            // exceptions.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Reads the whole stream into memory in 4 KB chunks and closes it even if reading fails. A
     * null stream yields an empty string.
     */
    private static String readStream(InputStream inputStream) throws IOException {
        if (inputStream == null) {
            return "";
        }
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] bytes = new byte[4096];
            int length;
            while ((length = inputStream.read(bytes)) != -1) {
                buffer.write(bytes, 0, length);
            }
            // Decoding once, after all chunks are collected, keeps a multi-byte UTF-8 character
            // from being split across two reads.
            return new String(buffer.toByteArray(), UTF_8);
        } finally {
            inputStream.close();
        }
    }
}
