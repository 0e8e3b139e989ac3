/*
 * Loads member orders page by page through MyOrderFragmentPresenter and shows them in a
 * RecyclerView inside a SmartRefreshLayout. Pulling down resets page to 1 and replaces the rows,
 * while pulling up asks for the next page only while fewer rows are held than the server's total.
 * The presenter answers through memberOrderListDatasCallback, which reads the shared isRefresh
 * flag to pick whether to clear the list, which indicator to finish and whether to step page back
 * on failure. myOrderConfirmeCallback opens the checkout screen for one order, and the adapter's
 * timers are cancelled in onDestroy.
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
import com.velmeren.weisivideo.baselibrary.entity.PayOrderListEntity
import com.velmeren.weisivideo.baselibrary.presenters.MyOrderFragmentPresenter
import com.velmeren.weisivideo.baselibrary.ui.activities.CheckoutCounterActivity
import com.velmeren.weisivideo.baselibrary.ui.adapter.MyOrderAdapter
import com.velmeren.weisivideo.baselibrary.utils.LogUtils
import com.velmeren.weisivideo.baselibrary.utils.PublicPracticalMethodFromJAVA
import com.velmeren.weisivideo.baselibrary.utils.ToastUtils
import com.velmeren.weisivideo.baselibrary.views.MyOrderFragmentView
import com.velmeren.weisivideo.baselibrary.weiget.MyOrderDividerItem
import com.trello.rxlifecycle3.components.support.RxFragment

/**
 * Shows one list of member orders. mFragmentType is sent with every request to choose which list;
 * it is kept in the arguments, so a fragment the system re-creates asks for the same list.
 */
class MyOrderFragment(mFragmentType: Int = 0) : RxFragment(), MyOrderFragmentView {
    init {
        // Runs in the constructor, so the type is in the arguments before the fragment is
        // attached.
        arguments = Bundle().apply { putInt("mFragmentType", mFragmentType) }
    }

    /**
     * Last successful response, kept so the load-more listener can compare the rows held with its
     * total.
     */
    private var payOrderListEntity: PayOrderListEntity? = null
    private lateinit var linearlayoutmanager: LinearLayoutManager
    private lateinit var myOrderAdapter: MyOrderAdapter
    private var mFragmentType = mFragmentType
    /**
     * Set by each listener before it sends a request and read by the callback to tell a refresh
     * answer from a load-more answer; there is one flag, so an answer is treated as belonging to
     * the latest pull.
     */
    private var isRefresh: Boolean = true
    /**
     * One-based page number, sent together with rows, the page size, on every request.
     */
    private var page = 1
    private var rows = 10
    /**
     * Rows from every page loaded so far; the adapter is given this same list each time.
     */
    private lateinit var payorderlistentity_databeans: MutableList<PayOrderListEntity.DataBean>
    private lateinit var mPresenter: MyOrderFragmentPresenter
    private lateinit var mActivity: Activity
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        mActivity = activity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Needs mActivity, which onAttach sets before onCreate runs.
        mPresenter = MyOrderFragmentPresenter(mActivity, this)
        mFragmentType = requireArguments().getInt("mFragmentType")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_myorder, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        LogUtils.i("NetWorkShcool", mFragmentType)

        //1、订单数据列表
        payorderlistentity_databeans = ArrayList()

        //2、设置recyclerView的布局管理器
        linearlayoutmanager = LinearLayoutManager(mActivity)
        linearlayoutmanager.orientation = RecyclerView.VERTICAL
        requireView().findViewById<RecyclerView>(R.id.rv_order).layoutManager = linearlayoutmanager
        myOrderAdapter = MyOrderAdapter(mActivity, this)
        //3、适配器
        requireView().findViewById<RecyclerView>(R.id.rv_order).adapter = myOrderAdapter


        requireView().findViewById<RecyclerView>(R.id.rv_order).addItemDecoration(MyOrderDividerItem())


        // First load; isRefresh starts true, so its answer is handled as a refresh.
        mPresenter.getMemberOrderListDatas(mFragmentType, page, rows)

        //下拉刷新
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            isRefresh = true
            page = 1
            mPresenter.getMemberOrderListDatas(mFragmentType, page, rows)
        }

        //上拉加载
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener {
            // Until the first successful response arrives, payOrderListEntity is null, so pulling
            // up only ends the footer.
            if (null != payOrderListEntity) {
                // With a total of 25 and pages 1 and 2 loaded, 20 < 25 asks for page 3; once 25
                // rows are held the check fails and the footer shows no more data.
                if (payorderlistentity_databeans.size < payOrderListEntity!!.total) {

                    //设置false表示去加载更多
                    isRefresh = false
                    page++
                    mPresenter.getMemberOrderListDatas(mFragmentType, page, rows)
                } else {
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMoreWithNoMoreData()
                }
            } else {
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(false)
            }

        }
    }

    override fun memberOrderListDatasCallback(isSuccess: Boolean, datas: PayOrderListEntity?, msg: String) {
        if (isSuccess) {

            payOrderListEntity = datas

            // An empty page from load-more skips this branch and adds nothing, so the rows already
            // shown stay.
            if (datas!!.data.isEmpty() && isRefresh) {
                //展示空布局
                requireView().findViewById<ConstraintLayout>(R.id.cl_nodata).visibility = View.VISIBLE
                requireView().findViewById<RecyclerView>(R.id.rv_order).visibility = View.GONE
            } else {

                requireView().findViewById<ConstraintLayout>(R.id.cl_nodata).visibility = View.GONE
                requireView().findViewById<RecyclerView>(R.id.rv_order).visibility = View.VISIBLE
                // A refresh replaces the held rows; a load-more appends its page after them.
                if (isRefresh) {
                    payorderlistentity_databeans.clear()
                }
                payorderlistentity_databeans.addAll(datas.data)
                myOrderAdapter.setDatas(payorderlistentity_databeans)
                myOrderAdapter.notifyDataSetChanged()

            }


            // Ends only the indicator that matches the request just answered.
            if (isRefresh) {
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
            } else {
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
            }


        } else {
            ToastUtils.showShortToastFromText(msg, 2)
            if (isRefresh) {
                // A failed refresh shows the empty view but leaves the list and the rows held as
                // they are.
                requireView().findViewById<ConstraintLayout>(R.id.cl_nodata).visibility = View.VISIBLE
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(false)
            } else {
                // The failed page is asked for again on the next pull, and the rows held stay shown.
                page--
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(false)
            }
        }

    }

    /**
     * Sends the chosen order to CheckoutCounterActivity as a Parcelable under the key
     * PayOrderListEntityDataBean, with slide-in and slide-out animations.
     */
    override fun myOrderConfirmeCallback(dataBean: PayOrderListEntity.DataBean) {
        val  bundle=  Bundle()
         bundle.putParcelable("PayOrderListEntityDataBean", dataBean)
        PublicPracticalMethodFromJAVA.getInstance().intentToJump(mActivity, CheckoutCounterActivity::class.java, -1, bundle, false, R.anim.activity_right_in, R.anim.activity_right_out)

    }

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
        // Cancels the adapter's timers when the fragment is destroyed; myOrderAdapter is set in
        // onViewCreated.
        myOrderAdapter.cancelTimers()
    }

    override fun onDetach() {
        super.onDetach()
    }


}
