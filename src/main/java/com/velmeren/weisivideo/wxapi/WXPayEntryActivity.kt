/*
 * Shows the outcome of a payment on one screen, reached either as the WeChat Open SDK pay callback
 * or through intent extras that carry a "type" and an "isPaySuccess" flag. onCreate reads the
 * extras first. For the "type_wx_pay" flow it hands the intent to an IWXAPI, which reports back
 * through onResp. Any other type draws the result directly from the extras. Both paths fill the
 * same views from VariableConfig and set isPaySuccess, and onRxViewClick later reads that flag to
 * decide where each button leads.
 */
package com.velmeren.weisivideo.wxapi

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat

import com.velmeren.weisivideo.baselibrary.R
import com.velmeren.weisivideo.baselibrary.base.BaseActivity
import com.velmeren.weisivideo.baselibrary.common.VariableConfig
import com.velmeren.weisivideo.baselibrary.entity.MessageEvent
import com.velmeren.weisivideo.baselibrary.ui.activities.MainMenuActivity
import com.velmeren.weisivideo.baselibrary.ui.activities.MyOrderActivity
import com.velmeren.weisivideo.baselibrary.utils.PublicPracticalMethodFromJAVA
import com.velmeren.weisivideo.baselibrary.utils.ScreenTools
import com.velmeren.weisivideo.baselibrary.utils.StringUtils
import com.velmeren.weisivideo.baselibrary.weiget.RxViewUtils
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import kotlinx.android.synthetic.main.activity_wx_paymentresult.*

import org.greenrobot.eventbus.EventBus

/**
 * Serves as its own SDK event handler and click action, so the SDK and RxViewUtils call back into
 * this same instance.
 */
class WXPayEntryActivity : BaseActivity(), RxViewUtils.Action1<View>, IWXAPIEventHandler {
    /**
     * "type_wx_pay" selects the SDK flow; any other value means the result was already decided and
     * passed in the extras.
     */
    private var type = ""
    //判断是否支付成功
    private var isPaySuccess = false
    /**
     * Tablets are locked to landscape and phones to portrait before the layout is set.
     */
    override fun onBeforeSetContentLayout() {
        if (ScreenTools.getInstance().isPad(this)) {
            ScreenTools.getInstance().setLandscape(this)
        } else {
            ScreenTools.getInstance().setPortrait(this)
        }
        PublicPracticalMethodFromJAVA.getInstance().transparentStatusBar(this, true, true, R.color.appwhite)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_wx_paymentresult
    }

    override fun initUiView() {
        // Gives the confirm button a rounded background in the main colour, and the check-order
        // text uses the same colour to match.
        PublicPracticalMethodFromJAVA.getInstance().setDynamicShapeRECTANGLE(this, tv_comfirm!!,
                resources.getDimensionPixelSize(R.dimen.dimen_15x).toFloat(),
                Color.WHITE, "", VariableConfig.color_main
        )
        //设置颜色
        tv_check_order!!.setTextColor(Color.parseColor(VariableConfig.color_main))
    }

    override fun initListener() {
        // Clicks on these three views are delivered to onRxViewClick, with 500 passed as the click
        // interval.
        RxViewUtils.getInstance().setOnClickListeners(this, 500, iv_close!!, tv_comfirm!!, tv_check_order!!)
    }

