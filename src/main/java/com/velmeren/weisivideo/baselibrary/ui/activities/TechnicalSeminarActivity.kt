/*
 * Shows a paged list of room records for the serial passed in the intent, using a RecyclerView
 * inside a pull-to-refresh layout. initData builds the presenter, reads the extras, wires the
 * adapter and asks for page 1. The refresh and load-more listeners set isRefresh and page before
 * each request, and roomrecordCallback reads those same two fields to choose between replacing and
 * appending rows and which finish call to make. Item taps are handed back to the presenter for
 * replay.
 */
package com.velmeren.weisivideo.baselibrary.ui.activities

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.velmeren.weisivideo.baselibrary.R
import com.velmeren.weisivideo.baselibrary.base.BaseActivity
import com.velmeren.weisivideo.baselibrary.entity.MyRoomEntity
import com.velmeren.weisivideo.baselibrary.presenters.TechnicalSeminarPresenter
import com.velmeren.weisivideo.baselibrary.ui.adapter.MyRoomAdapter
import com.velmeren.weisivideo.baselibrary.utils.AppPrefsUtil
import com.velmeren.weisivideo.baselibrary.utils.PublicPracticalMethodFromJAVA
import com.velmeren.weisivideo.baselibrary.utils.ScreenTools
import com.velmeren.weisivideo.baselibrary.utils.ToastUtils
import com.velmeren.weisivideo.baselibrary.views.TechnicalSeminarView
import com.velmeren.weisivideo.baselibrary.weiget.MyOrderDividerItem
import com.velmeren.weisivideo.baselibrary.weiget.RxViewUtils
import kotlinx.android.synthetic.main.activity_technicalseminar.*

