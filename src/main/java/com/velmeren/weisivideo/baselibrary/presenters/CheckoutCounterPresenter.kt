/*
 * Builds the checkout screen's payment-agreement line and its toggle icon, and runs the member
 * purchase requests over Retrofit and RxJava. A caller first creates an order with
 * createMemberOrder, whose result reaches the view through memberOrderCallback. The order number
 * from that result is then passed to memberOrderPayWX or memberOrderPayAlipay, and each reports
 * through its own view callback. Every request runs on the io scheduler and delivers its result on
 * the main thread, so view callbacks run there. The agreement flag in
 * VariableConfig.userPaymentAgreementStatus is read by setUserPaymentAgreementBG and flipped by
 * setUserPaymentAgreementStatus, and the Alipay path writes VariableConfig.PRODUCT_EXPIRE.
 */
package com.velmeren.weisivideo.baselibrary.presenters

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.google.gson.Gson

import com.velmeren.weisivideo.baselibrary.R
import com.velmeren.weisivideo.baselibrary.api.ApiResponse
import com.velmeren.weisivideo.baselibrary.api.BaseSubscriber
import com.velmeren.weisivideo.baselibrary.api.RetrofitServiceManager
import com.velmeren.weisivideo.baselibrary.common.VariableConfig
import com.velmeren.weisivideo.baselibrary.entity.PayOrderEntity
import com.velmeren.weisivideo.baselibrary.entity.PaymentCallBackAlipayEntity
import com.velmeren.weisivideo.baselibrary.entity.PaymentCallBackWXEntity
import com.velmeren.weisivideo.baselibrary.entity.PaymentMethodEntity
import com.velmeren.weisivideo.baselibrary.help.MySPUtilsLanguage
import com.velmeren.weisivideo.baselibrary.ui.webview.UserAgreementWebView
import com.velmeren.weisivideo.baselibrary.utils.AppPrefsUtil
import com.velmeren.weisivideo.baselibrary.utils.DateUtil
import com.velmeren.weisivideo.baselibrary.utils.JsonResolutionUtils
import com.velmeren.weisivideo.baselibrary.utils.PublicPracticalMethodFromJAVA
import com.velmeren.weisivideo.baselibrary.utils.StringUtils
import com.velmeren.weisivideo.baselibrary.views.CheckoutCounterView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.json.JSONObject

import retrofit2.Response

/**
 * The activity supplies resources, navigation and the context for each request subscriber, and
 * every request result goes to the checkout view.
 */
