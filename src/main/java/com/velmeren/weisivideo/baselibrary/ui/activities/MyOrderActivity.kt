/*
 * Shows the user's orders in four tabs (all, paid, to be paid, cancelled), each backed by its own
 * MyOrderFragment and paged by a ViewPager. initData builds the fragments in a fixed order and
 * adds the tabs in the same order, so tab index and pager position are always the same number. A
 * page-change listener on the pager and a tab-selected listener on the TabLayout keep the two in
 * step in both directions. Creating the screen also closes the stacked CheckoutCounterActivity,
 * and the iv_close button finishes the activity with a right-out animation.
 */
package com.velmeren.weisivideo.baselibrary.ui.activities

import android.content.Context
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.velmeren.weisivideo.baselibrary.R
import com.velmeren.weisivideo.baselibrary.base.BaseActivity
import com.velmeren.weisivideo.baselibrary.presenters.MyOrderPresenter
import com.velmeren.weisivideo.baselibrary.ui.fragment.MyOrderFragment
import com.velmeren.weisivideo.baselibrary.utils.PublicPracticalMethodFromJAVA
import com.velmeren.weisivideo.baselibrary.utils.ScreenTools
import com.velmeren.weisivideo.baselibrary.weiget.RxViewUtils
import kotlinx.android.synthetic.main.activity_myorder.*

/**
 *@Description:  订单管理
 */
class MyOrderActivity : BaseActivity(),RxViewUtils.Action1<View> {
    // Locks orientation by device type: a pad is held in landscape and any other device in
    // portrait. The status bar is then made transparent with the appwhite colour.
    override fun onBeforeSetContentLayout() {
        if (ScreenTools.getInstance().isPad(this)) {
            ScreenTools.getInstance().setLandscape(this); //强制为横屏
        } else {
            ScreenTools.getInstance().setPortrait(this); //强制为竖屏
        }
        PublicPracticalMethodFromJAVA.getInstance().transparentStatusBar(this, true, true, R.color.appwhite)
    }
    override fun getLayoutId(): Int {
        return R.layout.activity_myorder
    }

    override fun initUiView() {
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs after super.onCreate and asks PublicPracticalMethodFromJAVA to close the stacked
        // activity named CheckoutCounterActivity.
        PublicPracticalMethodFromJAVA.getInstance().closeStackActivity("CheckoutCounterActivity")
    }

    // All of these are assigned in initData, and reading any of them before then throws
    // UninitializedPropertyAccessException.
    private lateinit var presenter: MyOrderPresenter
    private lateinit var myorderfragment_all: MyOrderFragment
    private lateinit var myorderfragment_paid: MyOrderFragment
    private lateinit var myorderfragment_to_be_paid: MyOrderFragment
    private lateinit var myorderfragment_cancelled: MyOrderFragment
    private lateinit var fragments: MutableList<Fragment>

    override fun initData() {
        presenter= MyOrderPresenter(this)
        // Each tab's fragment gets its own constructor value. The list order below must match the
        // tab order in initTabLayout, because the adapter maps pager position n to fragments[n].
        myorderfragment_all= MyOrderFragment(-99984)
        myorderfragment_paid= MyOrderFragment(-99983)
        myorderfragment_to_be_paid= MyOrderFragment(-99982)
        myorderfragment_cancelled= MyOrderFragment(-99981)
        fragments= mutableListOf<Fragment>()
        fragments.add(myorderfragment_all)
        fragments.add(myorderfragment_paid)
        fragments.add(myorderfragment_to_be_paid)
        fragments.add(myorderfragment_cancelled)
        //初始化tablayout数据
        initTabLayout()

        //数据及ViewPager
        val fragment_manager: FragmentManager = supportFragmentManager
        // The adapter keeps a reference to this list rather than a copy, so any later change to
        // the list also needs notifyDataSetChanged on the adapter.
        val adapter : MyViewPagerAdapter= MyViewPagerAdapter(fragment_manager, fragments)
        contact_viewPager.adapter = adapter

        contact_viewPager.currentItem=0
        // The two listeners link the views both ways. The page listener moves the tab indicator as
        // pages scroll, and the tab listener sets currentItem when a tab is tapped. For example,
        // tapping tab 2 shows the to-be-paid fragment.
        contact_viewPager.addOnPageChangeListener(ChangeListener(tp_tabLayout,this,contact_viewPager))
        tp_tabLayout.addOnTabSelectedListener(TabLayout.ViewPagerOnTabSelectedListener(contact_viewPager))

        //选项卡波纹颜色设为透明
        tp_tabLayout.tabRippleColor = ColorStateList.valueOf(ContextCompat.getColor(this,R.color.transparent))

    }

