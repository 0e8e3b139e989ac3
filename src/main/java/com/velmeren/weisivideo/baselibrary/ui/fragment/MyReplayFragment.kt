/*
 * Shows a paged list of rooms in a pull-to-refresh RecyclerView, fetching each page through
 * MyReplayFragmentPresenter and receiving results in roomCallback or roomrecordCallback, depending
 * on the fragment type. A refresh or the first load requests page 1 with isRefresh set, so the
 * callback replaces the list; load-more raises page and clears isRefresh, so the callback appends
 * instead. Both callbacks share page, isRefresh and the accumulated lists with the listeners, and
 * end the SmartRefreshLayout's refresh or load-more state. onAttach must run before onViewCreated,
 * because the presenter and adapters are built from the stored Activity.
 */
package com.velmeren.weisivideo.baselibrary.ui.fragment

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.velmeren.weisivideo.baselibrary.R
import com.velmeren.weisivideo.baselibrary.entity.MyReplayEntity
import com.velmeren.weisivideo.baselibrary.entity.MyRoomEntity
import com.velmeren.weisivideo.baselibrary.presenters.MyReplayFragmentPresenter
import com.velmeren.weisivideo.baselibrary.ui.activities.TechnicalSeminarActivity
import com.velmeren.weisivideo.baselibrary.ui.adapter.MyParticipatedRoomAdapter
import com.velmeren.weisivideo.baselibrary.ui.adapter.MyRoomAdapter
import com.velmeren.weisivideo.baselibrary.utils.AppPrefsUtil
import com.velmeren.weisivideo.baselibrary.utils.PublicPracticalMethodFromJAVA
import com.velmeren.weisivideo.baselibrary.utils.ToastUtils
import com.velmeren.weisivideo.baselibrary.views.MyReplayFragmentView
import com.velmeren.weisivideo.baselibrary.weiget.MyOrderDividerItem
import com.trello.rxlifecycle3.components.support.RxFragment

/**
 * Shows one of two room lists chosen by the constructor argument: -99980 selects the participated
 * list, any other value the created list with its replay records. The value is kept in the
 * arguments, so a fragment the system re-creates shows the same list.
 */
class MyReplayFragment(mFragmentType: Int = 0) : RxFragment(), MyReplayFragmentView, MyRoomAdapter.myRoomAdapterListener  {

