/*
 * Keeps one shared instance that drives the WeChat and Alipay payment SDKs. registerWXAPPID must
 * run first: it creates the IWXAPI and stores it in msgApi. Until then isInstallWXClient returns
 * false and WXPayment does nothing. alipayment runs Alipay authorization on a new thread and hands
 * the result back through the caller's Handler. The private helpers turn an AlipayEntity into a
 * query string of URL-encoded key=value pairs joined by "&".
 */
package com.example.paymentlibrary.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.AuthTask;
import com.example.paymentlibrary.entity.AlipayEntity;
import com.example.paymentlibrary.entity.WXPayEntity;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PaymentPublicMethod {

    /**
     * volatile so that a thread reading mInstance outside the lock in getInstance sees a fully
     * built object.
     */
    private static volatile PaymentPublicMethod mInstance;

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner one stops two threads that both passed the first check from each creating an instance.
     */
    public static PaymentPublicMethod getInstance(){
        if(mInstance == null) {
            synchronized (PaymentPublicMethod.class) {
                if (mInstance == null) {
                    mInstance = new PaymentPublicMethod();
                }
            }
        }
        return mInstance;
    }


    /**
     * Null until registerWXAPPID runs; each later registration replaces it with a new API object.
     */
    public IWXAPI msgApi ;

    /**
     * 注册appid到微信
     * */
    public void registerWXAPPID(Context context , String appId){
        msgApi = WXAPIFactory.createWXAPI(context,null);
        msgApi.registerApp(appId);
    }

    /**
     * 判断手机是否安装微信
     * */
    public boolean isInstallWXClient(Context context){
        boolean bSuccess = false;

        if(msgApi != null)
            bSuccess = msgApi.isWXAppInstalled();

        return bSuccess;
    }

    /**
     * 微信支付
     * */
    public void WXPayment(WXPayEntity wxPayEntity){
        // A null msgApi or entity drops the request without notice; otherwise every entity field
        // is copied into the PayReq, and WeChat reports the outcome through its SDK, not through
        // this method.
        if(msgApi != null && wxPayEntity != null){
            PayReq payReq = new PayReq();
            payReq.appId = wxPayEntity.getAppId();
            payReq.partnerId = wxPayEntity.getPartnerId();
            payReq.prepayId = wxPayEntity.getPrepayId();
            payReq.nonceStr = wxPayEntity.getNonceStr();
            payReq.timeStamp = wxPayEntity.getTimeStamp();
            payReq.packageValue = wxPayEntity.getPackageValue();
            payReq.sign = wxPayEntity.getSign();
            payReq.extData = wxPayEntity.getExtData();
            msgApi.sendReq(payReq);
        }

    }

    /**
     * The what value of messages from alipayment, so the Handler can tell the auth result apart
     * from its other messages.
     */
    public static final int SDK_AUTH_FLAG = 10000;
    /**
     *  支付宝支付
     * */
    public void alipayment(Object authInfo , final Handler mHandler , final Activity mActivity){

        // authInfo must be non-null, since toString is called on it on the caller's thread.
        final String payInfo  = authInfo.toString();
        Runnable authRunnable = new Runnable() {
            @Override
            public void run() {

                AuthTask authTask = new AuthTask(mActivity);
                Map<String,String> result = authTask.authV2(payInfo,true);
                Message msg = new Message();
                msg.what = SDK_AUTH_FLAG;
                // The Handler gets the result map as msg.obj and must cast it back to
                // Map<String,String>.
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        Thread authThread = new Thread(authRunnable);
        authThread.start();
    }


    /**
     * Stores the seven entity fields under fixed parameter names; a null from a getter is stored
     * as null.
     */
    private Map<String, String> buildOrderParamMap(AlipayEntity alipayEntity) {
        Map<String, String> keyValues = new HashMap<String, String>();

        keyValues.put("app_id", alipayEntity.getApp_id());

        keyValues.put("biz_content", alipayEntity.getBiz_content());

        keyValues.put("charset", alipayEntity.getCharset());

        keyValues.put("method", alipayEntity.getMethod());

        keyValues.put("sign_type", alipayEntity.getSign_type());

        keyValues.put("timestamp", alipayEntity.getTimestamp());

        keyValues.put("version", alipayEntity.getVersion());

        return keyValues;
    }


    /**
     * Joins entries in the map's iteration order, which a HashMap does not fix, putting "&" after
     * all but the last. The map must hold at least one entry, since for an empty map keys.get(-1)
     * throws. Example: {app_id=1, charset=utf-8} gives "app_id=1&charset=utf-8" or the reverse.
     */
    private String buildOrderParam(Map<String, String> map) {
        List<String> keys = new ArrayList<String>(map.keySet());

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < keys.size() - 1; i++) {
            String key = keys.get(i);
            String value = map.get(key);
            sb.append(buildKeyValue(key, value, true));
            sb.append("&");
        }

        String tailKey = keys.get(keys.size() - 1);
        String tailValue = map.get(tailKey);
        sb.append(buildKeyValue(tailKey, tailValue, true));

        return sb.toString();
    }
    /**
     * With isEncode true only the value is URL-encoded as UTF-8, so "a b&c" becomes "a+b%26c"; the
     * key is appended as given.
     */
    private String buildKeyValue(String key, String value, boolean isEncode) {
        StringBuilder sb = new StringBuilder();
        sb.append(key);
        sb.append("=");
        if (isEncode) {
            try {
                sb.append(URLEncoder.encode(value, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                sb.append(value);
            }
        } else {
            sb.append(value);
        }
        return sb.toString();
    }
}
