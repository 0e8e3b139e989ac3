/*
 * Share contract that reports success with a non-null entity and an int type, or reports failure.
 */
package com.velmeren.weisivideo.baselibrary.views

import com.velmeren.weisivideo.baselibrary.entity.ShareEntity

interface ShareView : IBaseView {

    fun shareSuccess(entity: ShareEntity, type: Int)

    fun shareFail()

    /**
     * All four IBaseView methods get empty default bodies, so implementers need to supply only
     * shareSuccess and shareFail.
     */
    override fun hideLoading()
    {

    }

    override fun showLoading()
    {

    }

    override fun showFailed()
    {

    }

    override fun hideSuccessLoading()
    {
        
    }
}
