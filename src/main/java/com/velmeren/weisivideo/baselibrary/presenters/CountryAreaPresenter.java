/*
 * Fetches the country area code list from the user API's v1 service and hands the result to a
 * CountryAreaView. The request runs on the IO scheduler, and its result is delivered on the
 * Android main thread, so the view callback can update the UI. BaseSubscriber decides between
 * success and failure. The view receives either the list with the server message or a null list
 * with the error text.
 */
package com.velmeren.weisivideo.baselibrary.presenters;

import android.app.Activity;

import com.velmeren.weisivideo.baselibrary.api.ApiResponse;
import com.velmeren.weisivideo.baselibrary.api.BaseSubscriber;
import com.velmeren.weisivideo.baselibrary.api.RetrofitServiceManager;
import com.velmeren.weisivideo.baselibrary.common.VariableConfig;
import com.velmeren.weisivideo.baselibrary.entity.CountryAreaEntity;
import com.velmeren.weisivideo.baselibrary.views.CountryAreaView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import retrofit2.Response;

/**
 * 获取国家区号逻辑处理层
 */

public class CountryAreaPresenter {
    /**
     * Passed to BaseSubscriber for each request.
     */
    private Activity mActivity;
    private CountryAreaView countryAreaView;

    public CountryAreaPresenter(Activity mActivity,CountryAreaView countryAreaView) {
        this.mActivity=mActivity;
        this.countryAreaView=countryAreaView;
    }
    public void getCountryCodeDatas(){
        RetrofitServiceManager.getInstance().getApiService(VariableConfig.UrlPathHelp.USER,"v1")
                .countrycode()
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<Response<ApiResponse<List<CountryAreaEntity>>>>(mActivity,true,false) {
                    @Override
                    public void onSuccess(Response<ApiResponse<List<CountryAreaEntity>>> t) {
                        // Reads the data and message from the response body, so a successful call
                        // is expected to carry a body.
                        List<CountryAreaEntity> list=t.body().getData();
                        countryAreaView.CountryCodeCallback(true,list,t.body().getMsg());
                    }

                    @Override
                    public void onFailure(String errorMessage, int errorCode) {
                        // Failure always passes a null list, so the view must check the first flag
                        // before using the list.
                        countryAreaView.CountryCodeCallback(false,null,errorMessage);
                    }
                });
    }
}
