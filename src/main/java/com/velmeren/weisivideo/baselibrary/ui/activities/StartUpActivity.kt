/*
 * Splash step that clears stored order records past their deadline, then jumps straight to
 * MainMenuActivity.
 */
package com.velmeren.weisivideo.baselibrary.ui.activities

import com.velmeren.weisivideo.baselibrary.R
import com.velmeren.weisivideo.baselibrary.base.BaseActivity
import com.velmeren.weisivideo.baselibrary.help.MySPUtilsOrderRecord
import com.velmeren.weisivideo.baselibrary.utils.PublicPracticalMethodFromJAVA

/**
 * 启动页：清理过期的订单记录后直接进入主菜单
 */
class StartUpActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_start_up
    }

    override fun initUiView() {

    }

    override fun initData() {
        //删除已过支付期限的订单记录
        MySPUtilsOrderRecord.getInstance().clearEndTimeDatas()
        // Runs only after the cleanup above, so the main menu starts with expired records already
        // removed.
        PublicPracticalMethodFromJAVA.getInstance().intentToJump(this, MainMenuActivity::class.java, -1, null, true, R.anim.activity_right_in, R.anim.activity_xhold)
    }

    override fun initListener() {

    }
}
