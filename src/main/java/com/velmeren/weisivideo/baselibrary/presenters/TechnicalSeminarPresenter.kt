/*
 * Loads pages of class recording records for a room and launches playback of a chosen record.
 * getRoomRecordDatas sends page and rows in a map, runs the call off the main thread and answers
 * the TechnicalSeminarView on the main thread through roomrecordCallback. playReplayVideo copies a
 * record's fields into a TKJoinBackRoomModel and hands it, with the activity, to TKSdkApi.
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
import com.velmeren.weisivideo.baselibrary.entity.MyRoomEntity
import com.velmeren.weisivideo.baselibrary.views.TechnicalSeminarView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import retrofit2.Response

class TechnicalSeminarPresenter(mActivity: Activity, technicalSeminarView: TechnicalSeminarView) {
    private var mActivity: Activity
    private var technicalSeminarView: TechnicalSeminarView

    init {
        this.mActivity = mActivity
        this.technicalSeminarView = technicalSeminarView
    }

/**
* 分页获取课堂录制记录
*/
public fun getRoomRecordDatas(serial: String, page:Int, rows:Int) {
var map = HashMap<String, Any>()
map.put("page",page)
map.put("rows",rows)
val service = RetrofitServiceManager.getInstance().getApiService(VariableConfig.UrlPathHelp.WSSX, "v1")
service.roomrecord(serial,map)
.subscribeOn(Schedulers.io())
.unsubscribeOn(Schedulers.io())
.observeOn(AndroidSchedulers.mainThread()).subscribe(object :
BaseSubscriber<Response<ApiResponse<MyRoomEntity>>>(mActivity, true, false) {
override fun onSuccess(apiresponse: Response<ApiResponse<MyRoomEntity>>?) {
if (apiresponse != null) {
try {
val response = apiresponse!!.body()
// Only result 0 counts as success. The view then gets the data, which may still be null, and the
// server message.
if (response != null && response.result == 0) {
var data: MyRoomEntity? = response.data
technicalSeminarView!!.roomrecordCallback(true, data, response.msg)
return
}
} catch (e: java.lang.Exception) {
e.printStackTrace()
}
}
// Reached for a null response, a missing body, any non-zero result or an exception while reading
// it. All of these report the localized data_wrong text instead of the server message.
technicalSeminarView.roomrecordCallback(false, null, mActivity.resources.getString(R.string.data_wrong))
}

override fun onFailure(message: String, error_code: Int) {
technicalSeminarView.roomrecordCallback(false, null, message)
}
})
}

fun playReplayVideo(dataBean: MyRoomEntity.DataBean) {
val model = TKJoinBackRoomModel()
model.setRoomId(dataBean.getSerial())
model.setName(dataBean.getTitle())
model.setTitle(dataBean.getRecordtitle())
model.setUrl(dataBean.getUrl())
// No MP4 address is given, so only the record's url is set.
model.setMp4url("")
TKSdkApi.joinPlayBackRoom(mActivity,model)
}
}