class TechnicalSeminarActivity : BaseActivity(), RxViewUtils.Action1<View?>, TechnicalSeminarView,
    MyRoomAdapter.myRoomAdapterListener {
    private lateinit var linearlayoutmanager: LinearLayoutManager
    private lateinit var myRoomAdapter: MyRoomAdapter
    private var myRoomEntity: MyRoomEntity? = null
    // Stays "-1" when the intent has no extras or no "serial" key, and requests are still sent
    // with it.
    private var serial : String = "-1"
    private var name : String = ""
    // Shared between the listeners and roomrecordCallback; it must be set before each request so
    // the response is handled as a refresh or as a load-more.
    private var isRefresh  = true
    private var page = 1
    // Page size sent with every request; after pages 1 and 2 the list holds at most 20 rows.
    private var rows = 10
    private lateinit var mPresenter : TechnicalSeminarPresenter
    // Rows gathered across all loaded pages; the adapter is handed this same list after each
    // successful response.
    private lateinit var myroomentity_databeans : MutableList<MyRoomEntity.DataBean>

    // Orientation is fixed here, before the layout is set: tablets go landscape and all other
    // devices go portrait.
    override fun onBeforeSetContentLayout() {
        //平板横屏显示，其他设备竖屏显示
        if (ScreenTools.getInstance().isPad(this)){
            ScreenTools.getInstance().setLandscape(this)
        }else{
            ScreenTools.getInstance().setPortrait(this)
        }
        PublicPracticalMethodFromJAVA.getInstance().transparentStatusBar(this, true, true, R.color.appwhite)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_technicalseminar
    }

    override fun initData() {
        mPresenter = TechnicalSeminarPresenter(this,this)
        myroomentity_databeans = ArrayList()
        // Without extras the title keeps whatever the layout gives it.
        intent.extras?.let {
            serial = it.getString("serial", "-1")
            name = it.getString("name", "")
            val tv_title = findViewById<TextView>(R.id.tv_title)
            tv_title.text = name
        }

        linearlayoutmanager = LinearLayoutManager(this)
        linearlayoutmanager.orientation = LinearLayoutManager.VERTICAL
        rv_technicalseminar.layoutManager = linearlayoutmanager
        myRoomAdapter = MyRoomAdapter(this)
        rv_technicalseminar.adapter = myRoomAdapter
        rv_technicalseminar.addItemDecoration(MyOrderDividerItem())

        //我的房间的Item的Adapter监听
        myRoomAdapter.setmyRoomAdapterListener(this)
        // The first request runs with isRefresh true and page 1, so its result replaces the list
        // and ends with finishRefresh.
        mPresenter.getRoomRecordDatas(serial, page, rows)

        refreshLayout.setOnRefreshListener {
            isRefresh = true
            // Resetting to 1 means the next load-more asks for page 2.
            page = 1
            mPresenter.getRoomRecordDatas(serial, page, rows)
        }
        // Load-more only ends the footer until one successful response has set myRoomEntity. After
        // that it asks for another page only while the loaded rows are fewer than the reported total.
        // Otherwise it marks the list as having no more data.
        refreshLayout.setOnLoadMoreListener{
            //上拉加载
            myRoomEntity?.let { entity ->
                if (myroomentity_databeans.size < entity.total) {
                    isRefresh = false
                    page++
                    mPresenter.getRoomRecordDatas(serial, page, rows)
                } else {
                    refreshLayout.finishLoadMoreWithNoMoreData()
                }
            } ?: refreshLayout.finishLoadMore(false)
        }
    }

    override fun initUiView() {

    }

    override fun initListener() {
        // Registers iv_close through RxViewUtils with an interval of 500; clicks reach
        // onRxViewClick.
        RxViewUtils.getInstance().setOnClickListeners(this, (500).toLong(), iv_close)
    }


    override fun onRxViewClick(v: View?) {
        when(v){
            iv_close ->{
                // Closes the screen using the right-out exit animation.
                PublicPracticalMethodFromJAVA.getInstance().activityFinish(this, R.anim.activity_right_out)
            }
        }
    }

    override fun roomrecordCallback(suc: Boolean, myroomeentity: MyRoomEntity?, errorinfo: String) {
        if (suc){
            // Kept even when the page is empty, so later load-more pulls compare against its
            // total.
            myRoomEntity = myroomeentity
            // A successful response is taken to carry a non-null entity; a null one throws here.
            // An empty page from a refresh shows the no-data view and leaves the stored list as it was.
            if (myroomeentity!!.data.isEmpty() && isRefresh) {
                cl_nodata.visibility = View.VISIBLE
                rv_technicalseminar.visibility =View.GONE
            } else {
                if (isRefresh) {
                    myroomentity_databeans.clear()
                }
                // For a total of 25, a refresh leaves 10 rows, pages 2 and 3 bring the count to 20
                // and then 25, and the next pull finds 25 not below 25 and reports no more data.
                myroomentity_databeans.addAll(myroomeentity.data)
                myRoomAdapter.setDatas(myroomentity_databeans)
                myRoomAdapter.notifyDataSetChanged()
                cl_nodata.visibility = View.GONE
                rv_technicalseminar.visibility = View.VISIBLE
            }
            if (isRefresh) {
                refreshLayout.finishRefresh()
            } else {
                refreshLayout.finishLoadMore()
            }
        }else{
            //失败
            ToastUtils.showShortToastFromText(errorinfo, 2)
            // A failed load-more keeps the rows already shown, and its page is asked for again on
            // the next pull.
            if (isRefresh) {
                cl_nodata.visibility = View.VISIBLE
                rv_technicalseminar.visibility =View.GONE
                refreshLayout.finishRefresh(false)
            } else {
                // If page 3 fails, page drops back to 2 and the next pull raises it to 3 again.
                page--
                refreshLayout.finishLoadMore(false)
            }
        }

    }

    override fun myRoomItemOnClick(dataBean: MyRoomEntity.DataBean) {
        // The tapped row is passed to the presenter unchanged.
        mPresenter.playReplayVideo(dataBean)
    }
}