    override fun initListener() {
        // Registers iv_close with RxViewUtils using the value 500, and its clicks arrive in
        // onRxViewClick.
        RxViewUtils.getInstance().setOnClickListeners(this, 500, iv_close)
    }

    // Matches the clicked view by identity. Only iv_close is handled, and a click from any other
    // view does nothing.
    override fun onRxViewClick(v: View) {
        when (v) {
            iv_close -> PublicPracticalMethodFromJAVA.getInstance().activityFinish(this,R.anim.activity_right_out)
        }
    }

    /**
     * TabLayout初始化
     * */
    private fun initTabLayout() {
        //创建选项菜单文本
        tp_tabLayout.addTab(tp_tabLayout.newTab().setText(resources.getString(R.string.myorder_tablayout_all)))
        // Tabs are appended in the fragments list's order: index 0 all, 1 paid, 2 to be paid, 3
        // cancelled.
        tp_tabLayout.addTab(tp_tabLayout.newTab().setText(resources.getString(R.string.myorder_tablayout_paid)))
        tp_tabLayout.addTab(tp_tabLayout.newTab().setText(resources.getString(R.string.myorder_tablayout_to_be_paid)))
        tp_tabLayout.addTab(tp_tabLayout.newTab().setText(resources.getString(R.string.myorder_tablayout_cancelled)))
        //选项卡波纹颜色设为透明
        tp_tabLayout.tabRippleColor = ColorStateList.valueOf(ContextCompat.getColor(this,R.color.transparent))

    }

    /**
     * 绑定fragment
     */
    class MyViewPagerAdapter :FragmentStatePagerAdapter {
        /**
         * Only the two-argument constructor sets this list. After the one-argument constructor
         * alone, getItem or getCount would throw.
         */
        lateinit var fragments: List<Fragment>

        /**
         * With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page reaches RESUMED, and
         * neighbouring pages stop at STARTED.
         */
        constructor(manager: FragmentManager) : super(manager, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT){
        }
        constructor(manager: FragmentManager,fragments: List<Fragment>) : this(manager) {
            this.fragments = fragments
        }


        /**
         * Returns the prebuilt instance for the position. A position outside 0 until size throws
         * IndexOutOfBoundsException.
         */
        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }

        override fun getCount(): Int {
            return fragments.size
        }
    }

    // The TabLayoutOnPageChangeListener superclass moves the tab selection and indicator as pages
    // scroll. The override only delegates to it.
    class ChangeListener(
            tabLayout: TabLayout?,
            var context: Context,
            var contact_viewPager:ViewPager
    ) :
            TabLayout.TabLayoutOnPageChangeListener(tabLayout)  {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            super.onPageScrolled(position, positionOffset, positionOffsetPixels)
        }



    }


    override fun onDestroy() {
        super.onDestroy()
    }




    /**
     * 使用FragmentStateAdapter绑定Fragment
     */
    class AdapterFragmentPager :FragmentStateAdapter {
        lateinit var fragments: List<Fragment>


        constructor(fragmentActivity: FragmentActivity) : super(fragmentActivity)

        constructor(fragmentActivity:FragmentActivity, fragments: List<Fragment>) : this(fragmentActivity){
            this.fragments = fragments
        }

        override fun getItemCount(): Int {
            return fragments!!.size
        }

        override fun createFragment(position: Int): Fragment {
            return fragments!![position]
        }


    }


    private val onPageChangeCallback = object :ViewPager2.OnPageChangeCallback(){
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
        }
    }


}
