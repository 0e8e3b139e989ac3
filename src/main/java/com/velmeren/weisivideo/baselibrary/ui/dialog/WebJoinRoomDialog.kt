/*
 * Shows a room's web entry link and password, fetched through JoinRoomPresenter, with a button
 * that copies the link. setRoomId starts the lookup and shows a loading layout. handleRoomInfo
 * then shows the content and fills in the text, while handleRoomInfoFailed closes the dialog and
 * runs the listener from setOnFailedListener. On a pad the dialog is a centered card 375dp wide;
 * otherwise it spans the full width at the bottom.
 */
package com.velmeren.weisivideo.baselibrary.ui.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast
import com.velmeren.weisivideo.baselibrary.R
import com.velmeren.weisivideo.baselibrary.entity.JoinRoomEntity
import com.velmeren.weisivideo.baselibrary.presenters.JoinRoomPresenter
import com.velmeren.weisivideo.baselibrary.utils.ConvertUtils
import com.velmeren.weisivideo.baselibrary.utils.ScreenTools
import com.velmeren.weisivideo.baselibrary.utils.TKCopyUtil
import com.velmeren.weisivideo.baselibrary.views.JoinRoomView
import kotlinx.android.synthetic.main.dialog_web_join_room.*

class WebJoinRoomDialog(mContext: Context, themeResId: Int = R.style.TKWebJoinRoomDialog) :
    Dialog(mContext, themeResId), JoinRoomView {

    private var mCtx: Context = mContext

    private val mPresenter by lazy { JoinRoomPresenter(mCtx, this) }

    private var mRoomId = ""
    // Defaults to a no-op, so a failure before any listener is set is still safe to report.
    private var onFailed: () -> Unit = {}

    init {
        initView()
        initListener()
    }

    private fun initView() {
        setContentView(R.layout.dialog_web_join_room)
        // Unlike the pad join dialog, a touch outside closes this one.
        setCanceledOnTouchOutside(true)
        //设置大小
        val lp = window!!.attributes
        if (ScreenTools.getInstance().isPad(mCtx)){
            lp.width = ConvertUtils.dp2px(375f)
            lp.gravity = Gravity.CENTER
            window!!.attributes = lp
        }else{
            lp.width = LinearLayout.LayoutParams.MATCH_PARENT
            lp.gravity = Gravity.BOTTOM
            window!!.attributes = lp
        }
    }

    private fun initListener() {
        //复制按钮
        mCopyUrlBtn.setOnClickListener {
            // Only the link text is copied; the password is not included.
            val urlKey = mWebUrlTv.text.toString().trim()

            //不带密码的
            TKCopyUtil.copy(mCtx, urlKey)
            val toast = Toast.makeText(
                mCtx,
                "链接已复制，快去粘贴吧",
                Toast.LENGTH_SHORT
            )
            toast.show()
        }

        mDialogDismissIv.setOnClickListener { dismiss() }
    }

    // Call this after construction to start loading. INVISIBLE keeps the content's space in the
    // layout while the loading view shows.
    fun setRoomId(roomId: String) {
        mRoomId = roomId
        mLoadingLl.visibility = View.VISIBLE
        mWebJoinRoomLl.visibility = View.INVISIBLE
        mPresenter.getJoinRoomInfo(mRoomId, "7", false)
    }

    // A null entity leaves the link blank and shows the password label with nothing after it.
    override fun handleRoomInfo(entity: JoinRoomEntity?) {
        mLoadingLl.visibility = View.GONE
        mWebJoinRoomLl.visibility = View.VISIBLE
        mWebUrlTv.text = entity?.enter_url
        mWebPwdTv.text = "密码：" + (entity?.pwd ?: "")
    }

    override fun showLoading() {
    }

    override fun hideLoading() {
    }

    override fun showFailed() {
    }

    override fun hideSuccessLoading() {
    }

    // The dialog is dismissed before the caller's failure listener runs.
    override fun handleRoomInfoFailed() {
        dismiss()
        onFailed()
    }

    // Calling this with no argument resets the listener to a no-op.
    fun setOnFailedListener(onFailed: () -> Unit = {}) {
        this.onFailed = onFailed
    }
}
