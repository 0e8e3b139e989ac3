/*
 * Backs the main menu: it fetches the user profile, fetches the latest Android version record, and
 * shows an update dialog. The two requests are independent Rx calls that run on io and return on
 * the main thread. The profile call also stores a non-blank mobile in MySPUtilsUser. It is not a
 * BasePresenter and holds the Activity directly, which serves as the subscribers' context.
 */
package com.velmeren.weisivideo.baselibrary.presenters

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.widget.Toast

import com.velmeren.weisivideo.baselibrary.BuildConfig
import com.velmeren.weisivideo.baselibrary.R
import com.velmeren.weisivideo.baselibrary.api.ApiResponse
import com.velmeren.weisivideo.baselibrary.api.BaseSubscriber
import com.velmeren.weisivideo.baselibrary.api.RetrofitServiceManager
import com.velmeren.weisivideo.baselibrary.common.VariableConfig
import com.velmeren.weisivideo.baselibrary.entity.SysVersionEntity
import com.velmeren.weisivideo.baselibrary.entity.UserInfoEntity
import com.velmeren.weisivideo.baselibrary.help.MySPUtilsUser
import com.velmeren.weisivideo.baselibrary.ui.dialog.ChoiceDialog
import com.velmeren.weisivideo.baselibrary.utils.StringUtils
import com.velmeren.weisivideo.baselibrary.views.MainMenuView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import retrofit2.Response

/**
 * 主菜单逻辑处理层：用户信息、版本检测与更新提示
 */
class MainMenuPresenter(private val mActivity: Activity, private val mView: MainMenuView) {

    /**
     * 获取用户信息，成功后保存手机号并交给页面显示
     */
    fun getUserInfo() {
        // Errors are swallowed because onFailure is empty, so the view keeps whatever it showed
        // before.
        RetrofitServiceManager.getInstance().getApiService(VariableConfig.UrlPathHelp.USER, "v1").getUserInfo()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseSubscriber<Response<ApiResponse<UserInfoEntity>>>(mActivity, false, false) {
                override fun onSuccess(response: Response<ApiResponse<UserInfoEntity>>) {
                    // A missing body or data skips both the save and the view update.
                    response.body()?.data?.let {
                        // A blank mobile is not saved, so a previously stored number is kept
                        // rather than cleared.
                        if (!StringUtils.isBlank(it.mobile)) {
                            MySPUtilsUser.getInstance().saveUserMobile(it.mobile)
                        }
                        mView.showUserInfo(it)
                    }
                }

                override fun onFailure(message: String?, error_code: Int) {

                }
            })
    }

    /**
     * 获取最新版本信息
     */
    fun sysversion() {
        // The platform key "android" selects the version record. Success passes the body's data
        // and msg (either may be null) to sysversionCallback; failure passes null data and the
        // error message.
        RetrofitServiceManager.getInstance().getApiService(VariableConfig.UrlPathHelp.WSSX, "v1").sysversion("android")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseSubscriber<Response<ApiResponse<SysVersionEntity>>>(mActivity, false, false) {
                override fun onSuccess(response: Response<ApiResponse<SysVersionEntity>>) {
                    val body = response.body()
                    mView.sysversionCallback(true, body?.data, body?.msg)
                }

                override fun onFailure(message: String?, error_code: Int) {
                    mView.sysversionCallback(false, null, message)
                }
            })
    }

    /**
     * 服务器版本号大于当前版本号时弹出更新提示，确认后用浏览器打开下载地址
     */
    fun updateAPP(entity: SysVersionEntity, activity: Activity) {
        // Only a strictly newer server build prompts: with 12 installed, a server 12 returns here
        // and a server 13 shows the dialog.
        if (entity.version_code <= BuildConfig.VERSION_CODE) {
            return
        }
        // Avoids attaching a dialog to an Activity that is already closing.
        if (activity.isFinishing) {
            return
        }
        val res = activity.resources
        // The dialog width comes from the dimen_375x resource.
        val choiceDialog = ChoiceDialog(activity, res.getDimensionPixelSize(R.dimen.dimen_375x))
        // The title fills version_name into the screen_update_title format; the body is the server
        // description as given.
        choiceDialog.setTextInformation(
            res.getString(R.string.screen_update_title, entity.version_name),
            entity.description,
            res.getString(R.string.screen_update_cancel),
            res.getString(R.string.screen_update_confirm)
        )
        //设置对话框背景
        choiceDialog.setDialogBG(res.getDimensionPixelSize(R.dimen.dimen_30x), -1, "", "#FFFFFF")
        //设置取消按钮背景
        choiceDialog.setCancelBtnBG(res.getDimensionPixelSize(R.dimen.dimen_15x), -1, "", "#F7F8F9")
        //设置确认按钮背景
        choiceDialog.setConfirmBtnBG(res.getDimensionPixelSize(R.dimen.dimen_15x), -1, "", VariableConfig.color_main)
        // The dialog is dismissed first, so a blank URL just closes it without opening anything.
        choiceDialog.confirmButton {
            choiceDialog.dismissDialog()
            if (StringUtils.isBlank(entity.download_url)) {
                return@confirmButton
            }
            try {
                // ACTION_VIEW hands the URL to a browser or other handler; if there is none,
                // ActivityNotFoundException leads to a toast.
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(entity.download_url)))
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(activity, R.string.screen_no_app_to_open, Toast.LENGTH_SHORT).show()
            }
        }
        // Cancel and close only dismiss; nothing records the refusal, so the next call for a newer
        // version prompts again.
        choiceDialog.notSure { choiceDialog.dismissDialog() }
        choiceDialog.closeWindow { choiceDialog.dismissDialog() }
        choiceDialog.show()
    }
}
