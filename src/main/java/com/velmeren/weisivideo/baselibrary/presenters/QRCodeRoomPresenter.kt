/*
 * Looks up QR code information for a room serial and passes it to QRCodeRoomView, using the
 * context and view held by BasePresenter. The request runs on an IO thread, and results arrive on
 * the main thread.
 */
package com.velmeren.weisivideo.baselibrary.presenters

import android.content.Context
import android.widget.Toast
import com.velmeren.weisivideo.baselibrary.api.ApiResponse
import com.velmeren.weisivideo.baselibrary.api.BaseSubscriber
import com.velmeren.weisivideo.baselibrary.api.RetrofitServiceManager
import com.velmeren.weisivideo.baselibrary.common.VariableConfig
import com.velmeren.weisivideo.baselibrary.entity.QRCodeEntity
import com.velmeren.weisivideo.baselibrary.views.QRCodeRoomView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import retrofit2.Response

class QRCodeRoomPresenter(mContext: Context, mView: QRCodeRoomView) : BasePresenter<QRCodeRoomView>(mContext, mView) {

    fun getQRCodeInfo(serial: String) {
        // No unsubscribeOn is set here, so disposal runs on whichever thread disposes the
        // subscription.
        RetrofitServiceManager.getInstance().getApiService(VariableConfig.UrlPathHelp.WSSX, "v1")
            .getQRCodeInfo(serial)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseSubscriber<Response<ApiResponse<QRCodeEntity>>>(
                mContext,
                true,
                false
            ) {
                // No result code is checked here. Any non-null data is forwarded, while a null
                // body or null data ends without notifying the view.
                override fun onSuccess(response: Response<ApiResponse<QRCodeEntity>>) {
                    response.body()?.data?.let {
                        mView.handleQRCodeInfo(it)
                    }
                }

                // Failures are shown only as a short toast carrying BaseSubscriber's message; the
                // view receives nothing.
                override fun onFailure(message: String, error_code: Int) {
                    val toast = Toast.makeText(mContext, message,Toast.LENGTH_SHORT)
                    toast.show()
                }
            })
    }

}
