/*
 * Fetches one page of the member's order list from the server and hands the outcome to
 * MyOrderFragmentView. getMemberOrderListDatas builds the query map and runs the request on an IO
 * thread. Results arrive on the main thread, where an anonymous BaseSubscriber turns the HTTP
 * response into a memberOrderListDatasCallback call: success with the data and server message, or
 * failure with a message.
 */
package com.velmeren.weisivideo.baselibrary.presenters

import android.app.Activity
import com.velmeren.weisivideo.baselibrary.R
import com.velmeren.weisivideo.baselibrary.api.ApiResponse
import com.velmeren.weisivideo.baselibrary.api.BaseSubscriber
import com.velmeren.weisivideo.baselibrary.api.RetrofitServiceManager
import com.velmeren.weisivideo.baselibrary.common.VariableConfig
import com.velmeren.weisivideo.baselibrary.entity.PayOrderListEntity
import com.velmeren.weisivideo.baselibrary.views.MyOrderFragmentView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import retrofit2.Response

class MyOrderFragmentPresenter(private var mActivity: Activity, private var myOrderFragmentView: MyOrderFragmentView) {
    /**
     * type selects the order filter. Only the four listed codes add a "type" entry; for example,
     * -99983 sends type "2". Any other value leaves type out, so the request carries just page and
     * rows.
     */
    fun getMemberOrderListDatas(type: Int, page: Int, rows: Int) {
        val map = HashMap<String, Any>()
        // Map the order list type to the server's "type" parameter
        when (type) {
            -99984 -> map["type"] = "0"
            -99983 -> map["type"] = "2"
            -99982 -> map["type"] = "1"
            -99981 -> map["type"] = "3"
            else -> {
            }
        }
        map["page"] = page
        map["rows"] = rows
        // The request is subscribed and unsubscribed on the IO scheduler and observed on the main
        // thread, so both onSuccess and onFailure run where the view can update its UI directly.
        RetrofitServiceManager.getInstance().getApiService(VariableConfig.UrlPathHelp.WSSX, "v1")
                .memberorderlistdatas(map)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseSubscriber<Response<ApiResponse<PayOrderListEntity>>>(mActivity, true, false) {
                    override fun onSuccess(apiresponse: Response<ApiResponse<PayOrderListEntity>>?) {
                        try {
                            val delegateResponse = apiresponse?.body()
                            if (delegateResponse != null) {
                                var result = delegateResponse.result
                                var msg = delegateResponse.msg
                                // Only result 0 counts as success. A null body or any other result
                                // falls through to the generic data_wrong message, and the
                                // server's msg is dropped.
                                if (result == 0) {
                                    var dataBeans = delegateResponse.data
                                    myOrderFragmentView.memberOrderListDatasCallback(true, dataBeans, msg)
                                    return
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                        // Reached for a null body, a non-zero result or any exception caught
                        // above. That includes an exception thrown by the success callback itself,
                        // in which case the view then receives a second, failure callback.
                        myOrderFragmentView.memberOrderListDatasCallback(false, null, mActivity.resources.getString(R.string.data_wrong))
                    }

                    override fun onFailure(message: String, error_code: Int) {
                        // Errors reported by BaseSubscriber pass its message through; error_code
                        // is not forwarded to the view.
                        myOrderFragmentView.memberOrderListDatasCallback(false, null, message)
                    }
                })
    }

}
