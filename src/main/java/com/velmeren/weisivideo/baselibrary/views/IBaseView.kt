/*
 * Base set of loading, success and failure display hooks that several screen contracts extend.
 */
package com.velmeren.weisivideo.baselibrary.views

interface IBaseView {
    fun showLoading()
    fun hideLoading()
    fun hideSuccessLoading()
    fun showFailed()

}
