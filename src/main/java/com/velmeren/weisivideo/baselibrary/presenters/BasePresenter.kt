/*
 * Provides a generic presenter base that holds a context and a view, and can upload local image
 * files through the USER v1 API. uploadImg shows loading on the view and turns each path into a
 * multipart part. It sends the parts on the IO scheduler and handles the reply on the main thread.
 * The reply either goes to the caller's callback as the uploaded entity list or tells the view
 * that the upload failed.
 */
package com.velmeren.weisivideo.baselibrary.presenters

import android.content.Context

import com.velmeren.weisivideo.baselibrary.api.ApiResponse
import com.velmeren.weisivideo.baselibrary.api.BaseSubscriber
import com.velmeren.weisivideo.baselibrary.api.RetrofitServiceManager
import com.velmeren.weisivideo.baselibrary.common.VariableConfig
import com.velmeren.weisivideo.baselibrary.entity.UploadEntity
import com.velmeren.weisivideo.baselibrary.utils.NSLog
import com.velmeren.weisivideo.baselibrary.views.IBaseView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.util.ArrayList

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Response

/**
 * Subclasses reach the context and the view through these protected fields, and T fixes which
 * IBaseView subtype the view has.
 */
open class BasePresenter<T : IBaseView>(protected var mContext: Context, protected var mView: T) {

    /**
     * 上传图片
     */
    fun uploadImg(imgList: List<String>, success: (List<UploadEntity>) -> Unit) {
        NSLog.d("jobMap BasePresenter uploadImg : " + imgList)
        mView.showLoading()

        // 不上传
        if (imgList.isEmpty()) {
            // An empty list ends the call here with no request, and the callback gets an empty
            // list.
            success(emptyList())
            return
        }

        val apiService = RetrofitServiceManager.getInstance().getApiService(VariableConfig.UrlPathHelp.USER, "v1")

        // 每个文件作为一个 multipart 表单项
        val list = ArrayList<MultipartBody.Part>()

        for (i in imgList.indices) {
            val file = File(imgList[i])
            // Every part is sent with the media type multipart/form-data, whatever kind of file
            // the path points to.
            val requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file)
            // All parts share the field name "files[]", so two paths give two parts under that one
            // name, each carrying its own file name.
            val part = MultipartBody.Part.createFormData("files[]", file.name, requestBody)
            list.add(part)
        }

        // The request runs on the IO scheduler and the callbacks run on the main thread, so they
        // can touch the view directly.
        apiService.uploadFiles(list).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : BaseSubscriber<Response<ApiResponse<List<UploadEntity>>>>(mContext, false, false) {
            override fun onSuccess(response: Response<ApiResponse<List<UploadEntity>>>) {
                val data = response.body()?.data
                NSLog.d(" 上传成功  : $data")
                if (success != null) {
                    // A missing body or missing data counts as a failure and goes to the view
                    // rather than to the callback.
                    if (data != null) success(data) else mView.showFailed()
                } else {
                    mView.hideLoading()
                }
            }

            override fun onFailure(message: String, error_code: Int) {
                mView.showFailed()
            }
        })
    }

}
