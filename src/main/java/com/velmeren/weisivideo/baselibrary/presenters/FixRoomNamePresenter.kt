/*
 * Sends a room rename for a given serial to the WSSX v1 API and reports the outcome. The request
 * runs on an RxJava IO thread and its result arrives on the Android main thread; success is passed
 * to the view, and failure is shown as a short toast.
 */
package com.velmeren.weisivideo.baselibrary.presenters

import android.content.Context
import android.widget.Toast

import com.velmeren.weisivideo.baselibrary.api.ApiResponse
import com.velmeren.weisivideo.baselibrary.api.BaseSubscriber
import com.velmeren.weisivideo.baselibrary.api.RetrofitServiceManager
import com.velmeren.weisivideo.baselibrary.common.VariableConfig
import com.velmeren.weisivideo.baselibrary.views.FixRoomNameView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import retrofit2.Response

class FixRoomNamePresenter(mContext: Context, mView: FixRoomNameView) : BasePresenter<FixRoomNameView>(mContext, mView) {

    fun fixRoomName(serial: String, roomName: String) {
        // The new name is sent as a single-entry map under the key roomname.
        RetrofitServiceManager.getInstance().getApiService(VariableConfig.UrlPathHelp.WSSX, "v1").fixRoomName(serial, mapOf("roomname" to roomName))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object :BaseSubscriber<Response<ApiResponse<*>>>(mContext, true,false){
                    // Only the arrival of onSuccess matters; the response body is never read.
                    override fun onSuccess(response: Response<ApiResponse<*>>) {
                        mView.fixRoomNameSuccess()
                    }

                    override fun onFailure(message: String, error_code: Int) {
                        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show()
                    }

                })
    }

}