    /**
     * Views are matched by identity against the synthetic view properties. The action each button
     * takes depends on isPaySuccess at the moment of the click, not when the screen opened.
     */
    override fun onRxViewClick(v: View) {
        // 判断每个控件的点击事件
        if (v === iv_close) {//关闭当前页面
            // Close only finishes this screen and does not navigate anywhere else.
            PublicPracticalMethodFromJAVA.getInstance().activityFinish(this, R.anim.activity_right_out)
        } else if (v === tv_comfirm) {
            //确定或者重新支付
            if (isPaySuccess) {
                // After success the confirm button opens the main menu; after failure it finishes
                // this screen so the user can retry.
                PublicPracticalMethodFromJAVA.getInstance()
                        .intentToJump(this, MainMenuActivity::class.java, -1, null, true, R.anim.activity_xhold, R.anim.activity_right_out)
            } else {
                //重新支付
                PublicPracticalMethodFromJAVA.getInstance().activityFinish(this, R.anim.activity_right_out)
            }
        } else if (v === tv_check_order) {
            //去我的订单或者去首页
            if (isPaySuccess) {
                // The second button opens the order list after success and the main menu after
                // failure, matching the labels set in onCreate and onResp.
                PublicPracticalMethodFromJAVA.getInstance()
                        .intentToJump(this, MyOrderActivity::class.java, -1, null, true, R.anim.activity_right_in, R.anim.activity_right_out)
            } else {
                //返回首页
                PublicPracticalMethodFromJAVA.getInstance()
                        .intentToJump(this, MainMenuActivity::class.java, -1, null, true, R.anim.activity_xhold, R.anim.activity_right_out)
            }
        }
    }