class CheckoutCounterPresenter(private var mActivity: Activity, private var checkoutCounterView: CheckoutCounterView) {
    /**
     * Joins the two agreement strings, then makes the range from indexlishi to the end clickable
     * and colored. For example, if the first string has 10 characters and the second has 8, an
     * English locale gets a span from 10 to 18, while every other case gets a span from 0 to 18.
     */
    fun setUserPaymentAgreementBG(tcv: TextView, iv: ImageView) {
        var punsg = mActivity.resources.getString(R.string.checkoutcounter_userpaymentagreement)
        var punsg2 = mActivity.resources.getString(R.string.checkoutcounter_userpaymentagreement2)
        var text = "$punsg$punsg2"
        var ss = SpannableString(text)
        var clickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                var bundle = Bundle()
                bundle.putInt("type", UserAgreementWebView.TYPE_PAYMENT_AGREEMENT)
                // A tap opens the agreement web view with the payment-agreement type, using a
                // right-slide enter animation.
                PublicPracticalMethodFromJAVA.getInstance().intentToJump(mActivity, UserAgreementWebView::class.java, -1, bundle, false, R.anim.activity_right_in, R.anim.activity_xhold)
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = false//去除下划线
            }
        }
        //默认是处理中文
        var local_language = MySPUtilsLanguage.getInstance().localeLanguage
        var locale_country = MySPUtilsLanguage.getInstance().localeCountry
        // Stays 0, so the whole text is a link, when either saved locale value is blank or when
        // the locale matches entry 0, entry 2 or none of the entries.
        var indexlishi = 0
        if (!StringUtils.isBlank(local_language) && !StringUtils.isBlank(locale_country)) {
            // Entries are checked in order 0, 1, 2 and checking stops at the first match, so the
            // list must hold every entry the checks reach.
            var languageDatas: List<Map<String, String>> = PublicPracticalMethodFromJAVA.getInstance().getLanguageDatas(mActivity)

            if ((local_language == languageDatas[0]["locale_language"]) && (locale_country == languageDatas[0]["locale_country"])) {
                //中文
            } else if ((local_language == languageDatas[1]["locale_language"]) && (locale_country == languageDatas[1]["locale_country"])) {
                //英文：从《支付协议》开始可点击
                indexlishi = text.indexOf(punsg2)
            } else if ((local_language == languageDatas[2]["locale_language"]) && (locale_country == languageDatas[2]["locale_country"])) {
                //繁体
            }
        }
        // With an inclusive end, text appended later joins the clickable and colored range, but
        // text inserted at the start does not.
        ss.setSpan(clickableSpan, indexlishi, text.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        //设置字体前景色
        ss.setSpan(ForegroundColorSpan(Color.parseColor(VariableConfig.color_main)), indexlishi, text.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        tcv.text = ss
        //设置一个动作响应textview方法
        tcv.movementMethod = LinkMovementMethod.getInstance()
        tcv.highlightColor = Color.parseColor("#00000000")  //设置背景色为透明
        //初始化复选框
        if (VariableConfig.userPaymentAgreementStatus) {
            // Only shows the current flag without changing it: selected draws an oval in the main
            // color behind the selected icon, and unselected draws a transparent oval behind the
            // unselected icon.
            PublicPracticalMethodFromJAVA.getInstance().setDynamicShapeOVAL(mActivity, iv, mActivity.resources?.getDimensionPixelSize(R.dimen.dimen_120x)!!, VariableConfig.color_main)
            iv.setImageDrawable(ContextCompat.getDrawable(mActivity, R.mipmap.login_userprivacyagreement_selected))
        } else {
            PublicPracticalMethodFromJAVA.getInstance().setDynamicShapeOVAL(mActivity, iv, mActivity.resources?.getDimensionPixelSize(R.dimen.dimen_120x)!!, "#00000000")
            iv.setImageDrawable(ContextCompat.getDrawable(mActivity, R.mipmap.login_userprivacyagreement_unselected))
        }
    }

    /**
     * Toggles the flag and redraws the icon for the new state. Each branch draws the opposite of
     * the current value and then stores that opposite, so consecutive calls alternate.
     */
    fun setUserPaymentAgreementStatus(iv: ImageView) {
        if (VariableConfig.userPaymentAgreementStatus) {
            PublicPracticalMethodFromJAVA.getInstance().setDynamicShapeOVAL(mActivity, iv, mActivity.resources?.getDimensionPixelSize(R.dimen.dimen_120x)!!, "#00000000")
            iv.setImageDrawable(ContextCompat.getDrawable(mActivity, R.mipmap.login_userprivacyagreement_unselected))
            VariableConfig.userPaymentAgreementStatus = false
        } else {
            PublicPracticalMethodFromJAVA.getInstance().setDynamicShapeOVAL(mActivity, iv, mActivity.resources?.getDimensionPixelSize(R.dimen.dimen_120x)!!, VariableConfig.color_main)
            iv.setImageDrawable(ContextCompat.getDrawable(mActivity, R.mipmap.login_userprivacyagreement_selected))
            VariableConfig.userPaymentAgreementStatus = true
        }
    }

    /**
     * 创建订单
     */
    fun createMemberOrder(id: Int) {
        // The order request body holds only the card id.
        var params: MutableMap<String, Any> = HashMap()
        params["card_id"] = id
        RetrofitServiceManager.getInstance().getApiService(VariableConfig.UrlPathHelp.WSSX, "v1").memberorder(
            "android",
            params
        ).subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object :
                BaseSubscriber<Response<ApiResponse<PayOrderEntity>>>(mActivity, true, false) {
                // Success needs a non-null response, a non-null body and result 0. Every other
                // outcome, including an exception while reading the body, reaches the single
                // failure callback with the generic data_wrong text, and the server's own message
                // is dropped.
                override fun onSuccess(paramsEntity: Response<ApiResponse<PayOrderEntity>>?) {
                    if (paramsEntity != null) {
                        try {
                            var response: ApiResponse<PayOrderEntity>? = paramsEntity.body()
                            if (response != null) {
                                if (response.result == 0) {
                                    checkoutCounterView.memberOrderCallback(true, response.data, response.msg)
                                    return
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    checkoutCounterView.memberOrderCallback(
                        false,
                        null,
                        mActivity.resources.getString(R.string.data_wrong)
                    )
                }

                // Transport or subscriber-level failures pass the subscriber's message straight to
                // the view.
                override fun onFailure(msg: String, error_code: Int) {
                    checkoutCounterView.memberOrderCallback(false, null, msg)
                }
            })
    }

    /**
     * 会员--微信支付
     */
    fun memberOrderPayWX(order_number: String) {
        // Sends the order number plus a way entity with method "app" and value "wechat"; the
        // Alipay request differs only in that value.
        var params: MutableMap<String, Any> = HashMap()
        params["order_number"] = order_number
        var paymentMethodEntity: PaymentMethodEntity = PaymentMethodEntity()
        paymentMethodEntity.setMethod("app")
        paymentMethodEntity.setValue("wechat")
        params["way"] = paymentMethodEntity

        RetrofitServiceManager.getInstance().getApiService(VariableConfig.UrlPathHelp.WSSX, "v1").memberorderpaywx(params)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object :
                BaseSubscriber<Response<ApiResponse<Any>>>(mActivity, true, false) {
                override fun onSuccess(paramsEntity: Response<ApiResponse<Any>>?) {
                    if (paramsEntity != null) {
                        try {
                            var response: ApiResponse<Any>? = paramsEntity.body()
                            if (response != null) {
                                var result = response.getResult()
                                var msg = response.getMsg()
                                //返回成功
                                if (result == 0) {
                                    var data = response.getData() //返回的业务数据
                                    // A successful result with null data is reported as a failure.
                                    if (data != null) {
                                        //返回的业务数据不为空时
                                        // Gson parses data into maps, whose toString() is not JSON: serialize it back.
                                        var orderJson = JSONObject(Gson().toJson(data))
                                        // A missing or non-object "signature" makes getJSONObject
                                        // throw, and that error is caught below and turned into
                                        // the failure callback.
                                        var signature = orderJson.getJSONObject("signature")
                                        //将signature的json字符串转换成实体类对象
                                        var entity: PaymentCallBackWXEntity = JsonResolutionUtils.JsonToObject(signature.toString(), PaymentCallBackWXEntity::class.java)
                                        // Period comes from the top level of the data rather than
                                        // from signature; optInt yields 0 when the key is absent
                                        // or not numeric.
                                        entity.setPeriod(orderJson.optInt("period"))
                                        checkoutCounterView.memberOrderPayWXCallback(true, entity, msg)
                                        return
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    checkoutCounterView.memberOrderPayWXCallback(
                        false,
                        null,
                        mActivity.resources.getString(R.string.data_wrong)
                    )
                }

                override fun onFailure(msg: String, error_code: Int) {
                    checkoutCounterView.memberOrderPayWXCallback(false, null, msg)
                }
            })
    }

    /**
     * 会员--支付宝支付
     */
    fun memberOrderPayAlipay(order_number: String) {
        // Mirrors the WeChat request but uses a typed response, so no Gson round trip is needed.
        var params: MutableMap<String, Any> = HashMap()
        params["order_number"] = order_number
        var paymentMethodEntity: PaymentMethodEntity = PaymentMethodEntity()
        paymentMethodEntity.setMethod("app")
        paymentMethodEntity.setValue("alipay")
        params["way"] = paymentMethodEntity

        RetrofitServiceManager.getInstance().getApiService(VariableConfig.UrlPathHelp.WSSX, "v1").memberorderpayalipay(params)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object :
                BaseSubscriber<Response<ApiResponse<PaymentCallBackAlipayEntity>>>(mActivity, true, false) {
                override fun onSuccess(paramsEntity: Response<ApiResponse<PaymentCallBackAlipayEntity>>?) {
                    if (paramsEntity != null) {
                        try {
                            var response: ApiResponse<PaymentCallBackAlipayEntity>? = paramsEntity.body()
                            if (response != null) {
                                var result = response.getResult()
                                var msg = response.getMsg()
                                //返回成功
                                if (result == 0) {
                                    var data = response.getData() //返回的业务数据
                                    // Data is read without a null check, so a missing payload
                                    // throws and ends in the data_wrong failure callback through
                                    // the catch below.
                                    var signature = data.getSignature()
                                    var period = data.getPeriod()
                                    // Sets the expiry before notifying the view. A stored VIP
                                    // expiry is extended by the period; otherwise the period is
                                    // counted from the current time. The same period therefore
                                    // yields a later expiry for a user who already has one stored.
                                    if (!StringUtils.isBlank(AppPrefsUtil.getVipExpire())) {
                                        VariableConfig.PRODUCT_EXPIRE = PublicPracticalMethodFromJAVA.getInstance().getTimestampIncrement(AppPrefsUtil.getVipExpire(), period)
                                    } else {
                                        VariableConfig.PRODUCT_EXPIRE = PublicPracticalMethodFromJAVA.getInstance().getTimestampIncrement(DateUtil.getCurrentDateTime(), period)
                                    }
                                    // Only the signature goes to the view; period is consumed here
                                    // through PRODUCT_EXPIRE.
                                    checkoutCounterView.memberOrderPayAlipayCallback(true, signature, msg)
                                    return
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    checkoutCounterView.memberOrderPayAlipayCallback(
                        false,
                        null,
                        mActivity.resources.getString(R.string.data_wrong)
                    )
                }

                // As with the other requests, the subscriber's failure message is forwarded
                // unchanged with null data.
                override fun onFailure(msg: String, error_code: Int) {
                    checkoutCounterView.memberOrderPayAlipayCallback(false, null, msg)
                }
            })
    }
}
