package com.velmeren.weisivideo.baselibrary.views

/**
 * 验证码/手机号检测结果回调（ForgetPwdPresenter 调用）
 */
interface ForgetPwdView {
    /**
     * 成功时 msg 为发送验证码的手机号，失败时为错误信息（服务器可能不带 msg，故可空）
     */
    fun smsCallback(isSuccess: Boolean, msg: String?)

    /**
     * exists 仅在 isSuccess 为 true 时有意义
     */
    fun checkMobileCallback(isSuccess: Boolean, exists: Boolean, msg: String?)
}
