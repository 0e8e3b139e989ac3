/*
 * Shows the user's replays in two tabs, participated rooms and own rooms, each a MyReplayFragment
 * paged horizontally by a ViewPager2. initData builds the fragment list and sets a
 * FragmentStateAdapter. A TabLayoutMediator then creates and labels one tab per page and keeps tab
 * and page selection in step. A page callback logs every selected position, and iv_close finishes
 * the activity with a right-out animation.
 */
package com.velmeren.weisivideo.baselibrary.ui.activities

import android.content.res.ColorStateList
import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.velmeren.weisivideo.baselibrary.R
import com.velmeren.weisivideo.baselibrary.base.BaseActivity
import com.velmeren.weisivideo.baselibrary.ui.fragment.MyReplayFragment
import com.velmeren.weisivideo.baselibrary.utils.LogUtils
import com.velmeren.weisivideo.baselibrary.utils.PublicPracticalMethodFromJAVA
import com.velmeren.weisivideo.baselibrary.utils.ScreenTools
import com.velmeren.weisivideo.baselibrary.weiget.RxViewUtils
import kotlinx.android.synthetic.main.activity_myreplay.*

/**
 *@Description:  我的回放
 */
class MyReplayActivity : BaseActivity(),RxViewUtils.Action1<View> {
    // A pad is held in landscape and any other device in portrait. The status bar is then made
    // transparent with the appwhite colour.
    override fun onBeforeSetContentLayout() {
        if (ScreenTools.getInstance().isPad(this)) {
            ScreenTools.getInstance().setLandscape(this); //强制为横屏
        } else {
            ScreenTools.getInstance().setPortrait(this); //强制为竖屏
        }
        PublicPracticalMethodFromJAVA.getInstance().transparentStatusBar(this, true, true, R.color.appwhite)
    }
    override fun getLayoutId(): Int {
        return R.layout.activity_myreplay
    }

    override fun initUiView() {
    }

    private lateinit var fragments: MutableList<Fragment>

    override fun initData() {
        // Position 0 is the participated-room list and position 1 the user's own rooms, matching
        // the labels set in the mediator below.
        val myReplayRoomFragment= MyReplayFragment(-99980)
        val myMyRoomFragment= MyReplayFragment(-99979)
        fragments= mutableListOf<Fragment>()
        fragments.add(myReplayRoomFragment)
        fragments.add(myMyRoomFragment)

        // Passing the activity ties the pages to its fragment manager and lifecycle.
        vp2_fragment_container.adapter=AdapterFragmentPager(this,fragments)//初始化 adapter

        // Keeps one page on each side of the current one alive, so with only two pages both stay
        // created.
        vp2_fragment_container.offscreenPageLimit = 1
        vp2_fragment_container.orientation = ViewPager2.ORIENTATION_HORIZONTAL
        vp2_fragment_container.isUserInputEnabled = true
        vp2_fragment_container.registerOnPageChangeCallback(onPageChangeCallback)//滑动渲染监听

        // attach() must come after the adapter is set, or it throws IllegalStateException. The
        // strategy labels only positions 0 and 1, so any other position would get a tab with no
        // text.
        TabLayoutMediator(tp_tabLayout,vp2_fragment_container, TabLayoutMediator.TabConfigurationStrategy { tab, position ->
            when(position){
                0->tab.text = resources.getString(R.string.myreplay_participate_room)
                1->tab.text = resources.getString(R.string.myreplay_my_room)
            }
        }).attach()
        tp_tabLayout.tabRippleColor = ColorStateList.valueOf(ContextCompat.getColor(this,R.color.transparent))
        //去除拖拽滑动后的阴影
        val childAt: View = vp2_fragment_container.getChildAt(0)
        childAt.overScrollMode = View.OVER_SCROLL_NEVER //值2，不绘制发光和阴影



    }


    override fun initListener() {
        // Registers iv_close with RxViewUtils using the value 500, and its clicks arrive in
        // onRxViewClick below.
        RxViewUtils.getInstance().setOnClickListeners(this, 500, iv_close)
    }

    override fun onRxViewClick(v: View) {
        when (v) {
            iv_close -> PublicPracticalMethodFromJAVA.getInstance().activityFinish(this,R.anim.activity_right_out)
        }
    }


    /**
     * 使用FragmentStateAdapter绑定Fragment
     */
    class AdapterFragmentPager :FragmentStateAdapter {
        /**
         * Only the two-argument constructor sets this list. After the one-argument constructor
         * alone, getItemCount or createFragment would throw.
         */
        lateinit var fragments: List<Fragment>


        constructor(fragmentActivity: FragmentActivity) : super(fragmentActivity)

        constructor(fragmentActivity:FragmentActivity, fragments: List<Fragment>) : this(fragmentActivity){
            this.fragments = fragments
        }

        override fun getItemCount(): Int {
            return fragments!!.size
        }

        /**
         * The position indexes the list directly, so 0 and 1 are the only valid values here.
         */
        override fun createFragment(position: Int): Fragment {
            return fragments!![position]
        }


    }


    //滑动渲染
    private val onPageChangeCallback = object :ViewPager2.OnPageChangeCallback(){
        // Logs each page selection. For example, swiping to the own-rooms page logs position 1.
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            LogUtils.i("NetWorkShcool","被选择的是页面号码："+position)
        }
    }




}