    /**
     * Set from the constructor and then read back from the arguments in onCreate; every branch
     * choice after that compares it with -99980.
     */
    private var mFragmentType = 0
    /**
     * Stored in onAttach and used for the presenter, the adapters, the layout manager and screen
     * navigation.
     */
    private lateinit var mActivity: Activity
    private lateinit var linearlayoutmanager: LinearLayoutManager
    /**
     * Only one of this adapter and myRoomAdapter is initialised in onViewCreated, chosen by
     * mFragmentType; reading the other one throws UninitializedPropertyAccessException.
     */
    private lateinit var myParticipatedRoomAdapter: MyParticipatedRoomAdapter
    private lateinit var mPresenter: MyReplayFragmentPresenter
    /**
     * One-based page number, raised before a load-more request and lowered again if that request
     * fails; rows is the page size sent with every request.
     */
    private var page = 1
    private var rows = 10
    /**
     * Last successful response for the participated list; its total is compared with the
     * accumulated row count to decide whether another page exists.
     */
    private var myReplayEntity: MyReplayEntity? = null
    /**
     * Rows gathered across all loaded pages, cleared on refresh and handed whole to the adapter
     * after each page.
     */
    private lateinit var myreplayentity_databeans: MutableList<MyReplayEntity.DataBean>
    private var myRoomEntity: MyRoomEntity? = null
    private lateinit var myroomentity_databeans: MutableList<MyRoomEntity.DataBean>
    /**
     * True for the first load and for pull-to-refresh, false during load-more; the callbacks read
     * it to choose between clearing and appending, and between finishRefresh and finishLoadMore.
     */
    private var isRefresh = true
    private lateinit var myRoomAdapter: MyRoomAdapter
    init {
        this.mFragmentType = mFragmentType
        arguments = Bundle().apply { putInt("mFragmentType", mFragmentType) }
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        mActivity = activity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requireArguments throws if the arguments are missing; the init block always sets them,
        // under the same key.
        mFragmentType = requireArguments().getInt("mFragmentType")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_myreplay, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Built here rather than in onAttach so that its callbacks can touch views that already
        // exist.
        mPresenter = MyReplayFragmentPresenter(mActivity, this)
        myreplayentity_databeans = mutableListOf()
        myroomentity_databeans = mutableListOf()
        linearlayoutmanager = LinearLayoutManager(mActivity).apply { orientation = LinearLayoutManager.VERTICAL }
        requireView().findViewById<RecyclerView>(R.id.rv_replay).layoutManager = linearlayoutmanager
        if (mFragmentType == -99980) {
            /**参加的**/
            myParticipatedRoomAdapter = MyParticipatedRoomAdapter(mActivity, this).apply {
                requireView().findViewById<RecyclerView>(R.id.rv_replay).adapter = this
            }
            requireView().findViewById<RecyclerView>(R.id.rv_replay).addItemDecoration(MyOrderDividerItem())
            // isRefresh still holds its initial true, so the callback for this first page clears
            // the list and calls finishRefresh.
            mPresenter.getRoomDatas(page, rows)
        } else {
            /**创建的**/
            myRoomAdapter = MyRoomAdapter(mActivity).apply {
                requireView().findViewById<RecyclerView>(R.id.rv_replay).adapter = this
            }
            requireView().findViewById<RecyclerView>(R.id.rv_replay).addItemDecoration(MyOrderDividerItem())
            /**回放Item Click**/
            myRoomAdapter.setmyRoomAdapterListener(this)
            // The room serial stored in AppPrefsUtil selects whose replay records are fetched.
            mPresenter.getRoomRecordDatas(AppPrefsUtil.getRoomSerial(), page, rows)
        }
        // Resetting page to 1 and setting isRefresh makes the callback drop the old rows instead
        // of appending the first page to them.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            isRefresh = true
            page = 1
            if (mFragmentType == -99980) {
                mPresenter.getRoomDatas(page, rows)
            } else {
                mPresenter.getRoomRecordDatas(AppPrefsUtil.getRoomSerial(), page, rows)
            }
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener {
            if (mFragmentType == -99980) {
                // Before any successful response the entity is null, so load-more only finishes the
                // footer.
                if (myReplayEntity!=null){
                    // Example with total 25 and rows 10: after pages 1 and 2 the list holds 20 <
                    // 25, so page 3 is requested; after that it holds 25, and the footer shows
                    // that no more data remains.
                    if (myreplayentity_databeans.size < myReplayEntity!!.total) {
                        isRefresh = false
                        page++
                        mPresenter.getRoomDatas(page,rows)
                    } else {
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMoreWithNoMoreData()
                    }
                } else {
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(false)
                }
            } else {
                if (myRoomEntity!=null){
                    if (myroomentity_databeans.size < myRoomEntity!!.total){
                        isRefresh = false
                        page++
                        mPresenter.getRoomRecordDatas(AppPrefsUtil.getRoomSerial(), page, rows)
                    }else{
                        /**没有更多了**/
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMoreWithNoMoreData()
                    }
                } else {
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(false)
                }
            }
        }
    }

