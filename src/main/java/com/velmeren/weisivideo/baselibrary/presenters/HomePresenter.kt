/*
 * Loads home screen data and room join details for the home view from the WSSX v1 API. Both calls
 * follow one pattern: build the service, run the request on the IO scheduler, switch to the main
 * thread, then pass the unwrapped data to the view. mView and mContext inside these methods are
 * the BasePresenter members, because the constructor parameters are not properties here.
 */
package com.velmeren.weisivideo.baselibrary.presenters

import android.content.Context
import android.widget.Toast

import com.velmeren.weisivideo.baselibrary.api.ApiResponse
import com.velmeren.weisivideo.baselibrary.api.BaseSubscriber
import com.velmeren.weisivideo.baselibrary.api.RetrofitServiceManager
import com.velmeren.weisivideo.baselibrary.common.VariableConfig
import com.velmeren.weisivideo.baselibrary.entity.HomeInfoEntity
import com.velmeren.weisivideo.baselibrary.entity.JoinRoomEntity
import com.velmeren.weisivideo.baselibrary.views.HomeView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import retrofit2.Response

class HomePresenter(mContext: Context, mView: HomeView) : BasePresenter<HomeView>(mContext, mView) {

    /**
     * showDialog defaults to false and is passed to BaseSubscriber as its second argument.
     */
    fun getHomeInfo(showDialog: Boolean = false) {
        RetrofitServiceManager.getInstance().getApiService(VariableConfig.UrlPathHelp.WSSX, "v1").getHomeInfo()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseSubscriber<Response<ApiResponse<HomeInfoEntity>>>(mContext, showDialog, false) {
                override fun onSuccess(response: Response<ApiResponse<HomeInfoEntity>>) {
                    // If the body or its data is null, the view gets no call at all.
                    response.body()?.data?.let {
                        mView.showHomeInfo(it)
                    }
                }

                // Failures here produce neither a view callback nor a toast.
                override fun onFailure(message: String, error_code: Int) {

                }
            })
    }

    /**
     * This sends the same request as JoinRoomPresenter.getJoinRoomInfo, but the second
     * BaseSubscriber argument is fixed at true and a failure only shows a toast.
     */
    fun getJoinRoomInfo(serial: String, identity: String) {
        RetrofitServiceManager.getInstance().getApiService(VariableConfig.UrlPathHelp.WSSX, "v1")
            .getJoinRoomInfo(serial, identity)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object :
                BaseSubscriber<Response<ApiResponse<JoinRoomEntity>>>(mContext,
                    true, false) {
                override fun onSuccess(response: Response<ApiResponse<JoinRoomEntity>>) {
                    response.body()?.data?.let {
                        mView.handleRoomInfo(it)
                    }
                }

                override fun onFailure(message: String, error_code: Int) {
                    Toast.makeText(
                            mContext,
                            message,
                            Toast.LENGTH_SHORT
                    ).show()
                }
            })
    }
}
