/*
 * Shows a checkout screen for one order and starts payment for it. The order comes either from a
 * member card extra, which makes the presenter create an order, or from an order list extra that
 * already holds one. Either path fills payOrderEntity, copies the order into VariableConfig
 * globals and starts a countdown. A confirm click asks the presenter for WeChat Pay or Alipay
 * parameters, and its view callbacks pass them to the payment library. Alipay results come back
 * through mHandler and open WXPayEntryActivity with a success flag, and onDestroy stops the
 * countdown.
 */
package com.velmeren.weisivideo.baselibrary.ui.activities

import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.example.paymentlibrary.entity.WXPayEntity
import com.example.paymentlibrary.utils.PaymentPublicMethod
import com.velmeren.weisivideo.baselibrary.R
import com.velmeren.weisivideo.baselibrary.base.BaseActivity
import com.velmeren.weisivideo.baselibrary.common.VariableConfig
import com.velmeren.weisivideo.baselibrary.entity.MemberCardEntity
import com.velmeren.weisivideo.baselibrary.entity.PayOrderEntity
import com.velmeren.weisivideo.baselibrary.entity.PayOrderListEntity
import com.velmeren.weisivideo.baselibrary.entity.PayResult
import com.velmeren.weisivideo.baselibrary.entity.PaymentCallBackWXEntity
import com.velmeren.weisivideo.baselibrary.presenters.CheckoutCounterPresenter
import com.velmeren.weisivideo.baselibrary.utils.AppPrefsUtil
import com.velmeren.weisivideo.baselibrary.utils.DateUtil
import com.velmeren.weisivideo.baselibrary.utils.LogUtils
import com.velmeren.weisivideo.baselibrary.utils.PublicPracticalMethodFromJAVA
import com.velmeren.weisivideo.baselibrary.utils.ScreenTools
import com.velmeren.weisivideo.baselibrary.utils.StringUtils
import com.velmeren.weisivideo.baselibrary.utils.ToastUtils
import com.velmeren.weisivideo.baselibrary.views.CheckoutCounterView
import com.velmeren.weisivideo.baselibrary.weiget.RxViewUtils
import com.velmeren.weisivideo.wxapi.WXPayEntryActivity

/**
 * Acts as the throttled click target for RxViewUtils and as the CheckoutCounterView that receives
 * the presenter's order and payment results.
 */
class CheckoutCounterActivity : BaseActivity(), RxViewUtils.Action1<View> , CheckoutCounterView {
    /**
     * Created in initData, so click handling and callbacks assume initData has already run.
     */
    private lateinit var mPresenter: CheckoutCounterPresenter
    /**
     * Assigned only when the memberCardEntity extra is present, and memberOrderCallback reads it
     * to label the order.
     */
    private lateinit var memberCardEntity: MemberCardEntity
    // -99986: WeChat Pay, -99985: Alipay
    private var payWay = -99986
    /**
     * Stays uninitialized when neither extra starts a timer, which is why the later uses check
     * isInitialized first.
     */
    private lateinit var orderCountdown: CountDownTimer
    /**
     * Stays null until one of the two order paths fills it, and while it is null the confirm
     * button does nothing.
     */
    var payOrderEntity: PayOrderEntity? = null