    /**
     * Handles a participated-list response: it stores the entity, updates the rows and the
     * empty-state view, then ends the pending refresh or load-more.
     */
    override fun roomCallback(isSuccess: Boolean, myReplayEntity: MyReplayEntity?, msg: String) {
        if (isSuccess) {
            this.myReplayEntity = myReplayEntity
            if (this.myReplayEntity == null) {
                throw NullPointerException()
            }
            // The empty-state view appears only when a refresh returns no rows; an empty load-more
            // page goes to the else branch, adds nothing and keeps the current rows visible.
            if (this.myReplayEntity!!.getData().isEmpty() && isRefresh) {
                requireView().findViewById<ConstraintLayout>(R.id.cl_nodata).visibility = View.VISIBLE
                requireView().findViewById<RecyclerView>(R.id.rv_replay).visibility = View.GONE
            } else {
                if (isRefresh) {
                    myreplayentity_databeans.clear()
                }
                myreplayentity_databeans.addAll(this.myReplayEntity!!.getData())
                // The adapter gets the same accumulated list each time, and notifyDataSetChanged
                // redraws every row, not only the new page.
                myParticipatedRoomAdapter.setDatas(myreplayentity_databeans)
                myParticipatedRoomAdapter.notifyDataSetChanged()
                requireView().findViewById<ConstraintLayout>(R.id.cl_nodata).visibility = View.GONE
                requireView().findViewById<RecyclerView>(R.id.rv_replay).visibility = View.VISIBLE
            }
            // isRefresh still describes the request that produced this response, so the matching
            // indicator is closed.
            if (isRefresh){
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
            }else{
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
            }
        } else {
            ToastUtils.showShortToastFromText(msg, 2)
            // A failed load-more keeps the rows already shown.
            if (isRefresh) {
                requireView().findViewById<ConstraintLayout>(R.id.cl_nodata).visibility = View.VISIBLE
                requireView().findViewById<RecyclerView>(R.id.rv_replay).visibility = View.GONE
            }
            // Passing false marks the refresh as failed; the rows were already hidden above.
            if (isRefresh){
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(false)
            }else{
                // The failed page is asked for again on the next pull.
                page--
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(false)
            }
        }
    }

    /**
     * Same flow as roomCallback, for the created-room records, using myRoomEntity,
     * myroomentity_databeans and myRoomAdapter.
     */
    override fun roomrecordCallback(isSuccess: Boolean, myRoomEntity: MyRoomEntity?, msg: String) {
        if (isSuccess) {
            // The entity is stored even when its data list is empty, so later load-more checks
            // compare against its total.
            this.myRoomEntity = myRoomEntity
            if (this.myRoomEntity == null) {
                throw NullPointerException()
            }
            if (this.myRoomEntity!!.getData().isEmpty() && isRefresh) {
                requireView().findViewById<ConstraintLayout>(R.id.cl_nodata).visibility = View.VISIBLE
                requireView().findViewById<RecyclerView>(R.id.rv_replay).visibility = View.GONE
            } else {
                if (isRefresh) {
                    myroomentity_databeans.clear()
                }
                myroomentity_databeans.addAll(this.myRoomEntity!!.getData())
                myRoomAdapter.setDatas(myroomentity_databeans)
                myRoomAdapter.notifyDataSetChanged()
                requireView().findViewById<ConstraintLayout>(R.id.cl_nodata).visibility = View.GONE
                requireView().findViewById<RecyclerView>(R.id.rv_replay).visibility = View.VISIBLE
            }
            if (isRefresh){
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
            }else{
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
            }
        } else {
            ToastUtils.showShortToastFromText(msg, 2)
            // A failed load-more keeps the rows already shown.
            if (isRefresh) {
                requireView().findViewById<ConstraintLayout>(R.id.cl_nodata).visibility = View.VISIBLE
                requireView().findViewById<RecyclerView>(R.id.rv_replay).visibility = View.GONE
            }
            if (isRefresh){
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(false)
            }else{
                // The failed page is asked for again on the next pull.
                page--
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(false)
            }
        }
    }

    /**
     * Opens TechnicalSeminarActivity for the clicked participated room, passing its serial and
     * name in a Bundle, along with enter and exit animation resources.
     */
    override fun participatedRoomOnClickItem(dataBean: MyReplayEntity.DataBean) {
        val bundles = Bundle()
        bundles.putString("serial",dataBean.serial)
        bundles.putString("name",dataBean.name)
        PublicPracticalMethodFromJAVA.getInstance().intentToJump(mActivity,TechnicalSeminarActivity::class.java,-1, bundles,false,
            R.anim.activity_right_in,R.anim.activity_xhold)
    }

    /**
     * Playback of the selected replay record is left entirely to the presenter.
     */
    override fun myRoomItemOnClick(dataBean: MyRoomEntity.DataBean) {
        mPresenter.playReplayVideo(dataBean)
    }

    /**
     * This and the lifecycle overrides that follow only call the superclass; no state is saved or
     * released in them.
     */
    override fun onStart() {
        super.onStart()

    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onDetach() {
        super.onDetach()
    }
}
