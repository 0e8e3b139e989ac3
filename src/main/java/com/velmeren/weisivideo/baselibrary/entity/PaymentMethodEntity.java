package com.velmeren.weisivideo.baselibrary.entity;

/**
 * 支付方式：method 例如 "app"，value 为 "wechat" 或 "alipay"
 */
public class PaymentMethodEntity {

    private String method;
    private String value;

    public void setMethod(String method) {
        this.method = method;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
