/*
 * Loads the user's rooms and the recordings of a single room from the server, and launches
 * playback of a chosen recording. Both loaders follow one pattern: build a page/rows map, run the
 * call on an IO thread, observe on the main thread and report through a single
 * MyReplayFragmentView callback. They report success only when result is 0. playReplayVideo takes
 * a MyRoomEntity.DataBean, a nested type of the entity that getRoomRecordDatas delivers.
 */
package com.velmeren.weisivideo.baselibrary.presenters

import android.app.Activity
import com.velmeren.corelibrary.TKJoinBackRoomModel
import com.velmeren.corelibrary.TKSdkApi
import com.velmeren.weisivideo.baselibrary.R
import com.velmeren.weisivideo.baselibrary.api.ApiResponse
import com.velmeren.weisivideo.baselibrary.api.BaseSubscriber
import com.velmeren.weisivideo.baselibrary.api.RetrofitServiceManager
import com.velmeren.weisivideo.baselibrary.common.VariableConfig
import com.velmeren.weisivideo.baselibrary.entity.MyReplayEntity
import com.velmeren.weisivideo.baselibrary.entity.MyRoomEntity
import com.velmeren.weisivideo.baselibrary.views.MyReplayFragmentView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import retrofit2.Response

class MyReplayFragmentPresenter(private var mActivity: Activity, private var myReplayFragmentView: MyReplayFragmentView) {

    /**
     * Requests one page of rooms. page and rows are sent as given, so keeping them within sensible
     * bounds is left to the caller.
     */
    fun getRoomDatas(page: Int, rows: Int) {
        val map = HashMap<String, Any>()
        map["page"] = page
        map["rows"] = rows
        RetrofitServiceManager.getInstance().getApiService(VariableConfig.UrlPathHelp.WSSX, "v1")
                .room(map)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseSubscriber<Response<ApiResponse<MyReplayEntity>>>(mActivity, true, false) {
                    override fun onSuccess(apiresponse: Response<ApiResponse<MyReplayEntity>>?) {
                        try {
                            val delegateResponse = apiresponse?.body()
                            if (delegateResponse != null) {
                                var result = delegateResponse.result
                                var msg = delegateResponse.msg
                                // result 0 is the only success case. For any other result, a null
                                // body or a caught exception, roomCallback instead gets false,
                                // null and the localized data_wrong string rather than the server
                                // msg.
                                if (result == 0) {
                                    var dataBeans = delegateResponse.data
                                    myReplayFragmentView.roomCallback(true, dataBeans, msg)
                                    return
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        myReplayFragmentView.roomCallback(false, null, mActivity.resources.getString(R.string.data_wrong))

                    }

                    override fun onFailure(message: String, error_code: Int) {
                        // Errors reported by BaseSubscriber reach the view with their message;
                        // error_code is not forwarded.
                        myReplayFragmentView.roomCallback(false, null, message)
                    }
                })
    }

    /**
     * serial identifies the room whose recordings are listed. It is passed to roomrecord as its
     * own argument, separate from the page/rows map.
     */
    fun getRoomRecordDatas(serial: String, page: Int, rows: Int) {
        val map = HashMap<String, Any>()
        map["page"] = page
        map["rows"] = rows
        RetrofitServiceManager.getInstance().getApiService(VariableConfig.UrlPathHelp.WSSX, "v1")
                .roomrecord(serial, map)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseSubscriber<Response<ApiResponse<MyRoomEntity>>>(mActivity, true, false) {
                    override fun onSuccess(apiresponse: Response<ApiResponse<MyRoomEntity>>?) {
                        try {
                            val delegateResponse = apiresponse?.body()
                            if (delegateResponse != null) {
                                var result = delegateResponse.result
                                var msg = delegateResponse.msg
                                // Follows the same success rule as getRoomDatas: only result 0
                                // forwards data to roomrecordCallback. A throw inside that success
                                // callback is caught and followed by a failure callback.
                                if (result == 0) {
                                    var dataBeans = delegateResponse.data
                                    myReplayFragmentView.roomrecordCallback(true, dataBeans, msg)
                                    return
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        myReplayFragmentView.roomrecordCallback(false, null, mActivity.resources.getString(R.string.data_wrong))

                    }

                    override fun onFailure(message: String, error_code: Int) {
                        myReplayFragmentView.roomrecordCallback(false, null, message)
                    }
                })
    }

    /**
     * Copies the recording entry into a TKJoinBackRoomModel and hands it, together with the
     * Activity, to TKSdkApi to join playback. serial becomes roomId, title becomes name,
     * recordtitle becomes title, and url is copied unchanged.
     */
    fun playReplayVideo(dataBean: MyRoomEntity.DataBean) {
        val tkPlaybackInfoMode=TKJoinBackRoomModel()
        tkPlaybackInfoMode.roomId=dataBean.serial
        tkPlaybackInfoMode.name=dataBean.title
        tkPlaybackInfoMode.title=dataBean.recordtitle
        tkPlaybackInfoMode.url=dataBean.url
        // mp4url is not filled from the entry; only url is copied from it.
        tkPlaybackInfoMode.mp4url=""
        TKSdkApi.joinPlayBackRoom(mActivity,tkPlaybackInfoMode)
    }
}
