/*
 * Renders a membership card whose background, icon, title, validity text and button change with
 * one of three string state codes. Construction reads the vip_state attribute, inflates the card
 * layout into this view, then applies a default name and the not-opened state. Callers chain
 * setVipName before setVipState, because the name only reaches the screen when setVipState redraws
 * the child views.
 */
package com.velmeren.weisivideo.baselibrary.weiget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.velmeren.weisivideo.baselibrary.R
import com.velmeren.weisivideo.baselibrary.utils.AppPrefsUtil

import kotlinx.android.synthetic.main.tk_layout_vip_card.view.*

/**
 * 会员卡片
 * VIP状态
 * 0 未开通
 * 1 开通
 * 2 到期
 */
class TKVipCardView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    // State codes are strings and are matched by equality in setVipState, so "1" shows the opened
    // look but 1 passed as text "01" matches nothing.
    companion object {
        const val VIP_NOT_OPENED = "0"
        const val VIP_OPENED = "1"
        const val VIP_EXPIRE = "2"
    }

    // Nullable because getString returns null when the vip_state attribute is not set in XML.
    private var vipState: String? = VIP_NOT_OPENED

    private var vipName: String = ""

    init {
        // The typed array must be recycled after reading, which happens on the next lines before
        // any view work.
        var array = context.obtainStyledAttributes(attrs, R.styleable.TKVipCardView)
        vipState = array.getString(R.styleable.TKVipCardView_vip_state)
        array.recycle()
        // Must run before initData, since setVipState writes to child views that exist only after
        // inflation.
        initView()
        initData()
    }

    private fun initView() {
        View.inflate(context, R.layout.tk_layout_vip_card, this)
    }

    private fun initData() {
        setVipName("直播会员").setVipState(VIP_NOT_OPENED)
    }

    // Returns this for chaining; it stores the name without redrawing, so the title changes only
    // on the next setVipState call.
    fun setVipName(name: String): TKVipCardView {
        vipName = name
        return this
    }

    fun setVipState(state: String) {
        vipState = state

        // There is no else branch: an unknown or null state leaves every child view as it was.
        when (vipState) {
            VIP_NOT_OPENED -> {
                mVipRootContainerLl.setBackgroundResource(R.drawable.bg_card_vip_inactive2)
                mVipIcon.setImageResource(R.drawable.icon_vip_black)
                mVipTitle.text = "直播会员"
                // An empty name keeps the default title text set just above.
                if (!TextUtils.isEmpty(vipName)) mVipTitle.text = vipName
                mVipTitle.setTextColor(ContextCompat.getColor(context, R.color.text_main_black_color))
                mVipValid.text = "开通享不限时、不限次直播"
                mVipValid.setTextColor(ContextCompat.getColor(context, R.color.networkshcool_8f92a1))
                mVipOpenBtn.text = "开通"
                mVipOpenBtn.setBackgroundResource(R.drawable.bg_btn_vip_inactive2)
            }
            VIP_EXPIRE -> {
                mVipRootContainerLl.setBackgroundResource(R.drawable.bg_card_vip_inactive2)
                mVipIcon.setImageResource(R.drawable.icon_vip_black)
                mVipTitle.text = "直播会员"
                if (!TextUtils.isEmpty(vipName)) mVipTitle.text = vipName
                mVipTitle.setTextColor(ContextCompat.getColor(context, R.color.text_main_black_color))
                mVipValid.text = "已过期"
                mVipValid.setTextColor(ContextCompat.getColor(context, R.color.networkshcool_8f92a1))
                mVipOpenBtn.text = "续费"
                mVipOpenBtn.setBackgroundResource(R.drawable.bg_btn_vip_inactive2)
            }
            VIP_OPENED -> {
                mVipRootContainerLl.setBackgroundResource(R.drawable.bg_card_vip_active2)
                mVipIcon.setImageResource(R.drawable.icon_vip_active)
                mVipTitle.text = "月卡会员"
                if (!TextUtils.isEmpty(vipName)) mVipTitle.text = vipName
                mVipTitle.setTextColor(ContextCompat.getColor(context, R.color.text_vip_title_color))
                // The expiry text is read from preferences on each call, so calling this again
                // refreshes it.
                mVipValid.text = "有效期至 " + AppPrefsUtil.getVipExpire()
                mVipValid.setTextColor(ContextCompat.getColor(context, R.color.text_vip_title_color))
                mVipOpenBtn.text = "续费"
                mVipOpenBtn.setBackgroundResource(R.drawable.bg_btn_vip_active2)
            }
        }
    }
}
