/*
 * Drives the forgot-password phone steps: requesting an SMS code and asking whether a number is
 * already registered, then reporting each outcome to a ForgetPwdView. Both methods share the same
 * front checks. They silently ignore a blank number, and only for the default locale they demand
 * exactly eleven digits before any network call. Requests go to the user API's v1 service on the
 * IO scheduler and answer on the main thread. The view can be called at once for a validation
 * error, or later from the subscriber.
 */
package com.velmeren.weisivideo.baselibrary.presenters;

import android.app.Activity;

import com.velmeren.weisivideo.baselibrary.R;
import com.velmeren.weisivideo.baselibrary.api.ApiResponse;
import com.velmeren.weisivideo.baselibrary.api.BaseSubscriber;
import com.velmeren.weisivideo.baselibrary.api.RetrofitServiceManager;
import com.velmeren.weisivideo.baselibrary.common.VariableConfig;
import com.velmeren.weisivideo.baselibrary.utils.StringUtils;
import com.velmeren.weisivideo.baselibrary.views.ForgetPwdView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

/**
 * 忘记密码逻辑处理层
 */

public class ForgetPwdPresenter {
    private Activity mActivity;
    private ForgetPwdView forgetPwdView;

    public ForgetPwdPresenter(Activity mActivity,ForgetPwdView forgetPwdView) {
        this.mActivity=mActivity;
        this.forgetPwdView=forgetPwdView;
    }

    /**
     * 获取验证码
     * @param mobile
     * @param nation_code
     */
    public void sms(final String mobile, String nation_code){
        // A blank number returns without any callback, so the view hears nothing back.
        if(!StringUtils.isBlank(mobile)){
            // nation_code must not be null here. Other locales skip the digit check entirely.
            if(nation_code.equals(VariableConfig.default_locale)){
                // Requires exactly 11 digits: "12345678901" passes, while a 10-digit number or one
                // with a leading "+" fails.
                if(!mobile.matches("^\\d{11}$")){
                    forgetPwdView.smsCallback(false,mActivity.getString(R.string.phone_regex_error));
                    return;
                }
            }
            // The body sends the country code under the key "locale", next to the number.
            Map<String, Object> datas = new HashMap<>();
            datas.put("locale", nation_code);
            datas.put("mobile", mobile);

            // "wssx" is passed as is to the sms endpoint, along with the body map.
            RetrofitServiceManager
                    .getInstance()
                    .getApiService(VariableConfig.UrlPathHelp.USER,"v1")
                    .sms("wssx",datas)
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseSubscriber<Response<ApiResponse>>(mActivity,true,false) {
                        @Override
                        public void onSuccess(Response<ApiResponse> t) {
                            // On success the view receives the number itself in the message slot,
                            // not a server message.
                            forgetPwdView.smsCallback(true,mobile);
                        }

                        @Override
                        public void onFailure(String errorMessage, int errorCode) {
                            forgetPwdView.smsCallback(false,errorMessage);
                        }
                    });
        }
    }

    /**
     * 检查该手机号是否已被注册
     * @param mobile
     * @param nation_code
     */
    public void checkMobile(String mobile, String nation_code){
        // Same guards as sms: a blank number gets no callback, and only the default locale
        // enforces 11 digits.
        if(!StringUtils.isBlank(mobile)){
            if(nation_code.equals(VariableConfig.default_locale)){
                if(!mobile.matches("^\\d{11}$")){
                    forgetPwdView.checkMobileCallback(false,false,mActivity.getString(R.string.phone_regex_error));
                    return;
                }
            }
            Map<String, Object> datas = new HashMap<>();
            datas.put("locale", nation_code);
            datas.put("mobile", mobile);

            RetrofitServiceManager
                    .getInstance()
                    .getApiService(VariableConfig.UrlPathHelp.USER,"v1")
                    .checkMobile(datas)
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseSubscriber<Response<ApiResponse>>(mActivity,true,false) {
                        @Override
                        public void onSuccess(Response<ApiResponse> t) {
                            String msg=t.body().getMsg();
                            // The data object is turned into text and parsed again, so it must
                            // render as a JSON object's text.
                            String result=t.body().getData().toString();
                            JSONObject jsonObject;
                            try {
                                jsonObject = new JSONObject(result);
                                // A missing "exists" key counts as false, so the number is
                                // reported as not registered.
                                boolean exists=jsonObject.optBoolean("exists",false);
                                forgetPwdView.checkMobileCallback(true,exists,msg);
                            } catch (JSONException e) {
                                // A data field that is no JSON object is answered as a failure.
                                e.printStackTrace();
                                forgetPwdView.checkMobileCallback(false,false,mActivity.getString(R.string.prompt_requestfailed));
                            }
                        }

                        @Override
                        public void onFailure(String errorMessage, int errorCode) {
                            // Network or server failure reports exists as false together with the
                            // error text.
                            forgetPwdView.checkMobileCallback(false,false,errorMessage);
                        }
                    });
        }
    }
}
