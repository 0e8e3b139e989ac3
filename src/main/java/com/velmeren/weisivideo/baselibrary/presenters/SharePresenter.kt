/*
 * Fetches share details for a room serial from the v1 API service and reports them to the attached
 * ShareView. The request runs on the io scheduler and the result arrives on the Android main
 * thread, so the view callbacks can touch the UI directly. The type argument is not used in the
 * request and is passed unchanged to shareSuccess.
 */
package com.velmeren.weisivideo.baselibrary.presenters

import android.content.Context

import com.velmeren.weisivideo.baselibrary.api.ApiResponse
import com.velmeren.weisivideo.baselibrary.api.BaseSubscriber
import com.velmeren.weisivideo.baselibrary.api.RetrofitServiceManager
import com.velmeren.weisivideo.baselibrary.common.VariableConfig
import com.velmeren.weisivideo.baselibrary.entity.ShareEntity
import com.velmeren.weisivideo.baselibrary.utils.NSLog
import com.velmeren.weisivideo.baselibrary.views.ShareView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import retrofit2.Response

class SharePresenter(mContext: Context, mView: ShareView) : BasePresenter<ShareView>(mContext, mView){

 public fun getShareInfo(serial: String, type: Int) {

  // 获取分享信息，成功后连同分享类型回调给视图
  val service = RetrofitServiceManager.getInstance().getApiService(VariableConfig.UrlPathHelp.WSSX, "v1")
  service.getShareInfo(serial).subscribeOn(Schedulers.io())
   .observeOn(AndroidSchedulers.mainThread()).subscribe(object : BaseSubscriber<Response<ApiResponse<ShareEntity>>>(mContext, true, false) {
   override fun onSuccess(response: Response<ApiResponse<ShareEntity>>) {
    NSLog.d("response getShareInfo: " + response.body())
    // A response with no body or no data ends here silently: neither shareSuccess nor shareFail is
    // called.
    var shareEntity  = response.body()?.data
    shareEntity?.let {
     mView.shareSuccess(it, type)
    }
   }
   override fun onFailure(message: String, error_code: Int) {
    mView.shareFail()
   }
  })
 }
}
