/*
 * Mutable static fields shared across the app, plus constant service path keys. Nothing
 * synchronizes them, so each field holds whatever the last writer set.
 */
package com.velmeren.weisivideo.baselibrary.common;

/**
 * 全局变量配置
 */
public class VariableConfig {
    //主题色
    public static String color_main = "#3F7BFF";
    //用户是否同意支付协议
    public static boolean userPaymentAgreementStatus = false;

    //当前订单信息（支付结果页展示）
    public static String PRODUCT_EXPIRE = "";
    /**
     * Plain statics that keep the latest order until they are overwritten.
     */
    public static String ORDER_NUMBER = "";
    public static String PRODUCT_NAME = "";
    public static String PRODUCT_AMOUNT = "";
    //微信支付APPID
    public static String WX_APPID = "";

    //登录流程
    public static int login_process = 0;
    /**
     * login_process starts equal to this value.
     */
    public static final int login_process_normal = 0;

    //默认国家区号（不带+）
    public static String default_locale = "86";

    //验证码倒计时是否结束（可重新获取）
    public static boolean verificationcode_countdown_flag = true;

    /**
     * 接口服务路径
     */
    public static class UrlPathHelp {
        /**
         * These keys are passed to RetrofitServiceManager, become the first URL path segment, as
         * in .../wssx/v1/, and only WSSX selects the wssx server.
         */
        public static final String USER = "user";
        public static final String WSSX = "wssx";
    }
}