    /**
     * Created only in the SDK flow, so in the extras flow it stays null and onNewIntent skips
     * handleIntent.
     */
    private var api: IWXAPI? = null
    override fun initData() {}


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val intent = intent
        val bundle = intent.extras
        if (null != bundle) {
            // A missing key gives an empty type and a failed result.
            type = bundle.getString("type", "")
            isPaySuccess = bundle.getBoolean("isPaySuccess", false)

            // A blank type inside a present bundle falls back to the SDK flow. With no bundle at
            // all, type stays empty and the else branch draws the failure state.
            if (StringUtils.isBlank(type)) {
                type = "type_wx_pay"
            }
        }
        if (type == "type_wx_pay") {
            api = WXAPIFactory.createWXAPI(this, VariableConfig.WX_APPID)
            // The SDK parses the intent and delivers the pay response to onResp, which is where
            // the result views get filled in this flow.
            api?.handleIntent(intent, this);
        } else {
            // Success and failure here are drawn the same way as the matching branches in onResp;
            // a change to one should be made in both.
            if (isPaySuccess) {
                // The group is shown only on success and hidden on failure.
                group!!.visibility = View.VISIBLE
                PublicPracticalMethodFromJAVA.getInstance().setDynamicShapeOVAL(this, iv_pay_result!!, resources.getDimensionPixelSize(R.dimen.dimen_120x).toFloat(), "#11C879")
                iv_pay_result!!.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_submit_success))
                // tv_pay_result is null-checked here while the other views are force-unwrapped, so
                // it may be absent from some layout variants.
                if (tv_pay_result != null) {
                    tv_pay_result!!.text = resources.getString(R.string.paymentresult_result)
                    tv_pay_result!!.setTextColor(Color.parseColor("#11C879"))
                }
                tv_comfirm!!.text = resources.getString(R.string.paymentresult_back_to_homepage)
                tv_check_order!!.text = resources.getString(R.string.paymentresult_check_order)
                //设置数据
                tv_price!!.text = VariableConfig.PRODUCT_AMOUNT
                tv_order_number_value!!.text = VariableConfig.ORDER_NUMBER
                tv_commodity_name!!.text = VariableConfig.PRODUCT_NAME
                tv_valid_period_time!!.text = VariableConfig.PRODUCT_EXPIRE
                // Only a successful payment posts the VIP refresh event.
                EventBus.getDefault().post(MessageEvent("event_refresh_vip_info"))
            } else {
                group!!.visibility = View.GONE
                PublicPracticalMethodFromJAVA.getInstance().setDynamicShapeOVAL(this, iv_pay_result!!, resources.getDimensionPixelSize(R.dimen.dimen_120x).toFloat(), "#22FF2855")
                iv_pay_result!!.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_sumbit_failed))
                if (tv_pay_result != null) {
                    tv_pay_result!!.text = resources.getString(R.string.paymentresult_result2)
                    tv_pay_result!!.setTextColor(Color.parseColor("#FF4E73"))
                }
                tv_comfirm!!.text = resources.getString(R.string.paymentresult_pay_again)
                tv_check_order!!.text = resources.getString(R.string.paymentresult_back_to_homepage)
                //设置数据
                tv_price!!.text = VariableConfig.PRODUCT_AMOUNT
                tv_order_number_value!!.text = VariableConfig.ORDER_NUMBER
                tv_commodity_name!!.text = VariableConfig.PRODUCT_NAME
                tv_valid_period_time!!.text = VariableConfig.PRODUCT_EXPIRE
            }
        }
        //关闭我的订单页面
        PublicPracticalMethodFromJAVA.getInstance().closeStackActivity("MyOrderActivity")
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so later getIntent calls see the newest SDK callback rather
        // than the one that started the activity.
        setIntent(intent)
        api?.handleIntent(intent, this)
    }

    /**
     * Incoming requests from the SDK are ignored; only responses matter here.
     */
    override fun onReq(baseReq: BaseReq) {}

    override fun onResp(resp: BaseResp) {

        // Only pay responses are handled, and any other response type leaves the screen unchanged.
        if(resp.type ==ConstantsAPI.COMMAND_PAY_BY_WX){

            when (resp.errCode) {
                BaseResp.ErrCode.ERR_OK -> {
                    // The flag is set first so the button routing in onRxViewClick matches the
                    // success state drawn below.
                    isPaySuccess = true
                    group!!.visibility = View.VISIBLE
                    PublicPracticalMethodFromJAVA.getInstance().setDynamicShapeOVAL(this, iv_pay_result!!, resources.getDimensionPixelSize(R.dimen.dimen_120x).toFloat(), "#11C879")
                    iv_pay_result!!.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_submit_success))
                    if (tv_pay_result != null) {
                        tv_pay_result!!.text = resources.getString(R.string.paymentresult_result)
                        tv_pay_result!!.setTextColor(Color.parseColor("#11C879"))
                    }
                    tv_comfirm!!.text = resources.getString(R.string.paymentresult_back_to_homepage)
                    tv_check_order!!.text = resources.getString(R.string.paymentresult_check_order)
                    //设置数据
                    tv_price!!.text = VariableConfig.PRODUCT_AMOUNT
                    tv_order_number_value!!.text = VariableConfig.ORDER_NUMBER
                    tv_commodity_name!!.text = VariableConfig.PRODUCT_NAME
                    tv_valid_period_time!!.text = VariableConfig.PRODUCT_EXPIRE
                    // Tells listeners to refresh VIP information after a successful SDK payment,
                    // as the extras path does in onCreate.
                    EventBus.getDefault().post(MessageEvent("event_refresh_vip_info"))
                }
                // A general error and a user cancel are both shown as failure. Any other errCode
                // matches no branch and leaves isPaySuccess and the views as they were.
                BaseResp.ErrCode.ERR_COMM, BaseResp.ErrCode.ERR_USER_CANCEL -> {
                    // Resetting the flag matters when a later callback arrives through onNewIntent
                    // after an earlier success.
                    isPaySuccess = false
                    group!!.visibility = View.GONE
                    PublicPracticalMethodFromJAVA.getInstance().setDynamicShapeOVAL(this, iv_pay_result!!, resources.getDimensionPixelSize(R.dimen.dimen_120x).toFloat(), "#22FF2855")
                    iv_pay_result!!.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_sumbit_failed))
                    if (tv_pay_result != null) {
                        tv_pay_result!!.text = resources.getString(R.string.paymentresult_result2)
                        tv_pay_result!!.setTextColor(Color.parseColor("#FF4E73"))
                    }
                    tv_comfirm!!.text = resources.getString(R.string.paymentresult_pay_again)
                    tv_check_order!!.text = resources.getString(R.string.paymentresult_back_to_homepage)
                    //设置数据
                    tv_price!!.text = VariableConfig.PRODUCT_AMOUNT
                    tv_order_number_value!!.text = VariableConfig.ORDER_NUMBER
                    tv_commodity_name!!.text = VariableConfig.PRODUCT_NAME
                    tv_valid_period_time!!.text = VariableConfig.PRODUCT_EXPIRE
                }
            }

        }
    }
}
