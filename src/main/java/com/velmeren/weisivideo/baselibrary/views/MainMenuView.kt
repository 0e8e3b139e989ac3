/*
 * Main menu contract that receives user info and the result of a system version check. The check
 * gives a success flag, a nullable entity and a nullable message.
 */
package com.velmeren.weisivideo.baselibrary.views

import com.velmeren.weisivideo.baselibrary.entity.SysVersionEntity
import com.velmeren.weisivideo.baselibrary.entity.UserInfoEntity

interface MainMenuView : IBaseView {
    fun showUserInfo(userInfo: UserInfoEntity?)
    fun sysversionCallback(isSuccess: Boolean, sysVersionEntity: SysVersionEntity?,msg: String?)
}
