/*
 * Shows a QR code for the room whose id arrives in the launching intent, next to the user's name
 * and avatar, and lets the user save or share a snapshot of that card. initData asks the presenter
 * for the code, and the presenter answers through handleQRCodeInfo. That method hides the expiry
 * mask, draws the code and schedules the mask to reappear later on the main-thread handler. The
 * refresh icon is visible only while the mask is shown, and tapping it repeats the request. Save
 * and share both render the same LinearLayout to a bitmap, so whatever the card currently shows is
 * what gets stored or sent.
 */
package com.velmeren.weisivideo.baselibrary.ui.activities

import android.Manifest
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.bumptech.glide.Glide
import com.king.zxing.util.CodeUtils
import com.velmeren.weisivideo.baselibrary.R
import com.velmeren.weisivideo.baselibrary.base.BaseMvpActivity
import com.velmeren.weisivideo.baselibrary.common.BaseConstant
import com.velmeren.weisivideo.baselibrary.entity.QRCodeEntity
import com.velmeren.weisivideo.baselibrary.help.MySPUtilsUser
import com.velmeren.weisivideo.baselibrary.help.TKShareHelper
import com.velmeren.weisivideo.baselibrary.presenters.QRCodeRoomPresenter
import com.velmeren.weisivideo.baselibrary.utils.AppPrefsUtil
import com.velmeren.weisivideo.baselibrary.utils.ConvertUtils
import com.velmeren.weisivideo.baselibrary.utils.FileUtil
import com.velmeren.weisivideo.baselibrary.utils.PublicPracticalMethodFromJAVA
import com.velmeren.weisivideo.baselibrary.views.QRCodeRoomView
import com.velmeren.weisivideo.baselibrary.weiget.RoundImageView
import com.velmeren.weisivideo.baselibrary.weiget.TKCustomColorButton
import com.velmeren.weisivideo.baselibrary.weiget.TKHeaderBar
import com.velmeren.weisivideo.baselibrary.weiget.dialog.TKShareDialog
import com.tbruyelle.rxpermissions2.RxPermissions

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.net.URLDecoder

