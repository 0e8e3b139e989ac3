/*
 * Screen that lists membership cards, tracks which one is chosen and passes the choice to the
 * checkout screen. initData creates the presenter and the adapter, attaches the list, then asks
 * the presenter for cards. memberCardCallback fills the adapter and preselects the first card, and
 * memberCardItemClick moves the selection. The confirm button puts the chosen card in a Bundle
 * under memberCardEntity and opens CheckoutCounterActivity.
 */
package com.velmeren.weisivideo.baselibrary.ui.activities

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.velmeren.weisivideo.baselibrary.R
import com.velmeren.weisivideo.baselibrary.base.BaseActivity
import com.velmeren.weisivideo.baselibrary.entity.MemberCardEntity
import com.velmeren.weisivideo.baselibrary.presenters.BuyMembershipCardPresenter
import com.velmeren.weisivideo.baselibrary.ui.adapter.BuyMembershipCardAdapter
import com.velmeren.weisivideo.baselibrary.utils.PublicPracticalMethodFromJAVA
import com.velmeren.weisivideo.baselibrary.utils.ScreenTools
import com.velmeren.weisivideo.baselibrary.utils.ToastUtils
import com.velmeren.weisivideo.baselibrary.views.BuyMembershipCardView
import com.velmeren.weisivideo.baselibrary.weiget.RxViewUtils

import kotlinx.android.synthetic.main.activity_buymembershipcard.*

class BuyMembershipCardActivity : BaseActivity(),RxViewUtils.Action1<View>, BuyMembershipCardView {

    private var mPresenter:BuyMembershipCardPresenter? = null
    private var datas_membercard: List<MemberCardEntity>? = null
    // The currently selected card. It stays null until the first successful load and is the object
    // sent to checkout.
    private var memberCardEntity:MemberCardEntity? = null
    private var buyMembershipCardAdapter:BuyMembershipCardAdapter? = null
    private val linearlayoutmanager: LinearLayoutManager by lazy { LinearLayoutManager(this) }


    override fun onBeforeSetContentLayout() {
        // Tablets are locked to landscape and phones to portrait before the layout is set.
        if (ScreenTools.getInstance().isPad(this)) {
            ScreenTools.getInstance().setLandscape(this)
        } else {
            ScreenTools.getInstance().setPortrait(this)
        }
        PublicPracticalMethodFromJAVA.getInstance().transparentStatusBar(this, true, false, R.color.transparent)
    }

    override fun getLayoutId() = R.layout.activity_buymembershipcard

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun initUiView() {
        PublicPracticalMethodFromJAVA.getInstance().setDynamicShapeRECTANGLE2(cl_membershipcard,resources.getDimensionPixelSize(R.dimen.dimen_20x)
            ,resources.getDimensionPixelSize(R.dimen.dimen_20x),0F,0F,Color.WHITE,"",null,"#FFFFFF");
        PublicPracticalMethodFromJAVA.getInstance().setDynamicShapeRECTANGLE2(tv_comfirm,resources.getDimensionPixelSize(R.dimen.dimen_15x),
            resources.getDimensionPixelSize(R.dimen.dimen_15x),resources.getDimensionPixelSize(R.dimen.dimen_15x),resources.getDimensionPixelSize(R.dimen.dimen_15x),
            Color.WHITE,"", GradientDrawable.Orientation.RIGHT_LEFT,"#E4C15C","#F6DA95");

    }

    override fun initData() {
        mPresenter = BuyMembershipCardPresenter(this,this);
        datas_membercard = ArrayList();
        linearlayoutmanager.orientation = LinearLayoutManager.VERTICAL

        rv_membershipcard.layoutManager = linearlayoutmanager
        buyMembershipCardAdapter = BuyMembershipCardAdapter(this, this)
        rv_membershipcard.adapter = buyMembershipCardAdapter
        // The list stays empty until memberCardCallback answers this request.
        mPresenter!!.getMemberCard();
    }

    override fun initListener() {
        // Both views are routed to onRxViewClick, with 500L passed along.
        RxViewUtils.getInstance().setOnClickListeners(this, 500L,iv_close, tv_comfirm)
    }

    override fun onRxViewClick(v: View) {
        when (v) {
            iv_close -> PublicPracticalMethodFromJAVA.getInstance().activityFinish(this, R.anim.activity_right_out)
            tv_comfirm -> {
                //跳转到收银台
                var bundle = Bundle()
                // This needs a loaded list. memberCardEntity is set only by memberCardCallback or
                // by an item click, and !! throws if confirm is pressed before either.
                bundle.putParcelable("memberCardEntity",memberCardEntity!!)
                PublicPracticalMethodFromJAVA.getInstance().intentToJump(this, CheckoutCounterActivity::class.java, -1, bundle, false,R.anim.activity_right_in,R.anim.activity_right_out)
            }
            else -> {
            }
        }
    }

    override fun memberCardCallback(isSuccess: Boolean, datas: List<MemberCardEntity>?, msg: String) {
        if (isSuccess){
            // On success datas must be non-null and non-empty, because the first entry becomes the
            // default selection. For example, if three cards load, the first one is selected.
            datas_membercard = datas!!
            memberCardEntity = datas_membercard!!.get(0)
            buyMembershipCardAdapter!!.setDatas(datas_membercard!!)
            buyMembershipCardAdapter!!.notifyDataSetChanged()
        }else{
            // On failure the list and the selection keep their earlier values, and only the
            // message is shown.
            ToastUtils.showShortToastFromText(msg, 2)
        }
    }

    override fun memberCardItemClick(position: Int) {
        // position indexes the same list given to the adapter, so it picks the matching card.
        // Every row is then refreshed.
        memberCardEntity = datas_membercard!!.get(position)
        buyMembershipCardAdapter!!.notifyDataSetChanged()
    }


}
