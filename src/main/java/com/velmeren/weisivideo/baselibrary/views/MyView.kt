/*
 * Profile-area contract that adds a parameterless hook for showing extra user info.
 */
package com.velmeren.weisivideo.baselibrary.views

interface MyView:IBaseView {

    fun showUserExtInfo()
}
