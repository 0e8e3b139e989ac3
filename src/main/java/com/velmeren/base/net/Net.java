/*
 * Turns a service interface into a dynamic proxy whose calls become HTTP requests. Each call reads
 * the GET or POST annotation of the called method into mRequestMethod and mUrl and appends mUrl to
 * the first argument. It sends the second argument as the message through AsyncHttpUrlConnection
 * and reports through the third, a NetService.Respose. The two fields are shared by all proxies
 * made by one Net, so parsing and sending run together under a lock on it.
 */
package com.velmeren.base.net;

import android.text.TextUtils;
import android.util.Log;

import com.velmeren.utils.AsyncHttpUrlConnection;
import com.velmeren.utils.TypeUtil;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;

import com.elvishew.xlog.XLog;
import com.google.gson.Gson;

public class Net {

    private String mRequestMethod;
    private String mUrl;
    private final String TAG = "net";
    public Net(){}

    private <T> void execute(String method, String url, final String message, final NetService.Respose<T> respose){

        AsyncHttpUrlConnection connection = new AsyncHttpUrlConnection(method, url, message, new AsyncHttpUrlConnection.AsyncHttpEvents() {
            @Override
            public void onHttpError(String errorMessage) {
                XLog.e("%s", "request error = " + errorMessage, TAG,Thread.currentThread().getStackTrace()[2].getLineNumber());
                // Errors arrive with code -2; successes below use 0.
                respose.onError(-2,errorMessage);
            }

            @Override
            public void onHttpComplete(String response) {
                XLog.i("%s", "request success = " + response, TAG,Thread.currentThread().getStackTrace()[2].getLineNumber());
                // Parses with Gson unless the first type argument of respose is String.
                // Respose<String> gets the raw body, any other type the parsed object.
                Type type = TypeUtil.getInterfaceType(respose,0);
                Object data = null;
                if(!String.class.equals(type))
                    data = new Gson().fromJson(response, type) ;
                else
                    data = response;
                // The second argument is the request message that was sent, not the response body.
                respose.onSuccess(0,message,data);
            }
        });
        connection.send();
    }

    public synchronized <T> T create(final Class<T> clazz){
        return (T)Proxy.newProxyInstance(clazz.getClassLoader(), new Class[]{clazz}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                Log.i(TAG, "proxy = " + proxy.getClass() + "method = " + method);
                // args is null for a method with no parameters. Each proxied method must therefore
                // take ip, message and Respose in that order, or the indexing and casts below
                // throw.
                for (int i = 0 ; i < args.length ; i++) {
                    Log.i(TAG, "args = " + args[i]);
                }

                String ip = (String)args[0];
                String tmpMsg = (String)args[1];
                NetService.Respose respose = (NetService.Respose) args[2];
                // parseMethod fills mRequestMethod and mUrl, which execute reads on the next line,
                // so this order must hold, and no other call may fill them in between.
                synchronized (Net.this) {
                    parseMethod(method);
                    execute(mRequestMethod,ip+mUrl,tmpMsg,respose);
                }

                // Always null, so results reach the caller only through Respose.
                return null;
            }
        });
    }

    private void parseMethod(Method method){

        Annotation[] classAnnotations = method.getAnnotations();
        Type[] methodParamTypes = method.getGenericParameterTypes();
        Annotation[][] methodAnnotations = method.getParameterAnnotations();
        for (Annotation annotation : classAnnotations) {
            parseMethodAnnotation(annotation);
        }
        // len is the number of parameter annotation arrays, or 0 when there are none; i is still 0
        // while len is computed, so the i < length test there always holds.
        for(int i = 0 , len = methodAnnotations != null && methodAnnotations.length > 0 & i < methodAnnotations.length ? methodAnnotations.length : 0 ; i < len ; i ++){
            parseParameterAnnotation(methodParamTypes[i], methodAnnotations[i]);
        }
    }

    private void parseMethodAnnotation(Annotation annotation){
        String url = "";
        if(annotation instanceof GET){
            mRequestMethod = "GET";
            url = ((GET)annotation).value();
        }
        else if(annotation instanceof POST){
            mRequestMethod = "POST";
            url = ((POST)annotation).value();
        }

        // Example: @GET("user/info") gives mUrl "/user/info", so ip "base" leads to
        // "base/user/info". An annotation of any other type leaves url empty, which sets mUrl to
        // "" and keeps the earlier mRequestMethod.
        mUrl = TextUtils.isEmpty(url) ? "" : "/" + url;
    }

    private void parseParameterAnnotation(Type methodParamTypes, Annotation[] methodAnnotations){

        // Only Body annotations are checked, and each is just logged; no request state is set
        // here.
        for (Annotation annotation : methodAnnotations){
            if(annotation instanceof Body){
                Log.i(TAG,"");
            }
        }

    }
}
