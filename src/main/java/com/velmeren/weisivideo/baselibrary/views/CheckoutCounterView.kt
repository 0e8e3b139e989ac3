/*
 * Callback contract for a checkout screen. It reports the result of creating an order and of
 * starting Alipay or WeChat payment, each as a success flag, nullable data and a message.
 */
package com.velmeren.weisivideo.baselibrary.views

import com.velmeren.weisivideo.baselibrary.entity.PayOrderEntity
import com.velmeren.weisivideo.baselibrary.entity.PaymentCallBackWXEntity

interface CheckoutCounterView {
    fun memberOrderCallback(
        isSuccess: Boolean,
        data: PayOrderEntity?,
        msg: String
    )

    /**
     * signature is typed Any?, so the implementer decides how to read it.
     */
    fun memberOrderPayAlipayCallback(
        isSuccess: Boolean,
        signature: Any?,
        msg: String
    )

    fun memberOrderPayWXCallback(
        isSuccess: Boolean,
        data: PaymentCallBackWXEntity?,
        msg: String
    )
}
