/*
 * Handles phone verification: choosing a country code, checking whether a number is registered,
 * and requesting an SMS code. Country codes load at start through CountryAreaPresenter; a tap
 * before they arrive sets showCodesWhenLoaded and reloads, and the callback then opens the picker.
 * Code requests go through ForgetPwdPresenter. On success a 60 s TimeCountdown starts, and its
 * ticks arrive as EventBus events that relabel the SMS button and disable or enable it. The shared
 * VariableConfig.verificationcode_countdown_flag gates new requests, and onDestroy sets it back to
 * true when leaving mid-countdown.
 */
package com.velmeren.weisivideo.baselibrary.ui.activities

import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.velmeren.weisivideo.baselibrary.R
import com.velmeren.weisivideo.baselibrary.base.BaseActivity
import com.velmeren.weisivideo.baselibrary.common.VariableConfig
import com.velmeren.weisivideo.baselibrary.entity.CountryAreaEntity
import com.velmeren.weisivideo.baselibrary.entity.MessageEvent
import com.velmeren.weisivideo.baselibrary.help.MySPUtilsUser
import com.velmeren.weisivideo.baselibrary.help.TimeCountdown
import com.velmeren.weisivideo.baselibrary.presenters.CountryAreaPresenter
import com.velmeren.weisivideo.baselibrary.presenters.ForgetPwdPresenter
import com.velmeren.weisivideo.baselibrary.utils.PublicPracticalMethodFromJAVA
import com.velmeren.weisivideo.baselibrary.views.CountryAreaView
import com.velmeren.weisivideo.baselibrary.views.ForgetPwdView
import com.velmeren.weisivideo.baselibrary.weiget.TKCustomColorButton
import com.velmeren.weisivideo.baselibrary.weiget.dialog.TKSelectCommonDialog

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 手机验证码：选择国家区号、检测手机号是否已注册、获取短信验证码（60秒倒计时）
 */
class VerificationCodeActivity : BaseActivity(), ForgetPwdView, CountryAreaView {

    private lateinit var mForgetPwdPresenter: ForgetPwdPresenter
    private lateinit var mCountryAreaPresenter: CountryAreaPresenter
    private lateinit var mCountryCodeTv: TextView
    private lateinit var mMobileEt: EditText
    private lateinit var mCheckResultTv: TextView
    private lateinit var mCheckMobileBtn: TKCustomColorButton
    private lateinit var mSmsBtn: TKCustomColorButton

    //当前国家区号（不带 '+'）
    private var mCountryCode: String = VariableConfig.default_locale
    /**
     * Filled by CountryCodeCallback; empty means not loaded yet, which the code tap checks.
     */
    private val mCountryAreas = mutableListOf<CountryAreaEntity>()
    //区号列表还没加载到时点了区号，加载完成后直接弹出选择框
    private var showCodesWhenLoaded = false
    /**
     * Countdown from the latest successful SMS request; null before the first request and after
     * onDestroy.
     */
    private var timeCountdown: TimeCountdown? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered here and unregistered in onDestroy, so countdown events reach
        // onCountdownEvent for the whole life of the page.
        EventBus.getDefault().register(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_verification_code
    }

    override fun initUiView() {
        mCountryCodeTv = findViewById(R.id.mCountryCodeTv)
        mMobileEt = findViewById(R.id.mMobileEt)
        mCheckResultTv = findViewById(R.id.mCheckResultTv)
        mCheckMobileBtn = findViewById(R.id.mCheckMobileBtn)
        mSmsBtn = findViewById(R.id.mSmsBtn)
        // Shown with a plus sign, so 86 becomes +86.
        mCountryCodeTv.text = "+$mCountryCode"
        // Enabled only if the shared flag currently allows a new request.
        mSmsBtn.setBtnEnable(VariableConfig.verificationcode_countdown_flag)
    }

    override fun initData() {
        mForgetPwdPresenter = ForgetPwdPresenter(this, this)
        mCountryAreaPresenter = CountryAreaPresenter(this, this)
        // Loads codes eagerly, so a later tap can open the picker without waiting.
        mCountryAreaPresenter.getCountryCodeDatas()
    }