class QRCodeRoomActivity : BaseMvpActivity<QRCodeRoomPresenter>(),
    QRCodeRoomView {
    /**
     * Created on first use, so the presenter exists by the time initData makes the first
     * getQRCodeInfo call.
     */
    private val mPresenter by lazy { QRCodeRoomPresenter(this, this) } //MVP管理器
    private var roomId: String? = null
    private val mHandler: Handler = Handler(Looper.getMainLooper())
    /**
     * Set in initData, posted by handleQRCodeInfo and removed in onDestroy, so it must be assigned
     * before the first response arrives.
     */
    private var runnable: Runnable? = null
    private var mShareDialog: TKShareDialog? = null

    lateinit var rxPermissions: RxPermissions

    override fun onBeforeSetContentLayout() {
        super.onBeforeSetContentLayout()
        PublicPracticalMethodFromJAVA.getInstance().transparentStatusBar(this, false, true, -0x1)
    }

    private fun showQRCode(entity: QRCodeEntity) {
        val mQRCodeExpireTv = findViewById<TextView>(R.id.mQRCodeExpireTv)
        mQRCodeExpireTv.text = "${entity.expire} 前有效"

        // entity.url is treated as URL-encoded text and is decoded so the QR code holds the plain
        // link, drawn 160 dp wide with the launcher icon as the centre logo.
        val mRemoteUrl = URLDecoder.decode(entity.url, "UTF-8")
        val mLogo = BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher)
        val mQRCode = CodeUtils.createQRCode(mRemoteUrl, ConvertUtils.dp2px(160f), mLogo)
        findViewById<ImageView>(R.id.mQRCodeIv).setImageBitmap(mQRCode)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_qr_code_room
    }

    override fun initUiView() {
        roomId = intent.getStringExtra(BaseConstant.KEY_PARAM1)
        val userName = AppPrefsUtil.getUserName()
        // An empty or null stored user name falls back to the mobile number kept in the user
        // preferences.
        if (!TextUtils.isEmpty(userName)) {
            val mUserNameTv = findViewById<TextView>(R.id.mUserNameTv)
            mUserNameTv.text = userName
        } else {
            val userPhone: String = MySPUtilsUser.getInstance().getUserMobile()
            val mUserNameTv = findViewById<TextView>(R.id.mUserNameTv)
            mUserNameTv.text = userPhone
        }
        val remoteUrl = AppPrefsUtil.getRemoteHeaderUrl()
        // Without a stored avatar URL, the layout's default image stays in place.
        if (!TextUtils.isEmpty(remoteUrl)) {
            Glide.with(this).load(remoteUrl).into(findViewById<RoundImageView>(R.id.mHeadImgIv))
        }
    }

    override fun initData() {
        // roomId must be present in the intent, because a missing extra makes the !! throw here.
        mPresenter.getQRCodeInfo(roomId!!)
        rxPermissions = RxPermissions(this)
        // Shows the mask and the refresh icon once the code is taken as expired.
        runnable = object:Runnable{
            override fun run() {
                showMark(true)
            }
        }
    }

    override fun initListener() {
        // This icon can only be tapped while the mask is visible, and fetching again leads back to
        // handleQRCodeInfo, which hides the mask.
        findViewById<ImageView>(R.id.mQRCodeRefresh).setOnClickListener {
            mPresenter.getQRCodeInfo(roomId!!)
        }

        findViewById<TKCustomColorButton>(R.id.mSaveBtn).setOnClickListener {
            // Writing to the gallery needs storage permission, so saveImg runs only when it is
            // granted; otherwise a toast points the user to the settings.
            rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe { granted ->
                    if (granted) {
                        saveImg()
                    } else {
                        Toast.makeText(
                            this@QRCodeRoomActivity,
                            "无法获取存储权限, 请到设置中去开启",
                            Toast.LENGTH_SHORT
                        ).show()
                    }

                }
        }

        findViewById<TKHeaderBar>(R.id.mQRHeaderBar).getRightIconView()
            .setOnClickListener {
                // The dialog is built once and reused, and only its image changes on each tap.
                if (mShareDialog == null) {
                    mShareDialog =
                        TKShareDialog(
                            this@QRCodeRoomActivity
                        )
                }
                // The snapshot is taken at tap time, so it includes the latest code and expiry.
                val bitmap = FileUtil.createBitmap(findViewById<LinearLayout>(R.id.mQRCodeInfoLl))
                mShareDialog!!.setShareRoomImg(bitmap).setShareType(TKShareDialog.TYPE_IMG)
                mShareDialog!!.show()
            }

    }

    override fun handleQRCodeInfo(entity: QRCodeEntity) {
        // Show the expiry mask after 45 minutes
        mHandler.postDelayed(runnable!!, 45*60*1000L)
        showMark(false)
        showQRCode(entity)
    }

    /**
     * true makes both the mask and the refresh icon VISIBLE, and false sets both to GONE, so the
     * two always change together.
     */
    private fun showMark(flag: Boolean) {
        if (flag) {
            findViewById<View>(R.id.mQRCodeMask).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.mQRCodeRefresh).visibility = View.VISIBLE
        } else {
            findViewById<View>(R.id.mQRCodeMask).visibility = View.GONE
            findViewById<ImageView>(R.id.mQRCodeRefresh).visibility = View.GONE
        }
    }

    fun saveImg() {
        // The snapshot is rendered and saved on the io scheduler. onComplete and onError report
        // back, so a toast appears only after saveImageToGallery returns or throws.
        val bitmap = Observable.create<String> {
            val bitmap = FileUtil.createBitmap(findViewById<LinearLayout>(R.id.mQRCodeInfoLl))
            FileUtil.saveImageToGallery(this@QRCodeRoomActivity, bitmap)
            // Only onComplete is signalled, so onNext below is never called.
            it.onComplete()
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

        bitmap.subscribe(
            object : Observer<String> {

                override fun onSubscribe(d: Disposable) {
                }

                override fun onError(e: Throwable) {
                    Toast.makeText(this@QRCodeRoomActivity, "保存失败", Toast.LENGTH_SHORT).show()
                }

                override fun onComplete() {
                    Toast.makeText(this@QRCodeRoomActivity, "保存成功", Toast.LENGTH_SHORT).show()
                }

                override fun onNext(t: String) {

                }
            }
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result is also handed to TKShareHelper after the base class has seen it.
        TKShareHelper.onActResult(this, requestCode, resultCode, data)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes a pending mask post so it cannot run after the activity is destroyed.
        runnable?.let { mHandler?.removeCallbacks(it) }
    }
}
