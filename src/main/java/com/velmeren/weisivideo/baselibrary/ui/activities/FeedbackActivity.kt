/*
 * Collects feedback text and up to MAX_IMAGES picked images, then hands them to FeedbackPresenter.
 * Each picked image is copied into the cache and its path kept in imagePaths, with a counter
 * showing the count against the limit. The submitting flag and the disabled button block repeat
 * submits until showFailed resets them. On success the presenter toasts through
 * hideSuccessLoadingShowTips, and handlerSuccess then closes the page.
 */
package com.velmeren.weisivideo.baselibrary.ui.activities

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.velmeren.weisivideo.baselibrary.R
import com.velmeren.weisivideo.baselibrary.base.BaseMvpActivity
import com.velmeren.weisivideo.baselibrary.presenters.FeedbackPresenter
import com.velmeren.weisivideo.baselibrary.utils.FileUtil
import com.velmeren.weisivideo.baselibrary.utils.PublicPracticalMethodFromJAVA
import com.velmeren.weisivideo.baselibrary.views.FeedbackView
import com.velmeren.weisivideo.baselibrary.weiget.TKCustomColorButton


/**
 * 意见反馈：填写内容，最多附 3 张图片后提交
 */
class FeedbackActivity : BaseMvpActivity<FeedbackPresenter>(), FeedbackView {

    companion object {
        /**
         * Request code matched in onActivityResult.
         */
        private const val REQUEST_CODE_PICK_IMAGE = 4
        /**
         * The limit is checked both before opening the picker and when adding the picked result.
         */
        private const val MAX_IMAGES = 3
    }

    private val mPresenter: FeedbackPresenter by lazy { FeedbackPresenter(this, this) }
    private lateinit var mContentEt: EditText
    private lateinit var mImageCountTv: TextView
    private lateinit var mSubmitBtn: TKCustomColorButton

    //已选图片在缓存目录中的路径
    private val imagePaths = mutableListOf<String>()
    /**
     * Set on submit and cleared only by showFailed; on success the page finishes instead.
     */
    private var submitting = false

    override fun getLayoutId(): Int {
        return R.layout.activity_feedback
    }

    override fun initUiView() {
        mContentEt = findViewById(R.id.mFeedbackContentEt)
        mImageCountTv = findViewById(R.id.mFeedbackImageCountTv)
        mSubmitBtn = findViewById(R.id.mFeedbackSubmitBtn)
        // Must follow the findViewById calls above, since updateImageCount writes to
        // mImageCountTv; it shows 0 of 3 before any pick.
        updateImageCount()
    }

    override fun initData() {

    }

    override fun initListener() {
        findViewById<ImageView>(R.id.mFeedbackBackIv).setOnClickListener {
            PublicPracticalMethodFromJAVA.getInstance().activityFinish(this, R.anim.activity_right_out)
        }
        findViewById<TextView>(R.id.mFeedbackAddImageTv).setOnClickListener {
            // At 3 paths the picker is not opened, and a toast names the limit.
            if (imagePaths.size >= MAX_IMAGES) {
                Toast.makeText(this, getString(R.string.screen_feedback_image_max, MAX_IMAGES), Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            val intent = Intent(Intent.ACTION_PICK)
            intent.type = "image/*"
            try {
                startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE)
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(this, R.string.screen_no_image_picker, Toast.LENGTH_SHORT).show()
            }
        }
        mSubmitBtn.setOnClickListener {
            // A second guard alongside the disabled button; either one stops a repeat submit.
            if (submitting) {
                return@setOnClickListener
            }
            val content = mContentEt.text.toString().trim()
            if (content.isEmpty()) {
                Toast.makeText(this, R.string.screen_feedback_empty, Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            submitting = true
            mSubmitBtn.setBtnEnable(false)
            // Passes a copy, so picks made while submitting don't change the list being uploaded.
            mPresenter.submit(content, imagePaths.toList())
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != REQUEST_CODE_PICK_IMAGE || resultCode != Activity.RESULT_OK) {
            return
        }
        val uri = data?.data ?: return
        // Copies the picked URI into a cache file prefixed feedback_; null means the copy failed.
        val path = FileUtil.copyToCache(this, uri, "feedback_")
        if (path == null) {
            Toast.makeText(this, R.string.screen_pick_image_failed, Toast.LENGTH_SHORT).show()
            return
        }
        // A result past the limit is dropped, but the counter below still refreshes.
        if (imagePaths.size < MAX_IMAGES) {
            imagePaths.add(path)
        }
        updateImageCount()
    }

    private fun updateImageCount() {
        // Formats the current count and the limit into the counter string.
        mImageCountTv.text = getString(R.string.screen_feedback_image_count, imagePaths.size, MAX_IMAGES)
    }

    override fun showFailed() {
        //上传或提交失败后可以重新提交
        submitting = false
        mSubmitBtn.setBtnEnable(true)
    }

    /**
     * Toast only; closing is left to handlerSuccess, which the presenter calls right after.
     */
    override fun hideSuccessLoadingShowTips() {
        Toast.makeText(this, R.string.screen_feedback_success, Toast.LENGTH_SHORT).show()
    }

    override fun handlerSuccess() {
        // Plain finish, without the right-out animation of the back button.
        finish()
    }
}
