/*
 * Loads the list of membership cards from the WSSX v1 API and reports the outcome to a
 * BuyMembershipCardView through one callback that takes a success flag, a card list and a message.
 * The request and its disposal both run on the IO scheduler, and results arrive on the main
 * thread. Success is reported only when a body exists and its result code is 0. Otherwise the view
 * gets a failure with null data and either the localized data_wrong string or the subscriber's
 * failure message.
 */
package com.velmeren.weisivideo.baselibrary.presenters

import android.app.Activity

import com.velmeren.weisivideo.baselibrary.R
import com.velmeren.weisivideo.baselibrary.api.ApiResponse
import com.velmeren.weisivideo.baselibrary.api.BaseSubscriber
import com.velmeren.weisivideo.baselibrary.api.RetrofitServiceManager
import com.velmeren.weisivideo.baselibrary.common.VariableConfig
import com.velmeren.weisivideo.baselibrary.entity.MemberCardEntity
import com.velmeren.weisivideo.baselibrary.views.BuyMembershipCardView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import retrofit2.Response

class BuyMembershipCardPresenter constructor(private var mActivity: Activity, private var buyMembershipCardView: BuyMembershipCardView) {

    /**
     * 获取会员卡列表
     */
    fun getMemberCard() {
        // The card list comes from the WSSX service, not from the USER service used for uploads.
        RetrofitServiceManager.getInstance().getApiService(VariableConfig.UrlPathHelp.WSSX, "v1")
                .membercard()
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseSubscriber<Response<ApiResponse<List<MemberCardEntity>>>>(mActivity, true, false) {
                    override fun onSuccess(response: Response<ApiResponse<List<MemberCardEntity>>>?) {
                        try {
                            // The response may be null here, and a null body is treated the same
                            // as a non-zero result code.
                            val data = response?.body()
                            if (data != null) {
                                val result = data.result
                                val msg = data.msg
                                // Only result 0 counts as success; for example, result 1 sends
                                // false, null and data_wrong, and the server's msg is not passed
                                // on.
                                when (result) {
                                    0 -> {
                                        // This shadows the outer result code and holds the card
                                        // list, which may itself be null and is passed on
                                        // unchanged.
                                        val result = data.data
                                        buyMembershipCardView.memberCardCallback(true, result, msg)
                                    }
                                    else -> buyMembershipCardView.memberCardCallback(false, null, mActivity.resources.getString(R.string.data_wrong))
                                }
                            } else
                                buyMembershipCardView.memberCardCallback(false, null, mActivity.resources.getString(R.string.data_wrong))
                        } catch (e: Exception) {
                            e.printStackTrace()
                            // Any exception thrown while reading the response, or inside the view
                            // callback, is reported as the same data_wrong failure.
                            buyMembershipCardView.memberCardCallback(false, null, mActivity.resources.getString(R.string.data_wrong))
                        }
                    }

                    override fun onFailure(message: String, error_code: Int) {
                        // On this path the view gets the subscriber's message instead of the
                        // data_wrong string.
                        buyMembershipCardView.memberCardCallback(false, null, message)
                    }
                })
    }
}
