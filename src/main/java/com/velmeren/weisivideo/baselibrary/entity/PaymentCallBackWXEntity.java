/*
 * WeChat Pay signature fields parsed with Gson, readable only through getters; period is the one
 * field that can be changed afterwards.
 */
package com.velmeren.weisivideo.baselibrary.entity;

import com.google.gson.annotations.SerializedName;

/**
 * 微信支付下单返回的 signature 对象，period（会员天数）由调用方另外设置
 */
public class PaymentCallBackWXEntity {

    private String appid;
    private String partnerid;
    private String prepayid;
    private String noncestr;
    private String timestamp;
    /**
     * Maps the JSON key package, a Java keyword, onto packageX during Gson parsing.
     */
    @SerializedName("package")
    private String packageX;
    private String sign;
    /**
     * Unlike the other fields it has a setter, so the caller can attach the member days after
     * parsing; it stays 0 until then.
     */
    private int period;

    public String getAppid() {
        return appid;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getPackageX() {
        return packageX;
    }

    public String getSign() {
        return sign;
    }

    public int getPeriod() {
        return period;
    }

    public void setPeriod(int period) {
        this.period = period;
    }
}
