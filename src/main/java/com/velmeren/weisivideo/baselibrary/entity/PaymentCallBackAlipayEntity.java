/*
 * Read-only Alipay order reply; there are no setters, so signature stays null and period 0 unless
 * filled by reflection.
 */
package com.velmeren.weisivideo.baselibrary.entity;

/**
 * 支付宝支付下单返回：signature 为签名后的订单信息，period 为会员天数
 */
public class PaymentCallBackAlipayEntity {

    private String signature;
    private int period;

    public String getSignature() {
        return signature;
    }

    public int getPeriod() {
        return period;
    }
}
