/*
 * Sends the edited nickname and avatar URL to the user service and reports back to
 * EditUserInfoView. The avatar must already be an uploaded URL, since uploads go through the
 * inherited uploadImg. Success calls handlerSuccess; failure calls showFailed and toasts the
 * server message.
 */
package com.velmeren.weisivideo.baselibrary.presenters

import android.content.Context
import android.widget.Toast

import com.velmeren.weisivideo.baselibrary.api.ApiResponse
import com.velmeren.weisivideo.baselibrary.api.BaseSubscriber
import com.velmeren.weisivideo.baselibrary.api.RetrofitServiceManager
import com.velmeren.weisivideo.baselibrary.common.VariableConfig
import com.velmeren.weisivideo.baselibrary.views.EditUserInfoView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import retrofit2.Response

/**
 * 编辑个人资料逻辑处理层（头像上传用 BasePresenter.uploadImg）
 */
class EditUserInfoPresenter(mContext: Context, mView: EditUserInfoView) : BasePresenter<EditUserInfoView>(mContext, mView) {

    /**
     * 保存昵称和头像地址
     */
    fun saveUserInfo(username: String, avatar: String) {
        // The request subscribes on io and results arrive on the main thread, which the view calls
        // below rely on.
        RetrofitServiceManager.getInstance().getApiService(VariableConfig.UrlPathHelp.USER, "v1")
            .saveUserInfo(mapOf("username" to username, "avatar" to avatar))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseSubscriber<Response<ApiResponse<String>>>(mContext, true, false) {
                override fun onSuccess(response: Response<ApiResponse<String>>) {
                    mView.handlerSuccess()
                }

                // The server message is toasted here. The activity's showFailed only re-enables
                // saving, and adds its own toast only when an avatar upload is marked in progress.
                override fun onFailure(message: String?, error_code: Int) {
                    mView.showFailed()
                    Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show()
                }
            })
    }
}
