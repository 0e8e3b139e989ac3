/*
 * Read-only holder for the parameters of an Alipay order request. It exposes getters only and has
 * no setters or constructor arguments, so the fields can be filled only by reflection. Until then,
 * every getter returns null.
 */
package com.example.paymentlibrary.entity;

/**
 * 支付宝订单参数
 */
public class AlipayEntity {

    private String app_id;
    private String biz_content;
    private String charset;
    private String method;
    private String sign_type;
    private String timestamp;
    private String version;

    public String getApp_id() {
        return app_id;
    }

    public String getBiz_content() {
        return biz_content;
    }

    public String getCharset() {
        return charset;
    }

    public String getMethod() {
        return method;
    }

    public String getSign_type() {
        return sign_type;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getVersion() {
        return version;
    }
}
