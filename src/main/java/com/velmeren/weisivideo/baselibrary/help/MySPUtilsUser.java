/*
 * Stores the login token, the login mobile and the mobile waiting for an SMS code in the "user"
 * preference store, behind one lazily created shared instance. Saved nulls become "" and reads
 * default to "", so an empty string means nothing is stored. The waiting mobile is written when a
 * code is sent, and the verification screen's onDestroy resets it to "".
 */
package com.velmeren.weisivideo.baselibrary.help;

import com.velmeren.weisivideo.baselibrary.utils.SPUtils;

/**
 * 用户登录信息的存储文件，读取结果均不为null，未存储时为""
 */
public class MySPUtilsUser {
    //唯一实例
    private static volatile MySPUtilsUser mysputilsuser;
    //SP工具类
    private final SPUtils sputils_user;

    private static final String KEY_USER_TOKEN = "user_token";
    private static final String KEY_USER_MOBILE = "user_mobile";
    private static final String KEY_MOBILE_TEMP = "mobile_temp";

    private MySPUtilsUser() {
        this.sputils_user = new SPUtils("user");
    }

    /**
     * 获取唯一实例
     */
    public static MySPUtilsUser getInstance() {
        // Same double-checked locking as the language store; the volatile field is what makes the
        // unlocked null test reliable.
        if (mysputilsuser == null) {
            synchronized (MySPUtilsUser.class) {
                if (mysputilsuser == null) {
                    mysputilsuser = new MySPUtilsUser();
                }
            }
        }
        return mysputilsuser;
    }

    private String get(String key) {
        String value = sputils_user.getString(key, "");
        // The null check keeps the non-null read contract whatever SPUtils returns.
        return value == null ? "" : value;
    }

    //登录令牌
    public void saveUserToken(String token) {
        sputils_user.put(KEY_USER_TOKEN, token == null ? "" : token);
    }

    public String getUserToken() {
        return get(KEY_USER_TOKEN);
    }

    //登录手机号
    public void saveUserMobile(String mobile) {
        sputils_user.put(KEY_USER_MOBILE, mobile == null ? "" : mobile);
    }

    public String getUserMobile() {
        return get(KEY_USER_MOBILE);
    }

    //正在获取验证码的手机号（倒计时期间）
    public void saveMobileTemp(String mobile) {
        sputils_user.put(KEY_MOBILE_TEMP, mobile == null ? "" : mobile);
    }
}
