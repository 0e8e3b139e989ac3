/*
 * Feedback screen contract with a success hook and a variant that hides loading to show tips.
 */
package com.velmeren.weisivideo.baselibrary.views

interface FeedbackView : IBaseView {
    fun handlerSuccess()
    fun hideSuccessLoadingShowTips()
}
