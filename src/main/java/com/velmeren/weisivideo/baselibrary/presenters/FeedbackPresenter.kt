/*
 * Submits feedback in two stages. The inherited uploadImg uploads the picked image files, and its
 * callback posts the text plus the returned URLs to the user service, tagged with SUGGESTION_TAG.
 * Success tells the view to toast and then close; a failed submit calls showFailed so the page can
 * retry.
 */
package com.velmeren.weisivideo.baselibrary.presenters

import android.content.Context
import android.widget.Toast

import com.velmeren.weisivideo.baselibrary.api.ApiResponse
import com.velmeren.weisivideo.baselibrary.api.BaseSubscriber
import com.velmeren.weisivideo.baselibrary.api.RetrofitServiceManager
import com.velmeren.weisivideo.baselibrary.common.BaseConstant
import com.velmeren.weisivideo.baselibrary.common.VariableConfig
import com.velmeren.weisivideo.baselibrary.views.FeedbackView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import retrofit2.Response

/**
 * 意见反馈逻辑处理层：先上传图片，再提交反馈内容和图片地址
 */
class FeedbackPresenter(mContext: Context, mView: FeedbackView) : BasePresenter<FeedbackView>(mContext, mView) {

    /**
     * 没有图片时 uploadImg 直接回调空列表，只提交文字
     */
    fun submit(content: String, images: List<String>) {
        // Submission sits inside the callback, so it starts only once uploads have reported; each
        // returned upload adds one url to "images".
        uploadImg(images) { uploads ->
            val suggestion = mapOf<String, Any>("content" to content, "images" to uploads.map { it.url })
            RetrofitServiceManager.getInstance().getApiService(VariableConfig.UrlPathHelp.USER, "v1")
                .requestSuggestion(suggestion, BaseConstant.SUGGESTION_TAG)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseSubscriber<Response<ApiResponse<String>>>(mContext, true, false) {
                    // Tip toast first, then handlerSuccess, which closes the page in
                    // FeedbackActivity.
                    override fun onSuccess(response: Response<ApiResponse<String>>) {
                        mView.hideSuccessLoadingShowTips()
                        mView.handlerSuccess()
                    }

                    // showFailed clears the activity's submitting flag so the user can press
                    // submit again.
                    override fun onFailure(message: String?, error_code: Int) {
                        mView.showFailed()
                        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show()
                    }
                })
        }
    }
}
