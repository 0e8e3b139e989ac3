/*
 * Builds and caches Retrofit ApiService instances that share one OkHttpClient, whose interceptor
 * attaches the stored user token as an Authorization header. getApiService composes a base URL
 * from getBaseUrl plus the service key and version, and reuses the cached instance when the URL is
 * identical. The server comes from a system property when one is set, otherwise from build config
 * chosen by key.
 */
package com.velmeren.weisivideo.baselibrary.api;

import com.velmeren.weisivideo.baselibrary.BuildConfig;
import com.velmeren.weisivideo.baselibrary.common.VariableConfig;
import com.velmeren.weisivideo.baselibrary.help.MySPUtilsUser;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit 管理类：每个 (服务, 版本) 对应一个 ApiService，地址为 服务器 + key + "/" + version + "/"
 */
public class RetrofitServiceManager {

    /** 设置后代替 BuildConfig 中的服务器地址，例如 "http://127.0.0.1:8123/" */
    private static final String SERVER_PROPERTY = "weisivideo.server";

    private static volatile RetrofitServiceManager mInstance;

    /**
     * One client serves every ApiService, so all of them share its connection pool, redirect
     * settings and token interceptor.
     */
    private final OkHttpClient okHttpClient;
    /** 以完整的 baseUrl 为键，服务器地址改变后自然生成新的 ApiService */
    private final Map<String, ApiService> apiServices = new HashMap<>();

    public static RetrofitServiceManager getInstance() {
        if (mInstance == null) {
            synchronized (RetrofitServiceManager.class) {
                if (mInstance == null) {
                    mInstance = new RetrofitServiceManager();
                }
            }
        }
        return mInstance;
    }

    private RetrofitServiceManager() {
        okHttpClient = new OkHttpClient.Builder()
                // 302 要交给 BaseSubscriber 处理（token 失效），不自动跳转
                .followRedirects(false)
                .followSslRedirects(false)
                .addInterceptor(new Interceptor() {
                    @Override
                    public okhttp3.Response intercept(Chain chain) throws IOException {
                        Request request = chain.request();
                        // The token is read for each request, not when the client is built, so a
                        // login or logout applies to the next call without rebuilding anything.
                        String token = MySPUtilsUser.getInstance().getUserToken();
                        // A null or blank token sends no Authorization header at all, rather than
                        // an empty one.
                        if (token != null && token.trim().length() > 0) {
                            // header() replaces any Authorization value the call itself set.
                            request = request.newBuilder().header("Authorization", token).build();
                        }
                        return chain.proceed(request);
                    }
                })
                .build();
    }

    /**
     * @param key     VariableConfig.UrlPathHelp.USER / WSSX
     * @param version 接口版本，例如 "v1"
     */
    public synchronized ApiService getApiService(String key, String version) {
        String baseUrl = getBaseUrl(key) + key + "/" + version + "/";
        ApiService apiService = apiServices.get(baseUrl);
        // The method is synchronized, so concurrent callers cannot corrupt the HashMap or build
        // two services for one URL.
        if (apiService == null) {
            apiService = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(okHttpClient)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
                    .create(ApiService.class);
            apiServices.put(baseUrl, apiService);
        }
        return apiService;
    }

    /** 服务器根地址（以 "/" 结尾），网页等非接口地址也从这里拼接 */
    public String getBaseUrl(String key) {
        // The property is read on every call, and a value of only whitespace counts as unset.
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.trim().length() == 0) {
            // Only the WSSX key selects wssxServer; USER and any other key fall back to
            // homeServer.
            server = VariableConfig.UrlPathHelp.WSSX.equals(key) ? BuildConfig.wssxServer : BuildConfig.homeServer;
        }
        server = server.trim();
        return server.endsWith("/") ? server : server + "/";
    }
}
