/*
 * Fetches join details for a room, identified by serial and identity, from the WSSX v1 API for the
 * join-room view. The response is handled on the main thread: data goes to handleRoomInfo, while
 * an error calls handleRoomInfoFailed and then shows the message as a toast.
 */
package com.velmeren.weisivideo.baselibrary.presenters

import android.content.Context
import android.widget.Toast

import com.velmeren.weisivideo.baselibrary.api.ApiResponse
import com.velmeren.weisivideo.baselibrary.api.BaseSubscriber
import com.velmeren.weisivideo.baselibrary.api.RetrofitServiceManager
import com.velmeren.weisivideo.baselibrary.common.VariableConfig
import com.velmeren.weisivideo.baselibrary.entity.JoinRoomEntity
import com.velmeren.weisivideo.baselibrary.views.JoinRoomView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import retrofit2.Response

class JoinRoomPresenter(mContext: Context, mView: JoinRoomView) : BasePresenter<JoinRoomView>(mContext, mView) {

    /**
     * showLoading defaults to true and is passed to BaseSubscriber as its second argument.
     */
    fun getJoinRoomInfo(serial: String, identity: String, showLoading: Boolean = true) {
        RetrofitServiceManager.getInstance().getApiService(VariableConfig.UrlPathHelp.WSSX, "v1")
            .getJoinRoomInfo(serial, identity)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object :
                BaseSubscriber<Response<ApiResponse<JoinRoomEntity>>>(mContext, showLoading, false) {
                override fun onSuccess(response: Response<ApiResponse<JoinRoomEntity>>) {
                    // A successful response with a null body or null data reaches neither
                    // handleRoomInfo nor handleRoomInfoFailed.
                    response.body()?.data?.let {
                        mView.handleRoomInfo(it)
                    }
                }

                override fun onFailure(message: String, error_code: Int) {
                    mView.handleRoomInfoFailed()
                    Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show()
                }
            })
    }


}