    override fun initListener() {
        findViewById<ImageView>(R.id.mVerifyBackIv).setOnClickListener {
            PublicPracticalMethodFromJAVA.getInstance().activityFinish(this, R.anim.activity_right_out)
        }
        mCountryCodeTv.setOnClickListener {
            if (mCountryAreas.isEmpty()) {
                showCodesWhenLoaded = true
                // A load may already be running from initData; both results pass through
                // CountryCodeCallback.
                mCountryAreaPresenter.getCountryCodeDatas()
            } else {
                showCountryCodeDialog()
            }
        }
        mCheckMobileBtn.setOnClickListener {
            val mobile = mMobileEt.text.toString().trim()
            // Clears the previous result before the new check.
            mCheckResultTv.text = ""
            mForgetPwdPresenter.checkMobile(mobile, mCountryCode)
        }
        mSmsBtn.setOnClickListener {
            //倒计时未结束时不能重新获取
            if (!VariableConfig.verificationcode_countdown_flag) {
                return@setOnClickListener
            }
            val mobile = mMobileEt.text.toString().trim()
            // Number and code are sent without '+'; the result comes back through smsCallback.
            mForgetPwdPresenter.sms(mobile, mCountryCode)
        }
    }

    private fun showCountryCodeDialog() {
        // Rows read like "+86  <name>" in the same order as mCountryAreas, so a position maps
        // straight back to an entry.
        val items = mCountryAreas.map { "+${it.code}  ${it.name}" }.toMutableList()
        val dialog = TKSelectCommonDialog(this)
        dialog.setItemContentList(items)
        dialog.setSelectItemClickListener { _, pos ->
            if (pos in mCountryAreas.indices) {
                mCountryCode = mCountryAreas[pos].code
                mCountryCodeTv.text = "+$mCountryCode"
            }
        }
        dialog.show()
    }

    override fun CountryCodeCallback(isSuccess: Boolean, datas: List<CountryAreaEntity>?, msg: String?) {
        if (isSuccess && datas != null) {
            mCountryAreas.clear()
            mCountryAreas.addAll(datas)
            // Opens the picker only for a pending tap, a non-empty list and a page that is not
            // finishing.
            if (showCodesWhenLoaded && mCountryAreas.isNotEmpty() && !isFinishing) {
                showCountryCodeDialog()
            }
        } else if (showCodesWhenLoaded) {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
        }
        // The pending tap is cleared in every outcome, so a later successful load does not pop up
        // the picker unasked.
        showCodesWhenLoaded = false
    }

    override fun checkMobileCallback(isSuccess: Boolean, exists: Boolean, msg: String?) {
        if (isSuccess) {
            // exists picks the registered or unregistered text; a failed check shows the message
            // instead.
            mCheckResultTv.setText(if (exists) R.string.screen_mobile_registered else R.string.screen_mobile_unregistered)
        } else {
            mCheckResultTv.text = msg
        }
    }

    override fun smsCallback(isSuccess: Boolean, msg: String?) {
        if (isSuccess) {
            //成功时 msg 为手机号
            MySPUtilsUser.getInstance().saveMobileTemp(msg)
            // Cancelling the earlier countdown keeps two timers from posting ticks to the button.
            timeCountdown?.cancel()
            // 60,000 ms in total with 1,000 ms ticks, so about sixty one-second updates.
            timeCountdown = TimeCountdown(60_000L, 1000L)
            timeCountdown!!.start()
            Toast.makeText(this, R.string.screen_code_sent, Toast.LENGTH_SHORT).show()
        } else {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * 倒计时消息：剩余秒数显示在按钮上，-1 表示倒计时结束
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCountdownEvent(messageEvent: MessageEvent) {
        if ("event_verificationcode_countdown" != messageEvent.message_type) {
            return
        }
        // Non-Long payloads are ignored; a payload of 42L shows "42s" and keeps the button
        // disabled.
        val seconds = messageEvent.message as? Long ?: return
        // -1 restores the normal label and re-enables the button.
        if (seconds == -1L) {
            mSmsBtn.setBtnText(getString(R.string.screen_get_code))
            mSmsBtn.setBtnEnable(true)
        } else {
            mSmsBtn.setBtnText("${seconds}s")
            mSmsBtn.setBtnEnable(false)
        }
    }

    override fun onDestroy() {
        // Runs only if a countdown was ever started here; otherwise the shared flag and the stored
        // mobile are left alone.
        timeCountdown?.let {
            //取消后不会走 onFinish，这里做 onFinish 的收尾，否则以后无法再获取验证码
            it.cancel()
            VariableConfig.verificationcode_countdown_flag = true
            MySPUtilsUser.getInstance().saveMobileTemp("")
        }
        timeCountdown = null
        // Unregisters before super.onDestroy, so no tick reaches the destroyed page's button.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
}
