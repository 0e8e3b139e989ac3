/*
 * Shows a full-width bottom dialog that shares a room either as a link or as a bitmap to WeChat or
 * DingTalk. Callers set the room id, bitmap and share type with chained setters before an icon is
 * tapped. A tap checks that the target app is installed, then either asks SharePresenter for the
 * room's share info or passes the bitmap straight to TKShareHelper.shareImg, and closes the
 * dialog. The presenter is given this dialog as its ShareView, so link results return through
 * shareSuccess, which builds and sends the link, or shareFail, which shows a toast.
 */
package com.velmeren.weisivideo.baselibrary.weiget.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.view.Gravity
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.velmeren.sharelibrary.TKShareConstants2
import com.velmeren.sharelibrary.model.TKShareLinkModel
import com.velmeren.weisivideo.baselibrary.R
import com.velmeren.weisivideo.baselibrary.TKExtManage
import com.velmeren.weisivideo.baselibrary.entity.ShareEntity
import com.velmeren.weisivideo.baselibrary.help.TKShareHelper
import com.velmeren.weisivideo.baselibrary.presenters.SharePresenter
import com.velmeren.weisivideo.baselibrary.utils.DeviceUtils
import com.velmeren.weisivideo.baselibrary.views.ShareView

import java.net.URLDecoder

/**
 * desc:分享弹窗
 */
class TKShareDialog @JvmOverloads constructor(mContext: Context, themeResId: Int = R.style.BottomDialog) : ShareView, Dialog(mContext, themeResId) {

    private var mCtx = mContext

    private var shareWX: () -> Unit = {}
    private var shareQQ: () -> Unit = {}
    private var shareDD: () -> Unit = {}

    /**
     * Stays null until setShareRoomId is called; while null, a link tap sends no request but still
     * closes the dialog.
     */
    private var mRoomId: String? = null

    /**
     * Stays null until setShareRoomImg is called; while null, an image tap shares nothing but
     * still closes the dialog.
     */
    private var mShareBitmap: Bitmap? = null

    //分享的类型  0:链接 1:图片
    private var mShareType: Int = 0

    private var mPresenter: SharePresenter? = null

    /**
     * The order matters: the content view must be set before initListener can find the buttons by
     * id.
     */
    init {
        initView()
        initData()
        initListener()
    }

    private fun initView() {
        setContentView(R.layout.dialog_share)
        setCanceledOnTouchOutside(true)
        val window = this.window
        // The width and gravity only take effect once the changed attributes are assigned back to
        // the window.
        val lp = window!!.attributes
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.gravity = Gravity.BOTTOM
        window.attributes = lp
    }

    private fun initData() {
        mPresenter = SharePresenter(mCtx, this)
    }

    private fun initListener() {

        findViewById<TextView>(R.id.mCancelBtn).setOnClickListener {
            dismiss()
        }

        findViewById<ImageView>(R.id.mWXIv).setOnClickListener {
            // TYPE_WX is used for WeChat and TYPE_DD for DingTalk; the same code goes to getShareInfo and
            // shareImg and comes back as type in shareSuccess.
            if (!TKShareHelper.isInstallApp(mCtx, TKShareConstants2.TYPE_WX)) {
                Toast.makeText(mCtx, "您还没有安装微信, 请安装后重试", Toast.LENGTH_LONG).show()
                // Returning here skips dismiss, so the dialog stays open after the toast.
                return@setOnClickListener
            }
            if (mShareType == TYPE_LINK) {  //分享链接
                mRoomId?.let { mPresenter?.getShareInfo(it, TKShareConstants2.TYPE_WX) }
            } else {  //分享图片
                // A share type other than TYPE_LINK or TYPE_IMG reaches neither branch, so the tap
                // only closes the dialog.
                if (TYPE_IMG == mShareType) {
                    mShareBitmap?.also {
                        TKShareHelper.shareImg(mCtx, TKShareConstants2.TYPE_WX, it)
                    }
                }
            }
            dismiss()
        }

        findViewById<ImageView>(R.id.mDDIv).setOnClickListener {
            if(!TKShareHelper.isInstallApp(mCtx,TKShareConstants2.TYPE_DD)){
                Toast.makeText(mCtx, "您还没有安装钉钉, 请安装后重试", Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }
            if(mShareType == TYPE_LINK){
               mRoomId?.let { mPresenter?.getShareInfo(it, TKShareConstants2.TYPE_DD) }
            }else{
                if(TYPE_IMG == mShareType){
                    // For Samsung brands the handler returns before dismiss, so no image is sent
                    // and the dialog stays open.
                    if("samsung"== DeviceUtils.getDeviceBrand()){
                        Toast.makeText(
                            mCtx,
                            "此设备暂不支持分享图片到钉钉",
                            Toast.LENGTH_LONG
                        ).show()
                        return@setOnClickListener
                    }
                    mShareBitmap?.also {
                        TKShareHelper.shareImg(mCtx, TKShareConstants2.TYPE_DD, it)
                    }
                }
            }
            dismiss()
        }
    }

    /**
     * 设置分享房间
     */
    fun setShareRoomId(roomId : String) : TKShareDialog{
        mRoomId = roomId
        // Returns the same dialog so the setters can be chained before show().
        return this
    }

    /**
     * 显示分享图片
     */
    fun setShareRoomImg(bitmap: Bitmap) : TKShareDialog{
        mShareBitmap = bitmap
        return  this
    }

    /**
     * 分享类型  [TYPE_LINK]链接   [TYPE_IMG]图片
     */
    fun setShareType(type:Int): TKShareDialog{
        // The value is not checked; only TYPE_LINK and TYPE_IMG lead to a share.
        mShareType = type
        return this
    }

    fun setShareListener(shareWX: () -> Unit, shareDD: () -> Unit) {
        this.shareWX = shareWX
        this.shareDD = shareDD
    }

    /**
     * The type is the platform code that was passed to getShareInfo, so the link goes to the app
     * whose icon was tapped.
     */
    override fun shareSuccess(entity: ShareEntity,type:Int) {

        val linkModel = TKShareLinkModel()

        linkModel.icon = TKExtManage.getInstance().getAppLogoRes(mCtx)
        linkModel.title = "${entity.username} 邀请你加入直播房间"
        linkModel.desc = "房间主题: ${entity.roomname}, 房间ID: ${entity.serial}"
        // The URL is percent-decoded before sharing, so "a%2Fb" becomes "a/b".
        linkModel.url = URLDecoder.decode(entity.url, "UTF-8")

        TKShareHelper.shareLink(mCtx, type, linkModel)
    }

    override fun shareFail() {
        Toast.makeText(mCtx, "分享失败了", Toast.LENGTH_SHORT).show()
    }

    /**
     * mShareType starts at 0, so a dialog whose type is never set shares a link.
     */
    companion object {
        //链接
        const val TYPE_LINK = 0
        //图片
        const val TYPE_IMG = 1
    }
}