    /**
     * Bound to the looper of the creating thread, and Looper.myLooper()!! throws if that thread
     * has none. mHandler is passed to the Alipay call, and only messages with what 10000 are
     * handled.
     */
    private val mHandler = object: Handler(Looper.myLooper()!!){
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // Alipay payment result
            if (msg.what == 10000) {
                // The message object is read as a string map and wrapped in PayResult to get the
                // status and result text.
                val payResult = PayResult(msg.obj as Map<String, String>)
                val resultInfo = payResult.result
                val resultStatus = payResult.resultStatus

                LogUtils.i(
                    "NetWorkShcool", "resultInfo =-= $resultInfo",
                    "resultStatus =-= $resultStatus"
                )

                // Only the exact status string "9000" counts as success, and any other value goes
                // to the failure branch. Both branches open the same result activity with type
                // "type_alipay_pay". They differ only in isPaySuccess and in the fifth argument
                // passed to intentToJump.
                when (resultStatus) {
                    "9000" -> {
                        val bundle = Bundle()
                        bundle.putString("type", "type_alipay_pay")
                        bundle.putBoolean("isPaySuccess", true)
                        PublicPracticalMethodFromJAVA.getInstance()
                            .intentToJump(
                                this@CheckoutCounterActivity, WXPayEntryActivity::class.java, -1, bundle, true, R.anim.activity_right_in,
                                R.anim.activity_right_out
                            )
                    }
                    else -> {
                        val bundle = Bundle()
                        bundle.putString("type", "type_alipay_pay")
                        bundle.putBoolean("isPaySuccess", false)
                        PublicPracticalMethodFromJAVA.getInstance()
                            .intentToJump(
                                this@CheckoutCounterActivity, WXPayEntryActivity::class.java, -1, bundle, false, R.anim.activity_right_in,
                                R.anim.activity_right_out
                            )
                    }
                }
            }
        }
    }

    /**
     * Tablets get landscape and other devices get portrait, then the status bar is made
     * transparent over appwhite.
     */
    override fun onBeforeSetContentLayout() {
        if (ScreenTools.getInstance().isPad(this)) { //判断是否为平板
            ScreenTools.getInstance().setLandscape(this)
        } else {
            ScreenTools.getInstance().setPortrait(this)
        }
        PublicPracticalMethodFromJAVA.getInstance()
            .transparentStatusBar(this,true,true, R.color.appwhite)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_checkoutcounter
    }

    /**
     * Gives rounded white backgrounds to the countdown label and the confirm button, each with its
     * own radius and second color; the confirm button uses the theme color from VariableConfig.
     */
    override fun initUiView() {
        PublicPracticalMethodFromJAVA.getInstance().setDynamicShapeRECTANGLE(
            this,
            findViewById(R.id.tv_order_countdown),
            resources.getDimensionPixelSize(R.dimen.dimen_17x),
            Color.WHITE,
            "",
            "#EBF2FF"
        )

        PublicPracticalMethodFromJAVA.getInstance().setDynamicShapeRECTANGLE(
            this,
            findViewById(R.id.tv_comfirm),
            resources.getDimensionPixelSize(R.dimen.dimen_15x),
            Color.WHITE,
            "",
            VariableConfig.color_main
        )
    }

    override fun initData() {
        // Must come first, because every later step and every view callback depends on this
        // presenter.
        mPresenter = CheckoutCounterPresenter(this, this)

        /**
         * 设置用户协议背景
         */
        mPresenter.setUserPaymentAgreementBG(
            findViewById(R.id.tv_userpaymentagreement),
            findViewById(R.id.iv_userpaymentagreement)
        )

        // Marks WeChat Pay as selected at start, which matches the initial payWay of -99986. The
        // Alipay indicator is left as the layout defines it.
        PublicPracticalMethodFromJAVA.getInstance().setDynamicShapeOVAL(
            this,findViewById(R.id.iv_wechat_pay_status),
            resources.getDimensionPixelSize(R.dimen.dimen_120x),
            VariableConfig.color_main
        )
        findViewById<ImageView>(R.id.iv_wechat_pay_status).setImageDrawable(
                ContextCompat.getDrawable(this, R.mipmap.login_userprivacyagreement_selected)
        )

        // Both extras are read independently. If both are present, the list bean fills the screen
        // first, and a later successful memberOrderCallback overwrites the order, labels and
        // countdown (the earlier countdown is cancelled).
        val memberCardEntity: MemberCardEntity? = intent.getParcelableExtra("memberCardEntity")
        memberCardEntity?.apply {
            this@CheckoutCounterActivity.memberCardEntity = this
            // The order is created asynchronously, and the screen is filled later in
            // memberOrderCallback.
            mPresenter.createMemberOrder(this.id)
        }

        val payOrderListEntityDataBean: PayOrderListEntity.DataBean? = intent.getParcelableExtra("PayOrderListEntityDataBean")
        payOrderListEntityDataBean?.apply {
            findViewById<TextView>(R.id.tv_order_name).text = this.card.name
            // Joins the label string, ": " and the number, so order number A1 is shown as
            // "<label>: A1".
            findViewById<TextView>(R.id.tv_order_number).text = resources.getString(R.string.paymentresult_order_number_name).plus(": ").plus(this.order_number)
            findViewById<TextView>(R.id.tv_price).text = this.money

            // Builds a minimal order with only the number, amount and creation time, which is
            // enough for the confirm click, since that reads only order_number.
            payOrderEntity = PayOrderEntity().also {
                it.order_number = this.order_number
                it.money = this.money
                it.create_time = this.create_time
            }
            // The order is shared through VariableConfig globals rather than through intent
            // extras.
            VariableConfig.ORDER_NUMBER = this.order_number
            VariableConfig.PRODUCT_NAME = this.card.name
            VariableConfig.PRODUCT_AMOUNT = this.money
            // The timer runs for the time left on this order number and ticks every 1000 ms.
            // Unlike memberOrderCallback, this path saves no end time before asking for the
            // difference.
            orderCountdown = object : CountDownTimer(PublicPracticalMethodFromJAVA.getInstance().getPayOrderTimeDifference(this.order_number),1000){
                override fun onTick(millisUntilFinished: Long) {
                    // Each tick shows the remaining label followed by the formatted rest of the
                    // time.
                    findViewById<TextView>(R.id.tv_order_countdown).text = resources.getString(R.string.remaining).plus(
                        PublicPracticalMethodFromJAVA.getInstance().parseMillisecone(millisUntilFinished))
                }

                // On expiry the label becomes remaining + "0" + minutes + "0" + seconds, shown as
                // zero minutes and zero seconds.
                override fun onFinish() {
                    findViewById<TextView>(R.id.tv_order_countdown).text = resources.getString(R.string.remaining).plus("0")
                        .plus(resources.getString(R.string.minutes)).plus("0").plus(resources.getString(R.string.seconds))
                }
            }.start()
        }

    }

    override fun initListener() {
        // All five views route to onRxViewClick, and repeated clicks within 500 ms are throttled.
        RxViewUtils.getInstance().setOnClickListeners(
            this,
            500.toLong()
            , findViewById(R.id.iv_close)
            , findViewById(R.id.iv_userpaymentagreement)
            , findViewById(R.id.iv_wechat_pay_status)
            , findViewById(R.id.iv_zhifubao_pay_status)
            , findViewById(R.id.tv_comfirm)
        )
    }

    /**
     * Finds which view was clicked by comparing it against each view looked up by id, checked in a
     * fixed order.
     */
    override fun onRxViewClick(v: View) {
        if (v == findViewById<ImageView>(R.id.iv_close)) {
            PublicPracticalMethodFromJAVA.getInstance()
                .activityFinish(this, R.anim.activity_right_out)
        } else if (v == findViewById<ImageView>(R.id.iv_userpaymentagreement)) {
            // The presenter toggles the agreement state using the checkbox image view.
            mPresenter.setUserPaymentAgreementStatus(findViewById(R.id.iv_userpaymentagreement))
        } else if (v == findViewById<ImageView>(R.id.iv_wechat_pay_status)) {
            findViewById<ImageView>(R.id.iv_wechat_pay_status).also {
                // Selecting WeChat Pay fills its oval and selected icon, and clears the Alipay
                // oval to transparent "#00000000" with the unselected icon, so only one method
                // looks chosen.
                payWay = -99986

                PublicPracticalMethodFromJAVA.getInstance().setDynamicShapeOVAL(
                    this,
                    it,
                    resources.getDimensionPixelSize(R.dimen.dimen_120x),
                    VariableConfig.color_main
                )
                it.setImageDrawable(
                    ContextCompat.getDrawable(this, R.mipmap.login_userprivacyagreement_selected)
                )
                PublicPracticalMethodFromJAVA.getInstance().setDynamicShapeOVAL(
                        this,
                        findViewById(R.id.iv_zhifubao_pay_status),
                        resources.getDimensionPixelSize(R.dimen.dimen_120x),
                        "#00000000"
                )
                findViewById<ImageView>(R.id.iv_zhifubao_pay_status).setImageDrawable(
                        ContextCompat.getDrawable(this, R.mipmap.login_userprivacyagreement_unselected)
                )
            }
        } else if (v == findViewById<ImageView>(R.id.iv_zhifubao_pay_status)) {
            findViewById<ImageView>(R.id.iv_zhifubao_pay_status).also {
                // Mirrors the WeChat branch with the roles reversed.
                payWay = -99985

                PublicPracticalMethodFromJAVA.getInstance().setDynamicShapeOVAL(
                    this,
                    it,
                    resources.getDimensionPixelSize(R.dimen.dimen_120x),
                    VariableConfig.color_main
                )
                it.setImageDrawable(
                    ContextCompat.getDrawable(this, R.mipmap.login_userprivacyagreement_selected)
                )
                PublicPracticalMethodFromJAVA.getInstance().setDynamicShapeOVAL(
                    this,
                    findViewById(R.id.iv_wechat_pay_status),
                    resources.getDimensionPixelSize(R.dimen.dimen_120x),
                    "#00000000"
                )
                findViewById<ImageView>(R.id.iv_wechat_pay_status).setImageDrawable(
                    ContextCompat.getDrawable(this, R.mipmap.login_userprivacyagreement_unselected)
                )
            }
        } else if (v == findViewById<TextView>(R.id.tv_comfirm)) {
            // With no order loaded yet, the click is silently ignored, with no toast.
            payOrderEntity?.apply {
                // Reads the agreement flag from the global VariableConfig rather than from the
                // checkbox view.
                if (VariableConfig.userPaymentAgreementStatus) {
                    // Any payWay other than -99986 is treated as Alipay.
                    if (payWay == -99986) {
                        mPresenter.memberOrderPayWX(this.order_number)
                    } else {
                        mPresenter.memberOrderPayAlipay(this.order_number)
                    }
                } else {
                    // Without agreement acceptance, a toast asks the user to accept it and no
                    // payment starts.
                    ToastUtils.showShortToastFromRes(R.string.checkoutcounter_userpaymentagreement3,2)
                }
            }

        }
    }

    /**
     * Handles the order created from the member card. On success it shows the card name, replaces
     * the order, updates the globals and restarts the countdown. On failure it shows the server
     * message.
     */
    override fun memberOrderCallback(success: Boolean, data: PayOrderEntity?, msg: String) {
        if (success) {
            // Depends on initData having set memberCardEntity, because only that path calls
            // createMemberOrder.
            val cardEntity = memberCardEntity
            findViewById<TextView>(R.id.tv_order_name).text = cardEntity.name
            // If success arrives with null data, only the name label changes and no order becomes
            // payable.
            data?.also { order ->
                payOrderEntity = order

                findViewById<TextView>(R.id.tv_order_number).text =
                    resources.getString(R.string.paymentresult_order_number_name).plus(": ")
                        .plus(order.order_number)
                findViewById<TextView>(R.id.tv_price).text = order.money

                VariableConfig.ORDER_NUMBER = order.order_number
                VariableConfig.PRODUCT_NAME = cardEntity.name
                VariableConfig.PRODUCT_AMOUNT = order.money

                // The end time is saved from create_time before the timer reads
                // getPayOrderTimeDifference for the same order number, so this order must come
                // first.
                PublicPracticalMethodFromJAVA.getInstance().savePayOrderEndTime(order.order_number, order.create_time)
                // A countdown started from the order list extra is replaced, so it is stopped first.
                if (::orderCountdown.isInitialized) orderCountdown.cancel()
                orderCountdown = object : CountDownTimer(PublicPracticalMethodFromJAVA.getInstance().getPayOrderTimeDifference(order.order_number),1000){
                    override fun onTick(millisUntilFinished: Long) {
                        findViewById<TextView>(R.id.tv_order_countdown).text = resources.getString(R.string.remaining).plus(
                            PublicPracticalMethodFromJAVA.getInstance().parseMillisecone(millisUntilFinished))
                    }

                    override fun onFinish() {
                        findViewById<TextView>(R.id.tv_order_countdown).text = resources.getString(R.string.remaining).plus("0")
                            .plus(resources.getString(R.string.minutes)).plus("0").plus(resources.getString(R.string.seconds))
                    }
                }.start()
            }
        } else {
            ToastUtils.showShortToastFromText(msg,2)
        }
    }

    /**
     * Copies the server's signed WeChat parameters into WXPayEntity and registers the app id. If
     * the client is installed, it sets the expected expiry and launches payment; otherwise it
     * shows a toast.
     */
    override fun memberOrderPayWXCallback(success: Boolean, data: PaymentCallBackWXEntity?, msg: String) {
        if (success) {
            data?.apply {
                val wxPayEntity = WXPayEntity()
                wxPayEntity.appId = this.appid
                wxPayEntity.partnerId = this.partnerid
                wxPayEntity.prepayId = this.prepayid
                wxPayEntity.nonceStr = this.noncestr
                wxPayEntity.timeStamp = this.timestamp
                wxPayEntity.packageValue = this.packageX
                wxPayEntity.sign = this.sign
                // extData is set to the fixed text "app data".
                wxPayEntity.extData = "app data"

                VariableConfig.WX_APPID = this.appid
                PaymentPublicMethod.getInstance().registerWXAPPID(this@CheckoutCounterActivity, VariableConfig.WX_APPID)
                if (PaymentPublicMethod.getInstance().isInstallWXClient(this@CheckoutCounterActivity)) {
                    //更新时间戳
                    if (!StringUtils.isBlank(AppPrefsUtil.getVipExpire())) {
                        VariableConfig.PRODUCT_EXPIRE = PublicPracticalMethodFromJAVA.getInstance().getTimestampIncrement(AppPrefsUtil.getVipExpire(),this.period)
                    } else {
                        VariableConfig.PRODUCT_EXPIRE = PublicPracticalMethodFromJAVA.getInstance().getTimestampIncrement(DateUtil.getCurrentDateTime(),this.period)
                    }

                    // The WeChat Pay result is not handled in this activity.
                    PaymentPublicMethod.getInstance().WXPayment(wxPayEntity)
                } else {
                    // When no client is installed, nothing is sent and PRODUCT_EXPIRE stays
                    // unchanged.
                    ToastUtils.showShortToastFromRes(R.string.no_client_installed)
                }
            }

        } else {
            ToastUtils.showShortToastFromText(msg,2)
        }
    }

    /**
     * Passes the signature object as received to the Alipay call together with mHandler, whose
     * 10000 branch handles the result.
     */
    override fun memberOrderPayAlipayCallback(success: Boolean, signature: Any?, msg: String) {
        if (success) {
            signature?.apply {
                PaymentPublicMethod.getInstance().alipayment(this, mHandler, this@CheckoutCounterActivity)
            }
        } else {
            ToastUtils.showShortToastFromText(msg,2)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stopping the timer prevents onTick and onFinish from writing to views after the activity
        // is destroyed.
        if (::orderCountdown.isInitialized) {
            orderCountdown.cancel()
        }
    }
}
